package evrilio.common;

import java.awt.geom.Point2D;

/**
 * Limites graphiques d'un objet (abscisses et ordonnées extrêmes), éventuellement vides.
 */
public interface GraphicalBounds
{
    /**
     * Empty bounds cover no point, so their extremes carry no position; check this before reading
     * them.
     */
    boolean isEmpty();

    double getXMin();

    double getXMax();

    double getYMin();

    double getYMax();

    /**
     * Etend ces limites à l'union avec les limites données, et les renvoie.
     */
    GraphicalBounds setAsUnionWith(GraphicalBounds graphicalBounds);

    /**
     * Etend ces limites à l'union avec le segment donné, et les renvoie.
     */
    GraphicalBounds setAsUnionWithLine(Point2D point1, Point2D point2);
}
