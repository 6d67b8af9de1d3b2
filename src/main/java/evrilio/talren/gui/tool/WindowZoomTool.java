package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Outil de zoom par fenêtre : le rectangle tracé en glissant la souris est agrandi à la taille de la
 * zone de dessin. La molette zoome comme dans les autres outils.
 */
public class WindowZoomTool implements Tool<NullPaintable> {

	/** Coin de départ du rectangle, en coordonnées réelles ; null hors d'un glisser. */
	private Point2D startDragPoint = null;

	/** Coin courant du rectangle, en coordonnées réelles. */
	private Point2D endDragPoint = null;

	public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
	}

	public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
	}

	public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
		// Drag events repeat for as long as the drag lasts, so the start corner is taken only
		// once, from where the drag began.
		if (startDragPoint == null) {
			startDragPoint = toolContext.getInitialPoint().getRealPoint();
		}
		endDragPoint = toolContext.getCurrentPoint().getRealPoint();
	}

	public synchronized void processMouseDropped(ToolContext<NullPaintable> toolContext) {
		// A drop with no drag before it leaves the view unchanged.
		if (startDragPoint == null) {
			return;
		}
		Point2D finalPoint = toolContext.getFinalPoint().getRealPoint();
		Rectangle2D rectangle = new Rectangle2D.Double(Math.min(startDragPoint.getX(), finalPoint.getX()), Math.min(startDragPoint.getY(), finalPoint.getY()),
			Math.abs(finalPoint.getX() - startDragPoint.getX()), Math.abs(finalPoint.getY() - startDragPoint.getY()));
		// The corners are cleared before the redraw, so paint stops drawing the rectangle.
		startDragPoint = null;
		endDragPoint = null;
		// A rectangle with no area cannot be fitted to the panel.
		if (rectangle.getWidth() > 0 && rectangle.getHeight() > 0) {
			MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(new DefaultGraphicalBounds(rectangle), false);
		}
		// The redraw also happens when no zoom was applied, so the rectangle is always erased.
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
		ToolUtils.zoom(toolContext);
	}

	public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
		return false;
	}

	public boolean shouldRemainSelected(Paintable paintable) {
		// Zooming does not change the selection.
		return true;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}

	/**
	 * This is synchronized with the mouse handlers, so both corners are read together and are
	 * never half updated.
	 */
	public synchronized void paint(ToolContext<NullPaintable> toolContext) {
		if (startDragPoint == null || endDragPoint == null) {
			return;
		}
		// Y is negated for the drawing space.
		toolContext.getGraphics2D().setColor(Color.GRAY);
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0f, true, toolContext.getPaintInfo()));
		// The top edge in drawing space is minus the larger Y. For example, Y from 2 to 5 gives a
		// top of -5 and a height of 3.
		toolContext.getGraphics2D().draw(new Rectangle2D.Double(Math.min(startDragPoint.getX(), endDragPoint.getX()), -Math.max(startDragPoint.getY(), endDragPoint.getY()),
			Math.abs(endDragPoint.getX() - startDragPoint.getX()), Math.abs(endDragPoint.getY() - startDragPoint.getY())));
	}

	public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
		return Image.getImage("crosshair_cursor.png", "window_zoom_layered_cursor.png");
	}

	public ImageIcon getIcon() {
		return Image.getIcon("window_zoom_icon.png");
	}

	public String getTooltip() {
		return Resource.getLabel("zoom_fenetre");
	}

	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof WindowZoomTool;
	}

	public void load() {
	}

	/**
	 * Clearing the corners here means a drag cut short by a change of tool leaves no rectangle
	 * behind.
	 */
	public void unload() {
		startDragPoint = null;
		endDragPoint = null;
	}

	public String getHelpString() {
		return "";
	}
}
