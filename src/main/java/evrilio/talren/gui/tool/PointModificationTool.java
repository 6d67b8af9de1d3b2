/*
 * Moves project points by drag and drop, and also pans and zooms the view, shows context menus,
 * deletes by key, handles selection and picks hover cursors. A drag that starts while a point is
 * selected records that point in startDragPoint. Each later drag or wheel event recomputes a
 * snapped target in endDragPoint, which paint draws as a dashed preview. A drag that starts
 * elsewhere, on a segment or with Ctrl held, pans the view and tracks lastDragPoint instead. On
 * drop the target is resolved again from the final mouse position and the move is tried on a
 * TemporaryGeometryCompilator copy; only a valid result is applied through an undoable edit, which
 * splits a segment when the point lands on one. processMouseDropped leaves all three drag fields
 * null, so the next gesture starts fresh.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.tool.ToolUtils.SnappablePoint;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointModificationEdit;
import evrilio.talren.gui.undo.PointToSegmentModificationEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Works on ElementaryPaintable, so hit tests return points or segments; only points can be moved,
 * while segments can be selected, deleted or zoomed to.
 */
public class PointModificationTool implements Tool<ElementaryPaintable>
{

	/**
	 * Holds a detached copy of each project segment's endpoint coordinates, so a point move can be
	 * tried and checked without touching the project. Calls go in order: construct from the
	 * project, call movePoint, then isValid. paint and processMouseDropped each build a fresh
	 * instance for every check.
	 */
	public static class TemporaryGeometryCompilator
	{

		/**
		 * Plain pair of endpoints with no link to project objects; equality ignores direction and
		 * uses a 0.001 tolerance.
		 */
		private static class TemporarySegment
		{
			private final Point2D point1;
			private final Point2D point2;

			private TemporarySegment(Point2D point1, Point2D point2)
			{
				this.point1 = point1;
				this.point2 = point2;
			}

			/**
			 * Two segments match when their endpoints coincide in the same or swapped order, so
			 * (0,0)-(1,0) equals (1,0)-(0,0).
			 */
			private boolean equals(TemporarySegment anotherTemporarySegment)
			{
				return equals(anotherTemporarySegment.point1, anotherTemporarySegment.point2);
			}

			private boolean equals(Point2D point1, Point2D point2)
			{
				if ((this.point1.distance(point1) < 0.001) && (this.point2.distance(point2) < 0.001))
				{
					return true;
				}

				if ((this.point1.distance(point2) < 0.001) && (this.point2.distance(point1) < 0.001))
				{
					return true;
				}

				return false;
			}
		}

		/**
		 * One entry per project segment, in project order.
		 */
		private final List2<TemporarySegment> temporarySegments = new SmartList();
		
		private static final boolean DEBUG_VALIDATION = false;

		public TemporaryGeometryCompilator(Project project)
		{
			for (Segment segment : project.getSegments())
			{
				// Fresh Point2D.Double instances are built from the coordinates, so later
				// setLocation calls in movePoint change only these copies and never the project's
				// points.
				temporarySegments.add(new TemporarySegment(
						new Point2D.Double(segment.getPoint1().getX(), segment.getPoint1().getY()),
						new Point2D.Double(segment.getPoint2().getX(), segment.getPoint2().getY())));
			}
		}

		/**
		 * Moves each endpoint lying within 0.001 of from to the new location, which also moves
		 * every segment sharing that point. Endpoints are tested in else-if order: when point1
		 * matches, point2 of the same segment is not examined.
		 */
		public void movePoint(Point from, Point2D to)
		{
			for (TemporarySegment temporarySegment : temporarySegments)
			{
				if (from.distance(temporarySegment.point1) < 0.001)
				{
					temporarySegment.point1.setLocation(to);
				} else if (from.distance(temporarySegment.point2) < 0.001)
				{
					temporarySegment.point2.setLocation(to);
				}
			}
		}

		/**
		 * Checks each unordered pair once (j starts at i + 1), so cost grows with the square of
		 * the segment count, and returns false on the first rule broken. An empty project is
		 * valid. A T junction such as (0,0)-(2,0) with (1,0)-(1,1) passes every check, since the
		 * second segment's endpoint lies on the first and no other rule applies.
		 */
		public boolean isValid()
		{
			for (int i = 0; i < temporarySegments.size(); i++)
			{
				TemporarySegment temporarySegment1 = temporarySegments.get(i);

				if (isNullLengthSegment(temporarySegment1))
				{
					return false;
				}

				for (int j = i + 1; j < temporarySegments.size(); j++)
				{
					TemporarySegment temporarySegment2 = temporarySegments.get(j);

					if (temporarySegment1.equals(temporarySegment2))
					{
						return false;
					}

					// Crossing segments are allowed only when an endpoint of one touches the
					// other; (0,0)-(2,2) and (0,2)-(2,0) cross at (1,1) with no endpoint on
					// either, so they are rejected.
					if (areSegmentsIntersecting(temporarySegment1, temporarySegment2))
					{
						if (!(isPointOnSegment(temporarySegment1.point1, temporarySegment2) || isPointOnSegment(temporarySegment1.point2, temporarySegment2) || isPointOnSegment(temporarySegment2.point1,temporarySegment1) || isPointOnSegment(temporarySegment2.point2, temporarySegment1)))
						{
							return false;
						}
					}

					// With a shared endpoint, the remaining endpoint of either segment must not
					// lie on the other, which would fold one onto the other. Example: (0,0)-(2,0)
					// and (0,0)-(1,0) share (0,0) and (1,0) lies on the first, so the pair is
					// rejected.
					if (arePointsEqual(temporarySegment1.point1, temporarySegment2.point1) && isPointOnSegment(temporarySegment1.point2, temporarySegment2))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point1, temporarySegment2.point2) && isPointOnSegment(temporarySegment1.point2, temporarySegment2))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point2, temporarySegment2.point1) && isPointOnSegment(temporarySegment1.point1, temporarySegment2))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point2, temporarySegment2.point2) && isPointOnSegment(temporarySegment1.point1, temporarySegment2))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point1, temporarySegment2.point1) && isPointOnSegment(temporarySegment2.point2, temporarySegment1))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point2, temporarySegment2.point1) && isPointOnSegment(temporarySegment2.point2, temporarySegment1))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point1, temporarySegment2.point2) && isPointOnSegment(temporarySegment2.point1, temporarySegment1))
					{
						return false;
					}

					if (arePointsEqual(temporarySegment1.point2, temporarySegment2.point2) && isPointOnSegment(temporarySegment2.point1, temporarySegment1))
					{
						return false;
					}

					// Partial overlap, where an endpoint of each lies on the other at distinct
					// places: (0,0)-(2,0) and (1,0)-(3,0) fail here, since (2,0) lies on the
					// second and (1,0) on the first.
					if (isPointOnSegment(temporarySegment1.point2, temporarySegment2) && isPointOnSegment(temporarySegment2.point1, temporarySegment1)
							&& !arePointsEqual(temporarySegment1.point2, temporarySegment2.point1))
					{
						return false;
					}

					if (isPointOnSegment(temporarySegment1.point2, temporarySegment2) && isPointOnSegment(temporarySegment2.point2, temporarySegment1)
							&& !arePointsEqual(temporarySegment1.point2, temporarySegment2.point2))
					{
						return false;
					}

					if (isPointOnSegment(temporarySegment1.point1, temporarySegment2) && isPointOnSegment(temporarySegment2.point1, temporarySegment1)
							&& !arePointsEqual(temporarySegment1.point1, temporarySegment2.point1))
					{
						return false;
					}

					if (isPointOnSegment(temporarySegment1.point1, temporarySegment2) && isPointOnSegment(temporarySegment2.point2, temporarySegment1)
							&& !arePointsEqual(temporarySegment1.point1, temporarySegment2.point2))
					{
						return false;
					}

					// Containment, where both endpoints of one segment lie on the other, e.g.
					// (1,0)-(2,0) inside (0,0)-(3,0).
					if (isPointOnSegment(temporarySegment2.point1, temporarySegment1) && isPointOnSegment(temporarySegment2.point2, temporarySegment1))
					{
						return false;
					}

					if (isPointOnSegment(temporarySegment1.point1, temporarySegment2) && isPointOnSegment(temporarySegment1.point2, temporarySegment2))
					{
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * Measures distance to the closed segment, not the infinite line, so a collinear point
		 * beyond an end does not count as on it.
		 */
		private boolean isPointOnSegment(Point2D point, TemporarySegment temporarySegment)
		{
			return (new Line2D.Double(temporarySegment.point1, temporarySegment.point2).ptSegDist(point) < 0.001);
		}

		private boolean arePointsEqual(Point2D point1, Point2D point2)
		{
			return (point1.distance(point2) < 0.001);
		}

		/**
		 * Line2D.linesIntersect also reports segments that only touch or overlap collinearly,
		 * which is why isValid follows a hit with the endpoint-on-segment tests.
		 */
		private boolean areSegmentsIntersecting(TemporarySegment temporarySegment1, TemporarySegment temporarySegment2)
		{

			return Line2D.linesIntersect(
					temporarySegment1.point1.getX(), temporarySegment1.point1.getY(),
					temporarySegment1.point2.getX(), temporarySegment1.point2.getY(),
					temporarySegment2.point1.getX(), temporarySegment2.point1.getY(),
					temporarySegment2.point2.getX(), temporarySegment2.point2.getY()
			);		}

		/**
		 * Uses the same 0.001 tolerance as every other comparison in this class.
		 */
		private boolean isNullLengthSegment(TemporarySegment temporarySegment)
		{
			return temporarySegment.point1.distance(temporarySegment.point2) < 0.001;
		}

	}

	/**
	 * Point grabbed by the current drag; it is set on the first drag event over a point and kept
	 * for the whole gesture, and non-null means a point drag is in progress.
	 */
	private Point startDragPoint = null;
	/**
	 * Preview target: an existing project point when exactly one lies under the cursor, otherwise
	 * a VertexPoint at the computed location. The drag and wheel handlers write it and paint reads
	 * it.
	 */
	private Vertex endDragPoint = null;
	/**
	 * Component position at the previous pan step. Non-null marks the current gesture as a pan,
	 * which makes processMouseDropped skip the move and getCursorImage show the pan cursor.
	 */
	private java.awt.Point lastDragPoint = null;

	public void processMouseClicked(ToolContext<ElementaryPaintable> toolContext)
	{
	}

	public void processMouseDoubleClicked(ToolContext<ElementaryPaintable> toolContext)
	{
	}

	/**
	 * Builds a menu for the current selection: project entries (grid settings and zoom reset) when
	 * nothing is selected, otherwise delete and zoom-to entries for the point, or for anything
	 * else treated as a segment.
	 */
	public void processMouseRightClicked(ToolContext<ElementaryPaintable> toolContext)
	{
		JPopupMenu popupMenu = new JPopupMenu();

		if (toolContext.getSelectedPaintable() == null)
		{
			popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();
			popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new AdvancedParametersWizard();
				}
			}));
			popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
				}
			}));
		} else
		{
			if (toolContext.getSelectedPaintable() instanceof Point)
			{
				popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("point") + " " + toolContext.getSelectedPaintable().getName()));
				popupMenu.addSeparator();
				// The selected paintable is passed to the listener when the menu is built and read
				// back with getArgument(0), so the action works on that object.
				popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"), new ActionListenerWithArguments(toolContext.getSelectedPaintable())
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						Point point = (Point) getArgument(0);

						// The edit for a deleted point also receives its linked segments; it runs
						// through doo() and the returned edit goes to the undo manager.
						MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());

						MainFrame.getMainFrame().updateAll();
					}
				}));
				popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
					}
				}));
			} else
			{
				popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("segment") + " " + toolContext.getSelectedPaintable().getName()));
				popupMenu.addSeparator();
				popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"), new ActionListenerWithArguments(toolContext.getSelectedPaintable())
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						Segment segment = (Segment) getArgument(0);

						MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());

						MainFrame.getMainFrame().updateAll();
					}
				}));
				popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
					}
				}));
			}
		}

		// Shown at the mouse's component position inside the paint panel.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
}

	/**
	 * Chooses between panning and updating the drag preview at each event from the selection and
	 * Ctrl. Once startDragPoint is set, the condition forces the point-drag branch for the rest of
	 * the gesture.
	 */
	public synchronized void processMouseDragged(ToolContext<ElementaryPaintable> toolContext)
	{
		// Pan the view unless a point is being dragged
		if (!(((toolContext.getSelectedPaintable() != null) && !(toolContext.getSelectedPaintable() instanceof Segment) && !MainFrame.getMainFrame().isCtrlDown()) || (startDragPoint != null)))
		{
			// The first pan step measures from where the press began and later steps from the
			// previous event, so each call translates only the new movement.
			if (lastDragPoint == null)
			{
				lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}

			// Pixel deltas become real units by dividing by the zoom factor: a 20 pixel move at
			// zoom 4 translates the view by 5.
			MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(), (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		} else
		{
			// A selected segment reaches this branch only when startDragPoint is already set; the
			// preview is then left unchanged.
			if (toolContext.getSelectedPaintable() instanceof Segment)
			{
				return;
			}

			if (startDragPoint == null)
			{
				// The paintable under the first drag event becomes the dragged point for the whole
				// gesture.
				startDragPoint = (Point) toolContext.getSelectedPaintable();
			}

			List2<Point> selectablePoints = new SmartList();

			for (Point point : ProjectUtils.getProject().getPoints())
			{
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getCurrentPoint().getRealPoint()))
				{
					selectablePoints.add(point);
				}
			}

			// With exactly one point under the cursor, the preview snaps to it. With none or
			// several, the cursor position is used, projected onto a single segment under it or
			// snapped to the grid.
			if (selectablePoints.size() == 1)
			{
				endDragPoint = selectablePoints.getFirst();
			} else
			{
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

				List2<Segment> segments = new SmartList();

				for (Segment segment : ProjectUtils.getProject().getSegments())
				{
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					{
						segments.add(segment);
					}
				}

				if (segments.size() == 1)
				{
					// Grid snapping applies when the project enables it and Alt is not held. On a
					// segment, the snapped point is then projected back with getNearestPointOf so
					// the target stays on that segment.
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					{
						currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}

					currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
				} else
				{
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					{
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
					}
				}

				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	/**
	 * Commits a point drag. The drag fields are cleared first, so every return below ends the
	 * gesture.
	 */
	public void processMouseDropped(ToolContext<ElementaryPaintable> toolContext)
	{
		startDragPoint = null;
		endDragPoint = null;

		// With nothing selected, or when the gesture was a pan, only the pan state is reset and
		// nothing moves.
		if (toolContext.getSelectedPaintable() == null || (lastDragPoint != null))
		{
			lastDragPoint = null;

			return;
		}

		// Grid snap
		if (toolContext.getSelectedPaintable() instanceof Segment)
		{
			return;
		}

		// The target is recomputed from the final mouse position by the same rules as the preview,
		// because endDragPoint was cleared above.
		Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

		List2<Point> selectablePoints = new SmartList();

		for (Point point : ProjectUtils.getProject().getPoints())
		{
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getFinalPoint().getRealPoint()))
			{
				selectablePoints.add(point);
			}
		}

		if (selectablePoints.size() == 1)
		{
			// Dropping the point onto itself changes nothing.
			if (selectablePoints.getFirst() == toolContext.getSelectedPaintable())
			{
				return;
			}

			finalLocation = selectablePoints.getFirst() == null ? null : selectablePoints.getFirst().getLocation();
		} else
		{
			List2<Segment> segments = new SmartList();

			for (Segment segment : ProjectUtils.getProject().getSegments())
			{
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation))
				{
					segments.add(segment);
				}
			}

			if (segments.size() == 1)
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				{
					finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
				}

				finalLocation = segments.getFirst().getNearestPointOf(finalLocation);

				// When a project point reports itself equal to the computed location, that point's
				// own location is taken, so the moved point ends on exactly the same coordinates.
				for (Point point : ProjectUtils.getProject().getPoints())
				{
					if (((Object) point).equals(finalLocation))
					{
						finalLocation = point == null ? null : point.getLocation();
					}
				}
			} else
			{
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
				{
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());

					for (Point point : ProjectUtils.getProject().getPoints())
					{
						if (((Object) point).equals(finalLocation))
						{
							finalLocation = point == null ? null : point.getLocation();
						}
					}
				}
			}
		}

		// The move is first tried on a copy of the segments; any rule broken in isValid cancels
		// the drop without creating an edit.
		TemporaryGeometryCompilator compilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());

		compilator.movePoint((Point) toolContext.getSelectedPaintable(), finalLocation);

		if (!compilator.isValid())
		{
			return;
		}

		Segment moveToSegment = null;

		// Finds the first segment, not attached to the moved point, that passes through the
		// target. Linked segments are skipped, since the point is their own endpoint.
		for (Segment segment : ProjectUtils.getProject().getSegments())
		{
			if (!((Point) toolContext.getSelectedPaintable()).getLinkedSegments().contains2(segment))
			{
				if (segment.isPointOnSegment(finalLocation))
				{
					moveToSegment = segment;
					break;
				}
			}
		}

		if (moveToSegment == null)
		{
			// Plain move: the point receives the formatted target location through an undoable
			// edit.
			MainFrame.getMainFrame().getUndoManager().addEdit(new PointModificationEdit((Point) toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocation)).doo());
		} else
		{
			// Landing on a segment splits it: two new segments join each end of moveToSegment to
			// the moved point. One edit receives the old segment, the point, its new location and
			// both new segments.
			Segment segment1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), moveToSegment.getPoint1(), (Point) toolContext.getSelectedPaintable());
			Segment segment2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), moveToSegment.getPoint2(), (Point) toolContext.getSelectedPaintable());

			MainFrame.getMainFrame().getUndoManager().addEdit(new PointToSegmentModificationEdit(moveToSegment, (Point) toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocation), segment1, segment2).doo());
		}

		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * Wheel up zooms in around the mouse by 1.1 per notch, so rotation -2 gives 1.21. Wheel down
	 * zooms out around the panel centre, so rotation 1 gives about 0.909.
	 */
	public void processMouseWheelMoved(ToolContext<ElementaryPaintable> toolContext)
	{
		if (toolContext.getWheelRotation() < 0)
		{
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else
		{
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

			MainFrame.getMainFrame().getGraphicalPanel().scale(1d / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// During a point drag the zoom changes what lies under the cursor, so endDragPoint is
		// recomputed with the same rules as in processMouseDragged.
		if (startDragPoint != null)
		{
			// Grid snap
			List2<Point> selectablePoints = new SmartList();

			for (Point point : ProjectUtils.getProject().getPoints())
			{
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				{
					selectablePoints.add(point);
				}
			}

			if (selectablePoints.size() == 1)
			{
				endDragPoint = selectablePoints.getFirst();
			} else
			{
				Point2D currentLocation = toolContext.getPoint().getRealPoint();

				List2<Segment> segments = new SmartList();

				for (Segment segment : ProjectUtils.getProject().getSegments())
				{
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					{
						segments.add(segment);
					}
				}

				if (segments.size() == 1)
				{
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					{
						currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}

					currentLocation = segments.getFirst().getNearestPointOf(currentLocation);

					for (Point point : ProjectUtils.getProject().getPoints())
					{
						if (((Object) point).equals(currentLocation))
						{
							currentLocation = point == null ? null : point.getLocation();
						}
					}
				} else
				{
					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					{
						currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

						for (Point point : ProjectUtils.getProject().getPoints())
						{
							if (((Object) point).equals(currentLocation))
							{
								currentLocation = point == null ? null : point.getLocation();
							}
						}
					}
				}

				endDragPoint = new VertexPoint(currentLocation);
			}
		}
	}

	/**
	 * Delete or Backspace, pressed with no modifiers, removes the selected point with its linked
	 * segments, or the selected segment, through an undoable edit. The event is consumed and true
	 * returned only in those two cases; before the main frame exists the method returns false at
	 * once.
	 */
	public boolean processKeyEvent(ToolContext<ElementaryPaintable> toolContext)
	{
		if (!MainFrame.isMainFrameInitialized())
		{
			return false;
		}

		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && (toolContext.getKeyEvent().getID() == java.awt.event.KeyEvent.KEY_PRESSED) && (toolContext.getKeyEvent().getModifiers() == 0))
		{
			if (toolContext.getSelectedPaintable() != null)
			{
				if (toolContext.getSelectedPaintable() instanceof Point)
				{
					Point point = (Point) toolContext.getSelectedPaintable();

					MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
					MainFrame.getMainFrame().updateAll();
					toolContext.getKeyEvent().consume();

					return true;
				}

				if (toolContext.getSelectedPaintable() instanceof Segment)
				{
					Segment segment = (Segment) toolContext.getSelectedPaintable();

					MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
					MainFrame.getMainFrame().updateAll();
					toolContext.getKeyEvent().consume();

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Marks the geometry node in the staging panel and shows geometry properties for the
	 * selection.
	 */
	public void processSelection(ToolContext<ElementaryPaintable> toolContext)
	{
		MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new GeometryPropertyPanel(toolContext.getSelectedPaintable()));
	}

	/**
	 * Hit-test order: the previous selection is returned alone if it is still under the cursor;
	 * otherwise all points under it; segments only when no point is hit. An empty array means
	 * nothing is under the cursor.
	 */
	public ElementaryPaintable[] getSelectablePaintables(ToolContext<ElementaryPaintable> toolContext)
	{
		if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
		{
			return new ElementaryPaintable[] {toolContext.getPreviouslySelectedPaintable()};
		}

		List2<ElementaryPaintable> elementaryPaintables = new SmartList();

		for (Point point : ProjectUtils.getProject().getPoints())
		{
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			{
				elementaryPaintables.add(point);
			}
		}

		if (!elementaryPaintables.isEmpty())
		{
			return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
		}

		for (Segment segment : ProjectUtils.getProject().getSegments())
		{
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
			{
				elementaryPaintables.add(segment);
			}
		}

		return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable)
	{
		return paintable instanceof ElementaryPaintable;
	}

	/**
	 * Holding Ctrl keeps the current selection when a drag starts, matching processMouseDragged,
	 * which pans while Ctrl is down and no point drag has begun.
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
		{
			return false;
		}

		return true;
	}

	public void paint(ToolContext<ElementaryPaintable> toolContext)
	{
		java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();

		// Above zoom factor 2000, where 0.001 real units span more than 2 pixels, a faint red disc
		// is drawn at the mouse. Its y is negated because real coordinates are drawn with y
		// flipped throughout this method.
		if ((0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) && (mousePosition != null))
		{
			toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));

			Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
			Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

			toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
		}

		if (startDragPoint == null)
		{
			return;
		}

		// Dashed stroke, 6 on and 6 off, for the preview lines.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6, 6}, 0f, true, toolContext.getPaintInfo()));

		// The validity of the whole moved geometry decides whether crossing preview lines are
		// drawn in red.
		TemporaryGeometryCompilator compilator = new TemporaryGeometryCompilator(ProjectUtils.getProject());
		compilator.movePoint(startDragPoint, endDragPoint == null ? null : endDragPoint.getLocation());
		boolean evenOk = compilator.isValid();
		

		Sequence<Segment> linkedSegments = startDragPoint.getLinkedSegments();

		// One preview line per segment linked to the dragged point, from the target to that
		// segment's other endpoint.
		for (Segment linkedSegment : linkedSegments)
		{
			Point anotherPoint = linkedSegment.getOtherPoint(startDragPoint);

			Line2D line = new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), anotherPoint.getX(), -anotherPoint.getY());

			toolContext.getGraphics2D().setColor(Color.GRAY);
			
			for (Segment segment : ProjectUtils.getProject().getSegments())
			{
				// A line turns red only when it crosses a segment unrelated to both of its ends
				// and the moved geometry also fails isValid; crossings at shared points stay gray.
				if (!linkedSegments.contains2(segment) && !anotherPoint.getLinkedSegments().contains2(segment) && line.intersectsLine(segment.getPoint1().getX(), -segment.getPoint1().getY(), segment.getPoint2().getX(), -segment.getPoint2().getY()) && !evenOk)
				{
					toolContext.getGraphics2D().setColor(Color.RED);

					break;
				}
			}

			toolContext.getGraphics2D().draw(line);
		}

		double zoomFactor = toolContext.getPaintInfo().getZoomFactor();

		toolContext.getGraphics2D().setPaint(Color.BLACK);
		// Radii are divided by the zoom factor so the marker keeps a constant on-screen size: a
		// black 5 pixel disc with a blue 3 pixel disc inside, e.g. 0.5 and 0.3 real units at zoom
		// 10.
		toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 2.5 / zoomFactor, -endDragPoint.getY() - 2.5 / zoomFactor, 5.0 / zoomFactor, 5.0 / zoomFactor));

		toolContext.getGraphics2D().setPaint(Color.BLUE);
		toolContext.getGraphics2D().fill(new Ellipse2D.Double(endDragPoint.getX() - 1.5 / zoomFactor, -endDragPoint.getY() - 1.5 / zoomFactor, 3.0 / zoomFactor, 3.0 / zoomFactor));
	}

	/**
	 * Builds the cursor from the same hit tests the drag logic uses. A pan in progress, or Ctrl
	 * held without a point drag, gives the move cursor with a zoom layer. Otherwise the cursor
	 * shows hover feedback when idle and target feedback during a point drag.
	 */
	public BufferedImage getCursorImage(ToolContext<ElementaryPaintable> toolContext)
	{
		if ((lastDragPoint == null && !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null)
		{
			if (startDragPoint == null)
			{
				// Idle: the layers tell what a click would select, with points showing the move
				// cursor and segments the select cursor.
				ElementaryPaintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

				if (selectablePaintables.length == 1)
				{
					if (selectablePaintables[0] instanceof Point)
					{
						return Image.getImage("move_cursor.png", "point_layered_cursor.png");
					} else
					{
						return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
					}
				} else if (selectablePaintables.length > 1)
				{
					if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Point.class))
					{
						return Image.getImage("move_cursor.png", "points_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Segment.class))
					{
						return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
					} else
					{
						return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
					}
				}

				return Image.getImage("move_cursor.png");
			}

			// Grid snap
			List2<Point> selectablePoints = new SmartList();

			for (Point point : ProjectUtils.getProject().getPoints())
			{
				if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
				{
					selectablePoints.add(point);
				}
			}

			if (selectablePoints.size() == 1)
			{
				return Image.getImage("point_cursor.png");
			} else if (selectablePoints.size() > 1)
			{
				return Image.getImage("move_cursor.png", "points_layered_cursor.png");
			} else
			{
				Point2D currentLocation = toolContext.getPoint().getRealPoint();

				List2<Segment> segments = new SmartList();

				for (Segment segment : ProjectUtils.getProject().getSegments())
				{
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation))
					{
						segments.add(segment);
					}
				}

				if (segments.size() == 1)
				{
					Segment segment = segments.getFirst();

					if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
					{
						double gridSize = ProjectUtils.getProject().getGridSize();

						// A horizontal segment lies on a grid line when y mod gridSize is within
						// 0.001 of 0 or of gridSize; with gridSize 0.5, both y = 1.0 and y =
						// 0.9999 qualify. Only snappable points also on a vertical grid line can
						// then add the full grid layer.
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && ((Math.abs((segment.getPoint1().getY()) % (gridSize))) < 0.001 || Math.abs((segment.getPoint1().getY()) % (gridSize)) > (gridSize - 0.001)))
						{
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>()
							{

								public boolean shouldSelect(SnappablePoint t)
								{
									return t.isOnVerticalGrid();
								}
							});

							for (SnappablePoint snappablePoint : snappablePoints)
							{
								if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor()))
								{
									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}

							return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && ((Math.abs((segment.getPoint1().getX()) % (gridSize))) < 0.001 || Math.abs((segment.getPoint1().getX()) % (gridSize)) > (gridSize - 0.001)))
						{
							SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>()
							{

								public boolean shouldSelect(SnappablePoint t)
								{
									return t.isOnHorizontalGrid();
								}
							});

							for (SnappablePoint snappablePoint : snappablePoints)
							{
								if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor()))
								{
									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}

							return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						} else
						{
							// For other segments, the snappable points near the cursor decide the
							// grid layer; when several are near, the closest one decides.
							SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
							List2<SnappablePoint> nearSnappablePoints = new SmartList();

							for (SnappablePoint snappablePoint : snappablePoints)
							{
								if (snappablePoint.isNear(currentLocation, toolContext.getPaintInfo().getZoomFactor()))
								{
									nearSnappablePoints.add(snappablePoint);
								}
							}

							if (nearSnappablePoints.isEmpty())
							{
								return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
							} else if (nearSnappablePoints.size() == 1)
							{
								if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
								{
									if (nearSnappablePoints.getFirst().isOnVerticalGrid())
									{
										return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}

									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								} else if (nearSnappablePoints.getFirst().isOnVerticalGrid())
								{
									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}

								return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
							} else
							{
								// Linear scan for the snappable point closest to the cursor; on a
								// tie the earlier one is kept.
								double distance = nearSnappablePoints.getFirst().distance(currentLocation);
								SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();

								for (int i = 1; i < nearSnappablePoints.size(); i++)
								{
									SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
									double currentDistance = currentSnappablePoint.distance(currentLocation);

									if (currentDistance < distance)
									{
										distance = currentDistance;
										nearestSnappablePoint = currentSnappablePoint;
									}
								}

								if (nearestSnappablePoint.isOnHorizontalGrid())
								{
									if (nearestSnappablePoint.isOnVerticalGrid())
									{
										return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}

									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								} else if (nearestSnappablePoint.isOnVerticalGrid())
								{
									return Image.getImage("point_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}

								return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
							}
						}
					}

					return Image.getImage("point_cursor.png", "segment_layered_cursor.png");
				} else if (segments.size() >= 2)
				{
					return Image.getImage("point_cursor.png", "segments_layered_cursor.png");
				} else
				{
					// Free area: the flags from isPointNearTheGrid pick the layer, index 0 giving
					// the horizontal grid image, index 1 the vertical one, and both together the
					// full grid.
					if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
					{
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

						if (pointNearTheGrid[0])
						{
							if (pointNearTheGrid[1])
							{
								return Image.getImage("point_cursor.png", "grid_layered_cursor.png");
							} else
							{
								return Image.getImage("point_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}

						if (pointNearTheGrid[1])
						{
							return Image.getImage("point_cursor.png", "vertical_grid_layered_cursor.png");
						}
					}

					return Image.getImage("point_cursor.png");
				}
			}
		} else
		{
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	public ImageIcon getIcon()
	{
		return Image.getIcon("move_point_icon.png");
	}

	public String getTooltip()
	{
		return Resource.getLabel("outil_modification_point_tip");
	}

	/**
	 * Every instance of this tool counts as equal, so tools are compared by kind.
	 */
	public boolean equals(Tool<?> anotherTool)
	{
		return anotherTool instanceof PointModificationTool;
	}

	public void load()
	{
	}

	public void unload()
	{
	}

	public String getHelpString()
	{
		return "";
	}

}
