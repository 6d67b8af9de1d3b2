/*
 * Draws an editable single-line text in 14-point Tahoma, placed at (400, 300) by default. Its
 * width is measured from the rendered text on the first draw after creation or after setText, and
 * it stays -1 until then.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;

/**
 * Texte modifiable.
 */
public class ModifiableTextBlock extends AbstractBlock {
	private int _nbPixelsNom = -1;

	public ModifiableTextBlock(final String nom) {
		super(nom);
		_x = 400;
		_y = 300;
	}

	@Override
	public synchronized void drawBlock(final Graphics2D g2d) {
		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			g2d.fillRect(_x, _y, getWidth(), getHeight() + 7);
			g2d.setColor(Color.BLACK);
		}

		// The caller's font is saved and restored after filling, so the Tahoma font does not leak
		// to later drawing.
		final Font font = g2d.getFont();
		g2d.setFont(new Font("Tahoma", Font.PLAIN, 14));
		final AbsoluteFontShape absoluteFontShape = new AbsoluteFontShape(_nom, _x, _y + 14, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d);

		if (_nbPixelsNom == -1) {
			_nbPixelsNom = (int) Math.ceil(absoluteFontShape.getDimensions().getWidth()) + 5;
		}
		g2d.fill(absoluteFontShape);
		g2d.setFont(font);
	}

	public String getText() {
		return _nom;
	}

	/**
	 * Resetting to -1 forces the next draw to measure the new text again.
	 */
	void setText(final String txt) {
		_nom = txt;
		_nbPixelsNom = -1;
	}

	@Override
	public int getHeight() {
		return 12;
	}

	@Override
	public int getWidth() {
		return _nbPixelsNom;
	}
}
