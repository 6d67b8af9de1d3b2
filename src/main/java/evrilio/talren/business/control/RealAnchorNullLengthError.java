/*
 * Reports an error when an anchor's grouted and ungrouted lengths add up to zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class RealAnchorNullLengthError extends AbstractCachedControl<RealAnchor> {
	public RealAnchorNullLengthError(RealAnchor concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// Only the sum is tested, so grouted 0 with ungrouted 5 passes, while both lengths at zero
		// fail.
		return controllable.getGroutedLength() + controllable.getUngroutedLength() != 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur");
	}
}
