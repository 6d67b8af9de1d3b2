/*
 * Measures and paints a text in a style whose font and color come from the shared style context.
 * The text is split on line feeds, and each line takes the height of its string bounds, so the
 * size given by getDimensions matches the rows that paint draws. getText is read again on every
 * call, so a subclass that changes it is measured and painted anew.
 */
package evrilio.common.task;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * A text written with one of the {@link Styles}. Each line of the text is painted on its own row.
 */
public class Text extends Content {
	private final String text;
	private final Style style;

	/**
	 * Constructor.
	 *
	 * @param text The text.
	 * @param style The style of the text.
	 */
	public Text(final String text, final Style style) {
		// A null text is kept as an empty string, so getLines and the measuring never see null.
		this.text = text == null ? "" : text;
		this.style = style;
	}

	/**
	 * @return The text that is shown.
	 */
	public String getText() {
		return this.text;
	}

	private Font getFont() {
		return Styles.STYLE_CONTEXT.getFont(this.style);
	}

	private String[] getLines() {
		// The limit of -1 keeps trailing empty strings, so "a\n" gives the two lines "a" and "",
		// and a trailing line feed adds an empty row.
		return getText().split("\n", -1);
	}

	@Override
	public Dimension getDimensions() {
		final Font font = getFont();
		double width = 0;
		double height = 0;
		for (final String line : getLines()) {
			// An empty line is measured as one space, so it still takes a row's height instead of
			// zero.
			final Rectangle2D bounds = font.getStringBounds(line.isEmpty() ? " " : line, FONT_RENDER_CONTEXT);
			width = Math.max(width, bounds.getWidth());
			height += bounds.getHeight();
		}
		return new Dimension((int) Math.ceil(width), (int) Math.ceil(height));
	}

	@Override
	public void paint(final Graphics2D g2d, final Point location) {
		final Font font = getFont();
		g2d.setFont(font);
		final Color foreground = StyleConstants.getForeground(this.style);
		g2d.setColor(foreground == null ? Color.BLACK : foreground);
		double y = location.y;
		for (final String line : getLines()) {
			final LineMetrics lineMetrics = font.getLineMetrics(line.isEmpty() ? " " : line, FONT_RENDER_CONTEXT);
			final Rectangle2D bounds = font.getStringBounds(line.isEmpty() ? " " : line, FONT_RENDER_CONTEXT);
			final float baseline = (float) (y + lineMetrics.getAscent());
			g2d.drawString(line, (float) location.x, baseline);
			if (StyleConstants.isUnderline(this.style) && !line.isEmpty()) {
				// The underline is drawn one pixel below the font's underline offset from the
				// baseline; empty lines get none.
				final int underlineY = Math.round(baseline + lineMetrics.getUnderlineOffset() + 1);
				g2d.drawLine(location.x, underlineY, location.x + (int) Math.round(bounds.getWidth()), underlineY);
			}
			y += bounds.getHeight();
		}
	}
}
