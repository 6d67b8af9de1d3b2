package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager.ValuedColor;

/**
 * Point du contour d'un triangle d'isovaleurs : un sommet ou un passage d'une couleur à une
 * autre. Le découpage d'un triangle en zones lit chaque point une fois par couleur qu'il borde.
 */
public abstract class AbstractIsovaluePoint extends Point2D
{
    /**
     * Fixed at creation, so the equals and hashCode inherited from Point2D stay stable.
     */
    private final double x;
    private final double y;

    protected AbstractIsovaluePoint(Point2D point)
    {
        this.x = point.getX();
        this.y = point.getY();
    }

    @Override
    public double getX()
    {
        return x;
    }

    @Override
    public double getY()
    {
        return y;
    }

    /**
     * Toujours refusé : le point est fixé à sa création.
     */
    @Override
    public void setLocation(double x, double y)
    {
        // Point2D.setLocation(Point2D) goes through this method, so it is refused as well.
        throw new UnsupportedOperationException("Isovalue points cannot be moved");
    }

    /**
     * Indique si le point a été lu pour toutes les couleurs qu'il borde.
     */
    public abstract boolean isReaden();

    /**
     * Note une lecture du point, pour la couleur renvoyée par {@link #getNextColor()}.
     */
    public abstract void setReaden();

    /**
     * Renvoie la couleur pour laquelle le point n'a pas encore été lu.
     */
    public abstract ValuedColor getNextColor();
}
