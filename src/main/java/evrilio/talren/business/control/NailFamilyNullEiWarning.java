/*
 * Warns when any nail has an EI of zero or less, except under the TCAL_CIMP calculation rule,
 * where EI is not examined.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullEiWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullEiWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The rule test comes first, so a TCAL_CIMP family passes even with zero EI; otherwise the
		// loop fails at the first nail whose EI is zero or negative.
		if (controllable.getCalculationRule() == NailCalculationRule.TCAL_CIMP) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getEi() <= 0) {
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
		return Resource.getLabel("ei_zero_avertissement");
	}
}
