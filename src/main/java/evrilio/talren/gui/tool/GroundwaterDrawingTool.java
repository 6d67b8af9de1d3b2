package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.gui.undo.GroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de dessin de la nappe de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class GroundwaterDrawingTool extends AbstractPointDrawingTool<GroundwaterPoint, Stage>
{
    public GroundwaterDrawingTool()
    {
        super(GroundwaterPoint.class, "groundwater", "draw_groundwater_icon.png", "outil_dessin_nappe_tip");
    }

    /**
     * The stage is read from the project on every call, so the tool works on whichever stage is
     * current at that moment rather than the one current when the tool was created.
     */
    @Override
    protected Stage getHolder()
    {
        return ProjectUtils.getProject().getCurrentStage();
    }

    @Override
    protected Sequence<GroundwaterPoint> getPoints(Stage holder)
    {
        return holder.getGroundwaterPoints();
    }

    @Override
    protected GroundwaterPoint createPoint(Stage holder, Point2D location)
    {
        // Only the point's owner and location are set here; its position in the sequence is chosen
        // separately and passed to the addition edit as an index.
        GroundwaterPoint newPoint = new StandardGroundwaterPoint(holder);
        newPoint.setLocation(location.getX(), location.getY());
        return newPoint;
    }

    @Override
    protected TalrenEdit createAdditionEdit(GroundwaterPoint point, Stage holder, int index)
    {
        return new GroundwaterPointAdditionEdit(point, holder, index);
    }

    @Override
    protected TalrenEdit createModificationEdit(GroundwaterPoint point, Point2D location)
    {
        return new GroundwaterPointModificationEdit(point, location);
    }

    @Override
    protected TalrenEdit createDeletionEdit(GroundwaterPoint point, Stage holder)
    {
        return new GroundwaterPointDeletionEdit(point, holder);
    }

    /**
     * Tools compare by class, so any two instances of this tool are equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof GroundwaterDrawingTool;
    }
}
