/*
 * Changes the angle of a groundwater point as an undoable step; the current angle is read at
 * construction as the old value, so the edit must be built before the change.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterPoint;

/**
 * Changes the angle of a groundwater point.
 */
public class GroundwaterPointAngleModificationEdit extends AbstractPointValueModificationEdit
{
    private final GroundwaterPoint point;

    public GroundwaterPointAngleModificationEdit(GroundwaterPoint point, double newValue)
    {
        super(point.getAngle(), newValue, "modifier_angle_point_nappe", "angle_point_nappe_modifie");
        this.point = point;
    }

    @Override
    protected void setValue(double value)
    {
        point.setAngle(value);
    }
}
