/*
 * Paints one failure polyline result onto a Graphics2D, drawing in model coordinates with y
 * negated. paint first drops polylines that carry a factor-of-safety error or whose configured
 * colour is fully transparent. It then works out from PaintInfo whether this polyline is critical,
 * selected or within the show-all filters. A polyline meeting none of these is not drawn. A
 * visible polyline gets its outline. The critical or selected one also gets a marker at the point
 * from getCenter, an arrow to a middle construction point and a label with its total factor of
 * safety.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.painter.ExcentricPainter;

public class FailurePolylinePainter
	implements ExcentricPainter
{
	/**
	 * The polyline being painted, matched by reference against the critical and selected surfaces
	 * in PaintInfo.
	 */
	private final FailurePolyline failurePolyline;
	public FailurePolylinePainter(FailurePolyline failurePolyline)
	{
		this.failurePolyline = failurePolyline;
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo)
	{
		// An errored polyline is skipped even when it is the critical or the selected one.
		if (failurePolyline.getFError() != null)
		{
			return;
		}
		Color failureSurfaceColor = paintInfo.getFailureSurfaceColor();
		// Alpha 0 hides every polyline this painter draws; a null colour is allowed and means grey
		// for ordinary polylines.
		if ((failureSurfaceColor != null) && (failureSurfaceColor.getAlpha() == 0))
		{
			return;
		}
		
		// determine several flags
		boolean isCritical = (paintInfo.getCriticalFailureSurface() == failurePolyline);
		// Reference comparison: only the exact object PaintInfo holds is highlighted.
		boolean isSelected = (paintInfo.getSelectedFailureSurface() == failurePolyline);
		boolean isMeetingFilters = false;
		// Outside show-all mode this stays false, so only critical or selected polylines appear;
		// inside it, strict comparisons let a total F exactly on an enabled bound through, e.g. a
		// superior bound of 1.5 admits 1.5 but rejects 1.51.
		if (paintInfo.isShowAllFailureSurfaces())
		{
			isMeetingFilters = true;
			if ((paintInfo.isInferiorBoundEnabled()) && (failurePolyline.getTotalF() < paintInfo.getInferiorBoundFValue()))
			{
				isMeetingFilters = false;
			}
			if ((paintInfo.isSuperiorBoundEnabled()) && (failurePolyline.getTotalF() > paintInfo.getSuperiorBoundFValue()))
			{
				isMeetingFilters = false;
			}
		}

		// get zoom factor
		double zoomFactor = paintInfo.getZoomFactor();
		
		// draw polyline
		if (isCritical || isSelected || isMeetingFilters)
		{
			// graphics
			g2d.setStroke(new AdaptiveStroke((isCritical ? 2.0f : 0.6f), paintInfo));
			// Red wins over black, and black wins over the configured colour, which is replaced by
			// grey when null.
			g2d.setColor(isCritical ? Color.RED : (isSelected ? Color.BLACK : (failureSurfaceColor != null ? failureSurfaceColor : Color.GRAY)));
			
			// construction points
			Sequence<ImmutablePoint> constructionPoints = failurePolyline.getConstructionPoints();
			
			// input and output construction points
			ImmutablePoint inputConstructionPoint = failurePolyline.getInputConstructionPoint();
			// The outline is input point, then the construction points in order, then output
			// point, every y negated for the screen axis.
			ImmutablePoint outputConstructionPoint = failurePolyline.getOutputConstructionPoint();
			
			// draw lines connecting construction points
			try
			{
				// lines
				g2d.draw(new Line2D.Double(
						constructionPoints.getFirst().getX(), 
						-constructionPoints.getFirst().getY(), 
						inputConstructionPoint.getX(), 
						-inputConstructionPoint.getY()));
				// n construction points give n-1 inner segments; an exception anywhere in this
				// block ends the outline there without notice, and the markers below are still
				// drawn.
				for (int i=1; i<constructionPoints.size(); i++)
				{
					g2d.draw(new Line2D.Double(
							constructionPoints.get(i-1).getX(), 
							-constructionPoints.get(i-1).getY(), 
							constructionPoints.get(i).getX(), 
							-constructionPoints.get(i).getY()));
				}
				g2d.draw(new Line2D.Double(
						constructionPoints.getLast().getX(), 
						-constructionPoints.getLast().getY(), 
						outputConstructionPoint.getX(), 
						-outputConstructionPoint.getY()));
			}
			catch (Exception ex)
			{
			}
			
			// critical or selected?
			if (isCritical || isSelected)
			{
				// center
				g2d.setColor(Color.BLACK);
				DoublePolygon d = new DoublePolygon();
				// The marker is placed at the point from getCenter, held as a Point2D, with the
				// same diamond as for circles: corners 2.5/zoomFactor away, e.g. 0.25 units at
				// zoom 10.
				Point2D center = failurePolyline.getCenter();
				d.addPoint(center.getX()-2.5/zoomFactor, -center.getY());
				d.addPoint(center.getX(), -center.getY()-2.5/zoomFactor);
				d.addPoint(center.getX()+2.5/zoomFactor, -center.getY());
				d.addPoint(center.getX(), -center.getY()+2.5/zoomFactor);
				g2d.fill(d);
				
				// radius
				try
				{
					// With 7 construction points the index is 2 (7/2 is 3, minus 1); with fewer
					// than 2 points it is negative and no radius or arrowhead is drawn.
					int center1 = (constructionPoints.size()/2)-1; 
					if ((center1 >= 0) && (center1 < constructionPoints.size()))
					{
						g2d.setColor(isCritical ? Color.RED : Color.BLACK);
						g2d.draw(new Line2D.Double(
								center.getX(), 
								-center.getY(), 
								constructionPoints.get(center1).getX(),
								-constructionPoints.get(center1).getY()));
						// The arrowhead strokes are radius/12 long and spread 0.4 rad either side
						// of this angle; e.g. a radius of 36 yields strokes 3 units long.
						double angle = Tools.getAbsoluteAngle(constructionPoints.get(center1), center);
						double radius = center.distance(constructionPoints.get(center1));
						g2d.draw(new Line2D.Double(
								constructionPoints.get(center1).getX(), 
								-constructionPoints.get(center1).getY(), 
								constructionPoints.get(center1).getX()+(radius/12.0)*
									Math.cos(angle+0.4),
								-constructionPoints.get(center1).getY()-(radius/12.0)*
									Math.sin(angle+0.4)));
						g2d.draw(new Line2D.Double(
								constructionPoints.get(center1).getX(), 
								-constructionPoints.get(center1).getY(), 
								constructionPoints.get(center1).getX()+(radius/12.0)*
									Math.cos(angle-0.4),
								-constructionPoints.get(center1).getY()-(radius/12.0)*
									Math.sin(angle-0.4)));
					}
				}
				catch (Exception ex)
				{
				}
				
				// total factor of safety
				String tf = Tools.formatValue(failurePolyline.getTotalF(), GUIFactory.DECIMAL_FORMATTER_00);
				// The label's bottom centre sits 6/zoomFactor above the marker, a constant screen
				// gap.
				AnchorLocation al = AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED;
				NewAdaptiveFontShape tfShape = new NewAdaptiveFontShape(tf, center.getX(), -center.getY()-6.0/zoomFactor, al, g2d.getFont());
				// The Graphics2D is prepared for this zoom before the text is drawn or filled and
				// restored once afterwards, so these calls must stay in this order.
				tfShape.prepareGraphics2D(g2d, zoomFactor);
				
				// draw white contour
				if (isCritical || isSelected)
				{
					// The label is stroked first with an 8-wide half-transparent white and then a
					// 5-wide opaque white, forming a halo over the lines underneath.
					g2d.setPaint(Tools.getAlphaizedColor(Color.WHITE, 127));
					g2d.setStroke(new BasicStroke(8.0f));
					tfShape.draw(g2d);
					g2d.setPaint(Color.WHITE);
					g2d.setStroke(new BasicStroke(5.0f));
					tfShape.draw(g2d);
				}
				
				// draw text
				g2d.setPaint(isCritical ? Color.RED : Color.BLACK);
				// The fill comes last so the red or black text covers the halo.
				tfShape.fill(g2d);
				
				// finalize text drawing
				tfShape.restoreGraphics2D(g2d);
			}
		}
	}
}
