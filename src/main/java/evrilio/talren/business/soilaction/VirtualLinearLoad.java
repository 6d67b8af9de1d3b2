/*
 * Supplies the shared behaviour of one indexed member of a linear load family. Graphical and
 * selection bounds go through LinearLoadUtils. The tail point is offset from the load point by a
 * length scaled by q over the largest absolute q.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualLinearLoad extends VirtualLoad<VirtualLinearLoad, LinearLoadFamily>
		implements SingleLinearLoad {
	protected VirtualLinearLoad(int index) {
		super(index);
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return LinearLoadUtils.getSelectionBounds(this, paintInfo, LinearLoadUtils.SelectionType.ALL_THE_LINEAR_LOAD);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, LinearLoadUtils.SelectionType selectionType) {
		return LinearLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("surcharge_lineaire_de_famille");
	}

	@Override
	public Point2D getTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ = getQ();
		// Unlike the distributed load, the direction is always the load's own angle, whatever the
		// calculation method. Example: pixel length 40, zoom 1, q = 5, maxAbsQ = 10 and angle 0
		// give a tail at about (x + 20, y).
		return new Point2D.Double(getPointX() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ
				/ maxAbsQ * Math.cos(getAngle() * Math.PI / 180.0),
				getPointY() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ / maxAbsQ
						* Math.sin(getAngle() * Math.PI / 180.0));
	}

	@Override
	public double getAbsoluteQ() {
		// A negative q counts by its magnitude, so -7 gives 7.
		return Math.abs(getQ());
	}

	@Override
	public double getPointX() {
		return getPoint().getX();
	}

	@Override
	public double getPointY() {
		return getPoint().getY();
	}
}
