package evrilio.talren.gui.tool;

import evrilio.talren.business.Point;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.undo.PointAModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de choix du point A de la poussée/butée de la phase courante : un clic sur un point de la
 * géométrie en fait le point A. Un glisser déplace la vue et la molette la zoome.
 */
public class PointAModificationTool extends AbstractStagePointChoiceTool
{
    public PointAModificationTool()
    {
        super("point_a_modification_icon.png", "outil_modification_point_a_tip");
    }

    /**
     * Hook read by the base class to get the stage's current point A.
     */
    @Override
    protected Point getChosenPoint(Stage stage)
    {
        return stage.getPointA();
    }

    /**
     * The edit holds the stage and the chosen point; applying and undoing the change is left to
     * the edit.
     */
    @Override
    protected TalrenEdit createModificationEdit(Stage stage, Point point)
    {
        return new PointAModificationEdit(stage, point);
    }

    /**
     * Tools compare by class, so any two instances of this tool are equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof PointAModificationTool;
    }
}
