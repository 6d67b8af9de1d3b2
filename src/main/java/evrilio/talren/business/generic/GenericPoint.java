package evrilio.talren.business.generic;

import evrilio.talren.business.Point;
import evrilio.talren.business.Vertex;

/**
 * Point d'une geometrie telle qu'elle est transmise au calcul (point du projet ou point compile).
 */
public interface GenericPoint extends Vertex {

    /**
     * @return le point du projet dont ce point provient (null pour un point ajoute par la
     *         compilation)
     */
    Point getOriginal();

}
