/*
 * Base tool that turns a mouse click in the drawing into an undoable edit; subclasses supply
 * getEdit for the resolved location. A click is resolved as follows: one point under the cursor
 * gives that point's location. With no point, one segment gives the nearest point on it, snapped
 * along it first when grid snapping is on and Alt is up. Otherwise the raw location is used,
 * snapped to the grid under the same condition. getCursorImage repeats these hit tests to layer a
 * cursor that shows what a click would snap to. Dragging pans the panel, and the wheel zooms.
 * lastDragPoint is the only state, shared by the drag, drop and cursor methods.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import evrilio.common.List2;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.ToolUtils.SnappablePoint;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil abstrait de modification a partir d'un point 2D designe a la souris.
 */
public abstract class AbstractPoint2DModificationTool implements Tool<NullPaintable> {
    /**
     * Component coordinates of the previous drag event; null whenever no drag is under way, and
     * non-null forces the move cursor.
     */
    private java.awt.Point lastDragPoint = null;

    protected AbstractPoint2DModificationTool() {
	}

    @Override
    public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
        // Real (model) coordinates, the same space as the points' selection bounds.
        Point2D location = toolContext.getPoint().getRealPoint();
        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
                points.add(point);
            }
        }
        // Exactly one point hit: the click takes that point's exact location, with no grid snap.
        if (points.size() == 1) {
            location = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) {
            List2<Segment> segments = new SmartList<Segment>();
            for (Segment segment : ProjectUtils.getProject().getSegments()) {
                if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
                    segments.add(segment);
                }
            }
            // One segment hit: the grid-snapped location is projected onto the segment, so the
            // result always lies on it.
            if (segments.size() == 1) {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                location = segments.getFirst().getNearestPointOf(location);
            } else {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
            }
        } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
        }
        // The edit from getEdit goes through doo() and the returned edit is registered with the
        // undo manager; every view is then refreshed.
        MainFrame.getMainFrame().getUndoManager().addEdit(getEdit(location).doo());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
		// A right click is rebuilt as a plain click context, so it behaves exactly like a left
		// click.
		processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
		// The first drag event measures from the initial press point.
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The pixel delta is divided by the zoom to get model units; a 50 px move at zoom 2 pans
		// by 25.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
				(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
						/ toolContext.getPaintInfo().getZoomFactor(),
				(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
						/ toolContext.getPaintInfo().getZoomFactor());
		// Storing the current point makes each translation incremental rather than cumulative from
		// the press.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
		// Resetting ends the drag, so the next drag starts from its own press point and the cursor
		// stops showing move.
		lastDragPoint = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
		// A negative rotation zooms in around the mouse by 1.1 to the power of the notches (-2
		// gives 1.21). A positive rotation zooms out around the panel centre (1 gives about
		// 0.909).
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel()
					.scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
							new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	@Override
	public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
		// Key events are never consumed by this tool.
		return false;
	}

	@Override
	public void processSelection(ToolContext<NullPaintable> toolContext) {
		// Pas de selection
	}

	@Override
	public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
		// The tool offers nothing to select.
		return new NullPaintable[0];
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		return false;
	}

	@Override
	public void paint(ToolContext<NullPaintable> toolContext) {
		// Rien a peindre
	}

	@SuppressWarnings("unchecked")
	@Override
	public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
		// The move cursor appears while dragging or while Ctrl is down. isMainFrameInitialized
		// guards calls made before the main frame exists.
		if (lastDragPoint != null
				|| (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		// Same point and segment hit tests as processMouseClicked, so the cursor predicts what a
		// click will do.
		List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
		for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
			if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				points.add(point);
			}
		}
		if (points.size() == 1) {
			return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
		} else if (points.isEmpty()) {
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
						toolContext.getPoint().getRealPoint())) {
					segments.add(segment);
				}
			}
			if (segments.size() == 1) {
				Segment segment = segments.getFirst();
				if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					double gridSize = ProjectUtils.getProject().getGridSize();
					// The segment is horizontal within 0.001, and its y lies on a grid line within
					// 0.001. A remainder near gridSize also counts: with gridSize 1, y = 2.9996
					// gives 0.9996 > 0.999. Math.abs covers negative values such as -3.0002.
					if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
							&& ((Math.abs(segment.getPoint1().getY() % gridSize) < 0.001) || (Math
									.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001))) {
						// segment horizontal sur la grille
						SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils
								.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
							@Override
							public boolean shouldSelect(SnappablePoint t) {
								return t.isOnVerticalGrid();
							}
						});
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext
									.getPaintInfo().getZoomFactor())) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
								"horizontal_grid_layered_cursor.png");
					} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(),
							0.001)
							&& ((Math.abs(segment.getPoint1().getX() % gridSize) < 0.001) || (Math.abs(segment
									.getPoint1().getX()
									% gridSize) > gridSize - 0.001))) {
						// segment vertical sur la grille
						SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils
								.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
							@Override
							public boolean shouldSelect(SnappablePoint t) {
								return t.isOnHorizontalGrid();
							}
						});
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext
									.getPaintInfo().getZoomFactor())) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
								"vertical_grid_layered_cursor.png");
					} else {
						// On any other segment, the snappable points near the cursor decide which
						// grid layer the cursor shows.
						SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
						List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
						for (SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext
									.getPaintInfo().getZoomFactor())) {
								nearSnappablePoints.add(snappablePoint);
							}
						}
						if (nearSnappablePoints.isEmpty()) {
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						} else if (nearSnappablePoints.size() == 1) {
							if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
								if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"horizontal_grid_layered_cursor.png");
								}
							} else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						} else {
							// Linear scan for the nearest snappable point; on equal distances the
							// earlier one is kept.
							double distance = nearSnappablePoints.getFirst().distance(
									toolContext.getPoint().getRealPoint());
							SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
							for (int i = 1; i < nearSnappablePoints.size(); i++) {
								SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
								double currentDistance = currentSnappablePoint.distance(toolContext.getPoint()
										.getRealPoint());
								if (currentDistance < distance) {
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							// On both horizontal and vertical grids means a grid crossing, which
							// gets the combined grid layer.
							if (nearestSnappablePoint.isOnHorizontalGrid()) {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
											"horizontal_grid_layered_cursor.png");
								}
							} else if (nearestSnappablePoint.isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
										"vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						}
					}
				} else {
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
				}
			} else if (!segments.isEmpty()) {
				return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
			} else {
				if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
						&& !MainFrame.getMainFrame().isAltDown()) {
					// By the branches below, index 0 selects the horizontal grid layer and index 1
					// the vertical one; both true gives the full grid layer.
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
							toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					} else {
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png");
						}
					}
				} else {
					return Image.getImage("draw_cursor.png");
				}
			}
		} else {
			// Several points overlap: a plural cursor, as the click then falls back to grid
			// snapping.
			return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
		}
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Equality is by exact runtime class, so instances of the same subclass are equal and
		// different subclasses are not.
		if (anotherTool == null) {
			return false;
		}
		return anotherTool.getClass().equals(getClass());
	}

	@Override
	public void load() {
		// Pas de chargement initial specifique
	}

	@Override
	public void unload() {
		// Pas de dechargement specifique
	}

    /**
     * Receives the location resolved in processMouseClicked. It is null only when the single hit
     * point entry is null.
     */
    public abstract TalrenEdit getEdit(Point2D location);

}
