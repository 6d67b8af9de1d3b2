package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Base des outils d'affectation d'une couche de sol a un polygone : les polygones sous la souris
 * sont selectionnables, un glisser deplace la vue et la molette la zoome. Les sous-classes
 * traitent les clics.
 */
public abstract class AbstractSoilLayerAffectationTool implements Tool<Polygon> {

	/** Last component point of the current drag, null when not dragging. */
	private Point lastDragPoint = null;

	/**
	 * Renvoie l'icone d'une couche de sol dans les menus : un carre de sa couleur.
	 */
	protected static Icon createIcon(SoilLayer soilLayer) {
		// The icon is a 12 by 12 square filled with the layer colour, or with white when the layer
		// has no colour.
		BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(soilLayer.getColor() == null ? Color.WHITE : soilLayer.getColor());
		g2d.fillRect(0, 0, 12, 12);
		g2d.setColor(Color.BLACK);
		// The outline spans pixels 0 to 11 because a drawn rectangle is one pixel wider and taller
		// than its size; 12 would push the right and bottom edges outside the image.
		g2d.drawRect(0, 0, 11, 11);
		g2d.dispose();
		return new ImageIcon(image);
	}

	public void processMouseDoubleClicked(ToolContext<Polygon> toolContext) {
	}

	public void processMouseDragged(ToolContext<Polygon> toolContext) {
		// A drag pans the view.
		lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);
	}

	public void processMouseDropped(ToolContext<Polygon> toolContext) {
		lastDragPoint = null;
	}

	public void processMouseWheelMoved(ToolContext<Polygon> toolContext) {
		ToolUtils.zoom(toolContext);
	}

	public boolean processKeyEvent(ToolContext<Polygon> toolContext) {
		return false;
	}

	public void processSelection(ToolContext<Polygon> toolContext) {
	}

	public Polygon[] getSelectablePaintables(ToolContext<Polygon> toolContext) {
		// While the point stays inside the previously selected polygon, that polygon is the only
		// candidate, so clicking inside overlapping polygons keeps the current one.
		if (toolContext.getPreviouslySelectedPaintable() != null
			&& toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new Polygon[] { toolContext.getPreviouslySelectedPaintable() };
		}
		List2<Polygon> polygons = new SmartList<Polygon>();
		for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				polygons.add(polygon);
			}
		}
		return polygons.toArray(new Polygon[polygons.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable) {
		// Only polygons stay selected when this tool is active.
		return paintable instanceof Polygon;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// A drag pans the view, so it keeps the selection.
		return false;
	}

	public void paint(ToolContext<Polygon> toolContext) {
	}

	public BufferedImage getCursorImage(ToolContext<Polygon> toolContext) {
		// The move cursor shows while dragging or while Ctrl is held; the frame check avoids
		// asking a main frame that does not exist yet.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables()).length > 0) {
			return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
		}
		return Image.getImage("select_cursor.png");
	}

	public ImageIcon getIcon() {
		return Image.getIcon("soil_layer_affectation_icon.png");
	}

	public String getTooltip() {
		return Resource.getLabel("outil_affectation_couche_sol_tip");
	}

	public void unload() {
		// Clears the drag so the next activation does not start with a move cursor or a stale pan
		// origin.
		lastDragPoint = null;
	}
}
