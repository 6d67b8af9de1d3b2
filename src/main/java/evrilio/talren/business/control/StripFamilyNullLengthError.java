/*
 * Raises an error when any strip of the family has a length of zero or less. An empty family
 * passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.StripFamily;

public class StripFamilyNullLengthError extends AbstractCachedControl<StripFamily> {
	
	public StripFamilyNullLengthError(final StripFamily controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		// Unlike the angle check, zero fails here too: a length of exactly 0.0 makes the control
		// fail.
		for (final SingleStrip s : controllable)
			if (s.getLength() <= 0.0)
				return false;
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("longueur_bande_zero_erreur");
	}

}
