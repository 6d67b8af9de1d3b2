package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericRelativePoint;

/**
 * Point given on a kernel segment, such as the interval points of the yield design method; the
 * kernel reads it with the number of its segment.
 */
public class KernelRelativePoint implements GenericRelativePoint {
    // Fields ****************************************************************

    private final KernelSegment segment;
    private final Point2D point;

    // Constructors **********************************************************

    public KernelRelativePoint(KernelSegment segment, Point2D point) {
        // The segment is held by reference. The location is copied, so the caller's Point2D may
        // change afterwards without moving this point.
        this.segment = segment;
        this.point = new Point2D.Double(point.getX(), point.getY());
    }

    // Getters and setters ***************************************************

    public KernelSegment getSegment() {
        return segment;
    }

    /**
     * Returns the stored location itself, unlike getLocation(), which hands out a copy.
     */
    public Point2D getPoint2D() {
        return point;
    }

    public Point2D getLocation() {
        return new Point2D.Double(point.getX(), point.getY());
    }

    public double getX() {
        return point.getX();
    }

    public double getY() {
        return point.getY();
    }

    public double distance(Point2D p) {
        return point.distance(p);
    }

}
