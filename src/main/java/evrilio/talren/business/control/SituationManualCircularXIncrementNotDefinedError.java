/*
 * Reports an error when a non-yield-design Situation using a manual circular failure surface has
 * no X increment entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationManualCircularXIncrementNotDefinedError extends AbstractCachedControl<Situation> {
	public SituationManualCircularXIncrementNotDefinedError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// The two early returns exempt situations this check does not apply to: yield design
		// first, then any surface type other than manual circular.
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
			return true;
		}
		return controllable.isXIncrementEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("increment_x_pas_saisie_erreur");
	}
}
