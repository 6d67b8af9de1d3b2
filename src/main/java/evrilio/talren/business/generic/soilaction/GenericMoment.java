package evrilio.talren.business.generic.soilaction;

import java.awt.geom.Point2D;

/**
 * Moment ponctuel tel qu'il est transmis au calcul.
 */
public interface GenericMoment {

    /**
     * Located by a free point, not by a segment of the geometry.
     */
    Point2D getPoint();

    double getM();

}
