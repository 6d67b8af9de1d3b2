/*
 * Warns when a family whose Tr is not precalculated holds a nail whose elastic limit is zero or
 * below.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullElasticalLimitWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullElasticalLimitWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// This is gated like the bar-diameter warning: limits 500 and 0 fail at the second nail,
		// the same values pass once Tr is precalculated, and an empty family always passes.
		if (controllable.isTrPrecalculated()) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getElasticalLimit() <= 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("limite_elastique_zero_avertissement");
	}
}
