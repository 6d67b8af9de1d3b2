package evrilio.talren.gui.print.page;

import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.Block;

/**
 * Mise en pages des blocs des pages de données : les blocs s'empilent de haut en bas, séparés
 * de 5 points comme dans {@link DataPage} ; un bloc qui dépasse la hauteur utile de la page
 * commence une nouvelle page.
 */
public final class PageUtils {
	/**
	 * Espace entre deux blocs.
	 */
	private static final int BLOCK_SPACING = 5;

	private PageUtils() {
	}

	/**
	 * Ajoute un bloc à la hauteur occupée de la page courante.
	 *
	 * @param totalHeight hauteur occupée avant le bloc
	 * @param blockHeight hauteur du bloc
	 * @param pageHeight hauteur utile d'une page
	 * @return la hauteur occupée après le bloc, comptée sur une nouvelle page si le bloc n'entre pas
	 */
	public static int incrementTotalHeight(final int totalHeight, final int blockHeight, final int pageHeight) {
		final int newTotalHeight = totalHeight + BLOCK_SPACING + blockHeight;
		// A block taller than a page is left on a page holding only the title, so it never loops
		// on page breaks. Otherwise, with 650 used, a 100 block and a 700 page, it restarts at
		// TITLE_HEIGHT + 105.
		if (newTotalHeight > pageHeight && totalHeight > Page.TITLE_HEIGHT) {
			return Page.TITLE_HEIGHT + BLOCK_SPACING + blockHeight;
		}
		return newTotalHeight;
	}

	/**
	 * Répartit les blocs en pages de données, chacune avec le titre donné.
	 *
	 * @param orientation {@link PageFormat#PORTRAIT} ou {@link PageFormat#LANDSCAPE}
	 */
	public static DataPage[] layoutDataPageBlocks(final Printable<?> printable, final List2<Block> blocks, final int orientation, final String title) {
		final List2<DataPage> pages = new SmartList<DataPage>();
		List2<Block> pageBlocks = new SmartList<Block>();
		int totalHeight = Page.TITLE_HEIGHT;
		for (final Block block : blocks) {
			// The portrait height is used even for landscape pages.
			final int newTotalHeight = incrementTotalHeight(totalHeight, block.getHeight(), Page.HEIGHT_ALL_LINES_PORTRAIT);
			// A result below the plain sum means the block moved to a new page. The first block
			// never closes an empty page.
			if (newTotalHeight < totalHeight + BLOCK_SPACING + block.getHeight() && !pageBlocks.isEmpty()) {
				pages.add(createPage(printable, pageBlocks, orientation, title));
				pageBlocks = new SmartList<Block>();
			}
			pageBlocks.add(block);
			totalHeight = newTotalHeight;
		}
		// An empty block list still yields one page with its title.
		if (!pageBlocks.isEmpty() || pages.isEmpty()) {
			pages.add(createPage(printable, pageBlocks, orientation, title));
		}
		return pages.toArray(new DataPage[pages.size()]);
	}

	private static DataPage createPage(final Printable<?> printable, final List2<Block> blocks, final int orientation, final String title) {
		if (orientation == PageFormat.PORTRAIT) {
			return new DataPage(printable, blocks, title);
		}
		return new DataPage(printable, blocks.toArray(new Block[blocks.size()]), true, orientation);
	}
}
