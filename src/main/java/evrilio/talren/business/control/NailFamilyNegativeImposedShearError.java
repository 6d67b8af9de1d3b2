/*
 * Reports an error when a nail family with a fixed shear and the TCAL_CIMP calculation rule holds
 * a nail with a negative imposed shear.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNegativeImposedShearError extends AbstractCachedControl<NailFamily> {
	public NailFamilyNegativeImposedShearError(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// Both conditions must hold before any nail is read; a variable-shear family or any other
		// rule passes without a check, and a shear of zero passes.
		if (!controllable.isVariableShear()
				&& controllable.getCalculationRule() == NailCalculationRule.TCAL_CIMP) {
			for (SingleNail nail : controllable) {
				if (nail.getImposedShear() < 0) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("rcis_inferieur_zero_erreur");
	}
}
