package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Moves a whole real distributed load: point 1 goes to the given point and point 2 follows with
 * the same shift.
 */
public class DistributedLoadModificationEdit extends AbstractDistributedLoadMoveEdit
{
    public DistributedLoadModificationEdit(RealDistributedLoad distributedLoad, Point2D newPoint)
    {
        // Point 2 keeps its offset from point 1. With point 1 at (2, 0), point 2 at (5, 1) and a
        // new point at (4, 3), point 2 goes to (7, 4).
        super(distributedLoad, "deplacer_charge_repartie", "charge_repartie_deplacee",
            new Head(distributedLoad, true, newPoint.getX(), newPoint.getY()),
            new Head(distributedLoad, false, distributedLoad.getPoint2X() + newPoint.getX() - distributedLoad.getPoint1X(),
                distributedLoad.getPoint2Y() + newPoint.getY() - distributedLoad.getPoint1Y()));
    }
}
