package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Objet portant une geometrie : points, segments et polygones, entre les abscisses xmin et xmax.
 */
public interface GeometryBased extends Modifiable {

    Point getPoint(int index);

    Sequence<Point> getPoints();

    int getPointCount();

    Segment getSegment(int index);

    Sequence<Segment> getSegments();

    Polygon getPolygon(int index);

    Sequence<Polygon> getPolygons();

    /**
     * Same signature as EnvelopeDeterminator.getXMin, so one method serves both interfaces.
     * getXMax bounds the geometry on the right.
     */
    double getXMin();

    double getXMax();

    /**
     * Cote du bas du substratum.
     */
    double getSubstratumBottomCotation();

    /**
     * Rayon d'accrochage a la geometrie, en pixels.
     */
    int getSnapToGeometryStep();

    Stage getCurrentStage();

}
