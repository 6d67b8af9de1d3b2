/*
 * Moves a groundwater bottom point to new coordinates; the base edit receives the point and the
 * target, and the setLocation hook applies a pair of coordinates to the point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.GroundwaterBottomPoint;

/**
 * Moves a GroundwaterBottomPoint to new coordinates.
 */
public class GroundwaterBottomPointModificationEdit extends AbstractPointLocationEdit
{
    private final GroundwaterBottomPoint point;

    public GroundwaterBottomPointModificationEdit(GroundwaterBottomPoint point, Point2D newLocation)
    {
        super(point, newLocation, "deplacer_point_fond_nappe", "point_fond_nappe_deplace");
        this.point = point;
    }

    @Override
    protected void setLocation(double x, double y)
    {
        point.setLocation(x, y);
    }
}
