/*
 * Warns when a nail has a plasticization moment of zero or less, unless the family uses the
 * TCAL_CIMP rule.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullPlasticizationMomentWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullPlasticizationMomentWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// This shares its gate with the EI warning, so under TCAL_CIMP neither value is checked,
		// while the imposed-shear error checks only under that rule; moments 2.5 and -1 fail under
		// any other rule.
		if (controllable.getCalculationRule() == NailCalculationRule.TCAL_CIMP) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getPlasticizationMoment() <= 0) {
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
		return Resource.getLabel("moment_plastification_zero_avertissement");
	}
}
