/*
 * Builds the project geometry click by click. Each click resolves to a reused point, a new point
 * splitting a segment, or a new free point, and each change goes through an undoable edit. The
 * resolved point is then joined by segments to lastPoint and becomes the selection. lastPoint
 * carries the line between clicks, and double click, right click, Escape, deleting that point or
 * unload reset it. paint previews the next segment from lastPoint to the mouse, and the selecting
 * flag guards processSelection against re-entry from the property panel it creates.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointOnSegmentAdditionEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;

/**
 * Outil de création de la géométrie : chaque clic pose un point (ou reprend le point existant
 * cliqué, ou coupe le segment cliqué) et le relie par des segments au point du clic précédent. Un
 * double clic, un clic droit ou la touche Échap terminent la ligne en cours. Un glisser déplace la
 * vue et la molette la zoome.
 */
public class GeometryCreationTool implements Tool<ElementaryPaintable>
{
	/** Dernier point de la ligne en cours de tracé ; null quand aucune ligne n'est en cours. */
	private Point lastPoint = null;

	/** Last component point of the current pan, null when not panning. */
	private java.awt.Point lastDragPoint = null;

	/** Vrai pendant processSelection, que le nouveau volet de propriétés rappelle. */
	private boolean selecting = false;

	/**
	 * Points are hit-tested first. Exactly one point is reused. With no point hit and exactly one
	 * segment hit, that segment is split. Every other case, such as two overlapping points or no
	 * point with zero or several segments, creates a free point at the click location.
	 */
	public void processMouseClicked(ToolContext<ElementaryPaintable> toolContext)
	{
		Point2D location = toolContext.getPoint().getRealPoint();

		List2<Point> points = new SmartList<Point>();
		for (Point point : ProjectUtils.getProject().getPoints())
		{
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
			{
				points.add(point);
			}
		}

		Point target;
		if (points.size() == 1)
		{
			// An existing point is reused.
			target = points.getFirst();
		}
		else
		{
			List2<Segment> segments = new SmartList<Segment>();
			if (points.isEmpty())
			{
				for (Segment segment : ProjectUtils.getProject().getSegments())
				{
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
					{
						segments.add(segment);
					}
				}
			}
			if (segments.size() == 1)
			{
				// A click on one segment splits it with a new point.
				Segment segment = segments.getFirst();
				// Grid snapping applies unless it is off or Alt is held. The snapped location is
				// then projected onto the segment with getNearestPointOf and formatted, so the new
				// point lies on the segment.
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				{
					location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segment, toolContext.getPaintInfo().getZoomFactor());
				}
				location = ToolUtils.getFormattedPoint(segment.getNearestPointOf(location));
				target = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0), location.getX(), location.getY());
				// segment1 joins the old first end to the new point and segment2 the old second
				// end. The edit receives the old segment and both halves, and its doo() runs
				// before the undo manager records it.
				Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), segment.getPoint1(), target);
				Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), segment.getPoint2(), target);
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(segment, target, segment1, segment2).doo());
			}
			else
			{
				// For a free point the location is snapped to the grid under the same Alt and
				// project conditions, then formatted.
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				{
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
				}
				location = ToolUtils.getFormattedPoint(location);
				target = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0), location.getX(), location.getY());
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(target).doo());
			}
		}

		// The line goes on from the previous point, if it is still in the project.
		if (lastPoint != null && lastPoint != target && ProjectUtils.getProject().getPoints().contains2(lastPoint))
		{
			try
			{
				// The helper may raise IllegalGeometryStateException carrying a pair of points,
				// whose names fill the warning. The line still moves on to target afterwards.
				ToolUtils.smartlyCreateSegmentsBetweenPoints(lastPoint, target);
			}
			catch (ToolUtils.IllegalGeometryStateException ex)
			{
				JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points", "%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()), Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
			}
		}
		// target becomes the start of the next segment, even when joining it failed.
		lastPoint = target;

		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(target);
		// The graphical panel's selection is set first, then processSelection is called directly
		// with MOUSE_CLICKED as source, so the property panel shows the clicked or created point.
		processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(target).buildForProcessSelection());
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseDoubleClicked(ToolContext<ElementaryPaintable> toolContext)
	{
		// The double click ends the line; its first click has already placed the last point.
		lastPoint = null;
	}

	public void processMouseRightClicked(ToolContext<ElementaryPaintable> toolContext)
	{
		// A right click ends the line without placing a point.
		lastPoint = null;
	}

	public synchronized void processMouseDragged(ToolContext<ElementaryPaintable> toolContext)
	{
		// A drag pans the view.
		lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);
	}

	public synchronized void processMouseDropped(ToolContext<ElementaryPaintable> toolContext)
	{
		lastDragPoint = null;
	}

	public void processMouseWheelMoved(ToolContext<ElementaryPaintable> toolContext)
	{
		ToolUtils.zoom(toolContext);
	}

	public boolean processKeyEvent(ToolContext<ElementaryPaintable> toolContext)
	{
		// Only plain key presses with no modifiers, and only once the main frame exists, are
		// handled. Anything else returns false unconsumed, leaving it to other handlers.
		if (!MainFrame.isMainFrameInitialized() || toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED || toolContext.getKeyEvent().getModifiers() != 0)
		{
			return false;
		}

		// Escape ends the line in progress.
		if (toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_ESCAPE && lastPoint != null)
		{
			lastPoint = null;
			MainFrame.getMainFrame().updateAll();
			toolContext.getKeyEvent().consume();
			return true;
		}

		// Delete or Backspace removes the selected point or segment.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && toolContext.getSelectedPaintable() != null)
		{
			if (toolContext.getSelectedPaintable() instanceof Point)
			{
				Point point = (Point) toolContext.getSelectedPaintable();
				if (point == lastPoint)
				{
					// Deleting the line's last point ends the line, so the next click does not try
					// to join a removed point.
					lastPoint = null;
				}
				// The point's linked segments are handed to the edit together with the point.
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
			}
			else if (toolContext.getSelectedPaintable() instanceof Segment)
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit((Segment) toolContext.getSelectedPaintable()).doo());
			}
			else
			{
				// A selected paintable that is neither a point nor a segment leaves the key event
				// unconsumed.
				return false;
			}
			MainFrame.getMainFrame().updateAll();
			toolContext.getKeyEvent().consume();
			return true;
		}

		return false;
	}

	public void processSelection(ToolContext<ElementaryPaintable> toolContext)
	{
		// The new panel selects its row, and its table calls back here: that call is ignored.
		if (selecting)
		{
			return;
		}
		// The flag is reset in finally, so an exception from the panel constructor does not block
		// later selections.
		selecting = true;
		try
		{
			MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected(true);
			MainFrame.getMainFrame().setPropertyPanel(new GeometryPropertyPanel(toolContext.getSelectedPaintable()));
		}
		finally
		{
			selecting = false;
		}
	}

	public ElementaryPaintable[] getSelectablePaintables(ToolContext<ElementaryPaintable> toolContext)
	{
		// Points take priority over segments.
		List2<ElementaryPaintable> elementaryPaintables = new SmartList<ElementaryPaintable>();
		for (Point point : ProjectUtils.getProject().getPoints())
		{
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			{
				elementaryPaintables.add(point);
			}
		}
		// Segments are considered only when no point is hit: a point lying on a segment returns
		// just the point. The result therefore never mixes types.
		if (elementaryPaintables.isEmpty())
		{
			for (Segment segment : ProjectUtils.getProject().getSegments())
			{
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				{
					elementaryPaintables.add(segment);
				}
			}
		}
		return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable)
	{
		return paintable instanceof ElementaryPaintable;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		// A drag pans the view, so it keeps the selection.
		return false;
	}

	public void paint(ToolContext<ElementaryPaintable> toolContext)
	{
		java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		// No preview without a line in progress, without a mouse position, or once lastPoint is no
		// longer among the project's points.
		if (lastPoint == null || mousePosition == null || !ProjectUtils.getProject().getPoints().contains2(lastPoint))
		{
			return;
		}
		// The next segment is previewed from the last point to the mouse, y negated for the drawing
		// space.
		Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		// Converts the mouse's component position to real coordinates using the current transform
		// and paint zone size. Snapping here follows the free-point case only, so over a segment
		// the preview end can differ from where a click lands.
		Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
		if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
		{
			realCoordinates = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), realCoordinates, toolContext.getPaintInfo().getZoomFactor());
		}
		toolContext.getGraphics2D().setColor(Color.GRAY);
		// A thin gray stroke dashed 6 on, 6 off.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0f, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().draw(new Line2D.Double(lastPoint.getX(), -lastPoint.getY(), realCoordinates.getX(), -realCoordinates.getY()));
	}

	public BufferedImage getCursorImage(ToolContext<ElementaryPaintable> toolContext)
	{
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
		{
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		ElementaryPaintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
		if (selectablePaintables.length == 1)
		{
			return Image.getImage("point_cursor.png", selectablePaintables[0] instanceof Point ? "point_layered_cursor.png" : "segment_layered_cursor.png");
		}
		else if (selectablePaintables.length > 1)
		{
			// Because getSelectablePaintables never mixes types, a result that is not all points
			// is all segments.
			return Image.getImage("point_cursor.png", ToolUtils.arePaintablesAllOfClass(selectablePaintables, Point.class) ? "points_layered_cursor.png" : "segments_layered_cursor.png");
		}
		// Grid hints appear only when nothing selectable lies under the mouse and snapping would
		// apply.
		if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
		{
			// Index 0 is the horizontal grid line and index 1 the vertical one.
			boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
			if (pointNearTheGrid[0] && pointNearTheGrid[1])
			{
				return Image.getImage("point_cursor.png", "grid_layered_cursor.png");
			}
			else if (pointNearTheGrid[0])
			{
				return Image.getImage("point_cursor.png", "horizontal_grid_layered_cursor.png");
			}
			else if (pointNearTheGrid[1])
			{
				return Image.getImage("point_cursor.png", "vertical_grid_layered_cursor.png");
			}
		}
		return Image.getImage("point_cursor.png");
	}

	public ImageIcon getIcon()
	{
		return Image.getIcon("draw_geometry_icon.png");
	}

	public String getTooltip()
	{
		return Resource.getLabel("outil_creation_geometrie_tip");
	}

	public boolean equals(Tool<?> anotherTool)
	{
		return anotherTool instanceof GeometryCreationTool;
	}

	public void load()
	{
	}

	/**
	 * Clears both the line in progress and any pan, so the tool starts fresh when used again.
	 */
	public void unload()
	{
		lastPoint = null;
		lastDragPoint = null;
	}

	public String getHelpString()
	{
		return "";
	}
}
