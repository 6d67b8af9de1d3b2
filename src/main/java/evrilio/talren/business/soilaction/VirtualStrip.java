package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A strip that is one indexed member of a StripFamily.
 */
public abstract class VirtualStrip extends VirtualReinforcement<VirtualStrip, StripFamily> implements SingleStrip {

	protected VirtualStrip(int index) {
		super(index);
	}

	/**
	 * The tail lies length units back from the head along the angle, as for a real strip.
	 */
	@Override
	public Point2D getTailPoint() {
		// The angle is in degrees and the tail goes back against it. For angle 0 and length 6, the
		// tail is at (x - 6, y).
		return new Point2D.Double(getPointX() - getLength() * Math.cos(getAngle() / 180 * Math.PI),
				getPointY() - getLength() * Math.sin(getAngle() / 180 * Math.PI));
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The whole strip can be selected here, while getHeadSelectionBounds covers only its head.
		return StripUtils.getSelectionBounds(this, paintInfo, StripUtils.SelectionType.ALL_THE_STRIP);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return StripUtils.getSelectionBounds(this, paintInfo, StripUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("bande_de_famille");
	}
}
