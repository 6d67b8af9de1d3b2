package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil abstrait de choix d'un point de la poussée/butée de la phase courante : un clic sur un point
 * de la géométrie en fait ce point. Un glisser déplace la vue et la molette la zoome.
 */
public abstract class AbstractStagePointChoiceTool implements Tool<Point>
{
    /** Last component point of the current drag, null when not dragging. */
    private java.awt.Point lastDragPoint = null;

    /** Nom de l'icône de l'outil. */
    private final String iconName;

    /** Clé du libellé de l'info-bulle de l'outil. */
    private final String tooltipKey;

    /**
     * @param iconName le nom de l'icône de l'outil
     * @param tooltipKey la clé du libellé de l'info-bulle
     */
    protected AbstractStagePointChoiceTool(String iconName, String tooltipKey)
    {
        // Both values are only looked up later, in getIcon and getTooltip.
        this.iconName = iconName;
        this.tooltipKey = tooltipKey;
    }

    /**
     * Renvoie le point actuellement choisi de la phase donnée.
     */
    protected abstract Point getChosenPoint(Stage stage);

    /**
     * Crée l'édition qui fait du point donné le point choisi de la phase donnée.
     */
    protected abstract TalrenEdit createModificationEdit(Stage stage, Point point);

    /**
     * A click makes the clicked point the chosen point of the current stage, as one undoable edit.
     */
    public void processMouseClicked(ToolContext<Point> toolContext)
    {
        Stage stage = ProjectUtils.getProject().getCurrentStage();
        // A click outside any point, or on the point already chosen, changes nothing.
        if (stage == null || toolContext.getSelectedPaintable() == null || toolContext.getSelectedPaintable() == getChosenPoint(stage))
        {
            return;
        }
        // doo() applies the edit, and its result is what the undo manager records; updateAll then
        // refreshes the views.
        MainFrame.getMainFrame().getUndoManager().addEdit(createModificationEdit(stage, toolContext.getSelectedPaintable()).doo());
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<Point> toolContext)
    {
    }

    public void processMouseRightClicked(ToolContext<Point> toolContext)
    {
        // A right click is handled the same way as a left click.
        processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
    }

    public void processMouseDragged(ToolContext<Point> toolContext)
    {
        // A drag pans the view.
        lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);
    }

    public void processMouseDropped(ToolContext<Point> toolContext)
    {
        lastDragPoint = null;
    }

    public void processMouseWheelMoved(ToolContext<Point> toolContext)
    {
        ToolUtils.zoom(toolContext);
    }

    public boolean processKeyEvent(ToolContext<Point> toolContext)
    {
        return false;
    }

    public void processSelection(ToolContext<Point> toolContext)
    {
    }

    /**
     * Every point whose selection bounds contain the mouse is returned, in project order; the
     * result is empty when none is under the mouse.
     */
    public Point[] getSelectablePaintables(ToolContext<Point> toolContext)
    {
        List2<Point> points = new SmartList<Point>();
        for (Point point : ProjectUtils.getProject().getPoints())
        {
            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
            {
                points.add(point);
            }
        }
        return points.toArray(new Point[points.size()]);
    }

    public boolean shouldRemainSelected(Paintable paintable)
    {
        // Nothing stays selected, so each click is judged only on what lies under the mouse.
        return false;
    }

    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        // A drag pans the view, so it keeps the selection.
        return false;
    }

    public void paint(ToolContext<Point> toolContext)
    {
        // The chosen point carries the flag with which the limit emergence abscissa tool marks
        // its choice; lengths are in pixels, divided by the zoom factor, and y is negated.
        Stage stage = ProjectUtils.getProject().getCurrentStage();
        // Without a current stage or a chosen point, nothing is drawn.
        Point point = stage == null ? null : getChosenPoint(stage);
        if (point == null)
        {
            return;
        }
        // Every length is in pixels divided by the zoom factor, so the flag keeps its screen size.
        // At a zoom factor of 2, the pole spans 5 real units on each side of the point, which is
        // still 20 pixels in all.
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1.3f, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 80));
        toolContext.getGraphics2D().draw(new Line2D.Double(point.getX(), -point.getY() - 10 / zoomFactor, point.getX(), -point.getY() + 10 / zoomFactor));
        toolContext.getGraphics2D().draw(new Line2D.Double(point.getX(), -point.getY() - 5 / zoomFactor, point.getX() + 20 / zoomFactor, -point.getY() - 5 / zoomFactor));
        DoublePolygon polygon = new DoublePolygon();
        polygon.addPoint(point.getX() + 20 / zoomFactor, -point.getY() - 5 / zoomFactor);
        polygon.addPoint(point.getX() + 15 / zoomFactor, -point.getY());
        polygon.addPoint(point.getX() + 15 / zoomFactor, -point.getY() - 10 / zoomFactor);
        toolContext.getGraphics2D().fill(polygon);
    }

    public BufferedImage getCursorImage(ToolContext<Point> toolContext)
    {
        if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
        {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
        // One point under the mouse and several points show different cursor overlays.
        int count = getSelectablePaintables(toolContext).length;
        if (count == 1)
        {
            return Image.getImage("select_cursor.png", "point_layered_cursor.png");
        }
        else if (count > 1)
        {
            return Image.getImage("select_cursor.png", "points_layered_cursor.png");
        }
        return Image.getImage("select_cursor.png");
    }

    public ImageIcon getIcon()
    {
        return Image.getIcon(iconName);
    }

    public String getTooltip()
    {
        return Resource.getLabel(tooltipKey);
    }

    public void load()
    {
    }

    public void unload()
    {
        lastDragPoint = null;
    }

    public String getHelpString()
    {
        return "";
    }
}
