package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Removes all the GroundwaterPoints of a holder; undo puts them back in their former order.
 */
public class GroundwaterPointsDeletionEdit extends AbstractHolderPointsEdit<GroundwaterPoint>
{
    private final Stage stage;

    public GroundwaterPointsDeletionEdit(Stage stage)
    {
        // null as the new points leaves the list empty. The current list is kept to restore on
        // undo.
        super(stage.getGroundwaterPoints(), null, "supprimer_points_nappe", "points_nappe_supprimes");
        this.stage = stage;
    }

    @Override
    protected void addPoint(GroundwaterPoint point)
    {
        // Appends at the end, so the points come back in re-add order.
        stage.addGroundwaterPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeGroundwaterPoints();
    }
}
