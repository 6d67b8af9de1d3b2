/*
 * Wraps an external groundwater point for the kernel; each constructor picks where its location
 * comes from, through the matching base constructor.
 */
package evrilio.talren.business.kernel;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;

/**
 * Wrapper class for an external groundwater point that is included in a kernel.
 */
public class KernelExternalGroundwaterPoint extends AbstractKernelGroundwaterPoint<ExternalGroundwaterPoint> implements GenericExternalGroundwaterPoint {

    public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original) {
        super(original);
    }

    public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original, KernelPoint overflownPoint) {
        // Follows the kernel point, including its later moves, until setNewLocation is called.
        super(original, overflownPoint);
    }

    /**
     * Keeps only the fraction of the segment length measured from point1; a zero-length segment
     * pins the point on point1.
     */
    public KernelExternalGroundwaterPoint(ExternalGroundwaterPoint original, KernelSegment overflownSegment) {
        super(original, overflownSegment);
    }

}
