package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.MeshNode;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * MeshNode painter.
 */
public class MeshNodePainter extends AbstractPainter<MeshNode> {

  /**
   * True if mesh node must be drawn compactly; an unselected compact node is not drawn.
   */
  private final boolean compact;

  /**
   * Constructs painter for mesh node.
   * 
   * @param meshNode
   *          that is painted
   * @param compact
   *          if true so unselected node is not drawn
   */
  public MeshNodePainter(MeshNode meshNode, boolean compact) {
    super(meshNode);

    // When true, an unselected node draws nothing, but a selected node is still highlighted.
    this.compact = compact;
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    // Divided into every radius so markers keep a fixed pixel size. For example, 4.5 pixels at
    // zoom 1.5 is 3 model units.
    double zoomFactor = paintInfo.getZoomFactor();

    /*
     * Find out if model element is selected.
     */
    boolean selected = paintInfo.getSelectedPaintable() == paintable;

    // The selection check comes first, so a compact node still shows when it is selected.
    if (selected) {

      /*
      * Draw circles for mesh node: red dashed one and in it a smaller red one.
      */
      g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_BEVEL, 20, new float[] { 3f, 2.4f }, 0, true, paintInfo));
      // The inner circle below is also red, because the color is not changed after this.
      g2d.setColor(Color.RED);

      // Node is painted as circle with radius 4.5pxl.
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 4.5f / zoomFactor, -paintable
          .getY()
          - 4.5f / zoomFactor, 9.0f / zoomFactor, 9.0f / zoomFactor));

      // The dashed stroke is replaced so the inner circle is drawn solid.
      g2d.setStroke(new AdaptiveStroke(paintInfo));
      g2d.draw(new Ellipse2D.Double(paintable.getX() - 1.5f / zoomFactor,
          -paintable.getY() - 1.5f / zoomFactor, 3.0f / zoomFactor, 3.0f
              / zoomFactor));

    } else if (!compact) {

      /*
      * Draw blue circle with radius 2pxl with light blue circle in.
      */
      g2d.setColor(Color.BLUE);

      // Node is painted as circle with radius 2pxl.
      g2d.fill(new Ellipse2D.Double(paintable.getX() - 2.0f / zoomFactor, -paintable
          .getY()
          - 2.0f / zoomFactor, 4.0f / zoomFactor, 4.0f / zoomFactor));

      // Drawn after the blue disk so it sits on top, leaving a 1-pixel blue ring.
      g2d.setColor(Color.CYAN);

      // Inner circle with radius 1pxl.
      g2d.fill(new Ellipse2D.Double(paintable.getX() - 1.0f / zoomFactor, -paintable
          .getY()
          - 1.0f / zoomFactor, 2.0f / zoomFactor, 2.0f / zoomFactor));
    }
  }
}
