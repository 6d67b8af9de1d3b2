/*
 * StandardPoint named after its DummyLocation's text; the null check follows the super call, which
 * must come first, and String.valueOf gives "null" there rather than throwing.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

public class DummyPoint extends StandardPoint {

    private final DummyLocation dummyLocation;

    public DummyPoint(final GeometryBased geometryBased, final DummyLocation dummyLocation, final Point2D point) {
        super(geometryBased, String.valueOf(dummyLocation), point);
        if(dummyLocation == null) {
            throw new IllegalArgumentException("Dummy location must be not null");
        }
        this.dummyLocation = dummyLocation;
    }

    public DummyLocation getDummyLocation() {
        return dummyLocation;
    }
}
