/*
 * Wraps a groundwater bottom point for the kernel; all position logic is inherited, and the
 * constructors only select the source of the location.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;

/**
 * Wrapper class for a groundwater bottom point that is included in a kernel.
 */
public class KernelGroundwaterBottomPoint extends AbstractKernelGroundwaterPoint<GroundwaterBottomPoint> implements GenericGroundwaterBottomPoint {

    public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original) {
        super(original);
    }

    public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original, KernelPoint overflownPoint) {
        super(original, overflownPoint);
    }

    public KernelGroundwaterBottomPoint(GroundwaterBottomPoint original, KernelSegment overflownSegment) {
        // Only the original's distance from point1 is kept, so an original lying off the segment
        // is projected by distance, not by perpendicular foot.
        super(original, overflownSegment);
    }

}
