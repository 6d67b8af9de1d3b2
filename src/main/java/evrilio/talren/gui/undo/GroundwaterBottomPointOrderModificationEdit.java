package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the GroundwaterBottomPoints of a holder; the given array holds the same points in their new order.
 */
public class GroundwaterBottomPointOrderModificationEdit extends AbstractHolderPointsEdit<GroundwaterBottomPoint>
{
    private final Stage stage;

    public GroundwaterBottomPointOrderModificationEdit(GroundwaterBottomPoint[] newPoints, Stage stage)
    {
        // The current list is passed as the former order. newPoints must hold the same points,
        // only reordered.
        super(stage.getGroundwaterBottomPoints(), newPoints, "trier_points_fond_nappe", "points_fond_nappe_tries");
        this.stage = stage;
    }

    @Override
    protected void addPoint(GroundwaterBottomPoint point)
    {
        // Appends at the end, so the order of the calls sets the resulting order.
        stage.addGroundwaterBottomPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeGroundwaterBottomPoints();
    }
}
