package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A nail that is one indexed member of a NailFamily.
 */
public abstract class VirtualNail extends VirtualReinforcement<VirtualNail, NailFamily> implements SingleNail {

	protected VirtualNail(int index) {
		super(index);
	}

	/**
	 * The tail lies length units back from the head along the angle, as for a real nail.
	 */
	@Override
	public Point2D getTailPoint() {
		// The angle is in degrees and the tail goes back against it. For angle 90 and length 4,
		// the tail is at (x, y - 4).
		return new Point2D.Double(getPointX() - getLength() * Math.cos(getAngle() / 180 * Math.PI),
				getPointY() - getLength() * Math.sin(getAngle() / 180 * Math.PI));
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The whole nail can be selected here, while getHeadSelectionBounds covers only its head.
		return NailUtils.getSelectionBounds(this, paintInfo, NailUtils.SelectionType.ALL_THE_NAIL);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return NailUtils.getSelectionBounds(this, paintInfo, NailUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("clou_de_famille");
	}
}
