/*
 * Paints a comment's text centred at an offset from its commentable's comment anchor, negating y
 * like the other painters. The text shape shifts the graphics transform in prepareGraphics2D, is
 * filled black, then undoes the shift in restoreGraphics2D, so these three calls must run in that
 * order.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

/**
 * Comment painter.
 */
public class CommentPainter extends AbstractPainter<Comment> {

  /**
   * Constructs painter for comment.
   * 
   * @param comment
   *          that is painted
   */
  public CommentPainter(Comment comment) {
    super(comment);
  }

  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {
    
    // The shape takes this font through g2d.getFont() and scales it by 1/zoomFactor, so the text
    // keeps one size at any zoom.
    g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(8f));
    
    /*
     * Get parent location.
     */
    Point2D parentLocation = paintable.getCommentable().getAnchorForComments();
    
    /*
     * Create text shape.
     */
    NewAdaptiveFontShape textShape = new NewAdaptiveFontShape(paintable.getText(),
        parentLocation.getX() + paintable.getRelativePointX(), -(parentLocation.getY() +
        paintable.getRelativePointY()), AnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());

    /*
     * Prepare text shape for drawing.
     */
    double zoomFactor = paintInfo.getZoomFactor();
    // A new shape is built on each paint, because a second prepare on the same shape throws
    // IllegalStateException.
    textShape.prepareGraphics2D(g2d, zoomFactor);

    /*
     * Fill text.
     */
    g2d.setPaint(Color.BLACK);
    // Fill throws unless called after prepare and before restore.
    textShape.fill(g2d);
    
    /*
     * Restore graphics.
     */
    textShape.restoreGraphics2D(g2d);
  }
}
