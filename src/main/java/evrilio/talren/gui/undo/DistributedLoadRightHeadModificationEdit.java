/*
 * Builds an undoable move of only point 2 of a real distributed load; the Head flag false selects
 * point 2, as in the whole-load move edit.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Moves the right head (point 2) of a real distributed load.
 */
public class DistributedLoadRightHeadModificationEdit extends AbstractDistributedLoadMoveEdit
{
    public DistributedLoadRightHeadModificationEdit(RealDistributedLoad distributedLoad, Point2D newPoint)
    {
        super(distributedLoad, "modifier_charge_repartie", "charge_repartie_modifiee",
            new Head(distributedLoad, false, newPoint.getX(), newPoint.getY()));
    }
}
