/*
 * Reports an error when a non-yield-design Situation with a manual circular failure surface has an
 * X center count entered that is zero or negative.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationManualCircularNullXCenterCountError extends AbstractCachedControl<Situation> {
	public SituationManualCircularNullXCenterCountError(Situation controllable) {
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
		// SituationManualCircularXCenterCountNotDefinedError reports that case instead.
		if (!controllable.isXCenterCountEntered()) {
			return true;
		}
		// The count must be strictly positive, so a count of 0 fails and 1 passes.
		return controllable.getXCenterCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_centre_x_null_erreur");
	}
}
