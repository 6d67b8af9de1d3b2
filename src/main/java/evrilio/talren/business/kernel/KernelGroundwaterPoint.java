/*
 * Wraps a groundwater point for the kernel and adds its angle, read from the original rather than
 * stored.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;

/**
 * Wrapper class for a groundwater point that is included in a kernel.
 */
public class KernelGroundwaterPoint extends AbstractKernelGroundwaterPoint<GroundwaterPoint> implements GenericGroundwaterPoint {

    public KernelGroundwaterPoint(GroundwaterPoint original) {
        super(original);
    }

    public KernelGroundwaterPoint(GroundwaterPoint original, KernelPoint overflownPoint) {
        super(original, overflownPoint);
    }

    public KernelGroundwaterPoint(GroundwaterPoint original, KernelSegment overflownSegment) {
        super(original, overflownSegment);
    }

    /**
     * Unaffected by setNewLocation or by moves of the kernel point or segment, since only the
     * location is tracked by the base class.
     */
    public double getAngle() {
        return getOriginal().getAngle();
    }

}
