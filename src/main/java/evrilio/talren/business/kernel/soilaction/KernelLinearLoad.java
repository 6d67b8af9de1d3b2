/*
 * Holds a kernel linear load in final fields: the constructor copies the application point and
 * stores the scalars, and the getters return them unchanged.
 */
package evrilio.talren.business.kernel.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.soilaction.GenericLinearLoad;

/**
 * Linear load of a kernel, with the force value Q actually applied.
 */
public class KernelLinearLoad implements GenericLinearLoad {
    // Fields ****************************************************************

    private final Point2D point;
    private final double q;
    private final double angle;
    /**
     * No range check is made on any value; zero or negative widths and angles are stored as given.
     */
    private final double spreadBaseWidth;
    private final double spreadAngle;

    // Constructors **********************************************************

    public KernelLinearLoad(Point2D point, double q, double angle, double spreadBaseWidth,
                            double spreadAngle) {
        // Copied so that later changes to the caller's point do not move the load.
        this.point = new Point2D.Double(point.getX(), point.getY());
        this.q = q;
        this.angle = angle;
        this.spreadBaseWidth = spreadBaseWidth;
        this.spreadAngle = spreadAngle;
    }

    // Getters and setters ***************************************************

    public Point2D getPoint() {
        // Returns the internal copy itself, so a caller that mutates it moves the load.
        return point;
    }

    public double getQ() {
        return q;
    }

    public double getAngle() {
        return angle;
    }

    public double getSpreadBaseWidth() {
        return spreadBaseWidth;
    }

    public double getSpreadAngle() {
        return spreadAngle;
    }

}
