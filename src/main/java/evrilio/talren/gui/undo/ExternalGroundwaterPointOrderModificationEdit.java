package evrilio.talren.gui.undo;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the ExternalGroundwaterPoints of a holder; the given array holds the same points in their new order.
 */
public class ExternalGroundwaterPointOrderModificationEdit extends AbstractHolderPointsEdit<ExternalGroundwaterPoint>
{
    private final Stage stage;

    public ExternalGroundwaterPointOrderModificationEdit(ExternalGroundwaterPoint[] newPoints, Stage stage)
    {
        // The current list is passed as the former order. newPoints must hold the same points,
        // only reordered.
        super(stage.getExternalGroundwaterPoints(), newPoints, "trier_points_nappe_exterieure", "points_nappe_exterieure_tries");
        this.stage = stage;
    }

    @Override
    protected void addPoint(ExternalGroundwaterPoint point)
    {
        // Appends at the end, so the order of the calls sets the resulting order.
        stage.addExternalGroundwaterPoint(point);
    }

    @Override
    protected void removePoints()
    {
        stage.removeExternalGroundwaterPoints();
    }
}
