package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone de selection d'un objet dessine : indique si un point (coordonnees reelles) la touche.
 */
public interface SelectionBounds {

    /**
     * The Null, Round, Segment and Shape bounds all return false for a null point.
     */
    boolean contains(Point2D point);

}
