package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * An anchor that is one indexed member of an AnchorFamily.
 */
public abstract class VirtualAnchor extends VirtualReinforcement<VirtualAnchor, AnchorFamily> implements SingleAnchor {

	protected VirtualAnchor(int index) {
		super(index);
	}

	/**
	 * The tail lies the whole length (ungrouted plus grouted) back from the head along the angle,
	 * as for a real anchor.
	 */
	@Override
	public Point2D getTailPoint() {
		// The angle is in degrees. For angle 0 with an ungrouted length of 3 and a grouted length
		// of 5, the tail is at (x - 8, y).
		double length = getUngroutedLength() + getGroutedLength();
		return new Point2D.Double(getPointX() - length * Math.cos(getAngle() / 180 * Math.PI),
				getPointY() - length * Math.sin(getAngle() / 180 * Math.PI));
	}

	/**
	 * End of the ungrouted part of the anchor.
	 */
	@Override
	public Point2D getMiddlePoint() {
		// Same direction as the tail, but only the ungrouted length back. It lies between head and
		// tail when both lengths are non-negative.
		return new Point2D.Double(getPointX() - getUngroutedLength() * Math.cos(getAngle() / 180 * Math.PI),
				getPointY() - getUngroutedLength() * Math.sin(getAngle() / 180 * Math.PI));
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return AnchorUtils.getSelectionBounds(this, paintInfo, AnchorUtils.SelectionType.ALL_THE_ANCHOR);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return AnchorUtils.getSelectionBounds(this, paintInfo, AnchorUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("tirant_de_famille");
	}
}
