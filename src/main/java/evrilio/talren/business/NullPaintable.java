package evrilio.talren.business;

/**
 * Type des outils qui ne selectionnent aucun objet dessine.
 */
public interface NullPaintable extends Paintable {

}
