package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * GroundwaterPoint painter.
 */
public class GroundwaterPointPainter extends AbstractPainter<GroundwaterPoint> {

  /**
   * Constructs painter for GroundwaterPoint.
   * 
   * @param groundwaterPoint
   *          that is painted
   */
  public GroundwaterPointPainter(GroundwaterPoint groundwaterPoint) {
    super(groundwaterPoint);
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    // Sizes are divided by zoomFactor so they stay constant in pixels. For example, a 12-pixel
    // diameter at zoom 4 is 3 model units.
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
      * Draw circles for GW point: red dashed one and in it a smaller red one.
      */
      g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));
      // The same color is used for both circles in the selected branch.
      g2d.setColor(Color.RED);

      // Outer circle with radius 6pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 6.0f / zoomFactor, -paintable
          .getY()
          - 6.0f / zoomFactor, 12.0f / zoomFactor, 12.0f / zoomFactor));

      // Switching back to a solid stroke keeps the dash pattern on the outer circle only.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));

    } else {
      // Stroke and color are set explicitly because g2d state is shared between painters.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.setColor(Color.BLUE);

      // GW point is painted as circle with radius 3pix.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 3.0f / zoomFactor,
          -paintable.getY() - 3.0f / zoomFactor, 6.0f / zoomFactor, 6.0f
              / zoomFactor));
    }
  }
}
