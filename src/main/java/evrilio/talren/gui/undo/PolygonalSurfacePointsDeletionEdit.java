/*
 * Clears every polygonal surface point of a situation through the shared multi-point base class.
 * That class receives the situation's current list and null in place of a new order. removePoints
 * empties the situation and addPoint appends one point at the end.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Removes all the PolygonalSurfacePoints of a holder; undo puts them back in their former order.
 */
public class PolygonalSurfacePointsDeletionEdit extends AbstractHolderPointsEdit<PolygonalSurfacePoint>
{
    private final Situation situation;

    public PolygonalSurfacePointsDeletionEdit(Situation situation)
    {
        super(situation.getPolygonalSurfacePoints(), null, "supprimer_points_surface_polygonale", "points_surface_polygonale_supprimes");
        this.situation = situation;
    }

    @Override
    protected void addPoint(PolygonalSurfacePoint point)
    {
        situation.addPolygonalSurfacePoint(point);
    }

    @Override
    protected void removePoints()
    {
        situation.removePolygonalSurfacePoints();
    }
}
