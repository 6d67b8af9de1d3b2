/*
 * Declares a project polygon owned by a GeometryBased. It exposes its boundary segments, nested
 * sequences of inner segments, gravity center, surface, and the areas of its outline and holes,
 * plus a substratum flag and renaming.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Polygon of the project.
 */
public interface Polygon extends Activable, Commentable, Controllable, XMLExportablePrototype
{
    GeometryBased getGeometryBased();

    void setName(String name);

    Sequence<Segment> getSegments();

    Sequence<Sequence<Segment>> getInnerSegments();

    boolean isSubstratumPolygon();

    Point2D getGravityCenter();

    double getSurface();

    SecureArea getPolygonArea();

    SecureArea getHolesArea();

    void refresh();
}
