/*
 * Declares a movable, paintable, controllable and XML-exportable vertex of a polygonal surface. It
 * carries a pore pressure and a point movement, and can be cloned into another surface holder.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

public interface PolygonalSurfacePoint extends
        Vertex,
        Paintable,
        Controllable,
        XMLExportablePrototype,
        MovablePoint {
    void setLocation(double x, double y);

    void setLocation(Point2D point);

    void setLocation(Vertex vertex);

    double getPorePressure();

    void setPorePressure(double porePressure);

    PointMovement<?> getMovement();

    void setMovement(PointMovement<?> movement);

    PolygonalSurfacePoint clonePolygonalSurfacePoint(PolygonalSurfaceHolder holder);
}
