/*
 * Ties a polygonal surface point to a situation for the holder-point base class: addPoint inserts
 * it at the given index and removePoint takes it out again. The base class gets the index and
 * true, where the matching deletion edit passes false.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Inserts a PolygonalSurfacePoint at a given index of the list of its holder.
 */
public class PolygonalSurfacePointAdditionEdit extends AbstractHolderPointEdit
{
    private final PolygonalSurfacePoint point;
    private final Situation situation;

    public PolygonalSurfacePointAdditionEdit(PolygonalSurfacePoint point, Situation situation, int index)
    {
        super(point, index, true, "ajouter_point_surface_polygonale", "point_surface_polygonale_ajoute");
        this.point = point;
        this.situation = situation;
    }

    @Override
    protected void addPoint(int index)
    {
        situation.addPolygonalSurfacePoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        situation.removePolygonalSurfacePoint(point);
    }
}
