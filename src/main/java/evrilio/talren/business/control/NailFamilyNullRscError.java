/*
 * Reports an error when Rsc is entered directly rather than computed with Qs, and a nail has an
 * Rsc of zero or less.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullRscError extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullRscError(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// When Qs is used, the per-nail Rsc is skipped entirely and the equivalent-radius warning
		// checks the nails instead.
		if (controllable.isRscCalculatedWithQs()) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getRsc() <= 0) {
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
		return Resource.getLabel("rsc_zero_erreur");
	}
}
