package evrilio.talren.gui.paint;

/**
 * Borne appliquée au facteur de zoom d'une forme adaptative : au-delà de la borne, la forme
 * cesse de garder une taille constante à l'écran et suit le zoom.
 */
public abstract class ZoomBound {

	/**
	 * @return le facteur de zoom borné
	 */
	public abstract double apply(double zoomFactor);

	/**
	 * Applique les bornes dans l'ordre donné ; sans borne le facteur est rendu tel quel.
	 */
	public static double applyZoomBounds(double zoomFactor, ZoomBound... zoomBounds) {
		// A null or empty array leaves the factor unchanged; order matters, since each bound sees
		// the result of the previous one.
		if (zoomBounds != null) {
			for (ZoomBound zoomBound : zoomBounds) {
				zoomFactor = zoomBound.apply(zoomFactor);
			}
		}
		return zoomFactor;
	}
}
