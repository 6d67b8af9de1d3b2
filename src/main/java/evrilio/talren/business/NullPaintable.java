package evrilio.talren.business;

/**
 * Objet qui ne se dessine pas (outils) : aucune zone graphique ni de selection.
 */
public interface NullPaintable extends Paintable {

}
