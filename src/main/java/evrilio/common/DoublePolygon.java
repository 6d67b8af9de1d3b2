/*
 * Closed polygon of double vertices kept in insertion order. Every geometric query rebuilds a
 * Path2D from the current vertices and delegates to it, so points added later are always taken
 * into account. The bounds are computed directly from the vertices.
 */
package evrilio.common;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Polygone fermé en nombres réels, construit sommet après sommet.
 */
public class DoublePolygon implements Polygon
{
    private final List2<ImmutablePoint> points = new SmartList<ImmutablePoint>();

    public DoublePolygon()
    {
    }

    public DoublePolygon(Point2D[] points)
    {
        for (Point2D point : points)
        {
            addPoint(point);
        }
    }

    public DoublePolygon(Iterable<? extends Point2D> points)
    {
        for (Point2D point : points)
        {
            addPoint(point);
        }
    }

    public void addPoint(Point2D point)
    {
        points.add(new ImmutablePoint(point));
    }

    public void addPoint(double x, double y)
    {
        points.add(new ImmutablePoint(x, y));
    }

    private Path2D.Double getPath()
    {
        // Even-odd rule: where edges cross, an area covered twice counts as outside. The capacity
        // hint is one segment per vertex, at least 1.
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD, Math.max(1, points.size()));
        for (int i = 0; i < points.size(); i++)
        {
            if (i == 0)
            {
                path.moveTo(points.get(i).getX(), points.get(i).getY());
            }
            else
            {
                path.lineTo(points.get(i).getX(), points.get(i).getY());
            }
        }
        // closePath joins the last vertex back to the first; with no vertices the path stays
        // empty, so contains and intersects answer false.
        if (!points.isEmpty())
        {
            path.closePath();
        }
        return path;
    }

    public Rectangle getBounds()
    {
        // Rounded outward to whole units: vertices (0.5, 1) and (2.2, 3) give the rectangle (0, 1,
        // 3, 2).
        return getBounds2D().getBounds();
    }

    public Rectangle2D getBounds2D()
    {
        if (points.isEmpty())
        {
            // With no vertex, the result is an empty rectangle at the origin.
            return new Rectangle2D.Double();
        }
        // Starting from the infinities lets the first vertex set all four limits.
        double xMin = Double.POSITIVE_INFINITY;
        double xMax = Double.NEGATIVE_INFINITY;
        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        for (ImmutablePoint point : points)
        {
            xMin = Math.min(xMin, point.getX());
            xMax = Math.max(xMax, point.getX());
            yMin = Math.min(yMin, point.getY());
            yMax = Math.max(yMax, point.getY());
        }
        return new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);
    }

    public boolean contains(double x, double y)
    {
        return getPath().contains(x, y);
    }

    public boolean contains(Point2D point)
    {
        return getPath().contains(point);
    }

    public boolean intersects(double x, double y, double w, double h)
    {
        return getPath().intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D rectangle)
    {
        return getPath().intersects(rectangle);
    }

    public boolean contains(double x, double y, double w, double h)
    {
        return getPath().contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D rectangle)
    {
        return getPath().contains(rectangle);
    }

    public PathIterator getPathIterator(AffineTransform at)
    {
        // The iterator walks a path built for this call alone, so it does not follow vertices
        // added afterwards.
        return getPath().getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        return getPath().getPathIterator(at, flatness);
    }
}
