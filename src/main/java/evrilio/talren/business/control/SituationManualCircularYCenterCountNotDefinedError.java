/*
 * Reports an error when a non-yield-design Situation with a manual circular failure surface has no
 * Y center count entered at all.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationManualCircularYCenterCountNotDefinedError extends AbstractCachedControl<Situation> {
	public SituationManualCircularYCenterCountNotDefinedError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
			return true;
		}
		// Only the fact that a value was entered is checked, not its sign; a zero count passes
		// here and is caught by SituationManualCircularNullYCenterCountError.
		return controllable.isYCenterCountEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_centre_y_pas_encore_saisie_erreur");
	}
}
