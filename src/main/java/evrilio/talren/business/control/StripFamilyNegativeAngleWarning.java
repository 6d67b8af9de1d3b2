/*
 * Warns when any strip of the family has a negative angle. The scan stops at the first such strip,
 * and an empty family passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.StripFamily;

public class StripFamilyNegativeAngleWarning extends AbstractCachedControl<StripFamily> {
	
	public StripFamilyNegativeAngleWarning(final StripFamily controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		// Only angles strictly below 0.0 fail, so an angle of exactly zero passes.
		for (final SingleStrip s : controllable)
			if (s.getAngle() < 0.0)
				return false;
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("angle_bande_inferieur_zero_avertissement");
	}

}
