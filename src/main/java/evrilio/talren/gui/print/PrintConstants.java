package evrilio.talren.gui.print;

import java.awt.Font;

/**
 * Constantes d'impression.
 */
@SuppressWarnings("all")
public final class PrintConstants {
	/** Nb de points par pouce (72 ? ou 96 ?) */
	private static final int DOT_PER_INCH = 96;
	private static final int DOT_PER_INCH_FORCED_AT_72 = 72;
	private static final double CM_PER_INCH = 2.54d;

	private PrintConstants() {
	}
 
	/**
	 * convertit la taille en cm en nombre de dpi - avec une résolution de 96 !
	 * @return le nombre de dpi
	 */
	public static double fromCmToDpi(final double value) {
		// 37 is 96 dots per inch divided by 2.54 cm, about 37.8, truncated to an int, so 10 cm
		// gives 370 dots rather than 378.
		final int dot_per_cm = 37;
		return value * dot_per_cm;
	}

	/**
	 * @return le nombre de dpi
	 */
	public static double fromCm72Dpi(final double value) {
		// 72 divided by 2.54, about 28.35, so 10 cm gives about 283.5 dots.
		final double dot_per_cm_72 = DOT_PER_INCH_FORCED_AT_72 / CM_PER_INCH;
		return value * dot_per_cm_72;
	}

	public static final Font ARIAL_PLAIN_7 = new Font("Arial", Font.PLAIN, 7);
	public static final Font ARIAL_GRAS_15 = new Font("Arial", Font.BOLD, 15);
	public static final Font ARIAL_PLAIN_10 = new Font("Arial", Font.PLAIN, 10);
	public static final Font ARIAL_GRAS_10 = new Font("Arial", Font.BOLD, 10);
	public static final Font CONSOLE_PLAIN_9 = new Font("Monospaced", Font.PLAIN, 9);
}
