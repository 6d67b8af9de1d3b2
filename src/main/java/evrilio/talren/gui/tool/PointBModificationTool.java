package evrilio.talren.gui.tool;

import evrilio.talren.business.Point;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.undo.PointBModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de choix du point B de la poussée/butée de la phase courante : un clic sur un point de la
 * géométrie en fait le point B. Un glisser déplace la vue et la molette la zoome.
 */
public class PointBModificationTool extends AbstractStagePointChoiceTool
{
    public PointBModificationTool()
    {
        super("point_b_modification_icon.png", "outil_modification_point_b_tip");
    }

    /**
     * Hook read by the base class to get the stage's current point B.
     */
    @Override
    protected Point getChosenPoint(Stage stage)
    {
        return stage.getPointB();
    }

    /**
     * The edit holds the stage and the chosen point; applying and undoing the change is left to
     * the edit.
     */
    @Override
    protected TalrenEdit createModificationEdit(Stage stage, Point point)
    {
        return new PointBModificationEdit(stage, point);
    }

    /**
     * Tools compare by class, so any two instances of this tool are equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof PointBModificationTool;
    }
}
