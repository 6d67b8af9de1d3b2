package evrilio.talren.gui.undo;

import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Removes a PolygonalSurfacePoint from the list of its holder; undo puts it back at its former index.
 */
public class PolygonalSurfacePointDeletionEdit extends AbstractHolderPointEdit
{
    private final PolygonalSurfacePoint point;
    private final Situation situation;

    /**
     * The point must still be in the situation's list when the edit is built, since its index is
     * read here.
     */
    public PolygonalSurfacePointDeletionEdit(PolygonalSurfacePoint point, Situation situation)
    {
        // The index is captured at construction, so undo reinserts the point where it was.
        super(point, situation.getPolygonalSurfacePoints().indexOf2(point), false, "supprimer_point_surface_polygonale", "point_surface_polygonale_supprime");
        this.point = point;
        this.situation = situation;
    }

    @Override
    protected void addPoint(int index)
    {
        // Reinsertion uses the index captured at construction, restoring the former order.
        situation.addPolygonalSurfacePoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        situation.removePolygonalSurfacePoint(point);
    }
}
