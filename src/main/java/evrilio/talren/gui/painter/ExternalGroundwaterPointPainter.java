package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * ExternalGroundwaterPoint painter.
 */
public class ExternalGroundwaterPointPainter extends
    AbstractPainter<ExternalGroundwaterPoint> {

  /**
   * Constructs painter for ExternalGroundwaterPoint.
   * 
   * @param externalGroundwaterPoint
   *          that is painted
   */
  public ExternalGroundwaterPointPainter(
      ExternalGroundwaterPoint externalGroundwaterPoint) {
    super(externalGroundwaterPoint);
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    // Lengths are divided by zoomFactor so circles keep a fixed pixel size. For example, radius 6
    // at zoom 3 is 2 model units, which is still 6 pixels.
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
      * Draw circles for EGW point: red dashed one and in it a smaller red one.
      */
      g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));
      // The color is set once and the inner circle below is drawn in it too.
      g2d.setColor(Color.RED);

      // Outer circle with radius 6pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 6.0f / zoomFactor, -paintable
          .getY()
          - 6.0f / zoomFactor, 12.0f / zoomFactor, 12.0f / zoomFactor));

      // The stroke is replaced with the default adaptive stroke, so the inner circle is solid and
      // not dashed.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));

    } else {
      // The stroke and color are set in this branch as well, because the selected branch may have
      // left others on g2d.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.setColor(Color.BLUE);

      // EGW point is painted as circle with radius 3pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));
    }
  }
}
