/*
 * Paints one failure spiral result onto a Graphics2D, negating y to map model coordinates to the
 * screen. In the normal mode it follows the same rules as the other result painters. A spiral with
 * an error or a fully transparent surface colour is skipped. Otherwise it is drawn only if it is
 * critical, selected or within the show-all filters, and only the critical or selected one gets a
 * pole marker, a radius arrow and a factor-of-safety label. A constructor flag switches to a plain
 * mode that draws only a thin black outline regardless of those flags.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.painter.ExcentricPainter;

public class FailureSpiralPainter
	implements ExcentricPainter
{
	/**
	 * The spiral being painted; its identity decides the critical and selected highlighting.
	 */
	private final FailureSpiral failureSpiral;
	/**
	 * When true, the spiral is drawn as a thin black outline whatever the filters say, and the
	 * pole marker, radius arrow and label are left out.
	 */
	private final boolean simplyDrawSpiralItself;
	public FailureSpiralPainter(FailureSpiral failureSpiral)
	{
		// The one-argument form keeps the normal result display, with filters and highlighting.
		this(failureSpiral, false);
	}
	public FailureSpiralPainter(FailureSpiral failureSpiral, boolean simplyDrawSpiralItself)
	{
		this.failureSpiral = failureSpiral;
		this.simplyDrawSpiralItself = simplyDrawSpiralItself;
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo)
	{
		// This and the transparency check come before the plain-mode flag is tested, so they hide
		// the spiral in plain mode too.
		if (failureSpiral.getFError() != null)
		{
			return;
		}
		Color failureSurfaceColor = paintInfo.getFailureSurfaceColor();
		if ((failureSurfaceColor != null) && (failureSurfaceColor.getAlpha() == 0))
		{
			return;
		}
		
		// determine several flags
		boolean isCritical = (paintInfo.getCriticalFailureSurface() == failureSpiral);
		// Reference equality: only the instance PaintInfo holds is treated as selected or
		// critical.
		boolean isSelected = (paintInfo.getSelectedFailureSurface() == failureSpiral);
		boolean isMeetingFilters = false;
		// Show-all mode admits a spiral unless an enabled bound excludes it; the bounds are
		// strict, so with an inferior bound of 1.2, a total F of 1.2 is shown and 1.19 is not.
		if (paintInfo.isShowAllFailureSurfaces())
		{
			isMeetingFilters = true;
			if ((paintInfo.isInferiorBoundEnabled()) && (failureSpiral.getTotalF() < paintInfo.getInferiorBoundFValue()))
			{
				isMeetingFilters = false;
			}
			if ((paintInfo.isSuperiorBoundEnabled()) && (failureSpiral.getTotalF() > paintInfo.getSuperiorBoundFValue()))
			{
				isMeetingFilters = false;
			}
		}

		// draw spiral
		if (isCritical || isSelected || isMeetingFilters || simplyDrawSpiralItself)
		{
			// get zoom factor
			double zoomFactor = paintInfo.getZoomFactor();
			
			// graphics
			g2d.setStroke(new AdaptiveStroke(((isCritical && (!simplyDrawSpiralItself)) ? 2.0f : 0.6f), paintInfo));
			// Plain mode overrides every other choice, giving black at width 0.6 even for the
			// critical spiral; otherwise red, then black, then the surface colour or grey.
			g2d.setColor(simplyDrawSpiralItself ? Color.BLACK : (isCritical ? Color.RED : (isSelected ? Color.BLACK : (failureSurfaceColor != null ? failureSurfaceColor : Color.GRAY))));
			
			// construction points
			Sequence<ImmutablePoint> constructionPoints = failureSpiral.getConstructionPoints();
			
			// input and output construction points
			ImmutablePoint inputConstructionPoint = failureSpiral.getInputConstructionPoint();
			// The outline is input point, then each construction point in order, then output
			// point.
			ImmutablePoint outputConstructionPoint = failureSpiral.getOutputConstructionPoint();
			
			// draw lines connecting construction points
			try
			{
				// lines
				g2d.draw(new Line2D.Double(
						constructionPoints.getFirst().getX(), 
						-constructionPoints.getFirst().getY(), 
						inputConstructionPoint.getX(), 
						-inputConstructionPoint.getY()));
				// Joins consecutive points, n points making n-1 segments; an exception in this
				// block stops the outline silently and painting goes on.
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
			
			// only draw additional information if not drawing the spiral itself
			if ((isCritical || isSelected) && (!simplyDrawSpiralItself))
			{
				// pole
				g2d.setColor(Color.BLACK);
				DoublePolygon d = new DoublePolygon();
				// The marker is a diamond around the pole, its corners 2.5/zoomFactor from it so
				// its screen size ignores zoom.
				ImmutablePoint pole = failureSpiral.getPole();
				d.addPoint(pole.getX()-2.5/zoomFactor, -pole.getY());
				d.addPoint(pole.getX(), -pole.getY()-2.5/zoomFactor);
				d.addPoint(pole.getX()+2.5/zoomFactor, -pole.getY());
				d.addPoint(pole.getX(), -pole.getY()+2.5/zoomFactor);
				g2d.fill(d);
				
				// radius
				try
				{
					// The arrow goes to the point just before the middle: 12 points give index 5,
					// and 0 or 1 points give -1, which skips the arrow.
					int center1 = (constructionPoints.size()/2)-1; 
					if ((center1 >= 0) && (center1 < constructionPoints.size()))
					{
						g2d.setColor(isCritical ? Color.RED : Color.BLACK);
						g2d.draw(new Line2D.Double(
								pole.getX(), 
								-pole.getY(), 
								constructionPoints.get(center1).getX(),
								-constructionPoints.get(center1).getY()));
						// Each arrowhead stroke is radius/12 long, turned 0.4 rad off this angle,
						// with the sine subtracted for the flipped y; a radius of 12 gives strokes
						// 1 unit long.
						double angle = Tools.getAbsoluteAngle(constructionPoints.get(center1), pole);
						double radius = pole.distance(constructionPoints.get(center1));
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
				String tf = Tools.formatValue(failureSpiral.getTotalF(), GUIFactory.DECIMAL_FORMATTER_00);
				AnchorLocation al = AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED;
				// The label's bottom centre sits 6/zoomFactor above the pole, a fixed gap on
				// screen.
				NewAdaptiveFontShape tfShape = new NewAdaptiveFontShape(tf, pole.getX(), -pole.getY()-6.0/zoomFactor, al, g2d.getFont());
				// The text must be drawn and filled between prepareGraphics2D and
				// restoreGraphics2D, since it is painted with the Graphics2D as prepared for this
				// zoom.
				tfShape.prepareGraphics2D(g2d, zoomFactor);
				
				// draw white contour
				if (isCritical || isSelected)
				{
					// The two white strokes, 8 wide half-transparent then 5 wide opaque, form a
					// halo so the label reads clearly over the spiral and the arrow.
					g2d.setPaint(Tools.getAlphaizedColor(Color.WHITE, 127));
					g2d.setStroke(new BasicStroke(8.0f));
					tfShape.draw(g2d);
					g2d.setPaint(Color.WHITE);
					g2d.setStroke(new BasicStroke(5.0f));
					tfShape.draw(g2d);
				}
				
				// draw text
				g2d.setPaint(isCritical ? Color.RED : Color.BLACK);
				// Filled last so the red or black text sits above its halo.
				tfShape.fill(g2d);
				
				// finalize text drawing
				tfShape.restoreGraphics2D(g2d);
			}
		}
	}
}
