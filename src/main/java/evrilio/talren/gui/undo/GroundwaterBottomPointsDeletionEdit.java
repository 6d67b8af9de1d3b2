/*
 * Removes every groundwater bottom point of a stage in one undoable step; the hooks empty the
 * stage's list and add one point without an index.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * Removes all the GroundwaterBottomPoints of a holder; undo puts them back in their former order.
 */
public class GroundwaterBottomPointsDeletionEdit extends AbstractHolderPointsEdit<GroundwaterBottomPoint>
{
    private final Stage stage;

    public GroundwaterBottomPointsDeletionEdit(Stage stage)
    {
        // Null stands in place of the new order array, where the reorder edit passes its array.
        super(stage.getGroundwaterBottomPoints(), null, "supprimer_points_fond_nappe", "points_fond_nappe_supprimes");
        this.stage = stage;
    }

    @Override
    protected void addPoint(GroundwaterBottomPoint point)
    {
        stage.addGroundwaterBottomPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeGroundwaterBottomPoints();
    }
}
