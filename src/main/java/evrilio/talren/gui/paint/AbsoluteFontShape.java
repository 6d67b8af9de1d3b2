package evrilio.talren.gui.paint;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;
import evrilio.common.Tools;

/**
 * Glyph shape whose font size comes straight from the graphics font, with no zoom applied.
 */
public class AbsoluteFontShape extends AbstractFontShape {


	/**
	 * Creates a glyph by given String, anchor location, and font/fontRenderContext associated with the given Graphics2D
	 *
	 * @param string         the string
	 * @param x              the x location of the anchor
	 * @param y              the y location of the anchor
	 * @param anchorLocation the location of the anchor
	 * @param graphics2D     the graphics containing font/fontRenderContext
	 */
	public AbsoluteFontShape(String string, double x, double y, AnchorLocation anchorLocation, Graphics2D graphics2D) {

		// The glyph is built in a static helper because the outline must exist before the super
		// constructor call.
		super(buildGlyph(string, x, y, anchorLocation, graphics2D));

		// Bounds are measured with the render context that the glyph is drawn with, as in buildGlyph,
		// so the anchor offset matches the drawn glyph.
		Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(), new FontRenderContext(null,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON));

		// Obtain the transformed bounds
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		affineTransform = anchorLocation.applyTransform(affineTransform, bounds);

		// Stored dimensions are measured again through the anchored transform and are therefore
		// already transformed.
		this.dimensions = Tools.getStringBounds(string, graphics2D.getFont(),
				new FontRenderContext(affineTransform,
						RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
	}

	private static Shape buildGlyph(String string, double x, double y, AnchorLocation anchorLocation,
	                                Graphics2D graphics2D) {

		Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(), new FontRenderContext(null,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON));

		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		affineTransform = anchorLocation.applyTransform(affineTransform, bounds);

		final GlyphVector glyphVector = graphics2D.getFont().createGlyphVector(
				new FontRenderContext(affineTransform,
						RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON), string);

		// The outline is placed at the transform's translation, which holds x, y plus the anchor
		// offset.
		return glyphVector.getOutline((float) affineTransform.getTranslateX(), (float) affineTransform.getTranslateY());
	}

}
