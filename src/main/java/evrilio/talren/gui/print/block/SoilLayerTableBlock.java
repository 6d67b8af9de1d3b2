/*
 * Draws the soil layer summary table as a grid of 15 px rows in 7-point Arial, one grid per
 * inherited table array. The header row's cells after the first are painted with each soil layer's
 * color or scaled pattern according to the paint mode. Column widths are computed on the first
 * draw only; columns 4 px wide or less become dark grey separator columns, and the column after
 * each is outlined with thick lines. The graphics is shifted down 10 px while drawing and shifted
 * back, and the font is left at 10-point Arial.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.tablemodel.SoilLayerGraphicalSummaryTableModel;

/**
 * Représentation graphique du tableau Synthèse des couches de sol.
 */
public class SoilLayerTableBlock extends TableBlock {
	public SoilLayerTableBlock() {
		super("", new SoilLayerGraphicalSummaryTableModel(), true);
	}

	@Override
	protected int getColorCellWidth() {
		return 20;
	}

	@Override
	public synchronized void drawBlock(final Graphics2D g2d) {
		g2d.setFont(PrintConstants.ARIAL_PLAIN_7);
		// on détermine les bonnes largeurs de colonnes
		if (columnWiths == null) {
			calculateWidths(g2d);
		}

		// The 10 px shift is why the background fills start at _y - 10; it is undone at the end of
		// the method.
		g2d.translate(0, 10);
		if (opaque) {
			g2d.setColor(Color.WHITE);
			g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
			g2d.setColor(Color.BLACK);
		}
		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
			g2d.setColor(Color.BLACK);
		}

		if (!_nom.isEmpty()) {
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
			g2d.fill(new AbsoluteFontShape(additionalRank == null ? _nom : _nom + additionalRank, _x, _y, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d));
			g2d.drawLine(_x, _y + 2, _x + (int) Math.ceil(Tools.getStringWidth(_nom, g2d.getFont(), g2d.getFontRenderContext())), _y + 2);
			g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
		}

		// The -1 sentinel lets the first getLast comparison work; it also stays in the list, so
		// the final thick-line pass also outlines column 0.
		final List2<Integer> seperatorColumns = new SmartList<Integer>(new Integer[]{-1});

		final int x = _x + 5;
		// With a title, rows start 10 px below _y, otherwise 7 px above it (both before the 10 px
		// shift).
		final int y = _y + (_nom.isEmpty() ? -7 : 10);
		// Position horizontale de la colonne courante dans la ligne
		int positionCol = 0;

		for (final Object[][] tab : _listeTabs) {
			for (int i = 0; i < tab.length; i++) {
				// Backgrounds for the whole table are painted during row 0, before any cell
				// content.
				if (i == 0) {
					int x_temp = x;
					int offset = 0;

					for (int j = 0; j < tab[i].length; j++) {
						if (j == 0) {
							g2d.setColor(Color.LIGHT_GRAY);
							g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWiths[j], 15d));
						} else {
							if (ProjectUtils.getProject().getPaintMode() == PaintMode.NOTHING) {
								g2d.setColor(Color.LIGHT_GRAY);
								g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWiths[j], 15d));
							} else if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
								// Header column j shows soil layer j - 1, column 0 having no
								// layer.
								g2d.setColor(ProjectUtils.getProject().getSoilLayer(j - 1).getColor());
								g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWiths[j], 15d));
							} else {
								// positionCol is still 0 on row 0, so the pattern lands at x_temp
								// like the fills.
								g2d.drawImage(ProjectUtils.getProject().getSoilLayer(j - 1).getPattern().getImage()
										.getScaledInstance(columnWiths[j], 15, Image.SCALE_AREA_AVERAGING), x + positionCol + offset, y + i * 15, null);
							}
						}

						offset += columnWiths[j];

						g2d.setColor(Color.LIGHT_GRAY);

						// Example with widths 40, 30, 3, 30: at j = 2 the last entry is -1, so 2
						// is recorded and the column after it (j = 3) is shaded light grey for the
						// whole table height. A narrow column right after a recorded one is not
						// recorded.
						if (columnWiths[j] <= 4 && j - 1 != seperatorColumns.getLast()) {
							seperatorColumns.add(j);
							g2d.fill(new Rectangle2D.Double(x_temp + columnWiths[seperatorColumns.getLast()], y, columnWiths[seperatorColumns.getLast() + 1], tab.length * 15));
						}
						x_temp += columnWiths[j];
					}

					// Column 0 is shaded light grey down the full table height.
					g2d.fill(new Rectangle2D.Double(x, y, columnWiths[0], tab.length * 15));
					g2d.setColor(Color.BLACK);
				}

				for (int j = 0; j < tab[i].length; j++) {
					if (seperatorColumns.contains(j)) {
						g2d.setColor(Color.DARK_GRAY);
						g2d.fill(new Rectangle2D.Double(x + positionCol, y + i * 15, columnWiths[j], 15d));
						g2d.setColor(Color.BLACK);
					}

					if (i == 0) {
						// Vertical grid lines are drawn once, during row 0, spanning every row.
						g2d.drawLine(x + positionCol, y, x + positionCol, y + tab.length * 15);
					}

					// Color cells are filled inset by half a pixel, patterns are drawn at 16 by
					// 16, header text is bold, other values are centered plain text.
					if (tab[i][j] instanceof Color) {
						g2d.setColor((Color) tab[i][j]);
						g2d.fill(new Rectangle2D.Double(x + positionCol + .5d, y + i * 15 + .5d, columnWiths[j] - 1d, 14.5d));
						g2d.setColor(Color.BLACK);
					} else if (tab[i][j] instanceof Pattern) {
						g2d.drawImage(((Pattern) tab[i][j]).getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING), x + positionCol, y + i * 15, null);
					} else if (i == 0) {
						g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
						// White header text on layer colors whose grey level is under 0.5; j >= 1
						// skips column 0, which has no layer.
						if (j >= 1 && ProjectUtils.getProject().getSoilLayer(j - 1).getColor()
								.getColorComponents(ColorSpace.getInstance(ColorSpace.CS_GRAY), null)[0] < 0.5f) {
							g2d.setColor(Color.WHITE);
						} else {
							g2d.setColor(Color.BLACK);
						}
						g2d.fill(new AbsoluteFontShape(String.valueOf(tab[i][j]), x + positionCol + columnWiths[j] / 2d,
								y + i * 15 + 10, AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d));
						g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
						g2d.setColor(Color.BLACK);
					} else {
						g2d.fill(new AbsoluteFontShape(String.valueOf(tab[i][j]), x + positionCol + columnWiths[j] / 2d,
								y + i * 15 + 10, AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d));
					}

					// positionCol accumulates column widths along the row and is reset to 0 after
					// each row.
					positionCol += columnWiths[j];
				}
				// Lignes horizontales
				if (i < 2) {
					// The lines above rows 0 and 1 are thick, framing the header row.
					g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
					g2d.drawLine(x, y + i * 15, x + _largeurTotale, y + i * 15);
					g2d.setStroke(new BasicStroke(1));
				} else {
					g2d.drawLine(x, y + i * 15, x + _largeurTotale, y + i * 15);
				}

				positionCol = 0;
			}

			// Dernière ligne horizontale
			g2d.drawLine(x, y + tab.length * 15, x + _largeurTotale, y + tab.length * 15);

			// Dernière ligne verticale droite
			g2d.drawLine(x + _largeurTotale, y, x + _largeurTotale, y + tab.length * 15);

			// Trait épais à droite de la première ligne
			g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
			g2d.drawLine(x + _largeurTotale, y, x + _largeurTotale, y + 15);
			g2d.setStroke(new BasicStroke(1));

			// Lignes épaisses pour séparer les proprietes principales
			for (int i = 2; i < tab.length + 1; i++) {
				// For every row boundary from row 2 down, the column after each separator gets a
				// thick horizontal segment; its two vertical edges are redrawn each time.
				for (final int column : seperatorColumns) {
					// Lignes épaisses autour de la colonne séparatrice
					g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
					// x_temp ends at the left edge of column + 1; with widths 40, 30, 3 and column
					// 2, that is x + 73.
					int x_temp = x;
					for (int c = 0; c < column + 1; c++) {
						x_temp += columnWiths[c];
					}
					g2d.drawLine(x_temp, y + i * 15, x_temp + columnWiths[column + 1], y + i * 15);
					g2d.drawLine(x_temp, y, x_temp, y + tab.length * 15);
					g2d.drawLine(x_temp + columnWiths[column + 1], y, x_temp + columnWiths[column + 1], y + tab.length * 15);
					g2d.setStroke(new BasicStroke(1));
				}
			}
		}
		// Restores the 10 px shift applied at the start.
		g2d.translate(0, -10);
		g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
	}
}
