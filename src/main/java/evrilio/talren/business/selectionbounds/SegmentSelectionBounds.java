package evrilio.talren.business.selectionbounds;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Zone de selection autour d'un segment : points a une distance du segment au plus egale au rayon.
 */
public class SegmentSelectionBounds implements SelectionBounds {

    private final Point2D point1;
    private final Point2D point2;
    private final double radius;

    public SegmentSelectionBounds(Point2D point1, Point2D point2, double radius) {
        this.point1 = point1;
        this.point2 = point2;
        this.radius = radius;
    }

    @Override
    public boolean contains(Point2D point) {
        // Any null gives false rather than an exception.
        if (point1 == null || point2 == null || point == null) {
            return false;
        }
        // Measures distance to the closed segment, not the infinite line: with ends (0,0) and
        // (10,0), the point (12,0) is 2 away. Equal ends give a disc.
        return Line2D.ptSegDist(point1.getX(), point1.getY(), point2.getX(), point2.getY(),
                point.getX(), point.getY()) <= radius;
    }
}
