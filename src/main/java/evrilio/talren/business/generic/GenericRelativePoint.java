package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Point pose sur un segment ; le calcul le lit avec le numero de son segment.
 */
public interface GenericRelativePoint extends Vertex {

    /**
     * Segment the point lies on; its number goes with the point to the calculation.
     */
    GenericSegment<? extends GenericPoint> getSegment();

}
