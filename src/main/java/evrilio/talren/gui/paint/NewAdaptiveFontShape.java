package evrilio.talren.gui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.Common;

/**
 * This class represents drawable text, usually needed to be displayed in some
 * controller.
 * <p>
 * It is constructed with string to be drawn, position, anchor location and font.
 */
public class NewAdaptiveFontShape {

  /**
   * Per-draw state: the instance moves through prepareGraphics2D, then draw or fill, then
   * restoreGraphics2D, and it cannot be prepared again or restored twice.
   */
  private final String string;
  private final double x;
  private final double y;
  private final AnchorLocation anchorLocation;
  private final Font font;
  /**
   * Starts as a translation to x:y; prepareGraphics2D adds scale and anchor to this same object,
   * and restoreGraphics2D inverts it in place.
   */
  private final AffineTransform transform;
  private Shape outline;
  private boolean prepared;
  private boolean restored;
  
  /**
   * Font render context for all glyphs.
   */
  private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true,
      true);

  /**
   * Constructs fixed glyph shape.
   * <p>
   * Graphics2D state is changed after calling {@link #prepareGraphics2D(Graphics2D, double)}. After
   * rendering, graphics should be restored by calling {@link #restoreGraphics2D(Graphics2D)}.
   * 
   * @param string
   *          string to be drawn
   * @param pos
   *          position
   * @param anchorLocation
   *          represents anchor point of text (1/9 locations of rectangle)
   * @param font
   *          auto-zoomable font used for rendering glyph; its size is zoomed by 1/zoomFactor (this
   *          will ensure glyph will be drawn with same size independently on current zoomFactor)
   */
  public NewAdaptiveFontShape(String string, Point2D pos,
      AnchorLocation anchorLocation, Font font) {
    this(string, pos.getX(), pos.getY(), anchorLocation, font);
  }

  /**
   * Constructs fixed glyph shape.
   * <p>
   * Graphics2D state is changed after calling {@link #prepareGraphics2D(Graphics2D, double)}. After
   * rendering, graphics should be restored by calling {@link #restoreGraphics2D(Graphics2D)}.
   * 
   * @param string
   *          string to be drawn
   * @param x
   *          position in x axis
   * @param y
   *          position in y axis
   * @param anchorLocation
   *          represents anchor point of text (1/9 locations of rectangle)
   * @param font
   *          auto-zoomable font used for rendering glyph; its size is zoomed by 1/zoomFactor (this
   *          will ensure glyph will be drawn with same size independently on current zoomFactor)
   */
  public NewAdaptiveFontShape(String string, double x, double y,
      AnchorLocation anchorLocation, Font font) {
    this.string = string;
    this.x = x;
    this.y = y;
    this.anchorLocation = anchorLocation;
    this.font = font;
    
    // The transform is mutated later, so a new instance is created for each shape.
    this.transform = AffineTransform.getTranslateInstance(x, y);
    // This only clears the parameter; the font field set above keeps the font.
    font = null;
    this.outline = null;
    this.prepared = false;
    this.restored = false;
  }

  /**
   * Returns bounds of text represented by this shape (without border).
   * 
   * @param g2d graphics
   * @return bounds of text represented by this shape (without border)
   */
  public Rectangle2D getBounds(Graphics2D g2d) {
    // Uses the same 1.284 enlargement as prepareGraphics2D, so the bounds match the drawn outline
    // before zoom is applied. The g2d parameter is not read.
    return font.deriveFont(font.getSize2D() * 1.284f).createGlyphVector(FONT_RENDER_CONTEXT,
        string).getOutline().getBounds2D();
  }
  
  /**
   * Prepare graphics for drawing. This method must be called before drawing. Drawing shall be done
   * by using {@link #fill(Graphics2D)} or {@link #draw(Graphics2D)} method.
   * 
   * @param g2d
   *          graphics to be used with this shape
   * @param zoomFactor
   *          current zoom factor of painting (coordinate system) 
   */
  public synchronized void prepareGraphics2D(Graphics2D g2d, double zoomFactor) {
    // A second call would apply scale and anchor to the transform again, and the restore would
    // then no longer undo them.
    if (prepared) {
      throw new IllegalStateException("Graphics2D already prepared");
    }
    GlyphVector glyphVector = font.deriveFont(font.getSize2D() * 1.284f).createGlyphVector(
        FONT_RENDER_CONTEXT, string);
    
    // Outline of string.
    outline = glyphVector.getOutline();
    
    /*
     * Zmensi outline podle zoomFactor a aplikuje anchor location.
     */
    Rectangle2D bounds = outline.getBounds2D();
    // Scaling by 1/zoomFactor cancels the zoom already in g2d, so the text keeps the same
    // on-screen size. For example, at zoom 2 a 10-unit glyph is drawn 5 units tall.
    transform.scale(1 / zoomFactor, 1 / zoomFactor);
    anchorLocation.applyTransform(transform, bounds);

    /*
     * Transformuj graphics2D.
     */
    g2d.transform(transform);
    prepared = true;
  }

  /**
   * Draws this shape by drawing its outline.
   * 
   * @param g2d graphics to paint with
   */
  public void draw(Graphics2D g2d) {
    // Both draw and fill rely on g2d still carrying the transform from prepareGraphics2D.
    if (!prepared || restored) {
      throw new IllegalStateException("Graphics2D not prepared or already restored");
    }
    g2d.draw(outline);
  }

  /**
   * Fills this shape.
   * 
   * @param g2d graphics to paint with
   */
  public void fill(Graphics2D g2d) {
    if (!prepared || restored) {
      throw new IllegalStateException("Graphics2D not prepared or already restored");
    }
    g2d.fill(outline);
  }
  
  /**
   * Restore graphics after painting its shape.
   * 
   * @param g2d graphics previously prepared for painting shape
   */
  public synchronized void restoreGraphics2D(Graphics2D g2d) {
    // The flag is set before inverting, so a second call fails even if the first one only logged a
    // warning.
    if (!restored) {
      restored = true;
    } else {
      throw new IllegalStateException("Graphics2D already restored");
    }
    
    /*
     * Vrať graphics2D původní transformaci.
     */
    try {
      // The field is inverted in place, so after this the instance holds the inverse. If the
      // transform cannot be inverted, the uninverted transform is applied again below.
      transform.invert();
    } catch (NoninvertibleTransformException ex) {
      Common.getLogger().warn("Transform is noninvertible");
    }
    g2d.transform(transform);
  }
  
}
