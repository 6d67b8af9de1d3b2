/*
 * Mutable axis-aligned bounds that start empty or as given and then grow to cover points, lines
 * and other bounds. Every union goes through addPoint, which sets the limits from the first point
 * when the bounds are empty and otherwise widens each of the four limits.
 */
package evrilio.common;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Limites graphiques modifiables.
 */
public class DefaultGraphicalBounds implements GraphicalBounds
{
    private boolean empty;
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;

    /**
     * Crée des limites vides (si empty est vrai) ou réduites à l'origine.
     */
    public DefaultGraphicalBounds(boolean empty)
    {
        // With empty false the four limits stay 0, so the bounds are the origin and any later
        // union still includes (0, 0): adding (3, 4) gives x 0..3 and y 0..4.
        this.empty = empty;
    }

    public DefaultGraphicalBounds(double xMin, double xMax, double yMin, double yMax)
    {
        this.empty = false;
        // Limits given in the wrong order are sorted: (5, 1, 2, 8) gives x 1..5 and y 2..8.
        this.xMin = Math.min(xMin, xMax);
        this.xMax = Math.max(xMin, xMax);
        this.yMin = Math.min(yMin, yMax);
        this.yMax = Math.max(yMin, yMax);
    }

    public DefaultGraphicalBounds(Rectangle2D rectangle)
    {
        this(rectangle.getMinX(), rectangle.getMaxX(), rectangle.getMinY(), rectangle.getMaxY());
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public double getXMin()
    {
        return xMin;
    }

    public double getXMax()
    {
        return xMax;
    }

    public double getYMin()
    {
        return yMin;
    }

    public double getYMax()
    {
        return yMax;
    }

    public GraphicalBounds setAsUnionWith(GraphicalBounds graphicalBounds)
    {
        // Null or empty bounds add nothing; otherwise adding the two opposite corners covers the
        // whole other rectangle.
        if (graphicalBounds == null || graphicalBounds.isEmpty())
        {
            return this;
        }
        addPoint(graphicalBounds.getXMin(), graphicalBounds.getYMin());
        addPoint(graphicalBounds.getXMax(), graphicalBounds.getYMax());
        return this;
    }

    public GraphicalBounds setAsUnionWithLine(Point2D point1, Point2D point2)
    {
        addPoint(point1.getX(), point1.getY());
        addPoint(point2.getX(), point2.getY());
        return this;
    }

    private void addPoint(double x, double y)
    {
        if (empty)
        {
            xMin = xMax = x;
            yMin = yMax = y;
            empty = false;
        }
        else
        {
            xMin = Math.min(xMin, x);
            xMax = Math.max(xMax, x);
            yMin = Math.min(yMin, y);
            yMax = Math.max(yMax, y);
        }
    }

    @Override
    public String toString()
    {
        return empty ? "GraphicalBounds[empty]" : "GraphicalBounds[" + xMin + ", " + xMax + ", " + yMin + ", " + yMax + "]";
    }
}
