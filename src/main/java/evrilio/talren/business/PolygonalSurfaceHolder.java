package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Objet portant les points d'une surface de rupture polygonale (situation).
 */
public interface PolygonalSurfaceHolder extends Modifiable, Nameable {

    Examinable getExaminable();

    /**
     * Same signature as in Calculable, so one method serves both interfaces.
     */
    Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints();

    int indexOf(PolygonalSurfacePoint polygonalSurfacePoint);

}
