/*
 * Undoable insertion of an external groundwater point into a stage: the base edit gets the point,
 * the index and the true flag, and this class supplies the stage calls that insert and remove it.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Inserts a ExternalGroundwaterPoint at a given index of the list of its holder.
 */
public class ExternalGroundwaterPointAdditionEdit extends AbstractHolderPointEdit
{
    private final ExternalGroundwaterPoint point;
    private final Stage stage;

    public ExternalGroundwaterPointAdditionEdit(ExternalGroundwaterPoint point, Stage stage, int index)
    {
        super(point, index, true, "ajouter_point_nappe_exterieure", "point_nappe_exterieure_ajoute");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        // The index is passed through unchanged to the stage.
        stage.addExternalGroundwaterPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        stage.removeExternalGroundwaterPoint(point);
    }
}
