package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager.ValuedColor;

/**
 * Sommet d'un triangle d'isovaleurs, de la couleur de sa valeur ; il n'appartient qu'à une zone.
 */
public class IsovalueCornerPoint extends AbstractIsovaluePoint
{
    private final ValuedColor color;
    /**
     * A corner borders only one color, so a single setReaden marks it as fully read.
     */
    private boolean readen = false;

    public IsovalueCornerPoint(Point2D point, ValuedColor color)
    {
        super(point);
        this.color = color;
    }

    public ValuedColor getColor()
    {
        return color;
    }

    @Override
    public boolean isReaden()
    {
        return readen;
    }

    @Override
    public void setReaden()
    {
        readen = true;
    }

    @Override
    public ValuedColor getNextColor()
    {
        // The same color is returned even after the point has been read.
        return color;
    }
}
