/*
 * Builds ten shared text styles once, in a static block, and publishes them as constants for
 * documents that show task output. Every style is registered in the single STYLE_CONTEXT and sets
 * its font family, size, bold, italic, underline and foreground itself, so none depends on a
 * parent. All but the console style take their family from TaskDialog.getDefaultFontName(). That
 * name is read only when this class is first initialized, so a TaskDialog must be constructed
 * before any of these constants is first used if the styles are to carry its label font.
 */
package evrilio.common.task;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This class handles the styles for documents.
 */
public class Styles {
	/**
	 * The private constructor keeps the class from being instantiated, since it only holds static
	 * constants.
	 */
	private Styles() {
	}

	/**
	 * Style objects are mutable, so changing an attribute on one of these constants changes it for
	 * every document already using it.
	 */
	public static final Style TITLE_STYLE;
	public static final Style NORMAL_STYLE;
	public static final Style WARNING_STYLE;
	public static final Style ERROR_STYLE;
	public static final Style END_STYLE;
	public static final Style UNANALYZED_SECURITY_COEFFICIENT_STYLE;
	public static final Style LOW_SECURITY_COEFFICIENT_STYLE;
	public static final Style HIGH_SECURITY_COEFFICIENT_STYLE;
	public static final Style LOOP_STYLE;
	public static final Style CONSOLE_STYLE;
	/**
	 * This initializer runs before the static block below because static initializers run in
	 * source order; placing it after the block would leave it null when addStyle is called.
	 */
	public static final StyleContext STYLE_CONTEXT = new StyleContext();

	static {
		// A null parent means no attribute is inherited, which is why each style sets every
		// attribute itself. Title text is 15 points, bold and underlined, against 11 points for
		// body text.
		TITLE_STYLE = STYLE_CONTEXT.addStyle("title", null);
		StyleConstants.setFontFamily(TITLE_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(TITLE_STYLE, 15);
		StyleConstants.setBold(TITLE_STYLE, true);
		StyleConstants.setItalic(TITLE_STYLE, false);
		StyleConstants.setUnderline(TITLE_STYLE, true);
		StyleConstants.setForeground(TITLE_STYLE, Color.BLACK);

		NORMAL_STYLE = STYLE_CONTEXT.addStyle("normal", null);
		StyleConstants.setFontFamily(NORMAL_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(NORMAL_STYLE, 11);
		StyleConstants.setBold(NORMAL_STYLE, false);
		StyleConstants.setItalic(NORMAL_STYLE, false);
		StyleConstants.setUnderline(NORMAL_STYLE, false);
		StyleConstants.setForeground(NORMAL_STYLE, Color.BLACK);

		WARNING_STYLE = STYLE_CONTEXT.addStyle("warning", null);
		StyleConstants.setFontFamily(WARNING_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(WARNING_STYLE, 11);
		StyleConstants.setBold(WARNING_STYLE, false);
		StyleConstants.setItalic(WARNING_STYLE, false);
		StyleConstants.setUnderline(WARNING_STYLE, false);
		StyleConstants.setForeground(WARNING_STYLE, new Color(236, 114, 0));

		ERROR_STYLE = STYLE_CONTEXT.addStyle("error", null);
		StyleConstants.setFontFamily(ERROR_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(ERROR_STYLE, 11);
		StyleConstants.setBold(ERROR_STYLE, true);
		StyleConstants.setItalic(ERROR_STYLE, false);
		StyleConstants.setUnderline(ERROR_STYLE, false);
		StyleConstants.setForeground(ERROR_STYLE, Color.RED);
		
		END_STYLE = STYLE_CONTEXT.addStyle("end", null);
		StyleConstants.setFontFamily(END_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(END_STYLE, 11);
		StyleConstants.setBold(END_STYLE, true);
		StyleConstants.setItalic(END_STYLE, false);
		StyleConstants.setUnderline(END_STYLE, false);
		// Color.darker() scales each channel by 0.7, so the completion line gets (0, 178, 0)
		// instead of the full (0, 255, 0) green.
		StyleConstants.setForeground(END_STYLE, Color.GREEN.darker());

		// The three security coefficient styles share bold 11-point text and differ by colour:
		// dark gray and underlined for unanalyzed, red for low and green for high.
		UNANALYZED_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("unanalyzed_security_coefficient", null);
		StyleConstants.setFontFamily(UNANALYZED_SECURITY_COEFFICIENT_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(UNANALYZED_SECURITY_COEFFICIENT_STYLE, 11);
		StyleConstants.setBold(UNANALYZED_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(UNANALYZED_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(UNANALYZED_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setForeground(UNANALYZED_SECURITY_COEFFICIENT_STYLE, Color.DARK_GRAY);

		LOW_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("low_security_coefficient", null);
		StyleConstants.setFontFamily(LOW_SECURITY_COEFFICIENT_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(LOW_SECURITY_COEFFICIENT_STYLE, 11);
		StyleConstants.setBold(LOW_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(LOW_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(LOW_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setForeground(LOW_SECURITY_COEFFICIENT_STYLE, Color.RED);

		HIGH_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("high_security_coefficient", null);
		StyleConstants.setFontFamily(HIGH_SECURITY_COEFFICIENT_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(HIGH_SECURITY_COEFFICIENT_STYLE, 11);
		StyleConstants.setBold(HIGH_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(HIGH_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(HIGH_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setForeground(HIGH_SECURITY_COEFFICIENT_STYLE, new Color(0, 159, 0));

		// The loop style is set apart by a 12-point italic blue face.
		LOOP_STYLE = STYLE_CONTEXT.addStyle("loop", null);
		StyleConstants.setFontFamily(LOOP_STYLE, TaskDialog.getDefaultFontName());
		StyleConstants.setFontSize(LOOP_STYLE, 12);
		StyleConstants.setBold(LOOP_STYLE, false);
		StyleConstants.setItalic(LOOP_STYLE, true);
		StyleConstants.setUnderline(LOOP_STYLE, false);
		StyleConstants.setForeground(LOOP_STYLE, Color.BLUE);

		CONSOLE_STYLE = STYLE_CONTEXT.addStyle("console", null);
		// Unlike the other styles, this one names a fixed family instead of using the dialog's
		// default font.
		StyleConstants.setFontFamily(CONSOLE_STYLE, "Lucida Console");
		StyleConstants.setFontSize(CONSOLE_STYLE, 11);
		StyleConstants.setBold(CONSOLE_STYLE, false);
		StyleConstants.setItalic(CONSOLE_STYLE, false);
		StyleConstants.setUnderline(CONSOLE_STYLE, false);
		StyleConstants.setForeground(CONSOLE_STYLE, Color.BLACK);
	}
}
