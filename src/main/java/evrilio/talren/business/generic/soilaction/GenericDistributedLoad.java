package evrilio.talren.business.generic.soilaction;

import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;

/**
 * Surcharge repartie telle qu'elle est transmise au calcul : trapeze pose sur un segment.
 */
public interface GenericDistributedLoad {

    /**
     * Q1 and Q2 are the two sides of the trapezoid laid on getSegment().
     */
    double getQ1();

    double getQ2();

    double getAngle();

    GenericSegment<? extends GenericPoint> getSegment();

}
