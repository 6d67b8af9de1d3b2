package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.gui.undo.PolygonalSurfacePointAdditionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointDeletionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de dessin de la surface de rupture polygonale de la situation courante de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class PolygonalSurfaceDrawingTool extends AbstractPointDrawingTool<PolygonalSurfacePoint, Situation>
{
    public PolygonalSurfaceDrawingTool()
    {
        super(PolygonalSurfacePoint.class, "polygonal_surface", "draw_polygonal_surface_icon.png", "outil_dessin_surface_polygonale_tip");
    }

    /**
     * This returns null when there is no current stage, instead of failing on the situation
     * lookup.
     */
    @Override
    protected Situation getHolder()
    {
        return ProjectUtils.getProject().getCurrentStage() == null ? null : ProjectUtils.getProject().getCurrentStage().getCurrentSituation();
    }

    /**
     * The holder is used without a null check, so it must not be null here.
     */
    @Override
    protected Sequence<PolygonalSurfacePoint> getPoints(Situation holder)
    {
        return holder.getPolygonalSurfacePoints();
    }

    /**
     * Only the point's owner and location are set here; its position in the sequence is chosen
     * separately and passed to the addition edit as an index.
     */
    @Override
    protected PolygonalSurfacePoint createPoint(Situation holder, Point2D location)
    {
        PolygonalSurfacePoint newPoint = new StandardPolygonalSurfacePoint(holder);
        newPoint.setLocation(location.getX(), location.getY());
        return newPoint;
    }

    @Override
    protected TalrenEdit createAdditionEdit(PolygonalSurfacePoint point, Situation holder, int index)
    {
        return new PolygonalSurfacePointAdditionEdit(point, holder, index);
    }

    @Override
    protected TalrenEdit createModificationEdit(PolygonalSurfacePoint point, Point2D location)
    {
        return new PolygonalSurfacePointModificationEdit(point, location);
    }

    @Override
    protected TalrenEdit createDeletionEdit(PolygonalSurfacePoint point, Situation holder)
    {
        return new PolygonalSurfacePointDeletionEdit(point, holder);
    }

    /**
     * Tools compare by class, so any two instances of this tool are equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof PolygonalSurfaceDrawingTool;
    }
}
