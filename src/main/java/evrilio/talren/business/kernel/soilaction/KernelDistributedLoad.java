package evrilio.talren.business.kernel.soilaction;

import evrilio.talren.business.generic.soilaction.GenericDistributedLoad;
import evrilio.talren.business.kernel.KernelPoint;
import evrilio.talren.business.kernel.KernelSegment;

/**
 * Distributed load of a kernel, lying on one kernel segment between two kernel points, with the
 * values Q1 at point1 and Q2 at point2.
 */
public class KernelDistributedLoad implements GenericDistributedLoad {
    // Fields ****************************************************************

    private final KernelPoint point1;
    private final double q1;
    private final KernelPoint point2;
    private final double q2;
    private final double angle;
    private final KernelSegment segment;

    // Constructors **********************************************************

    public KernelDistributedLoad(KernelPoint point1, double q1, KernelPoint point2, double q2,
                                 double angle, KernelSegment segment) {
        // The kernel points are held by reference, so moving a kernel point moves this load's end
        // with it. Q1 always belongs to point1 and Q2 to point2.
        this.point1 = point1;
        this.q1 = q1;
        this.point2 = point2;
        this.q2 = q2;
        this.angle = angle;
        this.segment = segment;
    }

    // Getters and setters ***************************************************

    public KernelPoint getPoint1() {
        return point1;
    }

    public double getQ1() {
        return q1;
    }

    public KernelPoint getPoint2() {
        return point2;
    }

    public double getQ2() {
        return q2;
    }

    public double getAngle() {
        return angle;
    }

    public KernelSegment getSegment() {
        return segment;
    }

}
