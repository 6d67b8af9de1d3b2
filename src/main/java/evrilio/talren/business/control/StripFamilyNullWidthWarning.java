/*
 * Warns when any strip of the family has a width of zero or less. The scan stops at the first such
 * strip, and an empty family passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.StripFamily;

public class StripFamilyNullWidthWarning extends AbstractCachedControl<StripFamily> {
	
	public StripFamilyNullWidthWarning(final StripFamily controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		// A width of exactly 0.0 fails, as well as a negative one.
		for (final SingleStrip s : controllable)
			if (s.getWidth() <= 0.0)
				return false;
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("largeur_bande_zero_avertissement");
	}

}
