package evrilio.talren.gui.undo;

import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Reorders the PolygonalSurfacePoints of a holder; the given array holds the same points in their new order.
 */
public class PolygonalSurfacePointOrderModificationEdit extends AbstractHolderPointsEdit<PolygonalSurfacePoint>
{
    private final Situation situation;

    public PolygonalSurfacePointOrderModificationEdit(PolygonalSurfacePoint[] newPoints, Situation situation)
    {
        // The situation's current list is passed as the former order, read before any change;
        // newPoints must hold the same points.
        super(situation.getPolygonalSurfacePoints(), newPoints, "trier_points_surface_polygonale", "points_surface_polygonale_tries");
        this.situation = situation;
    }

    @Override
    protected void addPoint(PolygonalSurfacePoint point)
    {
        // Points are appended one by one after removePoints has emptied the list, so the order of
        // the given array becomes the list order.
        situation.addPolygonalSurfacePoint(point);
    }

    @Override
    protected void removePoints()
    {
        situation.removePolygonalSurfacePoints();
    }
}
