package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.gui.undo.GroundwaterBottomPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de dessin du fond de la nappe de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class GroundwaterBottomDrawingTool extends AbstractPointDrawingTool<GroundwaterBottomPoint, Stage>
{
    public GroundwaterBottomDrawingTool()
    {
        super(GroundwaterBottomPoint.class, "groundwater_bottom", "draw_groundwater_bottom_icon.png", "outil_dessin_fond_nappe_tip");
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
    protected Sequence<GroundwaterBottomPoint> getPoints(Stage holder)
    {
        return holder.getGroundwaterBottomPoints();
    }

    @Override
    protected GroundwaterBottomPoint createPoint(Stage holder, Point2D location)
    {
        // Only the point's owner and location are set here; its position in the sequence is chosen
        // separately and passed to the addition edit as an index.
        GroundwaterBottomPoint newPoint = new StandardGroundwaterBottomPoint(holder);
        newPoint.setLocation(location.getX(), location.getY());
        return newPoint;
    }

    @Override
    protected TalrenEdit createAdditionEdit(GroundwaterBottomPoint point, Stage holder, int index)
    {
        return new GroundwaterBottomPointAdditionEdit(point, holder, index);
    }

    @Override
    protected TalrenEdit createModificationEdit(GroundwaterBottomPoint point, Point2D location)
    {
        return new GroundwaterBottomPointModificationEdit(point, location);
    }

    @Override
    protected TalrenEdit createDeletionEdit(GroundwaterBottomPoint point, Stage holder)
    {
        return new GroundwaterBottomPointDeletionEdit(point, holder);
    }

    /**
     * Tools compare by class, so any two instances of this tool are equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof GroundwaterBottomDrawingTool;
    }
}
