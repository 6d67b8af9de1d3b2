/*
 * Moves an external groundwater point; the base edit gets the point and the target location, and
 * this class only supplies setLocation, which writes both coordinates straight to the point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.ExternalGroundwaterPoint;

/**
 * Moves a ExternalGroundwaterPoint to new coordinates.
 */
public class ExternalGroundwaterPointModificationEdit extends AbstractPointLocationEdit
{
    private final ExternalGroundwaterPoint point;

    public ExternalGroundwaterPointModificationEdit(ExternalGroundwaterPoint point, Point2D newLocation)
    {
        super(point, newLocation, "deplacer_point_nappe_exterieure", "point_nappe_exterieure_deplace");
        this.point = point;
    }

    @Override
    protected void setLocation(double x, double y)
    {
        point.setLocation(x, y);
    }
}
