/*
 * Warns when an anchor's angle is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class RealAnchorNullAngleWarning extends AbstractCachedControl<RealAnchor> {
	public RealAnchorNullAngleWarning(RealAnchor concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// Negative and positive angles both pass, unlike the nail-family angle warning, which
		// rejects only negative values.
		return controllable.getAngle() != 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("angle_tirant_zero_avertissement");
	}
}
