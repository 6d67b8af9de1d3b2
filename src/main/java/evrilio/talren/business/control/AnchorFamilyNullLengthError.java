package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.SingleAnchor;

/**
 * An {@link AbstractCachedControl} to check that all anchors lengths are not null.
 *
 * @see AnchorFamily
 */
public class AnchorFamilyNullLengthError extends AbstractCachedControl<AnchorFamily> {

	/**
	 * Constructor.
	 * @param anchorFamily the controlled object.
	 */
	public AnchorFamilyNullLengthError(final AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	/*
	 * (non-Javadoc)
	 * @see AbstractCachedControl#isPassedImpl()
	 */
	@Override
	protected boolean isPassedImpl() {
		for (final SingleAnchor anchor : controllable) {
			// The summed lengths must be positive. For example, 0 + 0 fails and 0 + 2 passes. An
			// empty family passes.
			if(anchor.getGroutedLength() + anchor.getUngroutedLength() <= 0) {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getGravity()
	 */
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getMessage()
	 */
	@Override
	public String getMessage() {
		return Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur");
	}

}
