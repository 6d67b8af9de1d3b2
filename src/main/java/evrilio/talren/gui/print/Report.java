package evrilio.talren.gui.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import evrilio.common.List2;
import evrilio.talren.gui.print.page.Page;

/**
 * Rapport imprimé : la suite des pages, qui y lisent leur nombre total (pied de page) et le mode
 * de sortie (imprimante virtuelle PDF, qui décale et réduit légèrement le dessin).
 */
public class Report implements Pageable {
	private final List2<Page> pages;
	private final boolean pdfCreatorMode;

	public Report(final List2<Page> pages, final boolean pdfCreatorMode) {
		this.pages = pages;
		this.pdfCreatorMode = pdfCreatorMode;
		for (Page page : pages) {
			// Every page gets a back-reference to this report, so the page list must be complete
			// when the report is built.
			page.setReport(this);
		}
	}

	public boolean isPdfCreatorMode() {
		return pdfCreatorMode;
	}

	@Override
	public int getNumberOfPages() {
		return pages.size();
	}

	@Override
	public PageFormat getPageFormat(final int pageIndex) {
		// The paper size and margins are the PageFormat defaults; only the orientation comes from
		// the page.
		final PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(pages.get(pageIndex).getOrientation());
		return pageFormat;
	}

	@Override
	public Printable getPrintable(final int pageIndex) {
		return pages.get(pageIndex);
	}
}
