/*
 * Declares a project point: a vertex owned by a GeometryBased that can be moved, renamed and
 * refreshed. It reports either all of its linked segments or only those of a given GeometryBased.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericPoint;

/**
 * Point of the project.
 */
public interface Point extends Vertex, GenericPoint, Paintable, Comparable<Point>, Commentable, ElementaryPaintable, Controllable, XMLExportablePrototype
{
    GeometryBased getGeometryBased();

    void setLocation(double X, double Y);

    void setLocation(Point2D area);

    void setLocation(Vertex location);

    void setName(String name);

    Sequence<Segment> getLinkedSegments();

    Sequence<Segment> getLinkedSegments(GeometryBased geometryBased);

    void refresh();

    boolean shouldActuallyPaint();
}
