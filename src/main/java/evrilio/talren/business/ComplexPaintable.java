package evrilio.talren.business;

/**
 * Objet dessine avec l'aide d'un assistant de dessin qui lui fournit ses sous-elements.
 *
 * @param <H> type de l'assistant de dessin
 */
public interface ComplexPaintable<H extends ComplexPaintable.PainterHelper> extends Paintable {

    /**
     * Assistant de dessin d'un objet complexe : chaque objet en donne une variante qui expose les
     * elements a dessiner.
     */
    public interface PainterHelper {

    }

    /**
     * Each implementation returns its own helper type H, which exposes the sub-elements to draw.
     */
    H getPainterHelper();

}
