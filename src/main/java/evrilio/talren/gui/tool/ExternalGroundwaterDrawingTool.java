package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.gui.undo.ExternalGroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de dessin de la nappe extérieure de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class ExternalGroundwaterDrawingTool extends AbstractPointDrawingTool<ExternalGroundwaterPoint, Stage>
{
    public ExternalGroundwaterDrawingTool()
    {
        // The arguments are the point class, the name passed as it stands, the icon and the
        // tooltip key.
        super(ExternalGroundwaterPoint.class, "external_groundwater", "draw_external_groundwater_icon.png", "outil_dessin_nappe_exterieure_tip");
    }

    @Override
    protected Stage getHolder()
    {
        // The points belong to the current stage, so changing the stage changes which groundwater
        // line is edited.
        return ProjectUtils.getProject().getCurrentStage();
    }

    @Override
    protected Sequence<ExternalGroundwaterPoint> getPoints(Stage holder)
    {
        return holder.getExternalGroundwaterPoints();
    }

    @Override
    protected ExternalGroundwaterPoint createPoint(Stage holder, Point2D location)
    {
        // The point is created for the holder and placed at the clicked location before the
        // addition edit inserts it at its index.
        ExternalGroundwaterPoint newPoint = new StandardExternalGroundwaterPoint(holder);
        newPoint.setLocation(location.getX(), location.getY());
        return newPoint;
    }

    @Override
    protected TalrenEdit createAdditionEdit(ExternalGroundwaterPoint point, Stage holder, int index)
    {
        return new ExternalGroundwaterPointAdditionEdit(point, holder, index);
    }

    @Override
    protected TalrenEdit createModificationEdit(ExternalGroundwaterPoint point, Point2D location)
    {
        // The edit gets the target location, so the point is moved only through the edit and the
        // move can be undone.
        return new ExternalGroundwaterPointModificationEdit(point, location);
    }

    @Override
    protected TalrenEdit createDeletionEdit(ExternalGroundwaterPoint point, Stage holder)
    {
        return new ExternalGroundwaterPointDeletionEdit(point, holder);
    }

    public boolean equals(Tool<?> anotherTool)
    {
        // Any two instances count as the same tool.
        return anotherTool instanceof ExternalGroundwaterDrawingTool;
    }
}
