/*
 * Draws a one-line bold Arial label as a print block, optionally underlined, over a white
 * background when opaque and a dark green one when selected. The width is measured and cached
 * during the first drawBlock call, so getWidth returns -1 until then. The height is always the
 * font size plus 2.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;

public class TitleBlock extends AbstractBlock {

	/**
	 * Cached text width plus 5 pixels of padding; -1 means the text has not been measured yet.
	 */
	private int _nbPixelsNom = -1;
	private boolean _underlined;
	private int _size;
	private final boolean opaque;

	public TitleBlock(String nom, boolean underlined, int size) {
		this(nom, underlined, size, false);
	}

	public TitleBlock(String nom, boolean underlined, int size, boolean opaque) {
		super(nom);
		this.opaque = opaque;
		_underlined = underlined;
		_size = size;
	}

	@Override
	public synchronized void drawBlock(Graphics2D g2d) {
		g2d.setFont(new Font("Arial", Font.BOLD, _size));
		final AbsoluteFontShape absoluteFontShape = new AbsoluteFontShape(_nom, _x, _y + this.getHeight(), AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d);

		if (_nbPixelsNom == -1) {
			_nbPixelsNom = (int) Math.ceil(absoluteFontShape.getDimensions().getWidth()) + 5;
		}
		g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
		if (opaque) {
			g2d.setColor(Color.WHITE);
			g2d.fillRect(_x, _y, this.getWidth(), this.getHeight() + 2);
			g2d.setColor(Color.BLACK);
		}
		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			// Selection is painted after the opaque fill so it covers it. Both rectangles extend 2
			// pixels past the height to include the underline row.
			g2d.fillRect(_x, _y, this.getWidth(), this.getHeight() + 2);
			g2d.setColor(Color.BLACK);
		}

		g2d.fill(absoluteFontShape);

		if (_underlined) {
			// The underline sits 2 pixels under the block's height and spans the measured width
			// minus 1.
			g2d.drawLine(_x, _y + getHeight() + 2, _x + _nbPixelsNom - 1, _y + getHeight() + 2);
		}
	}

	@Override
	public int getHeight() {
		return _size + 2;
	}

	@Override
	public int getWidth() {
		return _nbPixelsNom;
	}

}
