package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.SingleAnchor;

/**
 * An {@link AbstractCachedControl} to check that anchors angle are all not null.
 *
 * @see AnchorFamily
 */
public class AnchorFamilyNullAngleWarning extends AbstractCachedControl<AnchorFamily> {

	/**
	 * Constructor.
	 * @param anchorFamily the controlled object.
	 */
	public AnchorFamilyNullAngleWarning(final AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	/*
	 * (non-Javadoc)
	 * @see AbstractCachedControl#isPassedImpl()
	 */
	@Override
	protected boolean isPassedImpl() {
		for (final SingleAnchor anchor : controllable) {
			// A zero or negative angle fails, and one bad anchor fails the whole family. An empty
			// family passes.
			if(anchor.getAngle() <= 0) {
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
		return ControlGravity.WARNING;
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getMessage()
	 */
	@Override
	public String getMessage() {
		return Resource.getLabel("angle_tirant_zero_avertissement");
	}

}
