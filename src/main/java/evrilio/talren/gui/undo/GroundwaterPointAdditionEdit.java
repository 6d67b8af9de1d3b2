/*
 * Undoable insertion of a groundwater point at a given index of a stage, built on the shared
 * holder point edit with the true flag and stage-specific insert and remove hooks.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Inserts a GroundwaterPoint at a given index of the list of its holder.
 */
public class GroundwaterPointAdditionEdit extends AbstractHolderPointEdit
{
    private final GroundwaterPoint point;
    private final Stage stage;

    public GroundwaterPointAdditionEdit(GroundwaterPoint point, Stage stage, int index)
    {
        super(point, index, true, "ajouter_point_nappe", "point_nappe_ajoute");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        // Only insertion takes the index; removal finds the point itself.
        stage.addGroundwaterPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        stage.removeGroundwaterPoint(point);
    }
}
