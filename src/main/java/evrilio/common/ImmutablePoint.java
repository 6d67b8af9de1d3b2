package evrilio.common;

import java.awt.geom.Point2D;

/**
 * Point du plan dont les coordonnées ne peuvent plus changer après la création.
 */
public class ImmutablePoint extends Point2D
{
    /**
     * Final fields and the refused setLocation keep the point fixed, as Point2D's other setters go
     * through setLocation(double, double).
     */
    private final double x;
    private final double y;

    public ImmutablePoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the coordinates once, so later moves of the given point do not reach this one.
     */
    public ImmutablePoint(Point2D point)
    {
        this(point.getX(), point.getY());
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
     * Toujours refusé : le point est immuable.
     */
    @Override
    public void setLocation(double x, double y)
    {
        throw new UnsupportedOperationException("ImmutablePoint cannot be moved");
    }

    @Override
    public String toString()
    {
        return "ImmutablePoint[" + x + ", " + y + "]";
    }
}
