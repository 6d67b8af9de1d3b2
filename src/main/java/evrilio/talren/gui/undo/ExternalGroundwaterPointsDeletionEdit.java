/*
 * Clears all external groundwater points of a stage as one undoable step, through hooks that empty
 * the stage's list and add a point without an index.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Removes all the ExternalGroundwaterPoints of a holder; undo puts them back in their former order.
 */
public class ExternalGroundwaterPointsDeletionEdit extends AbstractHolderPointsEdit<ExternalGroundwaterPoint>
{
    private final Stage stage;

    public ExternalGroundwaterPointsDeletionEdit(Stage stage)
    {
        // A null new array marks a deletion; the reorder edit passes the new order here.
        super(stage.getExternalGroundwaterPoints(), null, "supprimer_points_nappe_exterieure", "points_nappe_exterieure_supprimes");
        this.stage = stage;
    }

    @Override
    protected void addPoint(ExternalGroundwaterPoint point)
    {
        stage.addExternalGroundwaterPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeExternalGroundwaterPoints();
    }
}
