package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.generic.GenericPoint;

/**
 * Wrapper class for a point that is included in a kernel: a copy of a geometry point, or a point
 * added for a load extremity. Its location may be moved without touching the source point.
 */
public class KernelPoint implements Vertex, GenericPoint {
    // Fields ****************************************************************

    /**
     * Location shared by every kernel segment, load and groundwater point built on this point.
     */
    private final Point2D point;
    /**
     * The source point this one stands for, null for a point added by the compilation.
     */
    private final Point original;

    // Constructors **********************************************************

    public KernelPoint(Point original) {
        // The coordinates are copied, so moving this kernel point leaves the source point where it
        // is.
        this.point = new Point2D.Double(original.getX(), original.getY());
        this.original = original;
    }

    /**
     * The location is copied, so later changes to the caller's Point2D do not move this point.
     */
    public KernelPoint(Point2D location) {
        this.point = new Point2D.Double(location.getX(), location.getY());
        this.original = null;
    }

    // Getters and setters ***************************************************

    /**
     * @return the location itself; moving it moves the point
     */
    public Point2D getPoint() {
        return point;
    }

    public Point getOriginal() {
        return original;
    }

    /**
     * Returns the same live object as getPoint(), so changes made through either one move the
     * point.
     */
    public Point2D getPoint2D() {
        return point;
    }

    /**
     * Gives a fresh copy, so changing it leaves this point where it is.
     */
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

    // Helpers ***************************************************************

    /**
     * Equal to any point or vertex lying at the same location, within 0.001; another kernel point
     * is equal only if it is this very point, so that each kernel point keeps its own number.
     */
    @Override
    public boolean equals(Object o) {
        // Identity only: two distinct kernel points at the same place are still unequal.
        if (o instanceof KernelPoint) {
            return o == this;
        }
        // Point2D is tested before Vertex, so an object that is both is compared as a Point2D.
        if (o instanceof Point2D) {
            return PointUtils.equals(point, (Point2D) o);
        }
        if (o instanceof Vertex) {
            return PointUtils.equals(point, (Vertex) o);
        }
        return false;
    }

}
