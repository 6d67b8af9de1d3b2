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
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Glyph shape drawn at a fixed visual height that shrinks against the paint zoom, limited by the
 * zoom bounds.
 */
public class AdaptiveFontShape extends AbstractFontShape implements Adaptive {

	private final ZoomBound[] zoomBounds;

	public AdaptiveFontShape(String string, double x, double y, double height, AnchorLocation anchorLocation,
	                         Graphics2D graphics2D, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		super(buildGlyph(string, x, y, height, anchorLocation, graphics2D, paintInfo, zoomBounds));

		this.zoomBounds = zoomBounds;

		// Dimensions use a different divisor from buildGlyph's 8.72, so they need not match the
		// outline's scale exactly.
		height /= 10.56;

		FontRenderContext fontRenderContext = new FontRenderContext(AffineTransform.getScaleInstance(height, height),
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// Measured with a 12pt font, the same base size as the glyph.
		this.dimensions = Tools.getStringBounds(string, graphics2D.getFont().deriveFont(12f), fontRenderContext);
	}


	/**
	 * Creates a glyph by given String, anchor location, and font/fontRenderContext associated with the given Graphics2D
	 *
	 * @param string         the string
	 * @param x              the x location of the anchor
	 * @param y              the y location of the anchor
	 * @param height         the height of the glyph
	 * @param anchorLocation the location of the anchor
	 * @param graphics2D     the graphics containing font/fontRenderContext
	 * @param paintInfo      the paint info used to zoom the font
	 * @param zoomBounds     the optional zoom bounds
	 */
	private static Shape buildGlyph(String string, double x, double y, double height, AnchorLocation anchorLocation,
	                                Graphics2D graphics2D, PaintInfo paintInfo, ZoomBound... zoomBounds) {

		// The glyph is always made from 12pt font, then zoomed
		Font tempFont = graphics2D.getFont();
		// The graphics font is swapped temporarily and restored before returning; an exception in
		// between would leave 12pt set.
		graphics2D.setFont(tempFont.deriveFont(12f));

		height /= 8.72;

		FontRenderContext fontRenderContext = new FontRenderContext(AffineTransform.getScaleInstance(height, height),
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		Dimension2D bounds = Tools.getStringBounds(string, graphics2D.getFont(), fontRenderContext);

		// Without paint info the zoom is 1, before the zoom bounds are applied.
		double zoomFactor = ZoomBound.applyZoomBounds(paintInfo != null ? paintInfo.getZoomFactor() : 1, zoomBounds);

		AffineTransform affineTransform = AffineTransform.getTranslateInstance(x, y);
		// Dividing by the zoom keeps on-screen size steady; at zoom 2 with height 8.72 the scale
		// is 0.5.
		affineTransform.concatenate(AffineTransform.getScaleInstance(1 / zoomFactor * height, 1 / zoomFactor * height));

		// The anchor offset is concatenated after the scale, so it is in scaled glyph units.
		affineTransform = anchorLocation.applyTransform(affineTransform, bounds);

		// The outline is taken at the origin and then moved by the full transform.
		Shape shape = new SecureArea(
				graphics2D.getFont().createGlyphVector(fontRenderContext, string).getOutline()).createTransformedArea(affineTransform);

		graphics2D.setFont(tempFont);
		return shape;
	}

	@Override
	public ZoomBound[] getZoomBounds() {
		return this.zoomBounds;
	}
}
