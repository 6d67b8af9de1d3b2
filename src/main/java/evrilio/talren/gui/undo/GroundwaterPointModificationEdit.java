/*
 * Moves a groundwater point; the base edit holds the point and the target location, and
 * setLocation here writes the coordinates directly to the point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.GroundwaterPoint;

/**
 * Moves a GroundwaterPoint to new coordinates.
 */
public class GroundwaterPointModificationEdit extends AbstractPointLocationEdit
{
    private final GroundwaterPoint point;

    public GroundwaterPointModificationEdit(GroundwaterPoint point, Point2D newLocation)
    {
        super(point, newLocation, "deplacer_point_nappe", "point_nappe_deplace");
        this.point = point;
    }

    @Override
    protected void setLocation(double x, double y)
    {
        point.setLocation(x, y);
    }
}
