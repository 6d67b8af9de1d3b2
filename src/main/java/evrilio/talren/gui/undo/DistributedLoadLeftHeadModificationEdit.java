/*
 * Builds an undoable move of only point 1 of a real distributed load, passing the base class a
 * single Head flagged true with the new coordinates.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Moves the left head (point 1) of a real distributed load.
 */
public class DistributedLoadLeftHeadModificationEdit extends AbstractDistributedLoadMoveEdit
{
    public DistributedLoadLeftHeadModificationEdit(RealDistributedLoad distributedLoad, Point2D newPoint)
    {
        super(distributedLoad, "modifier_charge_repartie", "charge_repartie_modifiee",
            new Head(distributedLoad, true, newPoint.getX(), newPoint.getY()));
    }
}
