/*
 * Provides navigation for the drawing panel: mouse drags pan the view, double-clicks and the wheel
 * zoom it, and getSelectablePaintables reports what lies under the pointer. The drag handlers
 * share lastDragPoint, which the first drag event sets, each later drag event advances and a drop
 * clears. getCursorImage also reads it, so the move cursor stays up for the whole drag. Zooming
 * and panning both go through the main frame's graphical panel.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

// Selection tool that only pans and zooms; it never changes the selection itself
public class InertSelectionTool implements Tool<Paintable>, SelectionTool {
	/**
	 * Component-space point of the previous drag event, or null when no drag is in progress; null
	 * tells the next drag event that a new pan is starting.
	 */
	private Point lastDragPoint = null;
	
	@Override public void processMouseClicked(ToolContext<Paintable> toolContext) {
	}
	
	@Override public void processMouseDoubleClicked(ToolContext<Paintable> toolContext) {
		// Doubles the zoom, using the clicked pixel as the scaling anchor.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2, toolContext.getPoint().getComponentPoint());
	}
	
	@Override public void processMouseRightClicked(ToolContext<Paintable> toolContext) {
	}
	
	/**
	 * Synchronized on the tool, so reading, translating by and replacing lastDragPoint happen as
	 * one step.
	 */
	@Override public synchronized void processMouseDragged(ToolContext<Paintable> toolContext) {
		// On the first event of a drag the reference is the press point, so the movement made
		// before that event is not lost.
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// Pixel deltas are divided by the zoom factor to give a model-space translation, so the
		// content follows the mouse at any zoom; last (100,50), current (130,40) at zoom 2
		// translate by (15,-5).
		MainFrame.getMainFrame().getGraphicalPanel().translate(
			(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
			(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor()
		);
		// Storing the current point makes each translation incremental; otherwise every event
		// would reapply the whole offset from the press point.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}
	
	@Override public void processMouseDropped(ToolContext<Paintable> toolContext) {
		// Clearing ends the drag, so the next drag starts from its own press point and the cursor
		// stops showing the move image.
		lastDragPoint = null;
	}
	
	@Override public void processMouseWheelMoved(ToolContext<Paintable> toolContext) {
		// Negative rotation zooms in about the mouse, for example rotation -2 gives factor 1.1^2 =
		// 1.21.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else {
			// Positive rotation zooms out about the centre of the paint zone: rotation 3 on an
			// 800x600 zone gives factor 1/1.331, about 0.751, anchored at (400,300).
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, +toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}
	
	@Override public boolean processKeyEvent(ToolContext<Paintable> toolContext) {
		return false;
	}
	
	@Override public void processSelection(ToolContext<Paintable> toolContext) {
	}
	
	/**
	 * Hit-tests the real-space point in tiers and returns the first tier that is not empty:
	 * reinforcements, loads and points together, then segments, then polygons; an empty array
	 * means nothing was hit.
	 */
	@Override public Paintable[] getSelectablePaintables(ToolContext<Paintable> toolContext) {
		// A previously selected item that is not a polygon and still contains the point is
		// returned alone, so it wins over anything that overlaps it there.
		if (toolContext.getPreviouslySelectedPaintable() != null
			&&
			!(toolContext.getPreviouslySelectedPaintable() instanceof evrilio.talren.business.Polygon)
			&&
			toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new Paintable[] { toolContext.getPreviouslySelectedPaintable() };
		}
		List2<Paintable> paintables = new SmartList<Paintable>();
		for (SingleReinforcement singleReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
			if (singleReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(singleReinforcement);
			}
		}
		for (SingleLoad singleLoad : ProjectUtils.getProject().getCompiledLoads()) {
			if (singleLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(singleLoad);
			}
		}
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(point);
			}
		}
		// Segments are tested only when no reinforcement, load or point was hit, so they never
		// appear alongside those items.
		if (!paintables.isEmpty()) {
			return paintables.toArray(new Paintable[paintables.size()]);
		}
		for (Segment segment : ProjectUtils.getProject().getSegments()) {
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(segment);
			}
		}
		// Polygons are reached only when no earlier tier matched.
		if (!paintables.isEmpty()) {
			return paintables.toArray(new Paintable[paintables.size()]);
		}
		for (evrilio.talren.business.Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(polygon);
			}
		}
		if (!paintables.isEmpty()) {
			return paintables.toArray(new Paintable[paintables.size()]);
		}
		return new Paintable[0];
	}
	
	@Override public boolean shouldRemainSelected(Paintable paintable) {
		return true;
	}
	
	@Override public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	@Override public void paint(ToolContext<Paintable> toolContext) {
	}
	
	@Override public BufferedImage getCursorImage(ToolContext<Paintable> toolContext) {
		// While panning, or while Ctrl is held once the frame exists, the move-and-zoom image
		// replaces any hit-test overlay.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		else {
			// Runs the same tiered hit test on a context derived from the current one, so the
			// overlay reflects what getSelectablePaintables reports at this point.
			Paintable[] selectablePaintables = this.getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			// A single hit gets an overlay chosen by its concrete type; a type outside these
			// checks falls through to the bare select cursor.
			if (selectablePaintables.length == 1) {
				if (selectablePaintables[0] instanceof evrilio.talren.business.Point) {
					return Image.getImage("select_cursor.png", "point_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof Segment) {
					return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof evrilio.talren.business.Polygon) {
					return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealNail) {
					return Image.getImage("select_cursor.png", "nail_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealStrip) {
					return Image.getImage("select_cursor.png", "strip_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealStrut) {
					return Image.getImage("select_cursor.png", "strut_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealAnchor) {
					return Image.getImage("select_cursor.png", "anchor_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealLinearLoad) {
					return Image.getImage("select_cursor.png", "linear_load_layered_cursor.png");
				}
				else if (selectablePaintables[0] instanceof RealDistributedLoad) {
					return Image.getImage("select_cursor.png", "distributed_load_layered_cursor.png");
				}
			}
			else if (selectablePaintables.length >= 2) {
				if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, evrilio.talren.business.Point.class)) {
					return Image.getImage("select_cursor.png", "points_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Segment.class)) {
					return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) {
					return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) {
					return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) {
					return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) {
					return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class)) {
					return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
				}
				else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class)) {
					return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
				}
				else {
					return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
				}
			}
			// Reached with no hits, or with one hit of a type not listed above.
			return Image.getImage("select_cursor.png");
		}
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("select_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_selection_tip");
	}
	
	/**
	 * The parameter is a Tool rather than Object, so this overloads equals; any two instances
	 * count as equal whatever their drag state.
	 */
	@Override public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof InertSelectionTool;
	}
	
	public void load() {
	}
	
	public void unload() {
	}
	
	public String getHelpString() {
		return "";
	}
}
