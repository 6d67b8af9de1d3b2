package evrilio.talren.business.result;

/**
 * Polygonal failure surface going through its construction points.
 */
public interface FailurePolyline extends SlicedFailureSurface {

    /**
     * Counts the points the polyline goes through, not its slices; for slices, use
     * getSliceCount().
     */
    int getSurfacePointCount();

}
