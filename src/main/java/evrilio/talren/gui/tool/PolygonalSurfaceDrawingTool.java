package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.PolygonalSurfacePointAdditionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointDeletionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;

/**
 * Outil de dessin de la surface de rupture polygonale de la situation courante de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class PolygonalSurfaceDrawingTool implements Tool<PolygonalSurfacePoint> {

	/** Point de départ du glisser d'un point, en coordonnées réelles ; null sinon. */
	private Point2D startDragPoint = null;

	/** Position courante du point glissé, en coordonnées réelles. */
	private Point2D endDragPoint = null;

	/** Last component point of the current pan, null when not panning. */
	private Point lastDragPoint = null;

	/**
	 * Renvoie le porteur des points dessinés, ou null s'il n'y en a pas.
	 */
	private static Situation getHolder() {
		return ProjectUtils.getProject().getCurrentStage() == null ? null : ProjectUtils.getProject().getCurrentStage().getCurrentSituation();
	}

	/**
	 * Renvoie le point donné aimanté par la grille si c'est demandé, arrondi au millimètre.
	 */
	private static Point2D getLocation(Point2D location, ToolContext<PolygonalSurfacePoint> toolContext) {
		if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
			location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
		}
		return ToolUtils.getFormattedPoint(location);
	}

	public void processMouseClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
		Situation holder = getHolder();
		// A click on a point only selects it.
		if (holder == null || toolContext.getSelectedPaintable() != null) {
			return;
		}
		Point2D location = getLocation(toolContext.getPoint().getRealPoint(), toolContext);
		PolygonalSurfacePoint newPoint = new StandardPolygonalSurfacePoint(holder);
		newPoint.setLocation(location.getX(), location.getY());
		MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointAdditionEdit(newPoint, holder,
			PolygonalSurfacePoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPoint, holder.getPolygonalSurfacePoints())).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseDoubleClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<PolygonalSurfacePoint> toolContext) {
	}

	public synchronized void processMouseDragged(ToolContext<PolygonalSurfacePoint> toolContext) {
		// A pan starts when nothing is selected or Ctrl is held, and goes on until the drop.
		if (startDragPoint == null && (lastDragPoint != null || toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown())) {
			if (lastDragPoint == null) {
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
			return;
		}
		if (startDragPoint == null) {
			startDragPoint = toolContext.getInitialPoint().getRealPoint();
		}
		endDragPoint = getLocation(toolContext.getCurrentPoint().getRealPoint(), toolContext);
	}

	public synchronized void processMouseDropped(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		if (startDragPoint == null || toolContext.getSelectedPaintable() == null) {
			startDragPoint = null;
			endDragPoint = null;
			return;
		}
		startDragPoint = null;
		endDragPoint = null;
		Point2D finalLocation = getLocation(toolContext.getFinalPoint().getRealPoint(), toolContext);
		MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointModificationEdit(toolContext.getSelectedPaintable(), finalLocation).doo());
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseWheelMoved(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	public boolean processKeyEvent(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// The selected point is deleted with the Delete or Backspace key.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
			&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
			&& toolContext.getKeyEvent().getModifiers() == 0
			&& toolContext.getSelectedPaintable() != null
			&& getHolder() != null) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointDeletionEdit(toolContext.getSelectedPaintable(), getHolder()).doo());
			MainFrame.getMainFrame().updateAll();
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	public void processSelection(ToolContext<PolygonalSurfacePoint> toolContext) {
	}

	public PolygonalSurfacePoint[] getSelectablePaintables(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (toolContext.getPreviouslySelectedPaintable() != null
			&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new PolygonalSurfacePoint[] { toolContext.getPreviouslySelectedPaintable() };
		}
		List2<PolygonalSurfacePoint> points = new SmartList<PolygonalSurfacePoint>();
		if (getHolder() != null) {
			for (PolygonalSurfacePoint point : getHolder().getPolygonalSurfacePoints()) {
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
					points.add(point);
				}
			}
		}
		return points.toArray(new PolygonalSurfacePoint[points.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof PolygonalSurfacePoint;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown());
	}

	public synchronized void paint(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (startDragPoint == null || endDragPoint == null || toolContext.getSelectedPaintable() == null || getHolder() == null) {
			return;
		}
		// The moved point is previewed with dashed lines to its neighbours in the list, y negated
		// for the drawing space.
		Sequence<PolygonalSurfacePoint> points = getHolder().getPolygonalSurfacePoints();
		int index = points.indexOf2(toolContext.getSelectedPaintable());
		toolContext.getGraphics2D().setColor(Color.GRAY);
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0f, true, toolContext.getPaintInfo()));
		if (index > 0) {
			toolContext.getGraphics2D().draw(new Line2D.Double(points.get(index - 1).getX(), -points.get(index - 1).getY(), endDragPoint.getX(), -endDragPoint.getY()));
		}
		if (index > -1 && index < points.size() - 1) {
			toolContext.getGraphics2D().draw(new Line2D.Double(points.get(index + 1).getX(), -points.get(index + 1).getY(), endDragPoint.getX(), -endDragPoint.getY()));
		}
		double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
		toolContext.getGraphics2D().setPaint(Color.BLACK);
		toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 2.5 / zoomFactor, -endDragPoint.getY() - 2.5 / zoomFactor, 5.0 / zoomFactor, 5.0 / zoomFactor));
		toolContext.getGraphics2D().setPaint(Color.BLUE);
		toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 1.5 / zoomFactor, -endDragPoint.getY() - 1.5 / zoomFactor, 3.0 / zoomFactor, 3.0 / zoomFactor));
	}

	public BufferedImage getCursorImage(ToolContext<PolygonalSurfacePoint> toolContext) {
		if (lastDragPoint != null || (startDragPoint == null && MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (startDragPoint != null) {
			return Image.getImage("move_cursor.png", "polygonal_surface_point_layered_cursor.png");
		}
		int count = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()).length;
		if (count == 1) {
			return Image.getImage("move_cursor.png", "polygonal_surface_point_layered_cursor.png");
		} else if (count > 1) {
			return Image.getImage("move_cursor.png", "polygonal_surface_points_layered_cursor.png");
		}
		return Image.getImage("draw_cursor.png");
	}

	public ImageIcon getIcon() {
		return Image.getIcon("draw_polygonal_surface_icon.png");
	}

	public String getTooltip() {
		return Resource.getLabel("outil_dessin_surface_polygonale_tip");
	}

	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof PolygonalSurfaceDrawingTool;
	}

	public void load() {
	}

	public void unload() {
		startDragPoint = null;
		endDragPoint = null;
		lastDragPoint = null;
	}

	public String getHelpString() {
		return "";
	}
}
