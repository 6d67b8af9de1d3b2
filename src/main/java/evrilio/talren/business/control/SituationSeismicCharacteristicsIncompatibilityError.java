/*
 * Reports an error when a Situation with a polygonal failure surface, using neither the
 * perturbations nor the yield design method, has seismic characteristics defined.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationSeismicCharacteristicsIncompatibilityError extends AbstractCachedControl<Situation> {
	public SituationSeismicCharacteristicsIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.PERTURBATIONS || controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
			return true;
		}
		// Passing requires the seismic characteristics to be absent, so defining them for such a
		// situation triggers the error.
		return !controllable.isSeismicCharacteristicsDefined();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_sismique");
	}
}
