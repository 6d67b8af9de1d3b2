/*
 * Failure surface that also gives a pole, a driving moment and a center angle.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

public interface FailureSpiral extends FailureSurface {
    
    ImmutablePoint getPole();
    
    double getDrivingMoment();
    
    double getCenterAngle();
    
}
