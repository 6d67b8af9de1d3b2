/*
 * Implements the editing tool for distributed loads on the graphical panel. Dragging a selected
 * load moves it whole, moves one of its two ends, or changes the Q value at one end; a drag with
 * nothing selected, or with Ctrl held, pans the view. The first drag event picks a drag type from
 * the part of the load under the initial point and records a start point. Each later drag or wheel
 * event recomputes an end point, snapped to project points, segments or the grid, and paint draws
 * a dashed preview from those fields. On drop the same snapping is repeated on the final point,
 * one edit is built and its doo() result is added to the undo manager, and the drag state is
 * cleared; getCursorImage mirrors these decisions, and Delete or Backspace removes the selected
 * load.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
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

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.DistributedLoadUtils;
import evrilio.talren.business.soilaction.LoadUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.DistributedLoadLeftHeadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadLeftTailModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadRightHeadModificationEdit;
import evrilio.talren.gui.undo.DistributedLoadRightTailModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * An implementation of the Tool interface providing an editing tool for
 * modifying distributed loads in TALREN.
 * 
 * @category tool
 * 
 */

public class DistributedLoadModificationTool implements Tool<RealDistributedLoad> {

  /**
   * The different types of drag for modifying a distributed load.
   */
  private enum DragType {
    /**
     * MOVE_ALL translates the whole load. The two HEAD values move point1 (left) or point2 (right)
     * alone. The two TAIL values change Q1 or Q2, the value drawn as the length of the tail at
     * that end.
     */
    MOVE_ALL, MODIFY_LEFT_HEAD, MODIFY_RIGHT_HEAD, MODIFY_LEFT_TAIL, MODIFY_RIGHT_TAIL
  }

  /**
   * The point from which the user starts the current drag command. Its values
   * are specific to the type of drag as defined in the dragType field. If this
   * field is null, then there is no drag taking place. This field's value is
   * always in real coordinates.
   */
  private Point2D startDragPoint;

  /**
   * The point onto which the user ends the current drag command. Its values are
   * specific to the type of drag as defined in the dragType field. If this
   * field is null, then there is no dragging happening. This field's value is
   * always in real coordinates.
   */
  private Point2D endDragPoint = null;

  /**
   * A keyword indicating the type of drag as defined in the DragType enum. The
   * type of drag depends on where the user first clicks.
   */
  private DragType dragType;

  /**
   * The location of the last drag.
   */
  private Point lastDragPoint;

  /**
   * The public and only constructor in the DistributedLoadModificationTool class.
   */
  public DistributedLoadModificationTool() {
    // Both null means that no drag edit and no pan is in progress. processMouseDragged,
    // processMouseDropped, paint and getCursorImage all test these fields for null to tell which
    // phase the tool is in.
    this.startDragPoint = null;
    this.lastDragPoint = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processMouseClicked(ToolContext<RealDistributedLoad> toolContext) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processMouseDoubleClicked(ToolContext<RealDistributedLoad> toolContext) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processMouseRightClicked(ToolContext<RealDistributedLoad> toolContext) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void processMouseDragged(ToolContext<RealDistributedLoad> toolContext) {
    // Edit mode applies when a load is selected and Ctrl is up, or when an edit drag has already
    // started. Pressing Ctrl midway through a drag therefore keeps editing instead of switching to
    // a pan. Every other case falls through to panning.
    if ((toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown())
        || this.startDragPoint != null) {

      // Only the first drag event of a gesture gets here, because startDragPoint stays set until
      // the drop clears it. The drag type is decided once from the initial press point and is not
      // changed by later mouse motion.
      if (this.startDragPoint == null) {
        // The sub-regions are tested in a fixed order: left tail, right tail, left head, right
        // head. Where regions overlap, a tail wins over a head, and any other point on the load
        // falls back to MOVE_ALL. getCursorImage tests the regions in the same order, so the hover
        // cursor matches the drag that would start.
        if (toolContext.getSelectedPaintable()
            .getSelectionBounds(toolContext.getPaintInfo(), DistributedLoadUtils.SelectionType.JUST_THE_LEFT_TAIL)
            .contains(toolContext.getInitialPoint().getRealPoint())) {
          // For tail drags the start point only has to be non-null to mark a drag as started. The
          // new Q is later computed from the head point to the end point, so this value is not
          // read again.
          this.startDragPoint = toolContext.getSelectedPaintable().getLeftTailPoint(
              toolContext.getPaintInfo());
          this.dragType = DragType.MODIFY_LEFT_TAIL;
        } else if (toolContext.getSelectedPaintable()
            .getSelectionBounds(toolContext.getPaintInfo(), DistributedLoadUtils.SelectionType.JUST_THE_RIGHT_TAIL)
            .contains(toolContext.getInitialPoint().getRealPoint())) {
          this.startDragPoint = toolContext.getSelectedPaintable().getRightTailPoint(
              toolContext.getPaintInfo());
          this.dragType = DragType.MODIFY_RIGHT_TAIL;
        } else if (toolContext.getSelectedPaintable()
            .getSelectionBounds(toolContext.getPaintInfo(), DistributedLoadUtils.SelectionType.JUST_THE_LEFT_HEAD)
            .contains(toolContext.getInitialPoint().getRealPoint())) {
          // For head drags the start point is the head itself. Paint and drop then work only from
          // the end point, which becomes the new location of that head.
          this.startDragPoint = toolContext.getSelectedPaintable().getPoint1();
          this.dragType = DragType.MODIFY_LEFT_HEAD;
        } else if (toolContext.getSelectedPaintable()
            .getSelectionBounds(toolContext.getPaintInfo(), DistributedLoadUtils.SelectionType.JUST_THE_RIGHT_HEAD)
            .contains(toolContext.getInitialPoint().getRealPoint())) {
          this.startDragPoint = toolContext.getSelectedPaintable().getPoint2();
          this.dragType = DragType.MODIFY_RIGHT_HEAD;
        } else {
          // For a whole-load move, the start is the point on the load nearest to where the user
          // pressed. The offset between that grab point and point1 is kept for the whole drag, so
          // the load does not jump to put its head under the cursor.
          this.startDragPoint = toolContext.getSelectedPaintable().getNearestPoint(
              toolContext.getInitialPoint().getRealPoint(), toolContext.getPaintInfo());
          this.dragType = DragType.MOVE_ALL;
        }
      }

      // The snapping target is where point1 would land: point1 − start + cursor. Example: point1
      // (2,3), start (5,3), cursor (7.1,3.9) gives a head candidate of (4.1,3.9).
      if (this.dragType == DragType.MOVE_ALL) {
        Point2D currentLocationOfHead =
          new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
          - this.startDragPoint.getX()
          + toolContext.getCurrentPoint().getRealPoint().getX(),
          toolContext.getSelectedPaintable().getPoint1Y()
          - this.startDragPoint.getY()
          + toolContext.getCurrentPoint().getRealPoint().getY());

        // Snapping precedence is as follows. If exactly one project point's selection bounds
        // contain the candidate, the candidate takes that point's location. If there are no such
        // points, segments are tried. If two or more points match, the case is ambiguous and only
        // grid snapping applies.
        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(
              currentLocationOfHead)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          currentLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          // Segments get the same treatment: a single segment hit means the head is placed on that
          // segment, and zero or several hits fall back to plain grid snapping.
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
                currentLocationOfHead)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            // Grid snapping on a segment is done first and is skipped while Alt is held.
            // getNearestPointOf is then applied in every case, so the final candidate lies on the
            // segment even if the grid-snapped point did not.
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                  currentLocationOfHead, segments.getFirst(),
                  toolContext.getPaintInfo().getZoomFactor());
            }
            currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
          } else {
            // This branch covers both no segment and several overlapping segments; the candidate
            // is snapped to the grid only, when the project enables it and Alt is not held.
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                  currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
          }
        }

        // Turns the snapped head location back into a cursor-space end point, so that start-to-end
        // equals the head's displacement. Continuing the example: a head snapped to (4,4) gives
        // end = (4−2+5, 4−3+3) = (7,4), and paint then puts the head at point1 − start + end =
        // (4,4).
        this.endDragPoint = new Point2D.Double(currentLocationOfHead
            .getX()
            - toolContext.getSelectedPaintable().getPoint1X()
            + this.startDragPoint.getX(), currentLocationOfHead.getY()
            - toolContext.getSelectedPaintable().getPoint1Y() + this.startDragPoint.getY());
      } else if (this.dragType == DragType.MODIFY_LEFT_HEAD
          || this.dragType == DragType.MODIFY_RIGHT_HEAD) {
        // Head drags snap the cursor position itself, with no offset, using the same rules: one
        // point first, then one segment, otherwise the grid.
        Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          currentLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocation)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              currentLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                  currentLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
            }
            currentLocation = segments.getFirst().getNearestPointOf(currentLocation);
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                  currentLocation, toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                currentLocation, toolContext.getPaintInfo().getZoomFactor());
          }
        }

        this.endDragPoint = currentLocation;
      } else { //this.dragType == DragType.MODIFY_LEFT_TAIL || this.dragType == DragType.MODIFY_RIGHT_TAIL
        // Tail drags ignore points and segments, because the tail does not attach to geometry.
        // Only grid snapping applies here, and holding Alt disables it.
        Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation,
              toolContext.getPaintInfo().getZoomFactor());
        }
        this.endDragPoint = currentLocation;
      }

    } else {
      // The pan anchor is the press point, in component pixels, on the first pan event of a
      // gesture. Afterwards it is the previous event's position, so each call translates only by
      // the movement since the last call.
      if (this.lastDragPoint == null) {
        this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
      }
      // The pixel delta is divided by the zoom factor to turn it into real units. Example: a 100
      // px mouse move at zoom 50 translates the view by 2 units.
      MainFrame.getMainFrame().getGraphicalPanel().translate(
          (-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
              / toolContext.getPaintInfo().getZoomFactor(),
          (-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
              / toolContext.getPaintInfo().getZoomFactor());
      this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processMouseDropped(ToolContext<RealDistributedLoad> toolContext) {
    // The drag state is copied and then cleared before anything else. This holds whether or not an
    // edit follows, so later paint and cursor calls see no drag in progress. The local copies
    // carry the values into the edit code below.
    Point2D tempStartDragPoint = this.startDragPoint;
    this.endDragPoint = null;
    this.startDragPoint = null;
    DragType tempDragType = this.dragType;
    this.dragType = null;
    // The edit is applied only when no pan took place. A drop that ends a pan just resets the pan
    // anchor. A drop with no drag type, where nothing was dragged, edits nothing either.
    if (toolContext.getSelectedPaintable() != null && this.lastDragPoint == null && tempDragType != null) {
      this.lastDragPoint = null;

      // The head location is recomputed from the final mouse point with the same snapping rules as
      // the drag. endDragPoint is not reused, so the edit depends only on where the button was
      // released.
      if (tempDragType == DragType.MOVE_ALL) {
        Point2D finalLocationOfHead =
          new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
          - tempStartDragPoint.getX()
          + toolContext.getFinalPoint().getRealPoint().getX(),
          toolContext.getSelectedPaintable().getPoint1Y()
          - tempStartDragPoint.getY()
          + toolContext.getFinalPoint().getRealPoint().getY());

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          finalLocationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo())
                .contains(finalLocationOfHead)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(
                  ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(),
                  toolContext.getPaintInfo().getZoomFactor());
            }
            finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                  finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
          }
        }

        // Only the snapped new location of point1 is passed, after ToolUtils.getFormattedPoint.
        // The edit is built, doo() is called on it, and its result is registered with the undo
        // manager.
        MainFrame.getMainFrame().getUndoManager().addEdit(
            new DistributedLoadModificationEdit(toolContext.getSelectedPaintable(), ToolUtils
                .getFormattedPoint(finalLocationOfHead)).doo());
      } else if (tempDragType == DragType.MODIFY_LEFT_HEAD
          || tempDragType == DragType.MODIFY_RIGHT_HEAD) {
        // The new head location follows the same point, then segment, then grid precedence as in
        // processMouseDragged.
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          finalLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocation)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              finalLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                  finalLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
            }
            finalLocation = segments.getFirst().getNearestPointOf(finalLocation);
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
                  toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
                toolContext.getPaintInfo().getZoomFactor());
          }
        }

        TalrenEdit edit;
        // point1 is the left head and point2 the right head, so each drag type maps to the
        // matching head edit class.
        if (tempDragType == DragType.MODIFY_LEFT_HEAD) {
          edit =
            new DistributedLoadLeftHeadModificationEdit(toolContext.getSelectedPaintable(),
                ToolUtils.getFormattedPoint(finalLocation));
        } else {//tempDragType == DragType.MODIFY_RIGHT_HEAD
          edit =
            new DistributedLoadRightHeadModificationEdit(toolContext.getSelectedPaintable(),
                ToolUtils.getFormattedPoint(finalLocation));
        }
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
      } else {//tempDragType == DragType.MODIFY_LEFT_TAIL || tempDragType == DragType.MODIFY_RIGHT_TAIL
        // Tails use only grid snapping here, the same as during the drag.
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation,
              toolContext.getPaintInfo().getZoomFactor());
        }
        TalrenEdit edit;
        if (tempDragType == DragType.MODIFY_LEFT_TAIL) {
          // The released point is measured from the head: the real-unit distance is converted to
          // pixels (× zoom), then to Q units (÷ loadPixelLength × maximum |Q|). It is then
          // projected on the load direction by the cosine of the load angle (degrees converted to
          // radians) minus Tools.getAbsoluteAngle. Example: distance 1, zoom 100, loadPixelLength
          // 50, maximum |Q| 10, cosine 1 gives Q1 = 20. A cosine of 0 gives 0, and a negative
          // cosine gives a negative Q1.
          double newQ1 =
            (toolContext.getSelectedPaintable().getPoint1()
                .distance(finalLocation)
                * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject()
                .getLoadPixelLength())
                * LoadUtils.getMaximumAbsoluteQ()
                * Math.cos((toolContext.getSelectedPaintable().getAngle() * Math.PI / 180.0)
                    - Tools.getAbsoluteAngle(toolContext.getSelectedPaintable().getPoint1(),
                        finalLocation));
          edit = new DistributedLoadLeftTailModificationEdit(toolContext.getSelectedPaintable(), newQ1);
        } else {//tempDragType == DragType.MODIFY_RIGHT_TAIL
          // Same conversion as for Q1, but measured from point2, the right head.
          double newQ2 =
            (toolContext.getSelectedPaintable().getPoint2()
                .distance(finalLocation)
                * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject()
                .getLoadPixelLength())
                * LoadUtils.getMaximumAbsoluteQ()
                * Math.cos((toolContext.getSelectedPaintable().getAngle() * Math.PI / 180.0)
                    - Tools.getAbsoluteAngle(toolContext.getSelectedPaintable().getPoint2(),
                        finalLocation));
          edit = new DistributedLoadRightTailModificationEdit(toolContext.getSelectedPaintable(), newQ2);
        }
        // All three drop branches register exactly one edit, and updateAll is called once after
        // it.
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
      }
      MainFrame.getMainFrame().updateAll();
    } else {
      // Ends a pan, or a drop that edits nothing, by clearing the pan anchor. The next drag then
      // starts again from its own press point.
      this.lastDragPoint = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processMouseWheelMoved(ToolContext<RealDistributedLoad> toolContext) {
    // A negative rotation zooms in by 1.1 to the power of the notch count, centred on the cursor.
    // For example, −2 scales by 1.21. A positive rotation zooms out by the inverse factor around
    // the centre of the paint zone.
    if (toolContext.getWheelRotation() < 0) {
      MainFrame.getMainFrame().getGraphicalPanel().scale(
          Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint()
              .getComponentPoint());
    } else {
      // Zooming out is centred on the middle of the paint zone, not on the cursor: with an 800×600
      // panel the centre is (400,300).
      Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
      MainFrame.getMainFrame().getGraphicalPanel().scale(
          1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
          new Point(panelDimension.width / 2, panelDimension.height / 2));
    }

    // During an edit drag the end point is recomputed from the wheel event's cursor position, with
    // the same snapping as processMouseDragged. The preview is thus updated without waiting for
    // the next mouse move.
    if (this.startDragPoint != null) {
      if (this.dragType == DragType.MOVE_ALL) {
        Point2D locationOfHead =
          new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
          - this.startDragPoint.getX()
          + toolContext.getPoint().getRealPoint().getX(),
          toolContext.getSelectedPaintable().getPoint1Y()
          - this.startDragPoint.getY()
          + toolContext.getPoint().getRealPoint().getY());

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          locationOfHead = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                  locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
            }
            locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
                  toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead,
                toolContext.getPaintInfo().getZoomFactor());
          }
        }

        this.endDragPoint = new Point2D.Double(locationOfHead
            .getX()
            - toolContext.getSelectedPaintable().getPoint1X()
            + this.startDragPoint.getX(), locationOfHead.getY()
            - toolContext.getSelectedPaintable().getPoint1Y() + this.startDragPoint.getY());
      } else if (this.dragType == DragType.MODIFY_LEFT_HEAD
          || this.dragType == DragType.MODIFY_RIGHT_HEAD) {
        // Head drags snap the wheel cursor position directly, following the same point, segment,
        // grid order.
        Point2D location = toolContext.getPoint().getRealPoint();

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
          if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
            points.add(point);
          }
        }
        if (points.size() == 1) {
          location = points.getFirst() == null ? null : points.getFirst().getLocation();
        } else if (points.isEmpty()) { //if there are no points
          List2<Segment> segments = new SmartList<Segment>();
          for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
              segments.add(segment);
            }
          }
          if (segments.size() == 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location,
                  segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
            }
            location = segments.getFirst().getNearestPointOf(location);
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
              location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
                  toolContext.getPaintInfo().getZoomFactor());
            }
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
                toolContext.getPaintInfo().getZoomFactor());
          }
        }

        this.endDragPoint = location;
      } else { //this.dragType == DragType.MODIFY_LEFT_TAIL || this.dragType == DragType.MODIFY_RIGHT_TAIL
        // Tail drags only snap to the grid, and holding Alt suspends it.
        Point2D location = toolContext.getPoint().getRealPoint();
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
          location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location,
              toolContext.getPaintInfo().getZoomFactor());
        }
        this.endDragPoint = location;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean processKeyEvent(ToolContext<RealDistributedLoad> toolContext) {
    // Returning early avoids calling getMainFrame before the main frame exists, which every later
    // line of this method does.
    if (!MainFrame.isMainFrameInitialized()) {
      return false;
    }
    // Only a plain key press of Delete or Backspace with no modifier keys and a selected load
    // qualifies. Key releases, shortcuts with modifiers, and presses with nothing selected are
    // left to other handlers.
    if (((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE) || (toolContext
        .getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE))
        && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
        && toolContext.getKeyEvent().getModifiers() == 0
        && toolContext.getSelectedPaintable() != null) {
      // The deletion is done through an edit whose doo() result goes to the undo manager, and the
      // views are updated afterwards.
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new ConcreteDistributedLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());
      MainFrame.getMainFrame().updateAll();
      // Consuming the event and returning true report the key as handled. Returning false lets
      // other handlers process it.
      toolContext.getKeyEvent().consume();
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processSelection(ToolContext<RealDistributedLoad> toolContext) {
    // Selecting a load marks the load node in the staging panel and replaces the property panel
    // with one built for the selected load.
    MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
    MainFrame.getMainFrame().setPropertyPanel(
        new LoadPropertyPanel(toolContext.getSelectedPaintable()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RealDistributedLoad[] getSelectablePaintables(ToolContext<RealDistributedLoad> toolContext) {

    //if the previously selected load is still under the cursor then we simply keep it
    if (toolContext.getPreviouslySelectedPaintable() != null
        && toolContext.getPreviouslySelectedPaintable()
            .getSelectionBounds(toolContext.getPaintInfo())
            .contains(toolContext.getPoint().getRealPoint())) {
      // Keeping the previous selection when it is still under the cursor stops the pick from
      // jumping to another load that overlaps at that point.
      return new RealDistributedLoad[] { toolContext.getPreviouslySelectedPaintable() };
    }

    // Otherwise every concrete RealDistributedLoad in the project whose selection bounds contain
    // the point is collected, in the order the project returns them.
    List2<RealDistributedLoad> distributedLoads = new SmartList<RealDistributedLoad>();
    for (RealDistributedLoad distributedLoad : ProjectUtils.getProject().getConcreteLoads(
        RealDistributedLoad.class)) {
      if (distributedLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(
          toolContext.getPoint().getRealPoint())) {
        distributedLoads.add(distributedLoad);
      }
    }
    // The array can be empty when no load is under the point. getCursorImage uses its length to
    // tell no load, one load and several loads apart.
    return distributedLoads.toArray(new RealDistributedLoad[distributedLoads.size()]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldRemainSelected(Paintable paintable) {
    // Any distributed load may stay selected while this tool is active; other paintable types
    // return false.
    return paintable instanceof RealDistributedLoad;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    // With Ctrl held, starting a drag leaves the selection alone, which fits processMouseDragged
    // treating Ctrl as a pan. The initialization check guards the getMainFrame call.
    if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Draws two things. A faint red disc marks the cursor at very high zoom. While an edit drag is
   * in progress, a dashed gray preview of the load shows its new geometry, and for tail drags a Q
   * label is shown near the cursor. Drawing space uses negated Y, so every real Y coordinate is
   * negated before it is drawn.
   */
  @Override
  public void paint(ToolContext<RealDistributedLoad> toolContext) {

    final double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
    Point mousePosition = toolContext.getPaintInfo().getMousePosition();
    Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();

    Point2D realCoordinates;
    // The mouse position is converted from panel pixels to real coordinates. It stays null when
    // the mouse is outside the panel, and the disc and the Q label are then skipped.
    if (mousePosition != null) {
      realCoordinates =
        Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(),
            panelDimensions.width, panelDimensions.height);
      // The disc is only drawn once 0.001 × zoom exceeds 2, that is at a zoom factor above 2000.
      // Its radius of 0.00119 real units covers about 7 pixels across at zoom 3000.
      if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
        toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
        toolContext.getGraphics2D().fill(
            new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999,
                -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997,
                0.0023799999999999997));
      }
    } else {
      realCoordinates = null;
    }

    // Without a drag there is nothing to preview. Only the cursor disc above may have been drawn.
    if (this.startDragPoint == null) {
      return;
    }

    // A dashed stroke with dashes and gaps of 6 each keeps the preview apart from the load as it
    // is drawn normally.
    toolContext.getGraphics2D().setStroke(
        new AdaptiveStroke(0.80f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,
            new float[] { 6, 6 }, 0, true, toolContext.getPaintInfo()));
    toolContext.getGraphics2D().setColor(Color.GRAY);
    // The load is read from the paint info's selected paintable and cast, so paint assumes that
    // selection is a RealDistributedLoad while a drag is active.
    RealDistributedLoad selectedDistributedLoad =
      (RealDistributedLoad) toolContext.getPaintInfo().getSelectedPaintable();

    if (this.dragType == DragType.MOVE_ALL) {

      // The moved heads are each end plus the end−start displacement, with Y negated for drawing.
      // By the way endDragPoint was built, the moved point1 is exactly the snapped location.
      Point2D newLeftHead =
        new Point2D.Double(selectedDistributedLoad.getPoint1X()
            - this.startDragPoint.getX() + this.endDragPoint.getX(),
            -selectedDistributedLoad.getPoint1Y() + this.startDragPoint.getY() - this.endDragPoint.getY());
      Point2D newRightHead =
        new Point2D.Double(selectedDistributedLoad.getPoint2X()
            - this.startDragPoint.getX() + this.endDragPoint.getX(),
            -selectedDistributedLoad.getPoint2Y() + this.startDragPoint.getY() - this.endDragPoint.getY());

      // Each tail is its head offset by Q × loadPixelLength ÷ maximum |Q| ÷ zoom real units along
      // the load angle, with the sine negated for the flipped Y. A Q of maximum size is therefore
      // always loadPixelLength pixels long on screen. Example: Q 5, maximum 10, loadPixelLength
      // 60, zoom 20 gives 1.5 units, which is 30 px.
      Point2D newLeftTail =
        new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad.getQ1()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newLeftHead.getY() - selectedDistributedLoad.getQ1()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));
      Point2D newRightTail =
        new Point2D.Double(newRightHead.getX() + selectedDistributedLoad.getQ2()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newRightHead.getY() - selectedDistributedLoad.getQ2()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));

      // The preview is one line joining the two tails, plus eight lines from head to tail.
      toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
      double factor;
      double inverseFactor;
      // Factors run 0, 1/7, … , 1. The first line is the left head-to-tail line and the last the
      // right one, and the six others are evenly spaced between them by barycentric interpolation.
      for (int i = 0; i < 8; i++) {
        factor = (i / (7.0));
        inverseFactor = 1.0 - factor;

        toolContext.getGraphics2D().draw(
            new Line2D.Double(Tools.getBarycenter(newLeftHead, inverseFactor, newRightHead,
                factor), Tools.getBarycenter(newLeftTail, inverseFactor, newRightTail, factor)));
      }
    } else if (this.dragType == DragType.MODIFY_LEFT_HEAD) {

      // Only the left head moves, to the end point; the right head and both Q values stay as
      // stored on the load.
      Point2D newLeftHead =
        new Point2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY());
      Point2D newRightHead =
        new Point2D.Double(selectedDistributedLoad.getPoint2X(),
            -selectedDistributedLoad.getPoint2Y());

      Point2D newLeftTail =
        new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad.getQ1()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newLeftHead.getY() - selectedDistributedLoad.getQ1()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));
      Point2D newRightTail =
        new Point2D.Double(newRightHead.getX() + selectedDistributedLoad.getQ2()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newRightHead.getY() - selectedDistributedLoad.getQ2()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));

      toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
      double factor;
      double inverseFactor;
      for (int i = 0; i < 8; i++) {
        factor = (i / (7.0));
        inverseFactor = 1.0 - factor;
        toolContext.getGraphics2D().draw(
            new Line2D.Double(Tools.getBarycenter(newLeftHead, inverseFactor, newRightHead,
                factor), Tools.getBarycenter(newLeftTail, inverseFactor, newRightTail, factor)));
      }
    } else if (this.dragType == DragType.MODIFY_RIGHT_HEAD) {

      // Only the right head moves, to the end point; the left head and both Q values are
      // unchanged.
      Point2D newLeftHead =
        new Point2D.Double(selectedDistributedLoad.getPoint1X(),
            -selectedDistributedLoad.getPoint1Y());
      Point2D newRightHead =
        new Point2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY());

      Point2D newLeftTail =
        new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad.getQ1()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newLeftHead.getY() - selectedDistributedLoad.getQ1()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));
      Point2D newRightTail =
        new Point2D.Double(newRightHead.getX() + selectedDistributedLoad.getQ2()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newRightHead.getY() - selectedDistributedLoad.getQ2()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));

      toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
      double factor;
      double inverseFactor;
      for (int i = 0; i < 8; i++) {
        factor = (i / (7.0));
        inverseFactor = 1.0 - factor;
        toolContext.getGraphics2D().draw(
            new Line2D.Double(Tools.getBarycenter(newLeftHead, inverseFactor, newRightHead,
                factor), Tools.getBarycenter(newLeftTail, inverseFactor, newRightTail, factor)));
      }
    } else if (this.dragType == DragType.MODIFY_LEFT_TAIL) {

      // The preview Q1 uses the same projection as processMouseDropped, from point1 to the end
      // point. The preview and the committed value therefore agree when the mouse is released at
      // the end point.
      double newQ1 =
        (selectedDistributedLoad.getPoint1().distance(this.endDragPoint)
            * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject()
            .getLoadPixelLength())
            * LoadUtils.getMaximumAbsoluteQ()
            * Math.cos((selectedDistributedLoad.getAngle() * Math.PI / 180.0)
                - Tools.getAbsoluteAngle(selectedDistributedLoad.getPoint1(),
                    this.endDragPoint));
      Point2D newLeftHead =
        new Point2D.Double(selectedDistributedLoad.getPoint1X(),
            -selectedDistributedLoad.getPoint1Y());
      Point2D newRightHead =
        new Point2D.Double(selectedDistributedLoad.getPoint2X(),
            -selectedDistributedLoad.getPoint2Y());

      // The left tail is rebuilt from the new Q1, while the right tail keeps the stored Q2.
      Point2D newLeftTail =
        new Point2D.Double(newLeftHead.getX() + newQ1
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newLeftHead.getY() - newQ1
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));
      Point2D newRightTail =
        new Point2D.Double(newRightHead.getX() + selectedDistributedLoad.getQ2()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newRightHead.getY() - selectedDistributedLoad.getQ2()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));

      toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
      double factor;
      double inverseFactor;
      for (int i = 0; i < 8; i++) {
        factor = (i / (7.0));
        inverseFactor = 1.0 - factor;
        toolContext.getGraphics2D().draw(
            new Line2D.Double(Tools.getBarycenter(newLeftHead, inverseFactor, newRightHead,
                factor), Tools.getBarycenter(newLeftTail, inverseFactor, newRightTail, factor)));
      }
    } else if (this.dragType == DragType.MODIFY_RIGHT_TAIL) {

      // Same projection as for Q1, taken from point2, the right head.
      double newQ2 =
        (selectedDistributedLoad.getPoint2().distance(this.endDragPoint)
            * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject()
            .getLoadPixelLength())
            * LoadUtils.getMaximumAbsoluteQ()
            * Math.cos((selectedDistributedLoad.getAngle() * Math.PI / 180.0)
                - Tools.getAbsoluteAngle(selectedDistributedLoad.getPoint2(),
                    this.endDragPoint));
      Point2D newLeftHead =
        new Point2D.Double(selectedDistributedLoad.getPoint1X(),
            -selectedDistributedLoad.getPoint1Y());
      Point2D newRightHead =
        new Point2D.Double(selectedDistributedLoad.getPoint2X(),
            -selectedDistributedLoad.getPoint2Y());

      Point2D newLeftTail =
        new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad.getQ1()
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newLeftHead.getY() - selectedDistributedLoad.getQ1()
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));
      // The right tail uses the new Q2 and the left tail keeps the stored Q1.
      Point2D newRightTail =
        new Point2D.Double(newRightHead.getX() + newQ2
            * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
            / zoomFactor * Math.cos((selectedDistributedLoad.getAngle() / 180.0) * Math.PI),
            newRightHead.getY() - newQ2
                * ProjectUtils.getProject().getLoadPixelLength() / LoadUtils.getMaximumAbsoluteQ()
                / zoomFactor * Math.sin((selectedDistributedLoad.getAngle() / 180.0) * Math.PI));

      toolContext.getGraphics2D().draw(new Line2D.Double(newLeftTail, newRightTail));
      double factor;
      double inverseFactor;
      for (int i = 0; i < 8; i++) {
        factor = (i / (7.0));
        inverseFactor = 1.0 - factor;
        toolContext.getGraphics2D().draw(
            new Line2D.Double(Tools.getBarycenter(newLeftHead, inverseFactor, newRightHead,
                factor), Tools.getBarycenter(newLeftTail, inverseFactor, newRightTail, factor)));
      }
    }

    // The numeric label is shown only for tail drags, and only while the mouse is over the panel,
    // because it is placed relative to the mouse position.
    if ((realCoordinates != null)
        && ((this.dragType == DragType.MODIFY_LEFT_TAIL) || (this.dragType == DragType.MODIFY_RIGHT_TAIL))) {
      Font tempFont = toolContext.getGraphics2D().getFont();
      toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
      String info;
      // The Q is measured from the head that owns the dragged tail, which keeps the label equal to
      // the value the preview draws.
      Point2D referencePoint =
        (this.dragType == DragType.MODIFY_LEFT_TAIL) ? selectedDistributedLoad.getPoint1()
            : selectedDistributedLoad.getPoint2();
      try {
        // The value goes through the system-unit formatter and is followed by the project's force
        // unit string. valueToString can throw ParseException.
        info =
          "Q="
              + PropertyPanelUtils.getSystemUnitDependantFormatter().valueToString(
                  (referencePoint.distance(this.endDragPoint)
                      * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject()
                      .getLoadPixelLength())
                      * LoadUtils.getMaximumAbsoluteQ()
                      * Math.cos((selectedDistributedLoad.getAngle() * Math.PI / 180.0)
                          - Tools.getAbsoluteAngle(referencePoint, this.endDragPoint)))
          + " "
          + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
      } catch (ParseException e) {
        // If formatting fails, "#" stands in for the number so the label and its unit are still
        // drawn.
        info =
          ("Q=# "
              + ProjectUtils.getProject().getUnitSystem().getForceUnitString());
      }
      // The label is anchored 20 pixels from the cursor along each axis, which is 20 ÷ zoom in
      // real units. Its offset on screen therefore stays the same at any zoom level.
      toolContext
          .getGraphics2D()
          .fill(
              new AdaptiveFontShape(
                  info,
                  (realCoordinates.getX() + 20.0 / toolContext
                      .getPaintInfo().getZoomFactor()),
                  -realCoordinates.getY() + 20.0 / toolContext.getPaintInfo()
                      .getZoomFactor(), 8,
                  AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext
                      .getGraphics2D(), toolContext.getPaintInfo()));
      // The font saved before the italic change is put back, so later drawing on the same
      // Graphics2D is not italic.
      toolContext.getGraphics2D().setFont(tempFont);
    }

  }

  /**
   * Picks a layered cursor image. A pan in progress, or Ctrl held while idle, shows the pan
   * cursor. During a whole-load move the layers show what the head would snap to. During other
   * drags only grid proximity is shown. Otherwise the hovered part of a load is shown.
   */
  @Override
  public BufferedImage getCursorImage(ToolContext<RealDistributedLoad> toolContext) {
    // The edit cursors are used when no pan is running and Ctrl is up (or the frame is not
    // initialized yet), or whenever an edit drag is already in progress.
    if ((this.lastDragPoint == null
        && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()))
        || this.startDragPoint != null) {
      if (this.startDragPoint != null) {
        if (this.dragType == DragType.MOVE_ALL) {
          // This is the same head candidate that processMouseDragged snaps: point1 − start +
          // cursor. The cursor layers therefore show which snap target the move will use.
          Point2D locationOfLeftHead =
            new Point2D.Double(toolContext.getSelectedPaintable().getPoint1X()
                - this.startDragPoint.getX()
                + toolContext.getPoint().getRealPoint().getX(),
                toolContext.getSelectedPaintable().getPoint1Y()
                    - this.startDragPoint.getY()
                    + toolContext.getPoint().getRealPoint().getY());

          List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
          for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfLeftHead)) {
              points.add(point);
            }
          }
          // Exactly one point gives the point layer; several points fall through to the plural
          // points layer at the end of this chain.
          if (points.size() == 1) {
            return Image.getImage("move_cursor.png",
                "point_layered_cursor.png");
          } else if (points.isEmpty()) { //if there are no points
            List2<Segment> segments = new SmartList<Segment>();
            for (Segment segment : ProjectUtils.getProject().getSegments()) {
              if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(
                  locationOfLeftHead)) {
                segments.add(segment);
              }
            }
            // For a single segment with grid snapping active, the layers tell whether the snap
            // will fall on a grid line or on a grid crossing.
            if (segments.size() == 1) {
              Segment segment = segments.getFirst();
              if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                double gridSize = ProjectUtils.getProject().getGridSize();
                // A horizontal segment lies on a grid line when y mod gridSize is within 0.001 of
                // 0 or of gridSize. Math.abs is needed because Java's % keeps the sign of the
                // dividend, so −1.2 % 0.5 is −0.2. Example: gridSize 0.5, y 1.9996 gives a
                // remainder of 0.4996, which is above 0.499 and so on the line.
                if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment
                    .getPoint2().getY(), 0.001)
                    && ((Math.abs(segment.getPoint1().getY() % gridSize) < 0.001) || (Math
                        .abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001))) {
                  // On such a segment, only snappable points that are also on vertical grid lines
                  // can form a crossing. If the cursor is near one of them, the full grid layer is
                  // shown; otherwise the horizontal-grid layer is shown.
                  ToolUtils.SnappablePoint[] snappablePoints =
                    Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                        new Selector<ToolUtils.SnappablePoint>() {
                          @Override
                          public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                            return t.isOnVerticalGrid();
                          }
                        });
                  for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                    if (snappablePoint.isNear(locationOfLeftHead, toolContext.getPaintInfo()
                        .getZoomFactor())) {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png",
                          "grid_layered_cursor.png");
                    }
                  }
                  return Image.getImage("move_cursor.png",
                      "segment_layered_cursor.png",
                      "horizontal_grid_layered_cursor.png");
                } else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment
                    .getPoint2().getX(), 0.001)
                    && ((Math.abs(segment.getPoint1().getX() % gridSize) < 0.001) || (Math
                        .abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001))) {
                  // This is the mirror case for a vertical segment lying on a vertical grid line:
                  // crossings are snappable points on horizontal grid lines.
                  ToolUtils.SnappablePoint[] snappablePoints =
                    Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                        new Selector<ToolUtils.SnappablePoint>() {
                          @Override
                          public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                            return t.isOnHorizontalGrid();
                          }
                        });
                  for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                    if (snappablePoint.isNear(locationOfLeftHead, toolContext.getPaintInfo()
                        .getZoomFactor())) {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png",
                          "grid_layered_cursor.png");
                    }
                  }
                  return Image.getImage("move_cursor.png",
                      "segment_layered_cursor.png",
                      "vertical_grid_layered_cursor.png");
                } else {
                  // For any other segment, all snappable points near the cursor are collected.
                  // With none, the plain segment layer is shown; with one, its grid flags choose
                  // the layer; with several, the nearest one decides.
                  ToolUtils.SnappablePoint[] snappablePoints =
                    ToolUtils.getAllSnappablePoints(segment);
                  List2<ToolUtils.SnappablePoint> nearSnappablePoints =
                    new SmartList<ToolUtils.SnappablePoint>();
                  for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
                    if (snappablePoint.isNear(locationOfLeftHead, toolContext.getPaintInfo()
                        .getZoomFactor())) {
                      nearSnappablePoints.add(snappablePoint);
                    }
                  }
                  if (nearSnappablePoints.isEmpty()) {
                    return Image.getImage("move_cursor.png",
                        "segment_layered_cursor.png");
                  } else if (nearSnappablePoints.size() == 1) {
                    if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
                      if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                        return Image.getImage("move_cursor.png",
                            "segment_layered_cursor.png",
                            "grid_layered_cursor.png");
                      } else {
                        return Image.getImage("move_cursor.png",
                            "segment_layered_cursor.png",
                            "horizontal_grid_layered_cursor.png");
                      }
                    } else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png",
                          "vertical_grid_layered_cursor.png");
                    } else {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png");
                    }
                  } else {
                    // This is a linear scan for the minimum distance. A strict < keeps the
                    // earliest point when two are equally close.
                    double distance = nearSnappablePoints.getFirst().distance(
                        locationOfLeftHead);
                    ToolUtils.SnappablePoint nearestSnappablePoint =
                      nearSnappablePoints.getFirst();
                    double currentDistance;
                    ToolUtils.SnappablePoint currentSnappablePoint;
                    for (int i = 1; i < nearSnappablePoints.size(); i++) {
                      currentSnappablePoint = nearSnappablePoints.get(i);
                      currentDistance = currentSnappablePoint.distance(locationOfLeftHead);
                      if (currentDistance < distance) {
                        distance = currentDistance;
                        nearestSnappablePoint = currentSnappablePoint;
                      }
                    }
                    // Being on both grids gives the crossing layer, and one grid gives the
                    // matching directional layer. Neither gives the plain segment layer.
                    if (nearestSnappablePoint.isOnHorizontalGrid()) {
                      if (nearestSnappablePoint.isOnVerticalGrid()) {
                        return Image.getImage("move_cursor.png",
                            "segment_layered_cursor.png",
                            "grid_layered_cursor.png");
                      } else {
                        return Image.getImage("move_cursor.png",
                            "segment_layered_cursor.png",
                            "horizontal_grid_layered_cursor.png");
                      }
                    } else if (nearestSnappablePoint.isOnVerticalGrid()) {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png",
                          "vertical_grid_layered_cursor.png");
                    } else {
                      return Image.getImage("move_cursor.png",
                          "segment_layered_cursor.png");
                    }
                  }
                }
              } else {
                return Image.getImage("move_cursor.png",
                    "segment_layered_cursor.png");
              }
            } else if (!segments.isEmpty()) {
              // Several overlapping segments are only marked with the plural layer; no grid
              // analysis is done for them.
              return Image.getImage("move_cursor.png",
                  "segments_layered_cursor.png");
            } else {
              // With no point or segment hit, grid proximity is tested on the cursor point. Index
              // 0 picks the horizontal-grid layer, index 1 the vertical one, and both together the
              // grid layer.
              if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
                  && !MainFrame.getMainFrame().isAltDown()) {
                boolean[] pointNearTheGrid =
                  ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
                      toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
                          .getZoomFactor());
                if (pointNearTheGrid[0]) {
                  if (pointNearTheGrid[1]) {
                    return Image.getImage("move_cursor.png",
                        "grid_layered_cursor.png");
                  } else {
                    return Image.getImage("move_cursor.png",
                        "horizontal_grid_layered_cursor.png");
                  }
                } else if (pointNearTheGrid[1]) {
                  return Image.getImage("move_cursor.png",
                      "vertical_grid_layered_cursor.png");
                } else {
                  return Image.getImage("move_cursor.png");
                }
              } else {
                return Image.getImage("move_cursor.png");
              }
            }
          } else {
            return Image.getImage("move_cursor.png",
                "points_layered_cursor.png");
          }
        } else {
          // Head and tail drags only show grid proximity of the cursor point, using the same index
          // mapping as above.
          if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
              && !MainFrame.getMainFrame().isAltDown()) {
            boolean[] pointNearTheGrid =
              ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
                  toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo()
                      .getZoomFactor());
            if (pointNearTheGrid[0]) {
              if (pointNearTheGrid[1]) {
                return Image.getImage("move_cursor.png",
                    "grid_layered_cursor.png");
              } else {
                return Image.getImage("move_cursor.png",
                    "horizontal_grid_layered_cursor.png");
              }
            } else if (pointNearTheGrid[1]) {
              return Image.getImage("move_cursor.png",
                  "vertical_grid_layered_cursor.png");
            } else {
              return Image.getImage("move_cursor.png");
            }
          } else {
            return Image.getImage("move_cursor.png");
          }
        }
      } else {
        // When no drag is running, the cursor shows what pressing here would grab, using a context
        // built by ToolContextBuilder for the selectable-paintables query.
        RealDistributedLoad[] selectablePaintables =
          getSelectablePaintables(ToolContextBuilder
              .builder(toolContext, true)
              .buildForGetSelectablePaintables());
        // With a single load under the cursor, its sub-regions are tested in the same order used
        // to choose the drag type, tails before heads. Each region has its own cursor layer, and
        // the rest of the load gives the move layer.
        if (selectablePaintables.length == 1) {
          if (selectablePaintables[0]
              .getSelectionBounds(toolContext.getPaintInfo(),
                  DistributedLoadUtils.SelectionType.JUST_THE_LEFT_TAIL)
              .contains(toolContext.getPoint().getRealPoint())) {
            return Image.getImage(
                "move_cursor.png",
                "distributed_load_left_tail_move_layered_cursor.png");
          } else if (selectablePaintables[0]
              .getSelectionBounds(toolContext.getPaintInfo(),
                  DistributedLoadUtils.SelectionType.JUST_THE_RIGHT_TAIL)
              .contains(toolContext.getPoint().getRealPoint())) {
            return Image.getImage(
                "move_cursor.png",
                "distributed_load_right_tail_move_layered_cursor.png");
          } else if (selectablePaintables[0]
              .getSelectionBounds(toolContext.getPaintInfo(),
                  DistributedLoadUtils.SelectionType.JUST_THE_LEFT_HEAD)
              .contains(toolContext.getPoint().getRealPoint())) {
            return Image.getImage(
                "move_cursor.png",
                "distributed_load_left_head_move_layered_cursor.png");
          } else if (selectablePaintables[0]
              .getSelectionBounds(toolContext.getPaintInfo(),
                  DistributedLoadUtils.SelectionType.JUST_THE_RIGHT_HEAD)
              .contains(toolContext.getPoint().getRealPoint())) {
            return Image.getImage(
                "move_cursor.png",
                "distributed_load_right_head_move_layered_cursor.png");
          } else {
            return Image.getImage("move_cursor.png",
                "distributed_load_move_layered_cursor.png");
          }
        } else if (selectablePaintables.length >= 2) {
          // Two or more loads under the cursor show the plural-loads layer, because a press here
          // is ambiguous.
          return Image.getImage("move_cursor.png",
              "distributed_loads_layered_cursor.png");
        } else {
          return Image.getImage("move_cursor.png");
        }
      }
    } else {
      // This is the pan case: a pan already running, or Ctrl held with no edit drag.
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ImageIcon getIcon() {
    // The toolbar icon is built from a single image name.
    return Image.getIcon(new String[] { "move_distributed_load_icon.png" });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTooltip() {
    // The tooltip text comes from the resource labels by key, so it follows the loaded resources.
    return Resource.getLabel("outil_modification_charge_repartie_tip");
  }

  @Override
  public boolean equals(Tool<?> anotherTool) {
    // Any two instances of this class count as the same tool whatever their drag state, since only
    // the runtime class is compared.
    return anotherTool instanceof DistributedLoadModificationTool;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void load() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unload() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getHelpString() {
    return "";
  }
}
