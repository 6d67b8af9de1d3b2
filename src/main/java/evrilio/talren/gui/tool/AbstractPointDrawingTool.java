package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Array;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil abstrait de dessin d'une ligne de points rangés par abscisse croissante (nappe, fond de
 * nappe, nappe extérieure, surface de rupture polygonale).
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 *
 * @param <P> le type des points dessinés
 * @param <H> le type du porteur des points
 */
public abstract class AbstractPointDrawingTool<P extends Paintable & Vertex, H> implements Tool<P>
{
    /** Point de départ du glisser d'un point, en coordonnées réelles ; null sinon. */
    private Point2D startDragPoint = null;

    /** Position courante du point glissé, en coordonnées réelles. */
    private Point2D endDragPoint = null;

    /** Last component point of the current pan, null when not panning. */
    private Point lastDragPoint = null;

    /** Type des points dessinés. */
    private final Class<P> pointClass;

    /** Préfixe des images de curseur d'un point et de plusieurs points. */
    private final String cursorPrefix;

    /** Nom de l'icône de l'outil. */
    private final String iconName;

    /** Clé du libellé de l'info-bulle de l'outil. */
    private final String tooltipKey;

    /**
     * @param pointClass le type des points dessinés
     * @param cursorPrefix le préfixe des curseurs, complété par "_point_layered_cursor.png" et
     *            "_points_layered_cursor.png"
     * @param iconName le nom de l'icône de l'outil
     * @param tooltipKey la clé du libellé de l'info-bulle
     */
    protected AbstractPointDrawingTool(Class<P> pointClass, String cursorPrefix, String iconName, String tooltipKey)
    {
        this.pointClass = pointClass;
        this.cursorPrefix = cursorPrefix;
        this.iconName = iconName;
        this.tooltipKey = tooltipKey;
    }

    /**
     * Renvoie le porteur des points dessinés, ou null s'il n'y en a pas.
     */
    protected abstract H getHolder();

    /**
     * Renvoie les points du porteur donné.
     */
    protected abstract Sequence<P> getPoints(H holder);

    /**
     * Crée un nouveau point du porteur donné, placé à la position donnée.
     */
    protected abstract P createPoint(H holder, Point2D location);

    /**
     * Crée l'édition qui ajoute le point au porteur à l'indice donné.
     */
    protected abstract TalrenEdit createAdditionEdit(P point, H holder, int index);

    /**
     * Crée l'édition qui déplace le point à la position donnée.
     */
    protected abstract TalrenEdit createModificationEdit(P point, Point2D location);

    /**
     * Crée l'édition qui retire le point du porteur.
     */
    protected abstract TalrenEdit createDeletionEdit(P point, H holder);

    /**
     * Renvoie le point donné aimanté par la grille si c'est demandé, arrondi au millimètre.
     */
    private static <P extends Paintable> Point2D getLocation(Point2D location, ToolContext<P> toolContext)
    {
        // Alt held turns snapping off for this point only.
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
        {
            location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
        }
        return ToolUtils.getFormattedPoint(location);
    }

    public void processMouseClicked(ToolContext<P> toolContext)
    {
        // With no holder, a click adds nothing.
        H holder = getHolder();
        // A click on a point only selects it.
        if (holder == null || toolContext.getSelectedPaintable() != null)
        {
            return;
        }
        Point2D location = getLocation(toolContext.getPoint().getRealPoint(), toolContext);
        P newPoint = createPoint(holder, location);
        // The index keeps the list sorted by abscissa. The edit is applied by doo() before the
        // undo manager records it.
        MainFrame.getMainFrame().getUndoManager().addEdit(createAdditionEdit(newPoint, holder,
            Vertex.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPoint, getPoints(holder))).doo());
        // The new point is selected, so a following drag moves it.
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<P> toolContext)
    {
    }

    public void processMouseRightClicked(ToolContext<P> toolContext)
    {
    }

    /**
     * Synchronized with drop and paint, which read and reset the same drag fields.
     */
    public synchronized void processMouseDragged(ToolContext<P> toolContext)
    {
        // A pan starts when nothing is selected or Ctrl is held, and goes on until the drop.
        if (startDragPoint == null && (lastDragPoint != null || toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown()))
        {
            lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);
            return;
        }
        if (startDragPoint == null)
        {
            // Taken from the press point, not the current one, so the start is where the drag
            // began.
            startDragPoint = toolContext.getInitialPoint().getRealPoint();
        }
        // Snapped the same way as the drop, so the preview matches where the point will land.
        endDragPoint = getLocation(toolContext.getCurrentPoint().getRealPoint(), toolContext);
    }

    public synchronized void processMouseDropped(ToolContext<P> toolContext)
    {
        // Ending a pan makes no edit.
        if (lastDragPoint != null)
        {
            lastDragPoint = null;
            return;
        }
        // A drag without a selected point leaves only its state to clear.
        if (startDragPoint == null || toolContext.getSelectedPaintable() == null)
        {
            startDragPoint = null;
            endDragPoint = null;
            return;
        }
        startDragPoint = null;
        endDragPoint = null;
        // Recomputed from the final mouse point rather than taken from endDragPoint.
        Point2D finalLocation = getLocation(toolContext.getFinalPoint().getRealPoint(), toolContext);
        MainFrame.getMainFrame().getUndoManager().addEdit(createModificationEdit(toolContext.getSelectedPaintable(), finalLocation).doo());
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseWheelMoved(ToolContext<P> toolContext)
    {
        ToolUtils.zoom(toolContext);
    }

    public boolean processKeyEvent(ToolContext<P> toolContext)
    {
        // Keys are ignored until the main frame exists.
        if (!MainFrame.isMainFrameInitialized())
        {
            return false;
        }
        // The selected point is deleted with the Delete or Backspace key.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
            && toolContext.getKeyEvent().getModifiers() == 0
            && toolContext.getSelectedPaintable() != null
            && getHolder() != null)
        {
            MainFrame.getMainFrame().getUndoManager().addEdit(createDeletionEdit(toolContext.getSelectedPaintable(), getHolder()).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
        }
        return false;
    }

    public void processSelection(ToolContext<P> toolContext)
    {
    }

    public P[] getSelectablePaintables(ToolContext<P> toolContext)
    {
        // The previously selected point keeps priority while still under the cursor, so among
        // overlapping points the same one stays picked.
        if (toolContext.getPreviouslySelectedPaintable() != null
            && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
        {
            return newArray(toolContext.getPreviouslySelectedPaintable());
        }
        List2<P> points = new SmartList<P>();
        H holder = getHolder();
        if (holder != null)
        {
            for (P point : getPoints(holder))
            {
                if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                {
                    points.add(point);
                }
            }
        }
        // Java cannot create a generic array, so the typed array comes from pointClass. With no
        // holder, the array is empty.
        return points.toArray(newArray(points.size()));
    }

    public boolean shouldRemainSelected(Paintable paintable)
    {
        // A selected object of any other type is dropped when this tool is used.
        return pointClass.isInstance(paintable);
    }

    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        // A drag with Ctrl held keeps the current selection, since it pans.
        return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown());
    }

    public synchronized void paint(ToolContext<P> toolContext)
    {
        H holder = getHolder();
        if (startDragPoint == null || endDragPoint == null || toolContext.getSelectedPaintable() == null || holder == null)
        {
            return;
        }
        // The moved point is previewed with dashed lines to its neighbours in the list, y negated
        // for the drawing space.
        Sequence<P> points = getPoints(holder);
        // The index checks below guard the ends: the first point has no left neighbour, and the
        // last has no right one.
        int index = points.indexOf2(toolContext.getSelectedPaintable());
        toolContext.getGraphics2D().setColor(Color.GRAY);
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0f, true, toolContext.getPaintInfo()));
        if (index > 0)
        {
            toolContext.getGraphics2D().draw(new Line2D.Double(points.get(index - 1).getX(), -points.get(index - 1).getY(), endDragPoint.getX(), -endDragPoint.getY()));
        }
        if (index > -1 && index < points.size() - 1)
        {
            toolContext.getGraphics2D().draw(new Line2D.Double(points.get(index + 1).getX(), -points.get(index + 1).getY(), endDragPoint.getX(), -endDragPoint.getY()));
        }
        // Sizes are divided by the zoom to keep the marker's size fixed on screen. At zoom 2 the
        // 5-unit disc spans 2.5 drawing units, which is 5 pixels.
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        toolContext.getGraphics2D().setPaint(Color.BLACK);
        // A black disc of 5 under a blue disc of 3 leaves a black ring 1 wide.
        toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 2.5 / zoomFactor, -endDragPoint.getY() - 2.5 / zoomFactor, 5.0 / zoomFactor, 5.0 / zoomFactor));
        toolContext.getGraphics2D().setPaint(Color.BLUE);
        toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 1.5 / zoomFactor, -endDragPoint.getY() - 1.5 / zoomFactor, 3.0 / zoomFactor, 3.0 / zoomFactor));
    }

    public BufferedImage getCursorImage(ToolContext<P> toolContext)
    {
        // Cursor priority: pan (or Ctrl held when not dragging a point), then a point drag, then
        // the number of points under the cursor.
        if (lastDragPoint != null || (startDragPoint == null && MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
        {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
        if (startDragPoint != null)
        {
            return Image.getImage("move_cursor.png", cursorPrefix + "_point_layered_cursor.png");
        }
        int count = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()).length;
        if (count == 1)
        {
            return Image.getImage("move_cursor.png", cursorPrefix + "_point_layered_cursor.png");
        }
        else if (count > 1)
        {
            return Image.getImage("move_cursor.png", cursorPrefix + "_points_layered_cursor.png");
        }
        return Image.getImage("draw_cursor.png");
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
        // Cleared so a tool switched mid-drag leaves no stale preview or pan.
        startDragPoint = null;
        endDragPoint = null;
        lastDragPoint = null;
    }

    public String getHelpString()
    {
        return "";
    }

    /**
     * Renvoie un tableau de points de la taille donnée, ou contenant le point donné.
     */
    @SuppressWarnings("unchecked")
    private P[] newArray(int size)
    {
        // Array.newInstance gives a real array of pointClass, so the unchecked cast holds.
        return (P[]) Array.newInstance(pointClass, size);
    }

    private P[] newArray(P point)
    {
        P[] array = newArray(1);
        array[0] = point;
        return array;
    }
}
