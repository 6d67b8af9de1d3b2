package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Base des peintres d'un élément du projet : l'élément est gardé dans <code>paintable</code> et
 * dessiné en coordonnées réelles, y retourné.
 */
public abstract class AbstractPainter<T> {

	/**
	 * L'élément dessiné.
	 */
	protected final T paintable;

	public AbstractPainter(T paintable) {
		// The element itself is kept, not a copy, so each paint shows its state at that moment.
		this.paintable = paintable;
	}

	public abstract void paint(Graphics2D g2d, PaintInfo paintInfo);
}
