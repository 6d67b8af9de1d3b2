package evrilio.talren.business;

/**
 * Objet dessine seul, sans sous-elements.
 */
public interface ElementaryPaintable extends Paintable {

}
