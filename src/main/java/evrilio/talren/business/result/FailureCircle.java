package evrilio.talren.business.result;

/**
 * Circular failure surface, of centre getCenter() and given radius.
 */
public interface FailureCircle extends SlicedFailureSurface {

    double getRadius();

    double getDrivingMoment();

    boolean hasIntersection();

}
