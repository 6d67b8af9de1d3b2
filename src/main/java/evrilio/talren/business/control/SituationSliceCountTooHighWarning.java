/*
 * Warns when a non-yield-design Situation with a circular failure surface type is set to more than
 * SLICE_COUNT_MAX slices.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

public class SituationSliceCountTooHighWarning extends AbstractCachedControl<Situation> {
	/**
	 * The upper bound is inclusive: 1000 slices pass and 1001 warn.
	 */
	private static final int SLICE_COUNT_MAX = 1000;

	public SituationSliceCountTooHighWarning(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		// Surface types are tested through isCircular rather than through a single enum constant.
		if (!controllable.getFailureSurfaceType().isCircular()) {
			return true;
		}
		return controllable.getSliceCount() <= SLICE_COUNT_MAX;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nombre_tranches_trop_grand_avertissement");
	}
}
