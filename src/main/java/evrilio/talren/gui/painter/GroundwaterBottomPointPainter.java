package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * GroundwaterBottomPoint painter.
 */
public class GroundwaterBottomPointPainter extends
    AbstractPainter<GroundwaterBottomPoint> {

  /**
   * Constructs painter for GroundwaterBottomPoint.
   * 
   * @param groundwaterBottomPoint
   *          that is painted
   */
  public GroundwaterBottomPointPainter(
      GroundwaterBottomPoint groundwaterBottomPoint) {
    super(groundwaterBottomPoint);
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    // Dividing by zoomFactor keeps the marker a fixed number of pixels at any zoom. For example,
    // radius 3 at zoom 0.5 is 6 model units.
    double zoomFactor = paintInfo.getZoomFactor();

    /*
     * Find out if model element is selected.
     */
    boolean selected = paintInfo.getSelectedPaintable() == paintable;

    /*
     * Selected point is highlighted.
     */
    if (selected) {

      /*
      * Draw circles for GWB point: red dashed one and in it a smaller red one.
      */
      g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));
      // Red stays in effect for the inner circle as well.
      g2d.setColor(Color.RED);

      // Outer circle with radius 6pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 6.0f / zoomFactor, -paintable
          .getY()
          - 6.0f / zoomFactor, 12.0f / zoomFactor, 12.0f / zoomFactor));

      // A plain adaptive stroke replaces the dashed one, so the inner circle is solid.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));

    } else {
      // Stroke and color are set again here because an earlier paint may have changed them on the
      // shared g2d.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.setColor(Color.BLUE);

      // GWB point is painted as circle with radius 3pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));
    }
  }
}
