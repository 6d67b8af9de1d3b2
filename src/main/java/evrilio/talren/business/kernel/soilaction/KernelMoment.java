package evrilio.talren.business.kernel.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.soilaction.GenericMoment;

/**
 * Moment of a kernel, taken from the moment of a linear load.
 */
public class KernelMoment implements GenericMoment {
    // Fields ****************************************************************

    private final Point2D point;
    private final double m;

    // Constructors **********************************************************

    public KernelMoment(Point2D point, double m) {
        // The point is copied, so later changes to the caller's Point2D do not move the moment.
        this.point = new Point2D.Double(point.getX(), point.getY());
        this.m = m;
    }

    // Getters and setters ***************************************************

    public Point2D getPoint() {
        // Returns the held copy, not a fresh one.
        return point;
    }

    public double getM() {
        return m;
    }

}
