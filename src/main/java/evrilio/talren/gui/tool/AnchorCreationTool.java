package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.ImageIcon;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.AnchorUtils;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.undo.ConcreteAnchorAdditionEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;

/**
 * Implements the creation tool for the anchors.
 *
 */
public class AnchorCreationTool implements Tool<RealAnchor> {

  // ===========
  // DATA FIELDS
  // ===========

  /**
   * The start point of the drag recorded.
   * If this point is not <code>null</code>, it means that a drag action is
   * being performed.
   */
  private Point2D startDragPoint = null;

  /**
   * The end point of the drag recorded.
   * When <code>startDragPoint</code> is not <code>null</code>, this point
   * should also be not <code>null</code>. It is not <code>null</code> when a drag
   * action is being performed.
   */
  private Point2D endDragPoint = null;

  // The last point where the user made a drag of the panel.
  private Point lastDragPoint = null;

  // ==================
  // CONSTRUCTOR METHOD
  // ==================

  /**
   * Creates a new AnchorCreationTool.
   */
  public AnchorCreationTool() {
  }

  // ==============
  // PUBLIC METHODS
  // ==============

  /**
   * Takes the appropriate action when the mouse is clicked at some point on
   * the drawing panel depending on the tool selected and on the user's
   * settings.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processMouseClicked(ToolContext<RealAnchor> toolContext) {
    // Does nothing.
  }

  /**
   * Takes the appropriate action when the mouse is double clicked at some point
   * on the drawing panel depending on the tool selected and on the user's
   * settings.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processMouseDoubleClicked(ToolContext<RealAnchor> toolContext) {
    // A double click on an existing selection is left alone, so that double clicking an anchor
    // does not stack a new one on top of it.
    if (toolContext.getSelectedPaintable() != null) {
      return;
    }

    // Compute intersecting segments to generate a list of selectable items
    Point2D eventRealPoint = toolContext.getPoint().getRealPoint();
    List2<Segment> segments = new SmartList<Segment>();
    for (Segment segment : ProjectUtils.getProject().getSegments()) {
      if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(eventRealPoint)) {
        segments.add(segment);
      }
    }

    // Segment snapping applies only when exactly one segment is under the point. With zero or
    // several segments only the grid is used, since it is unclear which segment is meant.
    if (segments.size() != 1) {
      // Take the grid into account
      if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        eventRealPoint = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), eventRealPoint, toolContext.getPaintInfo().getZoomFactor());
      }
    } else {
      // Take the grid into account
      if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        // The point is first snapped to a grid position along the segment and then projected onto
        // it, so the anchor always lies on the segment even when grid snapping is off or the
        // snapped point drifts off the line.
        eventRealPoint = ToolUtils.getSnappedPointOnSegment(
          ProjectUtils.getProject(),
          eventRealPoint,
          segments.getFirst(),
          toolContext.getPaintInfo().getZoomFactor());
      }
      eventRealPoint = segments.getFirst().getNearestPointOf(eventRealPoint);
    }

    // Create the new anchor
    RealAnchor newAnchor = new RealAnchor(ProjectUtils.getProject(), AnchorUtils.generateNextAnchorName());
    newAnchor.setPoint(ToolUtils.getFormattedPoint(eventRealPoint));
    newAnchor.setPointXEntered(true);
    newAnchor.setPointYEntered(true);
    // Anchors made by double click have a fixed 3 + 2 length, the same 3/5 and 2/5 split a drag of
    // length 5 would give. Only the head point comes from the click; the angle is left to
    // RealAnchor.
    newAnchor.setUngroutedLength(3.0);
    newAnchor.setGroutedLength(2.0);
    // doo() applies the addition before it is registered, so the undo manager receives an edit
    // that has already been done.
    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit(newAnchor).doo());

    // Select the anchor created
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newAnchor);
    // This goes through processSelection so the property panel switches to the new anchor just as
    // it would after selecting it with the mouse.
    processSelection(ToolContextBuilder.builder(toolContext)
      .setSelectionSource(SelectionSource.MOUSE_CLICKED)
      .setSelectedPaintable(newAnchor)
      .buildForProcessSelection());
    
    MainFrame.getMainFrame().updateAll();
  }

  /**
   * Takes the appropriate action when the mouse is right clicked at some point
   * on the drawing panel depending on the tool selected and on the user's
   * settings.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processMouseRightClicked(ToolContext<RealAnchor> toolContext) {
    // Does nothing.
  }

  /**
   * Takes the appropriate action when the mouse is dragged on the drawing panel
   * depending on the tool selected and on the user's settings.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public synchronized void processMouseDragged(ToolContext<RealAnchor> toolContext) {
    // If the ctrl key is down and no anchor is being drawn,
    // it should be interpreted as a panel move.
    if ((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown() ||
        lastDragPoint != null) && startDragPoint == null) {
      // Actually translate the panel.
      if (lastDragPoint == null) {
        // The first move step measures from the press point, so the panel follows the whole drag
        // distance and not just the part after this event.
        lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
      }
      // The pixel offset since the last event is divided by the zoom factor to get a translation
      // in real units; e.g. 50 pixels at zoom 10 moves the panel by 5.
      MainFrame.getMainFrame().getGraphicalPanel().translate(
        (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
        (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
      // Set the last drag point.
      lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
      return;
    }
    // The start point of the new drag.
    if (startDragPoint == null) {
      // The start point of the drag, snapped to the grid or to a segment.
      Point2D eventRealPoint = toolContext.getInitialPoint().getRealPoint();

      // Compute intersecting segments to generate a list of selectable items
      List2<Segment> segments = new SmartList<Segment>();
      for (Segment segment : ProjectUtils.getProject().getSegments()) {
        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(eventRealPoint)) {
          segments.add(segment);
        }
      }

      // The drag start uses the same rules as a double click, so a dragged anchor can start on a
      // segment. The moving end point only snaps to the grid.
      if (segments.size() != 1) {
        // Take the grid into account
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          eventRealPoint = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), eventRealPoint, toolContext.getPaintInfo().getZoomFactor());
        }
      } else {
        // Take the grid into account
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          eventRealPoint = ToolUtils.getSnappedPointOnSegment(
            ProjectUtils.getProject(),
            eventRealPoint,
            segments.getFirst(),
            toolContext.getPaintInfo().getZoomFactor());
        }
        eventRealPoint = segments.getFirst().getNearestPointOf(eventRealPoint);
      }

      // Set only once per drag; later drag events just move endDragPoint until the drop clears
      // both.
      startDragPoint = eventRealPoint;
    }
    // The actual drag action.
    Point2D eventRealPoint = toolContext.getCurrentPoint().getRealPoint();

    // Take the grid into account
    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
      // The end point is updated on every drag event, and paint() reads it to draw the preview
      // line.
      eventRealPoint = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), eventRealPoint, toolContext.getPaintInfo().getZoomFactor());
    }

    endDragPoint = eventRealPoint;
  }

  /**
   * Takes the appropriate action when the drag of the mouse is stopped at some
   * point on the drawing panel depending on the tool selected and on the
   * user's settings.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processMouseDropped(ToolContext<RealAnchor> toolContext) {
    // A non-null lastDragPoint means this drag was a panel move, so the drop only ends the move
    // and must not create an anchor.
    if (lastDragPoint != null) {
      lastDragPoint = null;
      return;
    }
    // Create the new anchor
    Point2D initialPoint = startDragPoint;
    // Both drag points are cleared before the anchor is built so that the repaints triggered by
    // the edit and by updateAll no longer draw the rubber-band line.
    endDragPoint = null;
    startDragPoint = null;
    // With no start point, no drag event reached this tool and there is nothing to create.
    if (initialPoint == null) {
      return;
    }
    Point2D eventRealPoint = toolContext.getFinalPoint().getRealPoint();
    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
      eventRealPoint = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), eventRealPoint, toolContext.getPaintInfo().getZoomFactor());
    }
    RealAnchor newAnchor = new RealAnchor(
      ProjectUtils.getProject(),
      AnchorUtils.generateNextAnchorName());
    // The anchor head is the start point snapped at the first drag event (grid or segment), not
    // the press point; the release point only sets length and angle.
    newAnchor.setPoint(ToolUtils.getFormattedPoint(initialPoint));
    newAnchor.setPointXEntered(true);
    newAnchor.setPointYEntered(true);
    // Drag length L is split 3/5 ungrouted and 2/5 grouted, so the two parts always sum to L; e.g.
    // a drag of 10 gives 6 free and 4 grouted. A zero-length drag (press and release on the same
    // snapped point) yields an anchor with both lengths 0.
    newAnchor.setUngroutedLength(initialPoint.distance(eventRealPoint) * 3 / 5);
    newAnchor.setGroutedLength(initialPoint.distance(eventRealPoint) * 2 / 5);
    // The angle goes from the release point back to the start point and is converted from radians
    // to degrees, matching the angle shown in the drag overlay.
    newAnchor.setAngle(Tools.getAbsoluteAngle(eventRealPoint, initialPoint) * 180 / Math.PI);
    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit(newAnchor).doo());

    // Select the anchor created
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newAnchor);
    processSelection(ToolContextBuilder.builder(toolContext)
      .setSelectionSource(SelectionSource.MOUSE_CLICKED)
      .setSelectedPaintable(newAnchor)
      .buildForProcessSelection());

    MainFrame.getMainFrame().updateAll();
  }

  /**
   * Zooms the panel in or out and updates the end point of a running drag.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processMouseWheelMoved(ToolContext<RealAnchor> toolContext) {
    // A negative rotation zooms in around the mouse position by 1.1 per notch; e.g. -2 notches
    // scale by 1.21.
    if (toolContext.getWheelRotation() < 0) {
      MainFrame.getMainFrame().getGraphicalPanel().scale(
          Math.pow(1.1, -toolContext.getWheelRotation()),
          toolContext.getPoint().getComponentPoint());
    } else {
      // Find the central point of the current view of the panel and use it as
      // the point to use as a reference for the zoom out (because if the
      // shape is small, it is difficult to place the mouse on the drawing, so
      // using this procedure helps the user achieve a good positionning.

      // The center of the panel is used when zooming out.
      Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

      // Zooming out divides by the same 1.1 per notch around the centre of the paint zone, so
      // zooming in then out by the same number of notches gives back the original scale.
      MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, toolContext.getWheelRotation()),
          new Point(panelDimension.width/2, panelDimension.height/2));
    }

    // Update end point if necessary.
    if (startDragPoint != null) {
      // While a drag is running the end point is recomputed from the mouse position, because the
      // same pixel maps to a different real point after the zoom.
      Point2D eventRealPoint = toolContext.getPoint().getRealPoint();

      if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        eventRealPoint = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), eventRealPoint, toolContext.getPaintInfo().getZoomFactor());
      }

      endDragPoint = eventRealPoint;
    }
  }

  /**
   * Processes keyboard events.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   * @return <code>true</code> if the event has been processed and should be
   *         consumed.
   */
  @Override
  public boolean processKeyEvent(ToolContext<RealAnchor> toolContext) {
    // Key events can arrive before the main frame exists; they are then left unconsumed.
    if (!MainFrame.isMainFrameInitialized()) {
      return false;
    }

    // Deletion key.
    if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) &&
        toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0 &&
        toolContext.getSelectedPaintable() != null) {
      // This must be considered a deletion of the selected items.
      MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(toolContext.getSelectedPaintable()).doo());
      
      MainFrame.getMainFrame().updateAll();
      // The event is consumed so that no other component handles the same delete key.
      toolContext.getKeyEvent().consume();
      return true;
    }

    // Not processed or not consumed
    return false;
  }

  /**
   * Processes the selection in a particular manner depending on the
   * currently-selected tool.
   * As side effects, this method will change the content of the property
   * panel.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   */
  @Override
  public void processSelection(ToolContext<RealAnchor> toolContext) {
    // The reinforcement node is marked selected before the panel is replaced, so the staging panel
    // and the property panel stay in step.
    MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
    MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));
  }

  /**
   * Returns a list of some objects that can be selected or null if any object
   * should be selected.
   * The objects that can be selected should be paintables.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   * @return An array of the <code>Paintable</code>s that are selectable.
   */
  @Override
  public RealAnchor[] getSelectablePaintables(ToolContext<RealAnchor> toolContext) {
    // Try to select the same as last time.
    if (toolContext.getPreviouslySelectedPaintable() != null &&
        toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
      // The previous selection is preferred while it is still under the point, so repeated clicks
      // keep the same anchor rather than cycling through overlapping ones.
      return new RealAnchor[] {toolContext.getPreviouslySelectedPaintable()};
    }

    // Computes a collection of all the anchors under the point.
    List2<RealAnchor> anchors = new SmartList<RealAnchor>();
    for (RealAnchor anchor : ProjectUtils.getProject().getConcreteReinforcements(RealAnchor.class)) {
      if (anchor.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
        anchors.add(anchor);
      }
    }

    // An empty array, never null, is returned when no anchor lies under the point.
    return anchors.toArray(new RealAnchor[anchors.size()]);
  }

  /**
   * Decides if some object should remain selected or if it should be
   * deselected.
   *
   * @param paintable The <code>Paintable</code> to evaluate.
   * @return <code>true</code> if the given argument should remain selected.
   */
  @Override
  public boolean shouldRemainSelected(Paintable paintable) {
    return paintable instanceof RealAnchor;
  }

  /**
   * Checks if the selection should be updated when dragging in an empty zone
   * of the drawing.
   *
   * @return <code>true</code> if the selection should be updated.
   */
  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    // With Ctrl down a drag moves the panel, so the selection must not change. The init check
    // keeps this safe to call before the frame exists.
    if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
    {
      return false;
    }

    return true;
  }

  /**
   * Paints special elements over the drawing when the mouse is over the
   * drawing panel or clicked.
   * Those elements depend on the selected tool.
   *
   * @param toolContext The context of the tool changed.
   */
  @Override
  public void paint(ToolContext<RealAnchor> toolContext) {
    // Paint guides when mouse is over.
    Point2D eventRealPoint;
    Point panelMousePosition = toolContext.getPaintInfo().getMousePosition();
    Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
    if (panelMousePosition != null) {
      // The mouse is over the drawing panel.
      eventRealPoint = Renderer.getRealCoordinates(panelMousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

      // Paint a little red circle at the mouse position when zoomed in enough.
      if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
        toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
        toolContext.getGraphics2D().fill(
            new Ellipse2D.Double(eventRealPoint.getX() - 0.00119, -eventRealPoint.getY() - 0.00119, 2*0.00119, 2*0.00119));
      }

    } else {
      eventRealPoint = null;
    }

    // If a drag action is started, paints a line from the beginning of the
    // drag to the current mouse position.
    if (startDragPoint == null) {
      // Everything below needs a running drag; endDragPoint is assumed set whenever startDragPoint
      // is, since both are assigned together in processMouseDragged.
      return;
    }

    // Paint a dashed line from the start of the drag to its current end.
    toolContext.getGraphics2D().setStroke(
      new AdaptiveStroke(0.8f,
                         0,
                         2,
                         10f,
                         new float[] {6f, 6f},
                         0f,
                         true,
                         toolContext.getPaintInfo()));
    toolContext.getGraphics2D().setColor(Color.GRAY);
    toolContext.getGraphics2D().draw(
      new Line2D.Double(startDragPoint.getX(),
                        -startDragPoint.getY(),
                        endDragPoint.getX(),
                        -endDragPoint.getY()));

    // Paint the length and the angle of the anchor if the mouse is over.
    if (eventRealPoint != null) {
      Font tempFont = toolContext.getGraphics2D().getFont();
      toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
      String info;
      try {
        // LT is the full drag length, which is the sum of the ungrouted and grouted lengths the
        // drop will create.
        info = "LT=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint.distance(endDragPoint)) +
          " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      } catch (ParseException e1) {
        // If the value cannot be formatted, "#" is shown instead so painting does not fail.
        info = "LT=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
      }
      info += ", ";
      try {
        info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(endDragPoint, startDragPoint) * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
      } catch (ParseException e1) {
        info += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
      }
      // The label is offset by 20 divided by the zoom factor, which keeps it a constant number of
      // pixels from the cursor at any zoom.
      toolContext.getGraphics2D().fill(new AdaptiveFontShape(
        info,
        eventRealPoint.getX() + 20/toolContext.getPaintInfo().getZoomFactor(),
        -eventRealPoint.getY() + 20/toolContext.getPaintInfo().getZoomFactor(),
        8,
        AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
        toolContext.getGraphics2D(),
        toolContext.getPaintInfo()));
      // The caller's font is restored so later painting is not left in italics.
      toolContext.getGraphics2D().setFont(tempFont);
    }
  }

  /**
   * Returns the cursor image that should be displayed when the mouse is over
   * the drawing panel.
   *
   * @param toolContext The context of the user action that caused this
   *                         processing.
   * @return The <code>BufferedImage</code> that represents the cursor that
   *         can be used by the tool.
   */
  @Override
  public BufferedImage getCursorImage(ToolContext<RealAnchor> toolContext) {
    // When the panel is being moved or the Ctrl key is down, display the move cursor.
    if ((lastDragPoint != null ||
         (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) &&
         startDragPoint == null) {
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    // When drag is not started, decide between basic draw cursor, grid
    // cursor or segment selector cursor.
    if (startDragPoint == null) {
      // Is mouse near a segment edge ? If so, return segment selector cursor.
      List2<Segment> segments = new SmartList<Segment>();
      for (Segment segment : ProjectUtils.getProject().getSegments()) {
        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
          segments.add(segment);
        }
      }
      // The cursor follows the snapping rules used on double click and drag start: one segment
      // means segment snapping, several means no segment snapping.
      if (segments.size() == 1) {
        Segment segment = segments.getFirst();
        // If mouse is over a segment, the shape depends on the grid.
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          double gridSize = ProjectUtils.getProject().getGridSize();

          // Segment is horizontal and is on a horizontal grid line.
          if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1e-3) && (Math.abs(segment.getPoint1().getY()%gridSize) < 1e-3 || Math.abs(segment.getPoint1().getY()%gridSize) > gridSize-1e-3)) {
            // Seek a snapping point from this segment near the mouse point.
            ToolUtils.SnappablePoint[] completeSnappables = ToolUtils.getAllSnappablePoints(segment);
            // On a horizontal grid-aligned segment every point is already on a horizontal line, so
            // only points also on a vertical line give a full grid snap.
            ToolUtils.SnappablePoint[] verticalSnappables = Tools.arrayAmong(completeSnappables, new Selector<ToolUtils.SnappablePoint>() {
              public boolean shouldSelect(ToolUtils.SnappablePoint point) {
                return point.isOnVerticalGrid();
              }
            });
            // If possible, display the point snap cursor.
            for (ToolUtils.SnappablePoint item : verticalSnappables) {
              if (item.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
              }
            }

            // A horizontal constraint is applied.
            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
          }
          // Segment is vertical and is on a vertical grid line.
          if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1e-3) && (Math.abs(segment.getPoint1().getX()%gridSize) < 1e-3 || Math.abs(segment.getPoint1().getX()%gridSize) > gridSize-1e-3)) {
            // Seek a snapping point from this segment near the mouse point.
            ToolUtils.SnappablePoint[] completeSnappables = ToolUtils.getAllSnappablePoints(segment);
            ToolUtils.SnappablePoint[] horizontalSnappables = Tools.arrayAmong(completeSnappables, new Selector<ToolUtils.SnappablePoint>() {
              public boolean shouldSelect(ToolUtils.SnappablePoint point) {
                return point.isOnHorizontalGrid();
              }
            });
            // If possible, display the point snap cursor.
            for (ToolUtils.SnappablePoint item : horizontalSnappables) {
              if (item.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
              }
            }

            // A vertical constraint is applied.
            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
          }

          // Regular segment on the grid.

          // Seek a snapping point from this segment near the mouse point.
          ToolUtils.SnappablePoint[] completeSnappables = ToolUtils.getAllSnappablePoints(segment);
          List2<ToolUtils.SnappablePoint> nearSnappables = new SmartList<ToolUtils.SnappablePoint>();
          for (ToolUtils.SnappablePoint item : completeSnappables) {
            if (item.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
              nearSnappables.add(item);
            }
          }
          if (nearSnappables.isEmpty()) {
            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
          } else if (nearSnappables.size() == 1) {
            if (nearSnappables.getFirst().isOnHorizontalGrid()) {
              if (nearSnappables.getFirst().isOnVerticalGrid()) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
              }
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
            } else if (nearSnappables.getFirst().isOnVerticalGrid()) {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
            } else {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
            }
          } else {
            // Compute the nearest from the cursor.
            double minDistance = nearSnappables.getFirst().distance(toolContext.getPoint().getRealPoint());
            ToolUtils.SnappablePoint closestPoint = nearSnappables.getFirst();
            for (int i = 1; i<nearSnappables.size(); i++) {
              ToolUtils.SnappablePoint potentialClosest = nearSnappables.get(i);
              double distance = potentialClosest.distance(toolContext.getPoint().getRealPoint());
              if (distance < minDistance) {
                minDistance = distance;
                closestPoint = potentialClosest;
              }
            }

            if (closestPoint.isOnHorizontalGrid()) {
              if (closestPoint.isOnVerticalGrid()) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
              }
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
            } else if (closestPoint.isOnVerticalGrid()) {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
            } else {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
            }
          }
        } else {
          // The icon is just a simple arrow and the segment selector cursor.
          return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
        }
      } else if (!segments.isEmpty()) {
        // The multiple segments indicator cursor is display.
        return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
      }

      // No segment at that point. If the mouse is near the grid,
      // use the grid simplified selection cursor.
      if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
        // Element 0 of the result means near a horizontal grid line and element 1 means near a
        // vertical one.
        boolean[] testResult = ToolUtils.isPointNearTheGrid(
            ProjectUtils.getProject(),
            toolContext.getPoint().getRealPoint(),
            toolContext.getPaintInfo().getZoomFactor());
        if (testResult[0]) {
          // Near the horizontal grid.
          if (testResult[1]) {
            // Near the vertical grid.
            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
          }
          return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
        }
        if (testResult[1]) {
          // Near the vertical grid.
          return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
        }
      }

      // Return simple black cursor.
      return Image.getImage("draw_cursor.png");
    } else {
      // An anchor is being dragged. If the mouse is near the grid,
      // use the grid simplified selection cursor.
      if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
        boolean[] testResult = ToolUtils.isPointNearTheGrid(
            ProjectUtils.getProject(),
            toolContext.getPoint().getRealPoint(),
            toolContext.getPaintInfo().getZoomFactor());
        if (testResult[0]) {
          // Near the horizontal grid.
          if (testResult[1]) {
            // Near the vertical grid.
            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
          }
          return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
        }
        if (testResult[1]) {
          // Near the vertical grid.
          return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
        }
      }

      // Return simple draw cursor.
      return Image.getImage("draw_cursor.png");
    }
  }

  /**
   * Returns an image that can be used as an icon of this tool.
   *
   * @return An ImageIcon that can be used as a representation of this tool.
   */
  @Override
  public ImageIcon getIcon() {
    return Image.getIcon(new String[] {"draw_anchor_icon.png"});
  }

  /**
   * Returns the tooltip to display for the icon of the tool.
   *
   * @return The tool tip that should be displayed for the icon of this tool.
   */
  @Override
  public String getTooltip() {
    return Resource.getLabel("outil_creation_tirant_tip");
  }

  /**
   * Gets an instruction string to describe how to use the tool to the user in
   * the status bar.
   *
   * @return A brief instruction on how to use the tool.
   */
  @Override
  public String getHelpString() {
    // The help string is empty, so the status bar shows no instruction for this tool.
    return "";
  }

  /**
   * Depicts if two tools are equal or not. Both should be of the same type.
   *
   * @param anotherTool The second tool to test for equality.
   * @return <code>true</code> if <tt>another</tt> is equal to <tt>this</tt>.
   */
  @Override
  public boolean equals(Tool<?> anotherTool) {
    // All instances count as equal because the tool's drag fields hold only transient state.
    return anotherTool instanceof AnchorCreationTool;
  }

  /**
   * Performs any necessary task to load some resources used by the tool. It is
   * called when the tool is selected in the toolbox.
   */
  @Override
  public void load() {
    // Does nothing.
  }

  /**
   * Performs any checking that could be necessary to ensure that all resources
   * used by the tool get freed. It is called when some other tool is selected
   * (after the call to <tt>load</tt> of the new tool).
   */
  @Override
  public void unload() {
    // Does nothing.
  }

}
