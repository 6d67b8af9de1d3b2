package evrilio.talren.gui.paint;

/**
 * Forme dont la taille à l'écran suit le zoom dans les limites de ses bornes de zoom.
 */
public interface Adaptive {

	/**
	 * @return les bornes de zoom appliquées à la forme (éventuellement vide)
	 */
	ZoomBound[] getZoomBounds();
}
