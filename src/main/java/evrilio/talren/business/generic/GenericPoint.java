package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Point d'une geometrie telle qu'elle est transmise au calcul (point du projet ou point compile).
 */
public interface GenericPoint extends Vertex {

}
