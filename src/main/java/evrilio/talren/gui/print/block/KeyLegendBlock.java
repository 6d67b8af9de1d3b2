/*
 * Draws the project's soil layer legend inside a white box with a black frame. Each layer gets a
 * 25 px row with a 30 by 20 swatch, filled with the layer color or its pattern depending on the
 * paint mode, its 1-based number over the swatch and its name to the right. The width depends on
 * the widest name, which is only measured on the first draw, so before that getWidth returns 49.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;

import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;

/**
 * Représentation de la légende du projet.
 */
public class KeyLegendBlock extends AbstractBlock {
	private final Sequence<SoilLayer> soilLayers = ProjectUtils.getProject().getSoilLayers();
	private int maxStringWidth = -1;

	public KeyLegendBlock() {
		super("");
	}

	@Override
	public int getWidth() {
		// Names start 40 px in, leaving 10 px after the widest name; a widest name of 60 px gives
		// 110.
		return 50 + maxStringWidth;
	}

	@Override
	public int getHeight() {
		// Example: 4 layers give 4 * 25 + 8 = 108.
		return soilLayers.size() * 25 + 8;
	}

	/**
	 * Uses whatever font is set on g2d, which drawBlock sets to bold 7-point Arial just before,
	 * and ceil rounds each width up.
	 */
	private void calculateMaxStringWidth(final Graphics2D g2d) {
		int max = 0;
		int w;
		for (final SoilLayer soilLayer : soilLayers) {
			w = (int) Math.ceil(Tools.getStringWidth(soilLayer.getName(), g2d.getFont(), g2d.getFontRenderContext()));
			if (w > max) {
				max = w;
			}
		}
		maxStringWidth = max;
	}

	@Override
	public synchronized void drawBlock(final Graphics2D g2d) {
		SoilLayer soilLayer;
		g2d.setFont(PrintConstants.ARIAL_PLAIN_7.deriveFont(Font.BOLD));

		if (maxStringWidth == -1) {
			calculateMaxStringWidth(g2d);
		}

		g2d.setColor(Color.WHITE);
		g2d.fillRect(_x, _y, getWidth(), getHeight() + 2);

		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			g2d.fillRect(_x - 2, _y - 2, getWidth() + 4, getHeight() + 6);
		}

		g2d.setColor(Color.BLACK);
		g2d.drawRect(_x, _y, getWidth(), getHeight() + 2);

		g2d.setStroke(new BasicStroke(2.0f));

		for (int i = 0; i < soilLayers.size(); i++) {
			soilLayer = soilLayers.get(i);
			// Row i's swatch top is at _y + 7 + 25i, e.g. _y + 57 for the third row.
			final Rectangle2D rectangle = new Rectangle2D.Double(_x + 7d, i * 25 + _y + 7, 30d, 20d);
			if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
				// Brighten or darken all the color by 2%
				g2d.setColor(Tools.darkenOrLightenColor(soilLayer.getColor(), 0.02f));
				g2d.fill(rectangle);
			} else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
				g2d.drawImage(soilLayer.getPattern().getImage(), (int) rectangle.getX(), (int) rectangle.getY(), 30, 20, null);
			}
			g2d.setColor(Color.BLACK);
			g2d.draw(rectangle);
			g2d.fill(new AbsoluteFontShape(soilLayer.getName(), _x + 40d, i * 25 + _y + 17, AbstractFontShape.AnchorLocation.LEFT_AND_VERTICALLY_CENTERED, g2d));
			// The number's color follows the grey level of the layer color, white on dark colors
			// and black otherwise, even in pattern mode.
			if (soilLayer.getColor().getColorComponents(ColorSpace.getInstance(ColorSpace.CS_GRAY), null)[0] < 0.5f) {
				g2d.setColor(Color.WHITE);
			} else {
				g2d.setColor(Color.BLACK);
			}
			g2d.fill(new AbsoluteFontShape((i + 1) + "", _x + 20d, i * 25 + _y + 17, AbstractFontShape.AnchorLocation.LEFT_AND_VERTICALLY_CENTERED, g2d));
		}
	}
}
