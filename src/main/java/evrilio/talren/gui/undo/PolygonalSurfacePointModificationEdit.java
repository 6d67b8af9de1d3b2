/*
 * Moves a polygonal surface point by handing its new location to the point-location base class,
 * with setLocation writing x and y straight onto the point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Moves a PolygonalSurfacePoint to new coordinates.
 */
public class PolygonalSurfacePointModificationEdit extends AbstractPointLocationEdit
{
    private final PolygonalSurfacePoint point;

    public PolygonalSurfacePointModificationEdit(PolygonalSurfacePoint point, Point2D newLocation)
    {
        super(point, newLocation, "deplacer_point_surface_polygonale", "point_surface_polygonale_deplace");
        this.point = point;
    }

    @Override
    protected void setLocation(double x, double y)
    {
        point.setLocation(x, y);
    }
}
