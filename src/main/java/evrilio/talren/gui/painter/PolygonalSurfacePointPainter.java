package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * PolygonalSurfacePoint painter.
 */
public class PolygonalSurfacePointPainter extends AbstractPainter<PolygonalSurfacePoint> {

  /**
   * Color of non-selected elements.
   */
  private static final Color POLYGONAL_SURFACE_POINT_COLOR = Tools.darkenOrLightenColor(
      Color.CYAN, -0.2f);

  /**
   * Constructs painter for PolygonalSurfacePoint.
   * 
   * @param polygonalSurfacePoint
   *          that is painted
   */
  public PolygonalSurfacePointPainter(PolygonalSurfacePoint polygonalSurfacePoint) {
    // Movement dots are drawn before the point's circles, so the circles cover them where they
    // overlap.
    super(polygonalSurfacePoint);
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    // Divided into sizes so dots and circles stay fixed in pixels. For example, radius 8 at zoom 2
    // is 4 model units.
    double zoomFactor = paintInfo.getZoomFactor();
    /*
     * Find out if model element is selected.
     */
    boolean selected = paintInfo.getSelectedPaintable() == paintable;

    if (selected) {
      // Point is selected.

      // Draws small dots at all locations of the point's movement.
      g2d.setColor(Color.RED);
      // Every location in the movement gets a 2-pixel dot, and each one negates Y like the main
      // point.
      for (Point2D p : paintable.getMovement().getAllLocations()) {
        g2d.fill(new Ellipse2D.Double(p.getX() - 1.0f / zoomFactor,
            -p.getY() - 1.0f / zoomFactor, 2.0f / zoomFactor,
            2.0f / zoomFactor));
      }

      /*
      * Draw circles for the point: red dashed one and in it a smaller red one.
      */
      g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));

      // Point is painted as circle with radius 8pxl.
      g2d.draw(new Ellipse2D.Double(paintable.getX()
          - 8.0f / zoomFactor, -paintable.getY()
          - 8.0f / zoomFactor, 16.0f
          / zoomFactor, 16.0f / zoomFactor));

      // Point is painted as circle with smaller radius.
      g2d.setStroke(new AdaptiveStroke(1.8f, paintInfo));
      g2d.draw(new Ellipse2D.Double(
          paintable.getX() - 5.0f / zoomFactor, -paintable
              .getY()
              - 5.0f / zoomFactor, 10.0f
              / zoomFactor, 10.0f / zoomFactor));

    } else {
      // Point is not selected.

      // Draws small dots at all locations of the point's movement.
      g2d.setColor(Color.BLACK);
      // Dots are black when the point is not selected, and they are drawn before the color is
      // switched below.
      for (Point2D p : paintable.getMovement().getAllLocations()) {
        g2d.fill(new Ellipse2D.Double(p.getX() - 1.0f / zoomFactor,
            -p.getY() - 1.0f / zoomFactor, 2.0f / zoomFactor, 2.0f
                / zoomFactor));
      }

      // A solid stroke is set here because the selected branch or other painters may have left a
      // dashed one.
      g2d.setStroke(new AdaptiveStroke(1.8f, paintInfo));
      g2d.setColor(POLYGONAL_SURFACE_POINT_COLOR);

      // Point is painted as circle with radius 5pxl.
      g2d.draw(new Ellipse2D.Double(
          paintable.getX() - 5.0f / zoomFactor, -paintable
              .getY()
              - 5.0f / zoomFactor, 10.0f
              / zoomFactor, 10.0f / zoomFactor));
    }
  }

}
