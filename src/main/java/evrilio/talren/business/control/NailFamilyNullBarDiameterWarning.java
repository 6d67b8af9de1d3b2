/*
 * Warns when a nail family whose Tr is not precalculated has a nail with a bar diameter of zero or
 * less.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullBarDiameterWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullBarDiameterWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// This gate is the reverse of the negative-Tr warning's, so for a given family only one of
		// the two controls inspects the nails.
		if (controllable.isTrPrecalculated()) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getBarDiameter() <= 0) {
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
		return Resource.getLabel("diametre_barre_zero_avertissement");
	}
}
