package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A strut that is one indexed member of a StrutFamily.
 */
public abstract class VirtualStrut extends VirtualReinforcement<VirtualStrut, StrutFamily> implements SingleStrut {

	protected VirtualStrut(int index) {
		super(index);
	}

	/**
	 * The tail lies 2 units from the head along the angle, as for a real strut.
	 */
	@Override
	public Point2D getTailPoint() {
		// Unlike the other members, the tail is a fixed 2 units ahead of the head, along the
		// angle. For angle 0, the tail is at (x + 2, y).
		return new Point2D.Double(getPointX() + 2D * Math.cos(getAngle() / 180D * Math.PI),
				getPointY() + 2D * Math.sin(getAngle() / 180D * Math.PI));
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The whole strut can be selected here, while getHeadSelectionBounds covers only its head.
		return StrutUtils.getSelectionBounds(this, paintInfo, StrutUtils.SelectionType.ALL_THE_STRUT);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return StrutUtils.getSelectionBounds(this, paintInfo, StrutUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("buton_de_famille");
	}
}
