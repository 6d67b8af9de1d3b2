/*
 * Reports an error when a non-yield-design Situation with a manual circular failure surface has a
 * Y center count entered that is zero or negative.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationManualCircularNullYCenterCountError extends AbstractCachedControl<Situation> {
	public SituationManualCircularNullYCenterCountError(Situation controllable) {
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
		// An unentered count passes here, because
		// SituationManualCircularYCenterCountNotDefinedError reports that case instead.
		if (!controllable.isYCenterCountEntered()) {
			return true;
		}
		// The count must be strictly positive, so a count of 0 fails and 1 passes.
		return controllable.getYCenterCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_centre_y_null_erreur");
	}
}
