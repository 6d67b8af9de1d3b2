package evrilio.talren.gui.undo;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Removes a ExternalGroundwaterPoint from the list of its holder; undo puts it back at its former index.
 */
public class ExternalGroundwaterPointDeletionEdit extends AbstractHolderPointEdit
{
    private final ExternalGroundwaterPoint point;
    private final Stage stage;

    /**
     * Build the edit before the point is removed, while indexOf2 can still find it in the stage's
     * list.
     */
    public ExternalGroundwaterPointDeletionEdit(ExternalGroundwaterPoint point, Stage stage)
    {
        // The index is captured at construction, so undo reinserts the point where it was.
        super(point, stage.getExternalGroundwaterPoints().indexOf2(point), false, "supprimer_point_nappe_exterieure", "point_nappe_exterieure_supprime");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        stage.addExternalGroundwaterPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        // Removal goes by the point; only the index captured at construction is needed to reinsert
        // it.
        stage.removeExternalGroundwaterPoint(point);
    }
}
