/*
 * Sets the limit emergence abscissa by a click on the drawing, while drags and the wheel pan and
 * zoom the view in the same way as the selection tool. The click, paint and cursor code share one
 * pipeline. It fetches the current stage's slope envelope, asks it for positions at the pointer's
 * x and hit-tests project points against those positions. It then snaps to a single hit point or
 * to the grid. Only the x of the result is stored, through an undoable edit, and lastDragPoint is
 * shared by the drag handlers and the cursor.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.LimitEmergenceAbscissaModificationEdit;

public class LimitEmergenceAbscissaModificationTool implements Tool<NullPaintable> {
	private Point lastDragPoint = null;
	
	@Override public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
		// Without a slope envelope for the current stage there is nowhere to place the abscissa,
		// so the click does nothing.
		AutomaticEnvelope<Segment, evrilio.talren.business.Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
		if (slopeEnvelope == null) {
			return;
		}
		Point2D location = toolContext.getPoint().getRealPoint();
		if (location.getX() < ProjectUtils.getProject().getXMin() || location.getX() > ProjectUtils.getProject().getXMax()) { 
			return;// clicks outside the project's horizontal limits are ignored
		}
		else {
			// Each position the envelope returns at this x is tested against every project point;
			// a point that matches two positions is added twice and so counts as two hits.
			Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(location.getX());
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (Point2D abscissaPoint : abscissaPoints) {
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint)) {
						points.add(point);
					}
				}
			}
			// Exactly one hit snaps to that point's location; several hits or none fall back to
			// grid snapping, which holding Alt skips.
			if (points.size() == 1) {
				location = points.getFirst() == null ? null : points.getFirst().getLocation();
			}
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
			}
			// The edit returned by doo() is registered with the undo manager, and only the x of
			// the chosen location is passed to it; updateAll on the frame follows.
			MainFrame.getMainFrame().getUndoManager().addEdit(new LimitEmergenceAbscissaModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location.getX()).doo());
			MainFrame.getMainFrame().updateAll();
		}
	}
	
	@Override public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {
	}
	
	@Override public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
		// A right click is converted to a click context and handled like a left click.
		processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
	}
	
	@Override public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
		// Panning works as in the selection tool: last (100,50), current (130,40) at zoom 2
		// translate by (15,-5).
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		MainFrame.getMainFrame().getGraphicalPanel().translate(
			(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
			(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor()
		);
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}
	
	@Override public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
		lastDragPoint = null;
	}
	
	@Override public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
		// Wheel-in multiplies the zoom by 1.1 per notch about the mouse; wheel-out divides by 1.1
		// per notch about the centre of the paint zone.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, +toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}
	
	@Override public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
		return false;
	}
	
	@Override public void processSelection(ToolContext<NullPaintable> toolContext) {
	}
	
	/**
	 * Nothing is ever offered for selection, and shouldRemainSelected returns false for
	 * everything.
	 */
	@Override public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
		return new NullPaintable[0];
	}
	
	@Override public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}
	
	@Override public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}
	
	@Override public void paint(ToolContext<NullPaintable> toolContext) {
		Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		AutomaticEnvelope<Segment, evrilio.talren.business.Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
		// No preview is drawn when there is no envelope, no mouse position or no frame yet, or
		// when Ctrl is held for pan and zoom.
		if (slopeEnvelope == null || mousePosition == null || !MainFrame.isMainFrameInitialized() || MainFrame.getMainFrame().isCtrlDown()) {
			return;
		}
		else {
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1.3f, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 80));
			double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			// The mouse pixel is mapped to model space with the current transform and then snapped
			// exactly as a click would be, so the marker shows where a click would land.
			Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(realCoordinates.getX());
			List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
			for (Point2D abscissaPoint : abscissaPoints) {
				for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
					if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint)) {
						points.add(point);
					}
				}
			}
			if (points.size() == 1) {
				realCoordinates = points.getFirst() == null ? null : points.getFirst().getLocation();
			}
			else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
				realCoordinates = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), realCoordinates, toolContext.getPaintInfo().getZoomFactor());
			}
			// The envelope is queried again at the snapped x, because snapping may have moved the
			// abscissa.
			abscissaPoints = slopeEnvelope.getAbscissaPoints(realCoordinates.getX());
			for (Point2D abscissaPoint : abscissaPoints) {
				// Lengths are divided by the zoom factor so they stay fixed in screen pixels; at
				// zoom 4 the tick spans 2.5 model units, or 10 pixels, each side of the point. Y
				// is negated for drawing.
				toolContext.getGraphics2D().draw(new Line2D.Double(abscissaPoint.getX(),	-abscissaPoint.getY() - 10 / zoomFactor,	abscissaPoint.getX(),	-abscissaPoint.getY() + 10 / zoomFactor));
				// A 20-pixel flag line runs 5 pixels off the envelope point, and the triangle
				// fills an arrowhead whose tip is the flag's far end.
				toolContext.getGraphics2D().draw(new Line2D.Double(abscissaPoint.getX(),	-abscissaPoint.getY() - 5 / zoomFactor,		abscissaPoint.getX() + 20 / zoomFactor,	-abscissaPoint.getY() - 5 / zoomFactor));
				DoublePolygon polygon = new DoublePolygon();
				polygon.addPoint(abscissaPoint.getX() + 20 / zoomFactor,	-abscissaPoint.getY() - 5 / zoomFactor);
				polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor,	-abscissaPoint.getY());
				polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor,	-abscissaPoint.getY() - 10 / zoomFactor);
				toolContext.getGraphics2D().fill(polygon);
			}
		}
	}
	
	@Override public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
		// Shows the same move-and-zoom cursor as the selection tool while panning or while Ctrl is
		// held.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		else {
			AutomaticEnvelope<Segment, evrilio.talren.business.Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(ProjectUtils.getProject().getCurrentStage());
			// A missing envelope, or a pointer x outside the project range, gives the plain draw
			// cursor, the same cases in which a click does nothing.
			if (slopeEnvelope == null) {
				return Image.getImage("draw_cursor.png");
			}
			Point2D location = toolContext.getPoint().getRealPoint();
			if (location.getX() < ProjectUtils.getProject().getXMin() || location.getX() > ProjectUtils.getProject().getXMax()) { 
				return Image.getImage("draw_cursor.png");
			}
			else {
				Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(location.getX());
				List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
				for (Point2D abscissaPoint : abscissaPoints) {
					for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
						if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(abscissaPoint)) {
							points.add(point);
						}
					}
				}
				// The overlay mirrors the click outcome: one hit shows the point overlay, several
				// show the plural overlay, and none leads to the grid hints.
				if (points.size() == 1) {
					return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
				}
				else if (points.isEmpty()) {
					if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
						// The two flags pick the overlay: both set gives the grid overlay, only
						// the first the horizontal one, only the second the vertical one, and
						// neither the plain cursor.
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
						if (pointNearTheGrid[0]) {
							if (pointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							}
							else {
								return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}
						else {
							if (pointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else {
								return Image.getImage("draw_cursor.png");
							}
						}
					}
					else {
						return Image.getImage("draw_cursor.png");
					}
				}
				else {
					return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
				}
			}
		}
	}
	
	public ImageIcon getIcon() {
		return Image.getIcon("modify_limit_emergence_abscissa_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_modification_abscisse_emergence_limite_tip");
	}
	
	/**
	 * The parameter is a Tool rather than Object, so this overloads equals and treats any two
	 * instances as equal.
	 */
	@Override public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof LimitEmergenceAbscissaModificationTool;
	}
	
	public void load() {
	}
	
	public void unload() {
	}
	
	public String getHelpString() {
		return "";
	}
}
