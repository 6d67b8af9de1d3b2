package evrilio.common.mesh;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.ColorManager.ValuedColor;

/**
 * Partie d'un triangle d'isovaleurs où la valeur est dans le palier d'une couleur : un polygone
 * convexe dont les sommets sont donnés dans l'ordre du contour.
 */
public class IsovalueSubzone
{
    private final ValuedColor valuedColor;
    private final Point2D[] points;

    public IsovalueSubzone(ValuedColor valuedColor, Point2D[] points)
    {
        // Fewer than three points cannot enclose an area.
        if (points.length < 3)
        {
            throw new IllegalArgumentException("A subzone needs at least three points");
        }
        this.valuedColor = valuedColor;
        // The array is copied, so later changes by the caller do not move the polygon.
        this.points = points.clone();
    }

    public ValuedColor getValuedColor()
    {
        return valuedColor;
    }

    /**
     * Ajoute le contour du polygone au chemin donné, ordonnées inversées si returned est vrai.
     */
    void appendTo(Path2D path, boolean returned)
    {
        // Only ordinates are negated: with returned, the point (2, 3) is added as (2, -3).
        double sign = returned ? -1.0 : 1.0;
        path.moveTo(points[0].getX(), sign * points[0].getY());
        for (int i = 1; i < points.length; i++)
        {
            path.lineTo(points[i].getX(), sign * points[i].getY());
        }
        path.closePath();
    }
}
