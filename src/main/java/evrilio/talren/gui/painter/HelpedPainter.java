package evrilio.talren.gui.painter;

import evrilio.talren.business.ComplexPaintable;

/**
 * Peintre d'un élément complexe : l'aide au dessin que l'élément fournit donne accès à son état
 * interne (listes vivantes), lu une fois à la construction du peintre.
 */
public abstract class HelpedPainter<T extends ComplexPaintable<H>, H extends ComplexPaintable.PainterHelper> extends AbstractPainter<T> {

	/**
	 * L'aide au dessin de l'élément.
	 */
	protected final H painterHelper;

	public HelpedPainter(T paintable) {
		super(paintable);
		// The helper is fetched once, so a helper the element returns later is never seen by this
		// painter.
		this.painterHelper = paintable.getPainterHelper();
	}
}
