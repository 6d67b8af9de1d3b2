/*
 * Warns when a family whose Tr values are precalculated contains a nail with a negative Tr.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNegativeTrWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNegativeTrWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// Without precalculation the per-nail Tr is not inspected at all, so the control passes;
		// zero passes too, since only values below zero fail.
		if (!controllable.isTrPrecalculated()) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getTr() < 0) {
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
		return Resource.getLabel("tr_inferieur_zero_avertissement");
	}
}
