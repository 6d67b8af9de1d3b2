package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.MixedGroundwaterPoint;

/**
 * Groundwater point of a kernel. When it lies on a kernel point or on a kernel segment, it
 * follows that point or segment if the compilation moves them; a new location given afterwards
 * replaces them.
 *
 * @param <P> type of the source groundwater point
 */
public abstract class AbstractKernelGroundwaterPoint<P extends MixedGroundwaterPoint> {
    // Fields ****************************************************************

    private final P original;
    private final KernelPoint overflownPoint;
    private final KernelSegment overflownSegment;
    /**
     * Position of the point along the overflown segment, from 0 at point1 to 1 at point2.
     */
    private final double factorOnSegment;
    private Point2D location;

    // Constructors **********************************************************

    protected AbstractKernelGroundwaterPoint(P original) {
        this.original = original;
        this.overflownPoint = null;
        this.overflownSegment = null;
        this.factorOnSegment = 0.0;
        // Copied once here, so later moves of the original are not followed.
        this.location = new Point2D.Double(original.getX(), original.getY());
    }

    protected AbstractKernelGroundwaterPoint(P original, KernelPoint overflownPoint) {
        this.original = original;
        this.overflownPoint = overflownPoint;
        this.overflownSegment = null;
        this.factorOnSegment = 0.0;
        this.location = null;
    }

    protected AbstractKernelGroundwaterPoint(P original, KernelSegment overflownSegment) {
        this.original = original;
        this.overflownPoint = null;
        this.overflownSegment = overflownSegment;
        final Point2D p1 = overflownSegment.getPoint1().getPoint();
        final Point2D p2 = overflownSegment.getPoint2().getPoint();
        final double length = p1.distance(p2);
        // Ratio of straight distances from point1, not a projection: point1 (0,0), point2 (10,0),
        // original (4,0) give 0.4. A zero-length segment gives 0, pinning the point on point1.
        this.factorOnSegment = length == 0.0 ? 0.0 : p1.distance(original.getX(), original.getY()) / length;
        this.location = null;
    }

    // Getters and setters ***************************************************

    public P getOriginal() {
        return original;
    }

    public void setNewLocation(Point2D newLocation) {
        // Copied, so later changes to the argument do not move this point; once set, it wins over
        // the followed point or segment.
        location = new Point2D.Double(newLocation.getX(), newLocation.getY());
    }

    public Point2D getPoint2D() {
        // Order matters: a set location wins, then the followed point. The segment branch is
        // reached only when neither is set, as each constructor sets exactly one of the three.
        if (location != null) {
            // The stored object itself; a caller changing it moves this point.
            return location;
        }
        if (overflownPoint != null) {
            return overflownPoint.getPoint();
        }
        final Point2D p1 = overflownSegment.getPoint1().getPoint();
        final Point2D p2 = overflownSegment.getPoint2().getPoint();
        // With factor 0.4 and the segment moved to (0,0)-(20,0), this gives (8,0).
        return new Point2D.Double(p1.getX() + factorOnSegment * (p2.getX() - p1.getX()),
                                  p1.getY() + factorOnSegment * (p2.getY() - p1.getY()));
    }

    public Point2D getLocation() {
        // Always a new object, unlike getPoint2D(), which may return the stored location itself.
        final Point2D point = getPoint2D();
        return new Point2D.Double(point.getX(), point.getY());
    }

    public double getX() {
        return getPoint2D().getX();
    }

    public double getY() {
        return getPoint2D().getY();
    }

    public double distance(Point2D p) {
        return getPoint2D().distance(p);
    }

}
