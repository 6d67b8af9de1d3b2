/*
 * Warns when an anchor's Tr is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class RealAnchorNullTrWarning extends AbstractCachedControl<RealAnchor> {
	public RealAnchorNullTrWarning(RealAnchor concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// A negative Tr passes here, unlike the nail-family check with precalculated Tr, which
		// flags values below zero.
		return controllable.getTr() != 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("tr_tirant_zero_avertissement");
	}
}
