/*
 * Declares a movement attached to a MovablePoint that exposes its sequence of locations and their
 * count. clonePointMovement copies the movement onto another point and returns the type M.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Point movement of the project.
 */
public interface PointMovement<M extends PointMovement> extends Controllable, XMLExportablePrototype, ModificationSource
{
    MovablePoint getMovablePoint();

    M clonePointMovement(MovablePoint point);

    Sequence<Point2D> getAllLocations();

    int getLocationCount();
}
