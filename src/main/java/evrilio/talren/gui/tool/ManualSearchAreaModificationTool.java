package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ManualSearchAreaLocationModificationEdit;

/**
 * Implementation of the tool for the modification of the location of the
 * manual search area.
 */
public class ManualSearchAreaModificationTool implements Tool<NullPaintable> {
  /**
   * Indicates the previous drag point known by the tool when dragging the
   * mouse.
   */
  private Point lastDragPoint = null;

  // From Tool //
  @Override
  public void processMouseClicked(ToolContext<NullPaintable> toolContext) {
    // The click position in real (model) coordinates; it is replaced by a snapped location below
    // before the edit is recorded.
    Point2D location = toolContext.getPoint().getRealPoint();

    // we look for any point under the mouse
    List2<evrilio.talren.business.Point> points = new SmartList<>();
    for (evrilio.talren.business.Point point1 : ProjectUtils.getProject().getPoints()) {
      if (point1.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
        points.add(point1);
      }
    }

    // Snapping to a point only happens when exactly one point is under the mouse; two or more
    // overlapping points are ambiguous and fall through to plain grid snapping in the final
    // branch.
    if (points.size() == 1) {
      // a single point has been selected, we snap the search area to it
      location = points.getFirst() == null ? null : points.getFirst().getLocation();
    }
    else if (points.isEmpty()) {
      // then search for a segment to snap to
      List2<Segment> segments = new SmartList<>();
      for (Segment segment : ProjectUtils.getProject().getSegments()) {
        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
          segments.add(segment);
        }
      }

      // Two or more segments under the mouse are ambiguous, so the click falls back to plain grid
      // snapping instead of choosing one.
      if (segments.size() == 1) {
        // a single segment has been clicked so we can snap to this segment,
        // on the grid first if snap-to-grid is on
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          // Grid snapping is done first so that the following projection onto the segment starts
          // from a grid-aligned position; holding Alt skips the grid step.
          location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location,
                                                        segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
        }
        // Projection onto the segment always runs last, so the final location lies on the segment
        // even when the grid-snapped point does not.
        location = segments.getFirst().getNearestPointOf(location);
      }
      else {
        // snap to a point of the grid
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
        }
      }
    }
    else {
      // snap to a point of the grid
      if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
      }
    }

    // turn the edit into an undoable edit
    MainFrame.getMainFrame().getUndoManager().addEdit(new ManualSearchAreaLocationModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location).doo());
    // Refreshes every view so the moved search area is redrawn at once.
    MainFrame.getMainFrame().updateAll();
  }

  @Override
  public void processMouseDoubleClicked(ToolContext<NullPaintable> toolContext) {

  }

  @Override
  public void processMouseRightClicked(ToolContext<NullPaintable> toolContext) {
    // A right click is handled exactly like a left click.
    processMouseClicked(ToolContextBuilder.builder(toolContext).buildForProcessMouseClicked());
  }

  /**
   * Synchronized because lastDragPoint is read and written across successive drag events and is
   * also read by getCursorImage.
   */
  @Override
  public synchronized void processMouseDragged(ToolContext<NullPaintable> toolContext) {
    // we translate the paint zone according to the mouse movement
    if (lastDragPoint == null) {
      // The first drag event has no previous point, so the press location is used as the starting
      // reference.
      lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
    }
    // The offset is in component pixels and is divided by the zoom factor to get a real-space
    // translation; at zoom 2 a 10 pixel move pans by 5 units.
    MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                                                           (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
    // Keeping the last point makes each call apply only the increment since the previous event,
    // not the total drag distance.
    lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
  }

  @Override
  public void processMouseDropped(ToolContext<NullPaintable> toolContext) {
    // Resetting to null ends the drag; getCursorImage relies on this to switch back from the move
    // cursor.
    lastDragPoint = null;
  }

  @Override
  public void processMouseWheelMoved(ToolContext<NullPaintable> toolContext) {
    // Negative rotation zooms in around the mouse position, while positive rotation zooms out
    // around the centre of the paint zone. Each notch scales by 1.1, so two notches give 1.1^2 =
    // 1.21.
    if (toolContext.getWheelRotation() < 0) {
      // zooming up
      MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                                                         toolContext.getPoint().getComponentPoint());
    }
    else {
      // zooming down
      Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
      MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
                                                         new Point(panelDimension.width / 2, panelDimension.height / 2));
    }
  }

  @Override
  public boolean processKeyEvent(ToolContext<NullPaintable> toolContext) {
    return false;
  }

  @Override
  public void processSelection(ToolContext<NullPaintable> toolContext) {
  }

  @Override
  public NullPaintable[] getSelectablePaintables(ToolContext<NullPaintable> toolContext) {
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
    // nothing to do
  }

  @Override
  public BufferedImage getCursorImage(ToolContext<NullPaintable> toolContext) {
    // The move cursor is shown while a drag is in progress or Ctrl is held. The initialization
    // check lets the cursor be computed before the main frame exists.
    if ((lastDragPoint == null) && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) {
      // not moving the paintzone so we show the modify search area cursor
      // we look for any point under the mouse
      List2<evrilio.talren.business.Point> points = new SmartList<>();
      for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
        if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
          points.add(point);
        }
      }

      // The cursor choice mirrors the snapping rules in processMouseClicked, so the cursor
      // previews what a click would snap to.
      if (points.size() == 1) {
        // a single point has been selected, we set snap to it
        return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
      }
      else if (points.isEmpty()) {
        // then search for a segment to snap to
        List2<Segment> segments = new SmartList<>();
        for (Segment segment : ProjectUtils.getProject().getSegments()) {
          if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            segments.add(segment);
          }
        }

        if (segments.size() == 1) {
          // a single segment has been clicked so we can snap to this segment
          // but we need to determine whether this segment can act as a grid

          Segment segment = segments.getFirst();

          // we do not check for grid snapping if snap to grid is off
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

            double gridSize = ProjectUtils.getProject().getGridSize();

            // The segment is treated as a horizontal grid line when its endpoints share a Y within
            // 0.001 and that Y is a multiple of the grid size within the same tolerance. The
            // second remainder test catches values just below a multiple; for example, with grid
            // size 1, a remainder of 0.9995 counts as on the grid.
            if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && ((Math.abs(segment.getPoint1().getY() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001))) {
              // this is potentially a horizontal grid line! we look for
              // intersection points
              ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                                                            new Selector<ToolUtils.SnappablePoint>() {
                                                                              @Override
                                                                              public boolean shouldSelect(ToolUtils.SnappablePoint snappablePoint) {
                                                                                return snappablePoint.isOnVerticalGrid();
                                                                              }
                                                                            });

              // On a horizontal grid line, a nearby point that also lies on the vertical grid is a
              // grid crossing, so the full grid cursor is shown.
              for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                }
              }

              // if we reached this point then the segment is on the horizontal grid for sure
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
            }
            else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && ((Math.abs(segment.getPoint1().getX() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001))) {
              // this is potentially a vertical grid line! we look for
              // intersection points
              ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                                                            new Selector<ToolUtils.SnappablePoint>() {
                                                                              @Override
                                                                              public boolean shouldSelect(ToolUtils.SnappablePoint snappablePoint) {
                                                                                return snappablePoint.isOnHorizontalGrid();
                                                                              }
                                                                            });

              for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                }
              }

              // if we reached this point then the segment is on the vertical grid for sure
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
            }
            else {
              // the segment does not match any grid, we look for near
              // intersection points
              ToolUtils.SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);

              List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList<>();

              // Every snappable point close to the mouse is collected, using a nearness test that
              // depends on the zoom factor.
              for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                  nearSnappablePoints.add(snappablePoint);
                }
              }

              // if we don't have any nearSnappablePoints we stop
              // immediately
              if (nearSnappablePoints.isEmpty()) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
              }
              else if (nearSnappablePoints.size() == 1) {
                // there is only one nearSnappablePoint so we can
                // directly
                // return
                if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
                  if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                  }
                  else {
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                  }
                }
                else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                }
                else {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                }
              }
              else {
                // there is more than one nearSnappablePoint, we need to
                // find the nearest
                double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
                ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();

                // A linear scan for the minimum distance; on equal distances the earlier point in
                // the list is kept.
                for (int i = 1; i < nearSnappablePoints.size(); i++) {
                  ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                  double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());

                  if (currentDistance < distance) {
                    distance = currentDistance;
                    nearestSnappablePoint = currentSnappablePoint;
                  }
                }

                // now that we have the nearest point we can easily
                // return the cursor
                if (nearestSnappablePoint.isOnHorizontalGrid()) {
                  if (nearestSnappablePoint.isOnVerticalGrid()) {
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                  }
                  else {
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                  }
                }
                else if (nearestSnappablePoint.isOnVerticalGrid()) {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                }
                else {
                  return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                }
              }
            }
          }
          else {
            // snap to grid is disabled
            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
          }
        }
        else if (!segments.isEmpty()) {
          // Several segments under the mouse show a plural cursor; a click there does not snap to
          // any of them.
          return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
        }
        else {
          // we don't have any segment under the cursor.
          // show the grid if snap to grid enabled
          if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
            // Element 0 marks nearness to a horizontal grid line and element 1 nearness to a
            // vertical one; both together mean a grid crossing.
            boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
                                                                      toolContext.getPoint().getRealPoint(),
                                                                      toolContext.getPaintInfo().getZoomFactor());
            if (pointNearTheGrid[0]) {
              if (pointNearTheGrid[1]) {
                return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
              }
              else {
                return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
              }
            }
            else if (pointNearTheGrid[1]) {
              return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
            }
            else {
              return Image.getImage("draw_cursor.png");
            }
          }
          else {
            // snap to grid is disabled
            return Image.getImage("draw_cursor.png");
          }
        }
      }
      else {
        // Several points under the mouse show a plural cursor; a click there only grid-snaps.
        return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
      }
    }
    else {
      // moving the paintzone, we show the zoom cursor
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }
  }

  @Override
  public ImageIcon getIcon() {
    return Image.getIcon("modify_manual_search_area_icon.png");
  }

  @Override
  public String getTooltip() {
    return Resource.getLabel("outil_modification_zone_recherche_manuelle_tip");
  }

  @Override
  public boolean equals(Tool<?> anotherTool) {
    // Equality depends only on the tool type, so any two instances of this tool compare as equal.
    return (anotherTool instanceof ManualSearchAreaModificationTool);
  }

  @Override
  public void load() {
    // nothing to do
  }

  @Override
  public void unload() {
    // nothing to do
  }

  @Override
  public String getHelpString() {
    return "";
  }
}
