package evrilio.talren.gui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;
import evrilio.common.SecureArea;
import evrilio.common.Tools;

/**
 * This class represents drawable text, usually needed to be displayed in some
 * controller.
 * <p>
 * It is constructed with string to be drawn, position and <i>point size</i> of
 * the text. The position is given in a coordinate system in which the string
 * will be drawn. <i>Point size</i> is size in that coordinate system and it is
 * composed with zooming magnification factor of drawing graphics.
 * <p>
 * The <i>point size</i> is represented as Font in {@link Graphics2D} so the
 * given value is transformed into scale appropriate to this instance and then
 * applied on the font of graphics.
 * <p>
 * Based on the appointed font, this instance is unzoomable (independent on
 * current zoom magnification of the graphics) - it means that the graphics used
 * to draw it isn't responsible to transform its coordinates anyhow. Position
 * and <i>point size</i> of this instance is considered absolutely and no
 * transformation is performed on it. When this instance is constructed, its
 * position is saved and never changed.
 */
public class FontShape extends AbstractFontShape {

  /**
   * Constructs shape for drawing string of adjustable size at unzoomable
   * location. The position and size of this shape is based on coordinate system
   * in which the string will be drawn.
   * <p>
   * The font used by this shape is same as {@link Graphics2D} current font with
   * modified point size.
   * 
   * @param string
   *          string to be drawn
   * @param x
   *          position in x axis
   * @param y
   *          position in y axis
   * @param pointSize
   *          size of font in <i>points</i>
   * @param anchorLocation
   *          represents anchor point of text (1/9 locations of rectangle)
   * @param graphics2D
   *          graphics for which this instance is constructed
   */
  public FontShape(String string, double x, double y, double pointSize,
      AnchorLocation anchorLocation, Graphics2D graphics2D) {
    // The glyph outline is built in a static helper because the superclass constructor must be the
    // first statement, so nothing can be prepared beforehand.
    super(buildGlyph(string, x, y, pointSize, anchorLocation, graphics2D));
    
    /*
     * Obtain dimension.
     */
    pointSize /= 10.56;
    // The scale has to match the one in buildGlyph, or the stored dimensions will not match the
    // drawn outline.
    FontRenderContext renderContext = new FontRenderContext(AffineTransform
        .getScaleInstance(pointSize, pointSize),
        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    // The font is derived at 12 points here as well, so the measured size agrees with the outline
    // built at that size.
    dimensions = Tools.getStringBounds(string, graphics2D.getFont().deriveFont(
        12.0f), renderContext);
  }

  /**
   * Switches the graphics font for the whole call and restores it before returning, so the
   * caller's font is unchanged afterwards unless an exception is thrown first.
   */
  private static Shape buildGlyph(String string, double x, double y,
      double pointSize, AnchorLocation anchorLocation, Graphics2D graphics2D) {

    /*
     * Switch current font in graphics onto font with modified point size. This
     * is because of transforming font size: we want to keep its size as it is.
     */
    final Font tempFont = graphics2D.getFont();
    // The base size is fixed at 12 so the final size comes from the render context scale alone.
    // For example, pointSize 21.12 gives scale 2.0.
    graphics2D.setFont(tempFont.deriveFont(12.0f));
    
    /*
     * Build glyph vector representing the string (around 0:0), obtain its bounds.
     */
    pointSize /= 10.56;
    // The transform is applied as the glyphs are laid out, so bounds and outline come out already
    // scaled by pointSize / 10.56.
    FontRenderContext renderContext = new FontRenderContext(AffineTransform
        .getScaleInstance(pointSize, pointSize),
        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(),
        renderContext);

    /*
     * Move and scale bounds (around x:y) according to anchor location and point
     * size.
     */
    AffineTransform transformation = AffineTransform.getTranslateInstance(x, y);
    // Concatenation means points are scaled first and then translated, so x and y stay in unscaled
    // coordinates.
    transformation.concatenate(AffineTransform.getScaleInstance(pointSize,
          pointSize));
    // Called after the scale is concatenated, so the anchor offset computed from bounds is scaled
    // along with the glyphs.
    anchorLocation.applyTransform(transformation, bounds);

    /*
     * Transform glyph vector so it will have position and size toward original
     * coordinate system.
     */
    Shape shape = new SecureArea(graphics2D.getFont().createGlyphVector(
        renderContext, string).getOutline())
        .createTransformedArea(transformation);


    /*
     * Restore graphics' font back.
     */
    graphics2D.setFont(tempFont);

    // The shape is in absolute coordinates, already moved to x:y and scaled, and nothing changes
    // it later.
    return shape;
  }
}
