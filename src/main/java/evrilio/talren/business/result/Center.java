package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

/**
 * Centre (or pole) of failure surfaces with the smallest safety factor found among the surfaces
 * built around it.
 */
public class Center {

    private final ImmutablePoint point;
    private final double fMin;

    public Center(ImmutablePoint point, double fMin) {
        // Both values are fixed here. To lower fMin for a point, Centers replaces the whole
        // object.
        this.point = point;
        this.fMin = fMin;
    }

    public ImmutablePoint getPoint() {
        return point;
    }

    public double getFMin() {
        return fMin;
    }

}
