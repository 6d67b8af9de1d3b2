package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * Removes a GroundwaterBottomPoint from the list of its holder; undo puts it back at its former index.
 */
public class GroundwaterBottomPointDeletionEdit extends AbstractHolderPointEdit
{
    private final GroundwaterBottomPoint point;
    private final Stage stage;

    /**
     * Build the edit before the point is removed, while indexOf2 can still find it in the stage's
     * list.
     */
    public GroundwaterBottomPointDeletionEdit(GroundwaterBottomPoint point, Stage stage)
    {
        // The index is captured at construction, so undo reinserts the point where it was.
        super(point, stage.getGroundwaterBottomPoints().indexOf2(point), false, "supprimer_point_fond_nappe", "point_fond_nappe_supprime");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        stage.addGroundwaterBottomPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        // Removal goes by the point; only the index captured at construction is needed to reinsert
        // it.
        stage.removeGroundwaterBottomPoint(point);
    }
}
