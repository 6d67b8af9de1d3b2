/*
 * Supplies the shared behaviour of one indexed member of a distributed load family. Graphical and
 * selection bounds are delegated to DistributedLoadUtils. The two tail points are drawn from the
 * load's endpoints with a length proportional to q1 and q2 against the largest absolute q, in a
 * direction chosen by the calculation method. Points, q values and angle come from the concrete
 * member.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualDistributedLoad extends VirtualLoad<VirtualDistributedLoad, DistributedLoadFamily>
		implements SingleDistributedLoad {

	protected VirtualDistributedLoad(int index) {
		super(index);
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The single-argument form selects the whole load; the overload below lets callers ask for
		// a narrower selection type.
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo,
				DistributedLoadUtils.SelectionType.ALL_THE_DISTRIBUTED_LOAD);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, DistributedLoadUtils.SelectionType selectionType) {
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("surcharge_repartie_de_famille");
	}

	@Override
	public Segment getSegment() {
		// Family members report no segment, so callers must handle null.
		return null;
	}

	@Override
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ1 = getQ1();
		double realAngleToUse;
		// The load is drawn along its own angle only under YIELD_DESIGN; any other method draws it
		// at 90 degrees. The current situation's method is used when both a stage and a situation
		// are set, otherwise the loadable's default method.
		if (getFamily().getLoadable().getCurrentStage() != null
				&& getFamily().getLoadable().getCurrentStage().getCurrentSituation() != null) {
			realAngleToUse = getFamily().getLoadable().getCurrentStage().getCurrentSituation()
					.getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? getAngle() : 90.0;
		} else {
			realAngleToUse = getFamily().getLoadable().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN
					? getAngle()
					: 90.0;
		}
		// The tail length is loadPixelLength / zoomFactor scaled by q1 / maxAbsQ, so the load with
		// the largest absolute q gets the full pixel length on screen. Example: pixel length 60,
		// zoom 2, q1 = 10, maxAbsQ = 20 gives 15 model units; at 90 degrees the tail lands at
		// about (x1, y1 + 15). A negative q1 points the other way.
		return new Point2D.Double(getPoint1X() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ1
				/ maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0),
				getPoint1Y() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ1 / maxAbsQ
						* Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	@Override
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		// Same construction as the left tail, from point 2 and q2.
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ2 = getQ2();
		double realAngleToUse;
		if (getFamily().getLoadable().getCurrentStage() != null
				&& getFamily().getLoadable().getCurrentStage().getCurrentSituation() != null) {
			realAngleToUse = getFamily().getLoadable().getCurrentStage().getCurrentSituation()
					.getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? getAngle() : 90.0;
		} else {
			realAngleToUse = getFamily().getLoadable().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN
					? getAngle()
					: 90.0;
		}
		return new Point2D.Double(getPoint2X() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ2
				/ maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0),
				getPoint2Y() + getFamily().getLoadable().getLoadPixelLength() / zoomFactor * realQ2 / maxAbsQ
						* Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	@Override
	public double getAbsoluteQ() {
		// Takes the larger magnitude of the two end values; for example q1 = -8 and q2 = 5 give 8.
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}

	@Override
	public double getPoint1X() {
		return getPoint1().getX();
	}

	@Override
	public double getPoint1Y() {
		return getPoint1().getY();
	}

	@Override
	public double getPoint2X() {
		return getPoint2().getX();
	}

	@Override
	public double getPoint2Y() {
		return getPoint2().getY();
	}
}
