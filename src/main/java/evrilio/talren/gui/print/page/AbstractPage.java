/*
 * Lays out a printed sheet in page pixels and then lets the subclass's draw paint the content on
 * top. The sheet has a white background, a border frame, a bottom title strip and a footer. The
 * strip holds the logo, product name, version, print date, company and project title; the footer
 * holds the project file path and page number. print is the java.awt.print entry point: it adapts
 * the printer Graphics2D (PDF creator shrink, landscape rotation, unit scale), calls drawContent
 * with preview false, then reverses its own transforms. With preview true, drawContent skips the
 * printer-specific rotation and scale. Subclasses supply draw, getOrientation and hit-testing, and
 * setReport gives the page its report.
 */
package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.text.SimpleDateFormat;
import java.util.Date;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.Report;

/**
 * Printable Page. A Page can be divided into Blocks.
 */
public abstract class AbstractPage implements Page {
	
	/**
	 * The object this page prints; toString reads its class and name, so it must not be null.
	 */
	private final Printable<?> printable;
	
	/**
	 * The {@link Report} of this page, see {@link #setReport(Report)}.
	 */
	protected Report report;
	
	/**
	 * Top-left origin, in page pixels, that subclasses use when placing their blocks.
	 */
	protected static final int TOP_LEFT_CORNER_X = 35;
	protected static final int TOP_LEFT_CORNER_Y = 35;
	
	/**
	 * Horizontal mid-page positions offered to subclasses, one per orientation.
	 */
	protected static final int MID_PAGE_X_LANDSCAPE = 560;
	protected static final int MID_PAGE_X_PORTRAIT = 380;
	
	// Dimensions pour le PageFormat.LANDSCAPE
	private static final int MARGIN_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(0.8);
	/**
	 * Margins and separators are given in centimetres and converted to page pixels by
	 * PrintConstants.fromCmToDpi, truncated to int. Each printable area is the sheet size from
	 * Page minus one margin on each side.
	 */
	private static final int MARGIN_Y_LANDSCAPE = (int) PrintConstants.fromCmToDpi(0.7);
	private static final int FIRST_SEPARATOR_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(8.0);
	private static final int SECOND_SEPARATOR_X_LANDSCAPE = (int) PrintConstants.fromCmToDpi(18.5);
	protected static final int PRINTABLE_WIDTH_LANDSCAPE = TOTAL_WIDTH_LANDSCAPE - 2*MARGIN_X_LANDSCAPE;
	protected static final int PRINTABLE_HEIGHT_LANDSCAPE = TOTAL_HEIGHT_LANDSCAPE - 2*MARGIN_Y_LANDSCAPE;
	
	/**
	 * Height of the bottom title strip; its top line is drawn at PRINTABLE_HEIGHT_LANDSCAPE minus
	 * this value.
	 */
	protected static final int CARTOUCHE_HEIGHT_LANDSCAPE = 30;

	// Dimensions pour le PageFormat.PORTRAIT
	private static final int MARGIN_X_PORTRAIT = (int) PrintConstants.fromCmToDpi(0.7);
	private static final int MARGIN_Y_PORTRAIT = (int) PrintConstants.fromCmToDpi(0.8);
	private static final int SEPARATOR_X_PORTRAIT = (int) PrintConstants.fromCmToDpi(8.0);
	protected static final int PRINTABLE_WIDTH_PORTRAIT = TOTAL_WIDTH_PORTRAIT - 2*MARGIN_X_PORTRAIT;
	protected static final int PRINTABLE_HEIGHT_PORTRAIT = TOTAL_HEIGHT_PORTRAIT - 2*MARGIN_Y_PORTRAIT;

	/**
	 * Taller than the landscape strip because the portrait strip puts the project title on a third
	 * text row, 47 pixels below the strip line.
	 */
	protected static final int CARTOUCHE_HEIGHT_PORTRAIT = 45;

	static {
		// Logs the landscape geometry once, when the class is loaded.
		Common.getLogger().debug("For landcape :");
		Common.getLogger().debug("- Horizontal margin is " + MARGIN_X_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Vertical margin is " + MARGIN_Y_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Width of a sheet is " + TOTAL_WIDTH_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Height of a sheet is " + TOTAL_HEIGHT_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Width of the printable part of a sheet is " + PRINTABLE_WIDTH_LANDSCAPE + " pixels");
		Common.getLogger().debug("- Height of the printable part of a sheet is " + PRINTABLE_HEIGHT_LANDSCAPE + " pixels");
	}
	
	/**
	 * Constructor
	 * 
	 * @param printable
	 *            The {@link Printable} associated to this page
	 */
	protected AbstractPage(final Printable<?> printable) {
		this.printable = printable;
	}

	@Override
	public Printable<?> getPrintable() {
		return this.printable;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " / " + printable.getClass().getSimpleName() + " " + printable.getName();
	}

	/**
	 * Draw the page with its footer, then its content.
	 * 
	 * @param g2d
	 *            the {@link Graphics2D}
	 * @param pageIndex
	 *            the 0-based page index
	 * @param totalNumberPages
	 *            the total number of pages
	 * @param preview
	 *            true if it is drawn for preview, false for real printing
	 */
	@Override
	public void drawContent(final Graphics2D g2d, final int pageIndex, final int totalNumberPages,
			final boolean preview) {
		// For real printing, portrait content is turned a quarter turn and shifted by 842, so a
		// point (x, y) lands at (842 - y, x) in positive coordinates. Everything is then scaled by
		// 0.765. Landscape rotation is done by print instead.
		if (!preview) {
			if (getOrientation() == PageFormat.PORTRAIT) {
				g2d.rotate(Math.PI / 2);
				g2d.translate(0, -842);
			}
			g2d.scale(0.765, 0.765);
		}
		// Si la page est au format landscape (paysage)
		if (getOrientation() == PageFormat.LANDSCAPE) {
			
			// The whole sheet is painted white first, so the frame and text are drawn on a white
			// background.
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, TOTAL_WIDTH_LANDSCAPE, TOTAL_HEIGHT_LANDSCAPE);			
			g2d.setColor(Color.BLACK);
			
			// Tracé du cadre contenant les informations de bas de page
			g2d.drawRect(MARGIN_X_LANDSCAPE, MARGIN_Y_LANDSCAPE, PRINTABLE_WIDTH_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE);
			// The strip's top line runs from margin to margin. Every strip item below is placed by
			// a fixed offset from this line.
			g2d.drawLine(MARGIN_X_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE, TOTAL_WIDTH_LANDSCAPE
					- MARGIN_X_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE);
			
			// Rajout du logo
			g2d.drawImage(Image.getImage("evrilio_logo_2.png"), MARGIN_X_LANDSCAPE + 5, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 2, 150, 52, null);
			
			// The first separator splits the logo and product name from the date and company
			// column. The second separator, at 18.5 cm, starts the project column.
			g2d.drawLine(FIRST_SEPARATOR_X_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE, FIRST_SEPARATOR_X_LANDSCAPE,
					TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE);
			g2d.setFont(PrintConstants.ARIAL_GRAS_15);
			g2d.drawString("Talren v5", MARGIN_X_LANDSCAPE + 170, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 30);
			
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			g2d.drawString("v5.2.10", MARGIN_X_LANDSCAPE + 170, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 40);
			// Ajout du nom du projet
			g2d.drawLine(SECOND_SEPARATOR_X_LANDSCAPE, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE, SECOND_SEPARATOR_X_LANDSCAPE,
					TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE);
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			// The date uses the default locale's medium date-and-time format and is read at
			// drawing time, so pages of one job can show different times.
			final String date = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(new Date());
			g2d.drawString(Resource.getLabel("imprime_le") + " : " + date, FIRST_SEPARATOR_X_LANDSCAPE + 10,
					PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 23);
			// An empty company name, or any exception while reading it, prints a dash instead, so
			// this lookup never stops the page from drawing.
			try {
				if (Launcher.getLastGoodCompanyName().isEmpty()) {
					g2d.drawString(Resource.getLabel("calcul_realise_par") + " : -", FIRST_SEPARATOR_X_LANDSCAPE + 10,
							PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 37);
				} else {
					g2d.drawString(Resource.getLabel("calcul_realise_par") + " : " + Launcher.getLastGoodCompanyName(),
							FIRST_SEPARATOR_X_LANDSCAPE + 10, PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 37);
				}
			} catch (final Exception e) {
				g2d.drawString(Resource.getLabel("calcul_realise_par") + " : -", FIRST_SEPARATOR_X_LANDSCAPE + 10,
						PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 37);
			}
			g2d.drawString(Resource.getLabel("projet") + " : " + ProjectUtils.getProject().getCalculationTitle(), SECOND_SEPARATOR_X_LANDSCAPE + 10,
					PRINTABLE_HEIGHT_LANDSCAPE - CARTOUCHE_HEIGHT_LANDSCAPE + 23);
			
			// Footer text uses the 7-point font, 8 pixels below the bottom margin line, outside
			// the frame. The page number sits 40 pixels left of the right margin; for example,
			// pageIndex 0 of 3 pages shows the page label followed by 1/3.
			g2d.setFont(PrintConstants.ARIAL_PLAIN_7);
			
			// Ajout du filepath en information de pied de page
			g2d.drawString(
					ProjectUtils.getProject().getFile().getAbsolutePath(),
					MARGIN_X_LANDSCAPE, TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE + 8);
			
			// Ajout du numéro de page en information de pied de page
			g2d.drawString(
					Resource.getLabel("page") + " " + (pageIndex + 1) + "/" + totalNumberPages,
					TOTAL_WIDTH_LANDSCAPE - MARGIN_X_LANDSCAPE - 40, TOTAL_HEIGHT_LANDSCAPE - MARGIN_Y_LANDSCAPE + 8);
		}
		// Si format portrait
		else {
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, TOTAL_WIDTH_PORTRAIT, TOTAL_HEIGHT_PORTRAIT);
			
			g2d.setColor(Color.BLACK);
			// The portrait branch draws the same items with its own geometry. The date, company
			// and project rows are at 19, 33 and 47 pixels below the strip line.
			g2d.drawRect(MARGIN_X_PORTRAIT, MARGIN_Y_PORTRAIT, PRINTABLE_WIDTH_PORTRAIT, PRINTABLE_HEIGHT_PORTRAIT);
			g2d.drawLine(MARGIN_X_PORTRAIT, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT, TOTAL_WIDTH_PORTRAIT - MARGIN_X_PORTRAIT,
					PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT);
			
			g2d.drawImage(Image.getImage("evrilio_logo_2.png"), MARGIN_X_LANDSCAPE + 5, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 7, 150, 52, null);
			
			g2d.drawLine(SEPARATOR_X_PORTRAIT, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT, SEPARATOR_X_PORTRAIT, TOTAL_HEIGHT_PORTRAIT
					- MARGIN_Y_PORTRAIT);
			g2d.setFont(PrintConstants.ARIAL_GRAS_15);
			g2d.drawString("Talren v5", MARGIN_X_PORTRAIT + 170, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 30);
			
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			g2d.drawString("v5.2.10", MARGIN_X_PORTRAIT + 170, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 40);
			
			g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
			final String date = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(new Date());
			g2d.drawString(Resource.getLabel("imprime_le") + " : " + date, SEPARATOR_X_PORTRAIT + 10, PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT
					+ 19);
			try {
				if (Launcher.getLastGoodCompanyName().isEmpty()) {
					g2d.drawString(Resource.getLabel("calcul_realise_par") + " : -", SEPARATOR_X_PORTRAIT + 10, PRINTABLE_HEIGHT_PORTRAIT
							- CARTOUCHE_HEIGHT_PORTRAIT + 33);
				} else {
					g2d.drawString(Resource.getLabel("calcul_realise_par") + " : " + Launcher.getLastGoodCompanyName(), SEPARATOR_X_PORTRAIT + 10,
							PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 33);
				}
			} catch (final Exception e) {
				g2d.drawString(Resource.getLabel("calcul_realise_par") + " : -", SEPARATOR_X_PORTRAIT + 10,
						PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 33);
			}
			g2d.drawString(Resource.getLabel("projet") + " : " + ProjectUtils.getProject().getCalculationTitle(), SEPARATOR_X_PORTRAIT + 10,
					PRINTABLE_HEIGHT_PORTRAIT - CARTOUCHE_HEIGHT_PORTRAIT + 47);
			
			g2d.setFont(PrintConstants.ARIAL_PLAIN_7);
			// Ajout du filepath en information de pied de page
			g2d.drawString(
					ProjectUtils.getProject().getFile().getAbsolutePath(),
					MARGIN_X_PORTRAIT, TOTAL_HEIGHT_PORTRAIT - MARGIN_Y_PORTRAIT + 8);
			
			g2d.drawString(
					Resource.getLabel("page") + " " + (pageIndex + 1) + "/" + totalNumberPages,
					TOTAL_WIDTH_PORTRAIT - MARGIN_X_PORTRAIT - 40, TOTAL_HEIGHT_PORTRAIT - MARGIN_Y_PORTRAIT + 8);
		}

		// Content is drawn last so that blocks paint over the frame, strip and footer.
		draw(g2d);
	}
	
	/**
	 * Ignores the PageFormat argument and returns PAGE_EXISTS for every index, so this method
	 * never signals the end of the document itself.
	 */
	@Override
	public int print(final Graphics g, final PageFormat pf, final int pageIndex) throws PrinterException {
		Common.getLogger().debug("Printing page " + pageIndex + "/" + (getOrientation() == PageFormat.LANDSCAPE ? "LANDSCAPE" : "PORTRAIT") + "...");
		
		// Shows progress in the print wizard's title only when that window is a PrintWizard; a
		// null window or another type is left alone.
		final Window pw = PrintWizard.getPrintWizard();
		if(pw instanceof PrintWizard){
			((PrintWizard)pw).setTitle(Resource.getLabel("assistant_impression") + " - " + Resource.getLabel("impression_page") + " " + (pageIndex + 1) + "...");
		}
		
		final Graphics2D g2d = (Graphics2D) g;
		// In PDF creator mode, drawing is moved 10 units up and left and shrunk to 95 percent.
		// Both steps are undone after drawing.
		if(report != null && report.isPdfCreatorMode()){
			g2d.translate(-10, -10);
			g2d.scale(0.95, 0.95);
			
		}
		
		// d is 14.85 cm, half of the 29.7 cm sheet length, in 72-dpi units. Landscape pages are
		// rotated a quarter turn counter-clockwise about the point (d, d).
		final double d = PrintConstants.fromCm72Dpi(14.85);
		if(getOrientation() == PageFormat.LANDSCAPE)
		g2d.rotate(- Math.PI / 2, d, d);

		// s converts page pixels to 72-dpi printer units: the 72-dpi length of one centimetre
		// divided by its page-pixel length.
		final double s = PrintConstants.fromCm72Dpi(1)
				/ PrintConstants.fromCmToDpi(1);
		g2d.scale(s, s);
		
		// Without a report, the footer shows a total of 0, for example 1/0.
		int totalNumberPages = 0;
		if (report != null) {
			totalNumberPages = report.getNumberOfPages();
		}
		
		drawContent(g2d, pageIndex, totalNumberPages, /* Standard */ false);
		
		// Undoes the steps in reverse order: scale, then rotation, then the PDF creator shift.
		// Transforms added inside drawContent are not part of this.
		g2d.scale(1. / s, 1. / s);
		
		if(getOrientation() == PageFormat.LANDSCAPE)
		g2d.rotate(Math.PI / 2, d, d);
		
		if(report != null && report.isPdfCreatorMode()){
			g2d.scale(1./0.95, 1./0.95);
			g2d.translate(10, 10);
		}
			
		return PAGE_EXISTS;
	}
	
	@Override
	public void setReport(final Report report){
		// The report supplies the footer's page total and the PDF creator flag that print checks.
		this.report = report;
	}
	
}
