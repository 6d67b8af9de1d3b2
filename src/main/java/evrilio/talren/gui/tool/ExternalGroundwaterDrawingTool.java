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
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.ExternalGroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointModificationEdit;

/**
 * Outil de dessin de la nappe extérieure de la phase courante.
 * <p>
 * Un clic dans le vide ajoute un point, rangé par abscisse croissante ; un point se déplace en le
 * glissant et se supprime avec la touche Suppr. Un glisser dans le vide, ou avec Ctrl, déplace la
 * vue, et la molette la zoome.
 */
public class ExternalGroundwaterDrawingTool implements Tool<ExternalGroundwaterPoint> {

	/** Point de départ du glisser d'un point, en coordonnées réelles ; null sinon. */
	private Point2D startDragPoint = null;

	/** Position courante du point glissé, en coordonnées réelles. */
	private Point2D endDragPoint = null;

	/** Last component point of the current pan, null when not panning. */
	private Point lastDragPoint = null;

	/**
	 * Renvoie le porteur des points dessinés, ou null s'il n'y en a pas.
	 */
	private static Stage getHolder() {
		return ProjectUtils.getProject().getCurrentStage();
	}

	/**
	 * Renvoie le point donné aimanté par la grille si c'est demandé, arrondi au millimètre.
	 */
	private static Point2D getLocation(Point2D location, ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
			location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
		}
		return ToolUtils.getFormattedPoint(location);
	}

	public void processMouseClicked(ToolContext<ExternalGroundwaterPoint> toolContext) {
		Stage holder = getHolder();
		// A click on a point only selects it.
		if (holder == null || toolContext.getSelectedPaintable() != null) {
			return;
		}
		Point2D location = getLocation(toolContext.getPoint().getRealPoint(), toolContext);
		ExternalGroundwaterPoint newPoint = new StandardExternalGroundwaterPoint(holder);
		newPoint.setLocation(location.getX(), location.getY());
		MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointAdditionEdit(newPoint, holder,
			ExternalGroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPoint, holder.getExternalGroundwaterPoints())).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseDoubleClicked(ToolContext<ExternalGroundwaterPoint> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<ExternalGroundwaterPoint> toolContext) {
	}

	public synchronized void processMouseDragged(ToolContext<ExternalGroundwaterPoint> toolContext) {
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

	public synchronized void processMouseDropped(ToolContext<ExternalGroundwaterPoint> toolContext) {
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
		MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointModificationEdit(toolContext.getSelectedPaintable(), finalLocation).doo());
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseWheelMoved(ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	public boolean processKeyEvent(ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// The selected point is deleted with the Delete or Backspace key.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
			&& toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
			&& toolContext.getKeyEvent().getModifiers() == 0
			&& toolContext.getSelectedPaintable() != null
			&& getHolder() != null) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointDeletionEdit(toolContext.getSelectedPaintable(), getHolder()).doo());
			MainFrame.getMainFrame().updateAll();
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}

	public void processSelection(ToolContext<ExternalGroundwaterPoint> toolContext) {
	}

	public ExternalGroundwaterPoint[] getSelectablePaintables(ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (toolContext.getPreviouslySelectedPaintable() != null
			&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new ExternalGroundwaterPoint[] { toolContext.getPreviouslySelectedPaintable() };
		}
		List2<ExternalGroundwaterPoint> points = new SmartList<ExternalGroundwaterPoint>();
		if (getHolder() != null) {
			for (ExternalGroundwaterPoint point : getHolder().getExternalGroundwaterPoints()) {
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
					points.add(point);
				}
			}
		}
		return points.toArray(new ExternalGroundwaterPoint[points.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof ExternalGroundwaterPoint;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown());
	}

	public synchronized void paint(ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (startDragPoint == null || endDragPoint == null || toolContext.getSelectedPaintable() == null || getHolder() == null) {
			return;
		}
		// The moved point is previewed with dashed lines to its neighbours in the list, y negated
		// for the drawing space.
		Sequence<ExternalGroundwaterPoint> points = getHolder().getExternalGroundwaterPoints();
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

	public BufferedImage getCursorImage(ToolContext<ExternalGroundwaterPoint> toolContext) {
		if (lastDragPoint != null || (startDragPoint == null && MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (startDragPoint != null) {
			return Image.getImage("move_cursor.png", "external_groundwater_point_layered_cursor.png");
		}
		int count = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()).length;
		if (count == 1) {
			return Image.getImage("move_cursor.png", "external_groundwater_point_layered_cursor.png");
		} else if (count > 1) {
			return Image.getImage("move_cursor.png", "external_groundwater_points_layered_cursor.png");
		}
		return Image.getImage("draw_cursor.png");
	}

	public ImageIcon getIcon() {
		return Image.getIcon("draw_external_groundwater_icon.png");
	}

	public String getTooltip() {
		return Resource.getLabel("outil_dessin_nappe_exterieure_tip");
	}

	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof ExternalGroundwaterDrawingTool;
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
