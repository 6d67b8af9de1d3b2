package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.print.Printable;

import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Report;
import evrilio.talren.gui.print.block.Block;

/**
 * Printable Page. A Page can be divided into Blocks. It knows how to
 * draw its parts.
 */
public interface Page extends Printable {
	
	/**
	 * Sheet sizes in drawing units, converted from A4 centimetres.
	 */
	int TOTAL_WIDTH_LANDSCAPE = (int) PrintConstants.fromCmToDpi(29.7); //Format A4
	int TOTAL_HEIGHT_LANDSCAPE = (int) PrintConstants.fromCmToDpi(21.);
	int TOTAL_WIDTH_PORTRAIT = (int) PrintConstants.fromCmToDpi(21.); //Format A4
	int TOTAL_HEIGHT_PORTRAIT = (int) PrintConstants.fromCmToDpi(29.7);
	
	/**
	 * Line-based layout values in drawing units. HEIGHT_ALL_LINES_* is the height available for
	 * lines in each orientation.
	 */
	int HEIGHT_PER_LINE = 15;
	int HEIGHT_ALL_LINES_PORTRAIT = 945;
	int HEIGHT_ALL_LINES_LANDSCAPE = 620;
	
	int TITLE_HEIGHT = 42;
	
	evrilio.talren.gui.print.Printable<?> getPrintable();
	
	void draw(Graphics2D g2d);
	
	void drawContent(Graphics2D g2d, int pageIndex, int totalNumberPages, boolean preview);
	
	void setReport(Report report);
	
	Block getBlockUnder(int x, int y);
	
	int getOrientation();

}
