/*
 * Reports an error when a non-yield-design Situation with a circular failure surface type has
 * fewer than SLICE_COUNT_MIN slices.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

public class SituationSliceCountTooLowError extends AbstractCachedControl<Situation> {
	/**
	 * The lower bound is inclusive: 2 slices pass, while 1 or 0 fail.
	 */
	private static final int SLICE_COUNT_MIN = 2;

	public SituationSliceCountTooLowError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (!controllable.getFailureSurfaceType().isCircular()) {
			return true;
		}
		// Together with SituationSliceCountTooHighWarning, counts from 2 to 1000 raise neither
		// error nor warning.
		return controllable.getSliceCount() >= SLICE_COUNT_MIN;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_tranches_trop_petit_erreur");
	}
}
