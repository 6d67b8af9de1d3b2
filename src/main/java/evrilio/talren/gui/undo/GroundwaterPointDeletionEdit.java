package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Removes a GroundwaterPoint from the list of its holder; undo puts it back at its former index.
 */
public class GroundwaterPointDeletionEdit extends AbstractHolderPointEdit
{
    private final GroundwaterPoint point;
    private final Stage stage;

    /**
     * Build the edit before the point is removed, while indexOf2 can still find it.
     */
    public GroundwaterPointDeletionEdit(GroundwaterPoint point, Stage stage)
    {
        // The index is captured at construction, so undo reinserts the point where it was.
        super(point, stage.getGroundwaterPoints().indexOf2(point), false, "supprimer_point_nappe", "point_nappe_supprime");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        stage.addGroundwaterPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        // Removal goes by the point; the captured index is enough to reinsert it.
        stage.removeGroundwaterPoint(point);
    }
}
