package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericSegment;

/**
 * Provides the main contract for the handling of abstract segment objects.
 */
public interface Segment
extends Edge<Point>, GenericSegment<Point>, Comparable<Segment>, Commentable,
ElementaryPaintable, Controllable, XMLExportablePrototype {

    /**
     * Geometry holder that owns this segment.
     */
    GeometryBased getGeometryBased();

    void setName(String name);

    Point getPoint1();

    Point getPoint2();

    /**
     * Middle point of the segment.
     */
    Point2D getCenter();

    /**
     * Finds the nearest point which lies on the segment.
     * @param neighbourPoint - a point which may be outside the segment
     * @return - the nearest point of the segment which may be on an extremity of the segment
     */
    Point2D getNearestPointOf(Point2D neighbourPoint);

    /**
     * Tells whether the point lies on the segment.
     */
    boolean isPointOnSegment(Point2D point);

    boolean isPointOnSegment(Vertex point);

    /**
     * True when this segment and the other overlap along the same line.
     */
    boolean collinearlyIntersects(Segment otherSegment);

    /**
     * Strict intersection; intersects is the general test.
     */
    boolean strictlyIntersects(Segment otherSegment);

    boolean strictlyIntersects(Line2D line);

    boolean intersects(Segment otherSegment);

    boolean intersects(Line2D separationLine);

    /**
     * Crossing point of this segment with the other one.
     */
    Point2D getIntersectionPoint(Segment otherSegment);

    /**
     * Gets the "other point" of the segment, when seen from the point given.
     * @param point a point of the segment
     * @return point which is not the point given
     */
    Point getOtherPoint(Point point);

    /**
     * Polygons bordered by this segment, optionally only those on its upper side.
     */
    Sequence<Polygon> getLinkedPolygons(boolean upperSideOnly);

    Sequence<Polygon> getLinkedPolygons(GeometryBased geometryBased, boolean upperSideOnly);

    /**
     * Gets the existing polygons linked to the segment and enabled in given stage.
     * @param upperSideOnly whether only polygons lying on upper side of segment should be returned or not
     */
    Sequence<Polygon> getLinkedEnabledPolygons(Stage stage, boolean upperSideOnly);

    /**
     * Gets the existing polygons linked to the segment and enabled in given examinable.
     * @param upperSideOnly whether only polygons lying on upper side of segment should be returned or not
     */
    Sequence<Polygon> getLinkedEnabledPolygons(Examinable examinable, GeometryBased geometryBased, boolean upperSideOnly);

    /** Gets an existing polygon lying under the segment. */
    Polygon getUnderPolygon(Examinable examinable, GeometryBased geometryBased);

    // - UTILITY -----------------------------------------------------------------------------------

    void refresh();

    // - VIEW-RELATED ------------------------------------------------------------------------------

    boolean shouldActuallyPaint();

    /**
     * Paint decision for a given stage and situation.
     */
    boolean shouldActuallyPaint(Stage stage, Situation situation);

}
