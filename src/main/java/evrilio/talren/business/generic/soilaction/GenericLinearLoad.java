package evrilio.talren.business.generic.soilaction;

import java.awt.geom.Point2D;

/**
 * Surcharge lineique telle qu'elle est transmise au calcul.
 */
public interface GenericLinearLoad {

    /**
     * A free point: unlike a distributed load, it is not tied to a segment.
     */
    Point2D getPoint();

    double getQ();

    double getAngle();

    double getSpreadBaseWidth();

    double getSpreadAngle();

}
