/*
 * Warns when any nail of a family has a negative angle; the family is walked as a sequence of
 * single nails.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNegativeAngleWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNegativeAngleWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The loop stops at the first negative angle; an angle of exactly zero passes, and a
		// family with no nails passes as well.
		for (SingleNail nail : controllable) {
			if (nail.getAngle() < 0) {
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
		return Resource.getLabel("angle_clou_inferieur_zero_avertissement");
	}
}
