/*
 * Reports an error when any nail of a family has a length of zero or less, whatever the family's
 * settings.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullLengthError extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullLengthError(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// A family with no nails passes; the first length that is not positive ends the loop with
		// a failure.
		for (SingleNail nail : controllable) {
			if (nail.getLength() <= 0) {
				return false;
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
		return Resource.getLabel("longueur_clou_zero_erreur");
	}
}
