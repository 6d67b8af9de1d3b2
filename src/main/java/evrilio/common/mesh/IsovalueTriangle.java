/*
 * Holds one triangle of the mesh: three vertices, the value at each vertex, and the
 * IsovalueContainer it was built with, all final and set once by the constructor; the getters
 * return the stored points and values as they are, with no getter for the container.
 */
package evrilio.common.mesh;

import evrilio.common.ImmutablePoint;

/**
 * Triangle avec une valeur en chacun de ses sommets ; la valeur varie linéairement à
 * l'intérieur.
 */
public class IsovalueTriangle
{
    private final ImmutablePoint point1;
    private final ImmutablePoint point2;
    private final ImmutablePoint point3;
    /**
     * Each value belongs to the point with the same number, so value2 is the value at point2.
     */
    private final double value1;
    private final double value2;
    private final double value3;
    private final IsovalueContainer container;

    /**
     * No argument is checked, so null points or NaN values are stored as given.
     */
    public IsovalueTriangle(ImmutablePoint point1, ImmutablePoint point2, ImmutablePoint point3, double value1, double value2, double value3, IsovalueContainer container)
    {
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.container = container;
    }

    public ImmutablePoint getPoint1()
    {
        return point1;
    }

    public ImmutablePoint getPoint2()
    {
        return point2;
    }

    public ImmutablePoint getPoint3()
    {
        return point3;
    }

    public double getValue1()
    {
        return value1;
    }

    public double getValue2()
    {
        return value2;
    }

    public double getValue3()
    {
        return value3;
    }
}
