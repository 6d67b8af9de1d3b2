package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

/**
 * A Segment painter.
 */
public class SegmentPainter extends AbstractPainter<Segment> {

  /**
   * Color for glow of segment's name.
   */
  private static final Color GLOW_COLOR = new Color(182, 230, 242);

  /**
   * Constructs painter for segment.
   * 
   * @param abstractPolyLineSegment
   *          that is painted
   */
  public SegmentPainter(Segment abstractPolyLineSegment) {
    super(abstractPolyLineSegment);
  }

  /**
   * Draws this segment.
   */
  @Override
  public void paint(Graphics2D g2d, PaintInfo paintInfo) {

    /*
     * Do not draw segments that should not be painted.
     */
    if (!paintable.shouldActuallyPaint()) {
      // Skips everything, including the name label.
      return;
    }

    /*
     * Determine if we are thumbnail drawing.
     */
    boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

    // Converts the model length into pixels for the label thresholds below.
    double zoomFactor = paintInfo.getZoomFactor();
    
    /*
     * Find out if model element is selected.
     */
    boolean selected = paintInfo.getSelectedPaintable() == paintable;

    /*
     * Is this segment in envelope ?
     */
    Envelope envelope = paintInfo.getEnvelope();
    // Assumes the paintable is an Edge; without an envelope the segment counts as not in one.
    boolean inEnvelope = envelope != null ? envelope.isEdgeInEnvelope((Edge) paintable) : false;

    g2d.setPaint(selected ? Color.RED : Color.BLACK);

    /*
     * Kresli usecku. Pri kresleni nahledu pouzij tenkou caru.
     */
    if (thumbnailDrawing) {
      g2d.setStroke(new AdaptiveStroke(0.25f, paintInfo));
    } else {
      // Inside an envelope the width is 3 whether or not the segment is selected; otherwise it is
      // 2 when selected and 1 when not.
      g2d.setStroke(new AdaptiveStroke(selected ? inEnvelope ? 3.0f : 2.0f : inEnvelope ? 3.0f
          : 1.0f, paintInfo));
    }
    // Y is negated to match the screen's down-positive axis.
    g2d.draw(new Line2D.Double(paintable.getPoint1().getX(), -paintable
        .getPoint1().getY(), paintable.getPoint2().getX(), -paintable
        .getPoint2().getY()));

    /*
     * Jmena segmentu kresli jen pokud edge.length*zoomFactor >= 10.
     */
    double lengthToDraw = paintable.getLength() * zoomFactor;
    // Names are drawn only when the segment is at least 10 pixels long on screen.
    if (lengthToDraw >= 10) {

      // Alpha fades from 0 at 10 pixels to 255 at 30 pixels. For example, 20 pixels gives 127.
      int alpha;

      // Edge.length*zoomFactor >= 30 => alpha = 255, else =<0;255>.
      if (lengthToDraw >= 30) {
        alpha = 255;
      } else {
        alpha = (int) ((255 * (lengthToDraw - 10)) / 20);
      }

      // This font sets the name's size; NewAdaptiveFontShape cancels the zoom.
      g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(6f));

      /*
       * Nazev segmentu kresli jen bez aktualni situace, je-li zobrazeni nazvu segmentu zapnuto a
       * nejde o nahled.
       */
      Point2D center = paintable.getCenter();
      // Names show only when there is no current stage or situation, the option is on, and this is
      // not a thumbnail.
      if ((ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject()
          .getCurrentStage().getCurrentSituation() == null)
          && ProjectUtils.getProject().getShowSegmentNames() && !thumbnailDrawing) {

        // Create text shape for segment' name.
        NewAdaptiveFontShape textShape = new NewAdaptiveFontShape(paintable.getName(), center.getX(),
            -center.getY(), AnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());

        // Prepare graphics and call painting.
        textShape.prepareGraphics2D(g2d, zoomFactor);

        // Draw glow around text.
        g2d.setPaint(Tools.getAlphaizedColor(GLOW_COLOR, alpha));
        // Stroke for the glow.
        g2d.setStroke(new BasicStroke(3.0f));
        // The glow is drawn before the fill, so the fill covers the inner half of the glow stroke.
        textShape.draw(g2d);

        // Fill text itself.
        g2d.setPaint(Tools.getAlphaizedColor(selected ? Color.RED : Color.BLACK, alpha));
        // The fill uses the same alpha as the glow, so both fade in together.
        textShape.fill(g2d);

        // Restore graphics.
        textShape.restoreGraphics2D(g2d);
      }
    }
  }
}
