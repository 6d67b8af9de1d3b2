/*
 * The point's pore pressure is read when the edit is built and passed, with the new value, to the
 * value base class; setValue writes whatever value it receives back onto that point.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Changes the pore pressure given at a point of a polygonal failure surface.
 */
public class PolygonalSurfacePointPorePressureModificationEdit extends AbstractPointValueModificationEdit
{
    private final PolygonalSurfacePoint point;

    public PolygonalSurfacePointPorePressureModificationEdit(PolygonalSurfacePoint point, double newValue)
    {
        super(point.getPorePressure(), newValue, "modifier_pression_interstitielle_point_surface_polygonale", "pression_interstitielle_point_surface_polygonale_modifiee");
        this.point = point;
    }

    @Override
    protected void setValue(double value)
    {
        point.setPorePressure(value);
    }
}
