package evrilio.talren.gui.paint;

import java.awt.BasicStroke;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Trait dont l'épaisseur est donnée en pixels écran : elle est divisée par le facteur de zoom,
 * car le dessin se fait en coordonnées réelles. Les pointillés peuvent aussi garder une longueur
 * constante à l'écran.
 */
public class AdaptiveStroke extends BasicStroke {

	public AdaptiveStroke(PaintInfo paintInfo) {
		this(1.0f, paintInfo);
	}

	public AdaptiveStroke(float width, PaintInfo paintInfo) {
		this(width, CAP_SQUARE, JOIN_MITER, paintInfo);
	}

	public AdaptiveStroke(float width, int cap, int join, PaintInfo paintInfo) {
		// Example: width 2 at zoom factor 4 gives 0.5 in real units, which is 2 pixels on screen.
		super(adapt(width, paintInfo), cap, join);
	}

	/**
	 * @param constantScreenDash si vrai, les pointillés et leur phase gardent la même longueur à
	 *            l'écran quel que soit le zoom
	 */
	public AdaptiveStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase,
			boolean constantScreenDash, PaintInfo paintInfo) {
		// Without constantScreenDash, dash lengths are in real units and scale with the zoom.
		super(adapt(width, paintInfo), cap, join, miterLimit, constantScreenDash ? adapt(dash, paintInfo) : dash,
				constantScreenDash ? adapt(dashPhase, paintInfo) : dashPhase);
	}

	private static float getZoomFactor(PaintInfo paintInfo) {
		// Sans information de dessin, ou avec un zoom dégénéré, le trait n'est pas adapté
		if (paintInfo == null || !(paintInfo.getZoomFactor() > 0) || Double.isInfinite(paintInfo.getZoomFactor())) {
			return 1f;
		}
		return (float) paintInfo.getZoomFactor();
	}

	private static float adapt(float value, PaintInfo paintInfo) {
		return value / getZoomFactor(paintInfo);
	}

	private static float[] adapt(float[] values, PaintInfo paintInfo) {
		// A null dash array means a solid line and stays null.
		if (values == null) {
			return null;
		}
		float[] adapted = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			adapted[i] = adapt(values[i], paintInfo);
		}
		return adapted;
	}
}
