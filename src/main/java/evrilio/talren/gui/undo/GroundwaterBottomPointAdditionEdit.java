/*
 * Undoable insertion of a groundwater bottom point at a chosen index of a stage; the true flag
 * given to the base edit sets it apart from the deletion edits, which pass false.
 */
package evrilio.talren.gui.undo;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * Inserts a GroundwaterBottomPoint at a given index of the list of its holder.
 */
public class GroundwaterBottomPointAdditionEdit extends AbstractHolderPointEdit
{
    private final GroundwaterBottomPoint point;
    private final Stage stage;

    public GroundwaterBottomPointAdditionEdit(GroundwaterBottomPoint point, Stage stage, int index)
    {
        super(point, index, true, "ajouter_point_fond_nappe", "point_fond_nappe_ajoute");
        this.point = point;
        this.stage = stage;
    }

    @Override
    protected void addPoint(int index)
    {
        stage.addGroundwaterBottomPoint(point, index);
    }

    @Override
    protected void removePoint()
    {
        // Removal goes by the point itself, not by index.
        stage.removeGroundwaterBottomPoint(point);
    }
}
