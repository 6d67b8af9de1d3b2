package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the GroundwaterPoints of a holder; the given array holds the same points in their new order.
 */
public class GroundwaterPointOrderModificationEdit extends AbstractHolderPointsEdit<GroundwaterPoint>
{
    private final Stage stage;

    public GroundwaterPointOrderModificationEdit(GroundwaterPoint[] newPoints, Stage stage)
    {
        // The current list is passed as the former order. newPoints must hold the same points,
        // reordered.
        super(stage.getGroundwaterPoints(), newPoints, "trier_points_nappe", "points_nappe_tries");
        this.stage = stage;
    }

    @Override
    protected void addPoint(GroundwaterPoint point)
    {
        // Appends at the end, so the order of the calls sets the resulting order.
        stage.addGroundwaterPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeGroundwaterPoints();
    }
}
