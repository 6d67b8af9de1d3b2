/*
 * Lets the user edit a linear load that is already on the drawing. Dragging from the load's tail
 * changes its magnitude and direction, and dragging anywhere else on it moves the whole load.
 * Dragging with Ctrl held, or with no selection, pans the view instead. The first drag event fixes
 * startDragPoint and dragType; processMouseDragged and processMouseWheelMoved then keep
 * endDragPoint current so paint can draw a dashed preview. processMouseDropped clears that state
 * and records the result as an undoable edit. While moving, the head snaps to a lone project
 * point, onto a lone segment, or to the grid unless Alt is held, and getCursorImage repeats these
 * tests to show which snap will apply; Delete or Backspace removes the selected load through an
 * undoable edit.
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

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.soilaction.LinearLoadUtils;
import evrilio.talren.business.soilaction.LoadUtils;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.tool.ToolUtils.SnappablePoint;
import evrilio.talren.gui.undo.ConcreteLinearLoadDeletionEdit;
import evrilio.talren.gui.undo.LinearLoadModificationEdit;
import evrilio.talren.gui.undo.LinearLoadTailModificationEdit;

/**
 * Keeps its drag state in four fields between calls. They are filled by the first drag event and
 * updated by drag and wheel events. All four are set back to null on release, so each new drag
 * starts from empty state.
 */
public class LinearLoadModificationTool implements Tool<RealLinearLoad>
{
    /**
     * Real-coordinate point of the load grabbed on the first drag event. For a tail drag it is the
     * tail point; for a move it is the point of the head-to-tail line nearest the press. It is
     * null while no load drag is under way, and paint, the wheel handler and the cursor code all
     * test it to tell whether a drag is in progress.
     */
    private Point2D startDragPoint;
    /**
     * Latest position of the grabbed point after snapping, in real coordinates, and only
     * meaningful while startDragPoint is non-null. For a tail drag it is the new tail itself. For
     * a move it is stored relative to startDragPoint, so the previewed head is head -
     * startDragPoint + endDragPoint.
     */
    private Point2D endDragPoint = null;
    /**
     * Chosen once per drag from where the press landed, and cleared on release. A null value at
     * release means no load drag took place, for example a plain click or a view pan.
     */
    private DragType dragType;
    private Point lastDragPoint; // dernier point du drag de translation de la vue, null sinon

    public LinearLoadModificationTool()
    {
        startDragPoint = null;
        lastDragPoint = null;
    }

    /**
     * Clicks, double-clicks and right-clicks do nothing in this tool; all editing happens in the
     * drag, drop, wheel and key handlers.
     */
    public void processMouseClicked(ToolContext<RealLinearLoad> toolContext)
    {
    }

    public void processMouseDoubleClicked(ToolContext<RealLinearLoad> toolContext)
    {
    }

    public void processMouseRightClicked(ToolContext<RealLinearLoad> toolContext)
    {
    }

    /**
     * Called on every mouse move while a button is held. It either updates the preview of a load
     * drag (startDragPoint and endDragPoint, read later by paint and processMouseDropped) or pans
     * the view by the mouse movement since the previous call. It changes the project only through
     * the view translation; the load itself is changed in processMouseDropped.
     */
    public synchronized void processMouseDragged(ToolContext<RealLinearLoad> toolContext)
    {
        // Because && binds tighter than ||, this reads as (load selected and Ctrl up) or a load
        // drag already started. Once a load drag has begun, pressing Ctrl mid-drag does not turn
        // it into a pan.
        if (toolContext.getSelectedPaintable() != null
            && !MainFrame.getMainFrame()
                             .isCtrlDown()
            || startDragPoint != null)
        {
            // Only the first drag event of a gesture chooses the grab point and drag type; later
            // events reuse them until release clears them.
            if (startDragPoint == null)
            {
                // A press inside the tail's own selection area starts a tail drag, which pins the
                // grab point to the exact tail point.
                if (toolContext.getSelectedPaintable()
                               .getSelectionBounds(toolContext.getPaintInfo(),
                                                   LinearLoadUtils.SelectionType.JUST_THE_TAIL)
                               .contains(toolContext.getInitialPoint().getRealPoint()))
                {
                    startDragPoint =
                        toolContext.getSelectedPaintable().getTailPoint(toolContext.getPaintInfo());
                    dragType = DragType.MODIFY_TAIL;
                }
                else
                {
                    // Projects the press onto the head-to-tail line so the grab point lies on the
                    // load. The offset between grab point and head is then a fixed vector along
                    // the load for the whole move.
                    startDragPoint =
                        SegmentUtils.getNearestPointOnSegment(
                                                              toolContext.getSelectedPaintable().getPoint(),
                                                              toolContext.getSelectedPaintable()
                                                                         .getTailPoint(toolContext
                                                                                           .getPaintInfo()),
                                                              toolContext.getInitialPoint().getRealPoint());
                    dragType = DragType.MOVE_ALL;
                }
            }

            // For a move, the new head is found by shifting the current head by the cursor's
            // displacement and then snapping that candidate head, not the cursor.
            if (dragType == DragType.MOVE_ALL)
            {
                // Candidate head = head - startDragPoint + cursor. Example: head (2, 3), grab
                // point (2.5, 3.5) and cursor (4, 4) give a candidate head of (3.5, 3.5).
                Point2D currentLocationOfHead =
                    new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getCurrentPoint()
                                                             .getRealPoint()
                                                             .getX(), toolContext.getSelectedPaintable().getPointY()
                        - startDragPoint.getY() + toolContext.getCurrentPoint()
                                                             .getRealPoint()
                                                             .getY());
                // Gathers every project point whose selection area contains the candidate head;
                // how many match decides which snap applies.
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
                {
                    if (point.getSelectionBounds(toolContext.getPaintInfo())
                             .contains(currentLocationOfHead))
                    {
                        points.add(point);
                    }
                }

                // Exactly one point hit: the head jumps to that point's location, whatever the
                // grid setting.
                if (points.size() == 1)
                {
                    currentLocationOfHead =
                        points.getFirst() == null ? null
                                        : points.getFirst()
                                                .getLocation();
                }
                else
                    if (points.isEmpty())
                    {
                        // No point hit: segments are tried next, again by selection area around
                        // the candidate head.
                        List2<Segment> segments = new SmartList<Segment>();
                        for (Segment segment : ProjectUtils.getProject().getSegments())
                        {
                            if (segment.getSelectionBounds(toolContext.getPaintInfo())
                                       .contains(currentLocationOfHead))
                            {
                                segments.add(segment);
                            }
                        }
                        // Zero or several segments hit: there is no single segment to attach to,
                        // so only grid snapping applies, and only when the project's snap option
                        // is on and Alt is not held.
                        if (segments.size() != 1)
                        {
                            if (ProjectUtils.getProject().isSnapToGrid()
                                && !MainFrame.getMainFrame()
                                             .isAltDown())
                            {
                                currentLocationOfHead =
                                    ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                              currentLocationOfHead,
                                                              toolContext.getPaintInfo()
                                                                         .getZoomFactor());
                            }
                        }
                        else
                        {
                            // Exactly one segment hit: when grid snapping is active, the head
                            // first snaps through getSnappedPointOnSegment for that segment, which
                            // receives the segment and the zoom factor.
                            if (ProjectUtils.getProject().isSnapToGrid()
                                && !MainFrame.getMainFrame()
                                             .isAltDown())
                            {
                                currentLocationOfHead =
                                    ToolUtils.getSnappedPointOnSegment(
                                                                       ProjectUtils.getProject(),
                                                                       currentLocationOfHead,
                                                                       segments.getFirst(),
                                                                       toolContext.getPaintInfo()
                                                                                  .getZoomFactor());
                            }
                            // The head is always placed on the segment via getNearestPointOf, even
                            // with grid snapping off or Alt held, so a move onto a lone segment
                            // keeps the head on it.
                            currentLocationOfHead =
                                segments.getFirst().getNearestPointOf(currentLocationOfHead);
                        }
                    }
                    else
                    {
                        // Several points hit at once: none is chosen, and the head only gets the
                        // grid snap when that is active.
                        if (ProjectUtils.getProject().isSnapToGrid()
                            && !MainFrame.getMainFrame().isAltDown())
                        {
                            currentLocationOfHead =
                                ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                          currentLocationOfHead,
                                                          toolContext.getPaintInfo()
                                                                     .getZoomFactor());
                        }
                    }
                // Turns the snapped head back into a grab-point position: end = snappedHead - head
                // + startDragPoint. Continuing the example, a snapped head of (3.5, 4) gives end =
                // (3.5, 4) - (2, 3) + (2.5, 3.5) = (4, 4.5), and paint recovers the head as (2, 3)
                // - (2.5, 3.5) + (4, 4.5).
                endDragPoint =
                    new Point2D.Double(
                                       currentLocationOfHead.getX()
                                           - toolContext.getSelectedPaintable().getPointX()
                                           + startDragPoint.getX(),
                                       currentLocationOfHead.getY()
                                           - toolContext.getSelectedPaintable().getPointY()
                                           + startDragPoint.getY());
            }
            else
            {
                // For a tail drag, the cursor itself is the new tail, grid-snapped unless snapping
                // is off or Alt is held; point and segment hits play no part here.
                Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid()
                    && !MainFrame.getMainFrame().isAltDown())
                {
                    currentLocation =
                        ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                  currentLocation,
                                                  toolContext.getPaintInfo().getZoomFactor());
                }
                endDragPoint = currentLocation;
            }
        }
        else
        // translation de la vue
        {
            // The first pan event takes the press position as its reference, so the first
            // translation covers the movement since the press.
            if (lastDragPoint == null)
            {
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }
            // Pixel movement is divided by the zoom factor to get real units. At zoom 2, moving
            // the mouse 10 pixels right translates the view by 5 units.
            MainFrame.getMainFrame()
                     .getGraphicalPanel()
                     .translate(
                                (-lastDragPoint.getX() + toolContext.getCurrentPoint()
                                                                    .getComponentPoint()
                                                                    .getX())
                                    / toolContext.getPaintInfo().getZoomFactor(),
                                (-lastDragPoint.getY() + toolContext.getCurrentPoint()
                                                                    .getComponentPoint()
                                                                    .getY())
                                    / toolContext.getPaintInfo().getZoomFactor());
            // Moving the reference to the current position makes each later translation
            // incremental rather than cumulative from the press.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        }
    }

    /**
     * Ends a drag. It clears every drag field first, then either does nothing (no selection, view
     * pan, or no load drag) or builds and applies an undoable edit from the release position. It
     * finishes by refreshing the main frame.
     */
    public void processMouseDropped(ToolContext<RealLinearLoad> toolContext)
    {
        // The grab point and drag type are copied before the fields are cleared, because the edit
        // below still needs them. Clearing them first means no early return can leave a stale
        // preview.
        Point2D tempStartDragPoint = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;
        DragType tempDragType = dragType;
        dragType = null;
        // Returns without any edit in three cases: no load is selected, the gesture was a view pan
        // (lastDragPoint set), or no drag event came between press and release (dragType never
        // set).
        if (toolContext.getSelectedPaintable() == null || lastDragPoint != null
            || tempDragType == null)
        // pas de selection ou translation de la vue en cours
        {
            lastDragPoint = null;
            return;
        }
        // Also clears the pan reference on the normal path, so the next gesture does not read an
        // old pan position.
        lastDragPoint = null;

        if (tempDragType == DragType.MOVE_ALL)
        {
            // tempStartDragPoint is never null here: it is set on the first drag event together
            // with the drag type, and a release without any drag event returns above.
            Point2D finalLocationOfHead =
                new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                    - tempStartDragPoint.getX() + toolContext.getFinalPoint()
                                                             .getRealPoint()
                                                             .getX(), toolContext.getSelectedPaintable().getPointY()
                    - tempStartDragPoint.getY() + toolContext.getFinalPoint()
                                                             .getRealPoint()
                                                             .getY());
            // Resolves the final head position with the same point, segment and grid rules as
            // during dragging, but from the release point, so the committed position matches the
            // last preview.
            List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
            for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
            {
                if (point.getSelectionBounds(toolContext.getPaintInfo())
                         .contains(finalLocationOfHead))
                {
                    points.add(point);
                }
            }

            // A single point hit puts the head exactly on that point's location.
            if (points.size() == 1)
            {
                finalLocationOfHead =
                    points.getFirst() == null ? null : points.getFirst().getLocation();
            }
            else
                if (points.isEmpty())
                {
                    List2<Segment> segments = new SmartList<Segment>();
                    for (Segment segment : ProjectUtils.getProject().getSegments())
                    {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo())
                                   .contains(finalLocationOfHead))
                        {
                            segments.add(segment);
                        }
                    }
                    if (segments.size() != 1)
                    {
                        if (ProjectUtils.getProject().isSnapToGrid()
                            && !MainFrame.getMainFrame().isAltDown())
                        {
                            finalLocationOfHead =
                                ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                          finalLocationOfHead,
                                                          toolContext.getPaintInfo().getZoomFactor());
                        }
                    }
                    else
                    {
                        if (ProjectUtils.getProject().isSnapToGrid()
                            && !MainFrame.getMainFrame().isAltDown())
                        {
                            finalLocationOfHead =
                                ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                                                                   finalLocationOfHead,
                                                                   segments.getFirst(),
                                                                   toolContext.getPaintInfo()
                                                                              .getZoomFactor());
                        }
                        // The projection onto the lone segment applies whether or not grid
                        // snapping ran just before.
                        finalLocationOfHead =
                            segments.getFirst().getNearestPointOf(finalLocationOfHead);
                    }
                }
                else
                {
                    // Several overlapping points are ambiguous, so the head only gets the grid
                    // snap, when that is active.
                    if (ProjectUtils.getProject().isSnapToGrid()
                        && !MainFrame.getMainFrame().isAltDown())
                    {
                        finalLocationOfHead =
                            ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                      finalLocationOfHead,
                                                      toolContext.getPaintInfo().getZoomFactor());
                    }
                }
            // The new head goes through ToolUtils.getFormattedPoint before the edit is built.
            // doo() is called straight away, and the edit it returns is what gets registered with
            // the undo manager. Q and angle are not passed here, so a move keeps them.
            MainFrame.getMainFrame()
                     .getUndoManager()
                     .addEdit(new LinearLoadModificationEdit(
                                                             toolContext.getSelectedPaintable(),
                                                             ToolUtils.getFormattedPoint(finalLocationOfHead))
                                  .doo());
        }
        else
        {
            // For a tail drag, the release point (grid-snapped unless Alt is held) is the new
            // tail, and Q and angle are derived from it while the head stays put.
            Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
            if (ProjectUtils.getProject().isSnapToGrid()
                && !MainFrame.getMainFrame().isAltDown())
            {
                finalLocation =
                    ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                              finalLocation,
                                              toolContext.getPaintInfo().getZoomFactor());
            }
            // Q = headToTailDistance * zoom / loadPixelLength * maxAbsQ, and the angle is the
            // radians from getAbsoluteAngle converted to degrees. Example: a distance of 0.4 units
            // at zoom 250 is 100 pixels; with loadPixelLength 50 that is 2, and times a maximum
            // |Q| of 10 gives Q = 20. An angle of 1.5708 rad gives 90.
            MainFrame.getMainFrame().getUndoManager()
                     .addEdit(new LinearLoadTailModificationEdit(toolContext.getSelectedPaintable(),
                                                                 toolContext.getSelectedPaintable()
                                                                            .getPoint()
                                                                            .distance(finalLocation)
                                                                     * toolContext.getPaintInfo()
                                                                                  .getZoomFactor()
                                                                     / ProjectUtils.getProject().getLoadPixelLength() * LoadUtils.getMaximumAbsoluteQ(),
                                                                 Tools.getAbsoluteAngle(
                                                                                        toolContext.getSelectedPaintable().getPoint(),
                                                                                        finalLocation)
                                                                     * 180 / Math.PI)
                              .doo());
        }
        // Refreshes the main frame once the edit is applied, on both the move and the tail branch.
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Zooms the view on wheel turns. While a load drag is under way, it also recomputes
     * endDragPoint, because zooming changes which real point lies under the still cursor.
     */
    public void processMouseWheelMoved(ToolContext<RealLinearLoad> toolContext)
    {
        // A negative rotation zooms in by 1.1 per notch around the mouse position; for example, -2
        // gives a factor of 1.21.
        if (toolContext.getWheelRotation() < 0)
        {
            MainFrame.getMainFrame().getGraphicalPanel()
                     .scale(Math.pow(
                                     1.1,
                                     -toolContext.getWheelRotation()),
                            toolContext.getPoint().getComponentPoint());
        }
        else
        {
            // A positive rotation zooms out around the centre of the paint zone, not around the
            // mouse. For example, 3 gives a factor of 1/1.331, about 0.751.
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel()
                     .scale(1 / Math.pow(
                                         1.1,
                                         toolContext.getWheelRotation()),
                            new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // The preview must follow the new real position under the cursor. The same head resolution
        // as in processMouseDragged is applied to toolContext.getPoint().
        if (startDragPoint != null)
        {
            if (dragType == DragType.MOVE_ALL)
            {
                // Candidate head = head - startDragPoint + point under the cursor after zooming.
                Point2D locationOfHead =
                    new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getPoint()
                                                             .getRealPoint()
                                                             .getX(), toolContext.getSelectedPaintable().getPointY()
                        - startDragPoint.getY() + toolContext.getPoint()
                                                             .getRealPoint()
                                                             .getY());
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
                {
                    if (point.getSelectionBounds(toolContext.getPaintInfo())
                             .contains(locationOfHead))
                    {
                        points.add(point);
                    }
                }

                // One point hit: snap to it. No point hit: try a lone segment, then the grid.
                // Several points hit: grid only.
                if (points.size() == 1)
                {
                    locationOfHead =
                        points.getFirst() == null ? null : points.getFirst().getLocation();
                }
                else
                    if (points.isEmpty())
                    {
                        List2<Segment> segments = new SmartList<Segment>();
                        for (Segment segment : ProjectUtils.getProject().getSegments())
                        {
                            if (segment.getSelectionBounds(toolContext.getPaintInfo())
                                       .contains(locationOfHead))
                            {
                                segments.add(segment);
                            }
                        }
                        if (segments.size() != 1)
                        {
                            if (ProjectUtils.getProject().isSnapToGrid()
                                && !MainFrame.getMainFrame().isAltDown())
                            {
                                locationOfHead =
                                    ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                              locationOfHead,
                                                              toolContext.getPaintInfo().getZoomFactor());
                            }
                        }
                        else
                        {
                            if (ProjectUtils.getProject().isSnapToGrid()
                                && !MainFrame.getMainFrame().isAltDown())
                            {
                                locationOfHead =
                                    ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(),
                                                                       locationOfHead,
                                                                       segments.getFirst(),
                                                                       toolContext.getPaintInfo().getZoomFactor());
                            }
                            // The head is placed on the lone segment even when grid snapping is
                            // skipped.
                            locationOfHead =
                                segments.getFirst().getNearestPointOf(locationOfHead);
                        }
                    }
                    else
                    {
                        if (ProjectUtils.getProject().isSnapToGrid()
                            && !MainFrame.getMainFrame().isAltDown())
                        {
                            locationOfHead =
                                ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                          locationOfHead,
                                                          toolContext.getPaintInfo().getZoomFactor());
                        }
                    }
                // Stored relative to startDragPoint, exactly as during dragging, so paint can
                // rebuild the head.
                endDragPoint =
                    new Point2D.Double(
                                       locationOfHead.getX()
                                           - toolContext.getSelectedPaintable().getPointX()
                                           + startDragPoint.getX(),
                                       locationOfHead.getY()
                                           - toolContext.getSelectedPaintable().getPointY()
                                           + startDragPoint.getY());
            }
            else
            {
                // Tail drag: the point under the cursor, grid-snapped unless Alt is held, becomes
                // the previewed tail.
                Point2D location = toolContext.getPoint().getRealPoint();
                if (ProjectUtils.getProject().isSnapToGrid()
                    && !MainFrame.getMainFrame().isAltDown())
                {
                    location =
                        ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
                                                  location,
                                                  toolContext.getPaintInfo().getZoomFactor());
                }
                endDragPoint = location;
            }
        }
    }

    /**
     * Returns true only when it handled the event. That happens for a pressed Delete or Backspace
     * with no modifier while a load is selected, and the event is then consumed. Every other case
     * returns false, including before the main frame is initialized.
     */
    public boolean processKeyEvent(ToolContext<RealLinearLoad> toolContext)
    {
        if (!MainFrame.isMainFrameInitialized())
        {
            return false;
        }
        // Only KEY_PRESSED is acted on, so a single keystroke deletes once even though released
        // and typed events are also delivered. Any held modifier, Shift included, makes
        // getModifiers() non-zero and skips the deletion.
        if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE
            || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
            && toolContext.getKeyEvent().getModifiers() == 0)
        {
            if (toolContext.getSelectedPaintable() == null)
            {
                return false;
            }
            // Deletion goes through the undo manager like the other edits. doo() performs it, and
            // the returned edit is registered.
            MainFrame.getMainFrame()
                     .getUndoManager()
                     .addEdit(new ConcreteLinearLoadDeletionEdit((toolContext.getSelectedPaintable())).doo());
            MainFrame.getMainFrame().updateAll();
            // Consuming the event after a deletion stops other listeners from handling the same
            // key press.
            toolContext.getKeyEvent().consume();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * On selection, marks the load node as selected in the staging panel and shows a property
     * panel built for the selected load.
     */
    public void processSelection(ToolContext<RealLinearLoad> toolContext)
    {
        MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(
                                                                        (toolContext.getSelectedPaintable())));
    }

    /**
     * If the previously selected load is still under the point, it is returned alone. This keeps
     * the selection stable when several loads overlap, instead of jumping to another load under
     * the cursor.
     */
    @SuppressWarnings("unchecked")
    public RealLinearLoad[] getSelectablePaintables(ToolContext<RealLinearLoad> toolContext)
    {
        if (toolContext.getPreviouslySelectedPaintable() != null
            && toolContext.getPreviouslySelectedPaintable()
                          .getSelectionBounds(toolContext.getPaintInfo())
                          .contains(toolContext.getPoint().getRealPoint()))
        {
            return new RealLinearLoad[] {(toolContext.getPreviouslySelectedPaintable())};
        }

        // Otherwise collects every concrete linear load of the project whose selection area
        // contains the point. The order is whatever getConcreteLoads yields.
        List2<RealLinearLoad> linearLoads = new SmartList<RealLinearLoad>();
        for (RealLinearLoad linearLoad : ProjectUtils.getProject()
                                                     .getConcreteLoads(RealLinearLoad.class))
        {
            if (linearLoad.getSelectionBounds(toolContext.getPaintInfo())
                          .contains(toolContext.getPoint().getRealPoint()))
            {
                linearLoads.add(linearLoad);
            }
        }
        // An empty array means no linear load is under the point. getCursorImage relies on the
        // array length to tell none, one or several loads apart.
        return linearLoads.toArray(new RealLinearLoad[linearLoads.size()]);
    }

    /**
     * Any linear load stays selected when this tool is active; any other paintable does not.
     */
    public boolean shouldRemainSelected(Paintable paintable)
    {
        return paintable instanceof RealLinearLoad;
    }

    // pas de mise a jour de la selection quand Ctrl est enfonce
    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        // Returns true when the main frame is not yet initialized, because the Ctrl state can only
        // be read from the main frame.
        if (MainFrame.isMainFrameInitialized()
            && MainFrame.getMainFrame().isCtrlDown())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Draws the overlays for this tool: a translucent marker at the mouse when zoomed in very far,
     * and during a load drag a dashed gray preview of the moved load or new tail. For a tail drag
     * it also draws a label with the pending Q and angle. All drawing negates real y coordinates.
     */
    public void paint(ToolContext<RealLinearLoad> toolContext)
    {
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
        // Converts the mouse position to real coordinates with the current transform. It stays
        // null when the mouse is outside the panel, which skips the mouse marker and the tail
        // label.
        Point2D realCoordinates =
            (mousePosition != null)
                                ? Renderer
                                          .getRealCoordinates(mousePosition,
                                                              toolContext.getPaintInfo()
                                                                         .getCurrentAffineTransform(),
                                                              panelDimensions.width,
                                                              panelDimensions.height)
                                : null;
        // The condition 0.001 * zoom > 2.0 holds only when the zoom factor exceeds 2000. The
        // marker is drawn with fixed real-unit dimensions, so it only shows at such zooms.
        if (realCoordinates != null
            && 0.001 * toolContext.getPaintInfo().getZoomFactor() > 2.0)
        {
            toolContext.getGraphics2D().setColor(
                                                 Tools.getAlphaizedColor(Color.RED,
                                                                         20));
            toolContext.getGraphics2D().fill(
                                             new Ellipse2D.Double(
                                                                  realCoordinates.getX()
                                                                      - 0.0011899999999999999,
                                                                  -realCoordinates.getY()
                                                                      - 0.0011899999999999999,
                                                                  0.0023799999999999997,
                                                                  0.0023799999999999997));
        }
        // Without a load drag, only the mouse marker above is drawn.
        if (startDragPoint == null)
        {
            return;
        }

        // A dashed stroke with 6-on, 6-off dashes distinguishes the preview from the real load.
        toolContext.getGraphics2D()
                   .setStroke(new AdaptiveStroke(
                                                 0.8f,
                                                 BasicStroke.CAP_BUTT,
                                                 BasicStroke.JOIN_BEVEL,
                                                 10.0f,
                                                 new float[] {6, 6},
                                                 0.0f,
                                                 true,
                                                 toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);

        // Reads the selected load from the paint info and casts it, so the paint info's selection
        // must be a RealLinearLoad whenever a drag is in progress.
        RealLinearLoad selectedLinearLoad = (RealLinearLoad) toolContext.getPaintInfo().getSelectedPaintable();
        // A radius of 3.5 divided by the zoom keeps the head circle at 3.5 pixels on screen at any
        // zoom; at zoom 2 it is 1.75 real units.
        double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
        if (dragType == DragType.MOVE_ALL)
        {
            // Head = head - startDragPoint + endDragPoint, built directly with a negated y so it
            // can be drawn as is.
            Point2D newHead =
                new Point2D.Double(selectedLinearLoad.getPointX() - startDragPoint.getX()
                    + endDragPoint.getX(), -selectedLinearLoad.getPointY() + startDragPoint.getY()
                    - endDragPoint.getY());
            // The tail lies at length Q * loadPixelLength / maxAbsQ / zoom from the head, at the
            // load's angle in degrees. With Q 20, loadPixelLength 50, maximum |Q| 10 and zoom 250
            // that is 0.4 units, the inverse of the Q computation in processMouseDropped. The sine
            // is subtracted because y is negated.
            Point2D newTail =
                new Point2D.Double(
                                   newHead.getX() + selectedLinearLoad.getQ()
                                       * ProjectUtils.getProject().getLoadPixelLength()
                                       / LoadUtils.getMaximumAbsoluteQ() / zoomFactor
                                       * Math.cos(selectedLinearLoad.getAngle() / 180 * Math.PI),
                                   newHead.getY() - selectedLinearLoad.getQ()
                                       * ProjectUtils.getProject().getLoadPixelLength()
                                       / LoadUtils.getMaximumAbsoluteQ() / zoomFactor
                                       * Math.sin(selectedLinearLoad.getAngle() / 180 * Math.PI));
            toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
            toolContext.getGraphics2D()
                       .setStroke(new AdaptiveStroke(
                                                     0.8f,
                                                     BasicStroke.CAP_BUTT,
                                                     BasicStroke.JOIN_BEVEL,
                                                     toolContext.getPaintInfo()));
            // The head circle is drawn with a solid stroke, replacing the dashed one set above.
            toolContext.getGraphics2D()
                       .draw(new Ellipse2D.Double(newHead.getX() - radius,
                                                  newHead.getY() - radius,
                                                  2 * radius,
                                                  2 * radius));
        }
        else
        {
            // A tail drag keeps the current head and draws to endDragPoint, both with y negated.
            Point2D head =
                new Point2D.Double(selectedLinearLoad.getPointX(), -selectedLinearLoad.getPointY());
            Point2D newTail = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
            toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
        }

        // The Q and angle label appears only for tail drags, and only while the mouse is over the
        // panel.
        if (realCoordinates != null && dragType == DragType.MODIFY_TAIL)
        {
            Font tempFont = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
            String info;
            try
            {
                // Q uses the same distance, zoom, loadPixelLength and maximum |Q| formula as the
                // committed edit, so the label matches what release will apply.
                info =
                    "Q="
                        + PropertyPanelUtils.getSystemUnitDependantFormatter()
                                            .valueToString(
                                                           selectedLinearLoad.getPoint()
                                                                             .distance(endDragPoint)
                                                               * toolContext.getPaintInfo()
                                                                            .getZoomFactor()
                                                               / ProjectUtils.getProject()
                                                                             .getLoadPixelLength()
                                                               * LoadUtils.getMaximumAbsoluteQ())
                        + " "
                        + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
            }
            catch (ParseException e)
            {
                // If the formatter throws, the label shows # in place of the value but still keeps
                // the force unit.
                info =
                    "Q=# "
                        + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
            }
            info = info + ", ";
            try
            {
                // The angle is the head-to-endDragPoint angle in degrees, formatted by
                // GUIFactory.DECIMAL_FORMATTER_0 and followed by the project's angle unit.
                info =
                    info
                        + "A="
                        + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(
                                                                                              selectedLinearLoad.getPoint(),
                                                                                              endDragPoint)
                                                                           * 180
                                                                           / Math.PI)
                        + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            }
            catch (ParseException e)
            {
                info =
                    info
                        + "A=#"
                        + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            }
            // The text is placed 20 screen pixels from the mouse on each axis (20 / zoom in real
            // units).
            toolContext.getGraphics2D().fill(
                                             new AdaptiveFontShape(
                                                                   info,
                                                                   realCoordinates.getX() + 20
                                                                       / toolContext.getPaintInfo().getZoomFactor(),
                                                                   -realCoordinates.getY() + 20
                                                                       / toolContext.getPaintInfo().getZoomFactor(),
                                                                   8,
                                                                   AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
                                                                   toolContext.getGraphics2D(),
                                                                   toolContext.getPaintInfo()));
            // Puts back the font saved before switching to italic, so later painting is
            // unaffected.
            toolContext.getGraphics2D().setFont(tempFont);
        }
    }

    /**
     * Picks a layered cursor from the current state. There are four cases: a pan or Ctrl held with
     * no load drag; a move drag, which shows the snap that would apply; a tail drag, which shows
     * grid proximity; and no drag, which shows what a press would grab.
     */
    public BufferedImage getCursorImage(ToolContext<RealLinearLoad> toolContext)
    {
        // (Ctrl held or a pan in progress) and no load drag: shows the pan cursor. A load drag
        // takes priority, matching processMouseDragged, where Ctrl is ignored once a drag has
        // started.
        if ((MainFrame.isMainFrameInitialized()
            && MainFrame.getMainFrame().isCtrlDown() || lastDragPoint != null)
            && startDragPoint == null)
        {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }

        // si on est en train de faire un drag and drop
        if (startDragPoint != null)
        {
            if (dragType == DragType.MOVE_ALL)
            {
                // Builds the same candidate head as processMouseDragged, so the cursor reflects
                // the snap the preview will use.
                Point2D locationOfHead =
                    new Point2D.Double(toolContext.getSelectedPaintable().getPointX()
                        - startDragPoint.getX() + toolContext.getPoint()
                                                             .getRealPoint()
                                                             .getX(), toolContext.getSelectedPaintable().getPointY()
                        - startDragPoint.getY() + toolContext.getPoint()
                                                             .getRealPoint()
                                                             .getY());
                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
                {
                    if (point.getSelectionBounds(toolContext.getPaintInfo())
                             .contains(locationOfHead))
                    {
                        points.add(point);
                    }
                }

                // One point hit means the head will snap to that point. Several points hit gets
                // its own cursor further down.
                if (points.size() == 1)
                {
                    return Image.getImage("move_cursor.png", "point_layered_cursor.png");
                }
                else
                    if (points.isEmpty())
                    {
                        List2<Segment> segments = new SmartList<Segment>();
                        for (Segment segment : ProjectUtils.getProject().getSegments())
                        {
                            if (segment.getSelectionBounds(toolContext.getPaintInfo())
                                       .contains(locationOfHead))
                            {
                                segments.add(segment);
                            }
                        }
                        // For a lone segment with grid snapping active, the cursor also shows
                        // whether a grid snap along the segment is near.
                        if (segments.size() == 1)
                        {
                            Segment segment = segments.getFirst();
                            if (ProjectUtils.getProject().isSnapToGrid()
                                && !MainFrame.getMainFrame().isAltDown())
                            {
                                // Java's % keeps the sign of the dividend, hence Math.abs, and
                                // values just below a multiple come out near gridSize. Example
                                // with grid 1: y = -2.0001 gives -0.0001, abs 0.0001 < 0.001; y =
                                // 2.9995 gives 0.9995 > 0.999. Both count as lying on a grid line.
                                double gridSize = ProjectUtils.getProject().getGridSize();
                                // A horizontal segment lying on a horizontal grid line is already
                                // on the grid along y. Only its snappable points on vertical grid
                                // lines, where grid lines cross, can add anything.
                                if (Tools.areApproximatelyEqual(
                                                                segment.getPoint1().getY(),
                                                                segment.getPoint2().getY(),
                                                                0.001)
                                    && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1()
                                                                                                                            .getY()
                                        % gridSize) > gridSize - 0.001))
                                {
                                    SnappablePoint[] snappablePoints =
                                        Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                                         new Selector<SnappablePoint>()
                                                         {
                                                             public boolean shouldSelect(SnappablePoint t)
                                                             {
                                                                 return t.isOnVerticalGrid();
                                                             }
                                                         });
                                    for (SnappablePoint snappablePoint : snappablePoints)
                                    {
                                        if (snappablePoint.isNear(
                                                                  locationOfHead,
                                                                  toolContext.getPaintInfo().getZoomFactor()))
                                        {
                                            return Image.getImage(
                                                                  "move_cursor.png",
                                                                  "segment_layered_cursor.png",
                                                                  "grid_layered_cursor.png");
                                        }
                                    }
                                    // Not near a crossing: the segment itself lies on a horizontal
                                    // grid line, so it shows the horizontal-grid cursor.
                                    return Image.getImage(
                                                          "move_cursor.png",
                                                          "segment_layered_cursor.png",
                                                          "horizontal_grid_layered_cursor.png");
                                }
                                else
                                    if (Tools.areApproximatelyEqual(
                                                                    segment.getPoint1().getX(),
                                                                    segment.getPoint2().getX(),
                                                                    0.001)
                                        && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1()
                                                                                                                             .getX()
                                            % gridSize) > gridSize - 0.001))
                                    {
                                        // The mirror case, a vertical segment lying on a vertical
                                        // grid line: only snappable points on horizontal grid
                                        // lines are checked. Without one nearby, it falls back to
                                        // the vertical-grid cursor.
                                        SnappablePoint[] snappablePoints =
                                            Tools.arrayAmong(
                                                             ToolUtils.getAllSnappablePoints(segment),
                                                             new Selector<SnappablePoint>()
                                                             {
                                                                 public boolean shouldSelect(SnappablePoint t)
                                                                 {
                                                                     return t.isOnHorizontalGrid();
                                                                 }
                                                             });
                                        for (SnappablePoint snappablePoint : snappablePoints)
                                        {
                                            if (snappablePoint.isNear(
                                                                      locationOfHead,
                                                                      toolContext.getPaintInfo()
                                                                                 .getZoomFactor()))
                                            {
                                                return Image.getImage(
                                                                      "move_cursor.png",
                                                                      "segment_layered_cursor.png",
                                                                      "grid_layered_cursor.png");
                                            }
                                        }
                                        return Image.getImage(
                                                              "move_cursor.png",
                                                              "segment_layered_cursor.png",
                                                              "vertical_grid_layered_cursor.png");
                                    }
                                else
                                {
                                    // For any other segment, all its snappable points near the
                                    // head are gathered, and the flags of the relevant one choose
                                    // the cursor.
                                    SnappablePoint[] snappablePoints =
                                        ToolUtils.getAllSnappablePoints(segment);
                                    List2<SnappablePoint> nearSnappablePoints =
                                        new SmartList<SnappablePoint>();
                                    for (SnappablePoint snappablePoint : snappablePoints)
                                    {
                                        if (snappablePoint.isNear(
                                                                  locationOfHead,
                                                                  toolContext.getPaintInfo().getZoomFactor()))
                                        {
                                            nearSnappablePoints.add(snappablePoint);
                                        }
                                    }
                                    // No snappable point nearby: plain segment cursor.
                                    if (nearSnappablePoints.isEmpty())
                                    {
                                        return Image.getImage(
                                                              "move_cursor.png",
                                                              "segment_layered_cursor.png");
                                    }
                                    else
                                        if (nearSnappablePoints.size() == 1)
                                        {
                                            // One nearby point: both grid flags give the full-grid
                                            // cursor, and one flag gives the matching single-grid
                                            // cursor.
                                            if (nearSnappablePoints.getFirst()
                                                                   .isOnHorizontalGrid())
                                            {
                                                if (nearSnappablePoints.getFirst()
                                                                       .isOnVerticalGrid())
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "grid_layered_cursor.png");
                                                }
                                                else
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "horizontal_grid_layered_cursor.png");
                                                }
                                            }
                                            else
                                                if (nearSnappablePoints.getFirst()
                                                                       .isOnVerticalGrid())
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "vertical_grid_layered_cursor.png");
                                                }
                                                else
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png");
                                                }
                                        }
                                        else
                                        {
                                            // Several nearby points: a linear scan keeps the
                                            // closest one. Strict < keeps the earliest on ties,
                                            // and that point's flags choose the cursor as in the
                                            // single case.
                                            double distance =
                                                nearSnappablePoints.getFirst()
                                                                   .distance(locationOfHead);
                                            SnappablePoint nearestSnappablePoint =
                                                nearSnappablePoints.getFirst();
                                            SnappablePoint currentSnappablePoint;
                                            for (int i = 1; i < nearSnappablePoints.size(); ++i)
                                            {
                                                currentSnappablePoint =
                                                    nearSnappablePoints.get(i);
                                                double currentDistance =
                                                    currentSnappablePoint.distance(locationOfHead);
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
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "grid_layered_cursor.png");
                                                }
                                                else
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "horizontal_grid_layered_cursor.png");
                                                }
                                            }
                                            else
                                                if (nearestSnappablePoint.isOnVerticalGrid())
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png",
                                                                          "vertical_grid_layered_cursor.png");
                                                }
                                                else
                                                {
                                                    return Image.getImage(
                                                                          "move_cursor.png",
                                                                          "segment_layered_cursor.png");
                                                }
                                        }
                                }
                            }
                            else
                            {
                                // A lone segment without grid snapping (snap off or Alt held)
                                // shows only the segment cursor.
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            }
                        }
                        else
                            if (!segments.isEmpty())
                            {
                                // Several segments hit gets a distinct cursor; the drag code then
                                // falls back to the grid snap alone.
                                return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
                            }
                            else
                            {
                                // No point or segment hit: grid proximity is tested on the raw
                                // cursor position, not on the candidate head.
                                if (ProjectUtils.getProject().isSnapToGrid()
                                    && MainFrame.isMainFrameInitialized()
                                    && !MainFrame.getMainFrame().isAltDown())
                                {
                                    // Index 0 selects the horizontal-grid cursor and index 1 the
                                    // vertical-grid cursor; both true selects the full-grid
                                    // cursor.
                                    boolean[] pointNearTheGrid =
                                        ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
                                                                     toolContext.getPoint()
                                                                                .getRealPoint(),
                                                                     toolContext.getPaintInfo()
                                                                                .getZoomFactor());
                                    if (pointNearTheGrid[0])
                                    {
                                        if (pointNearTheGrid[1])
                                        {
                                            return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                                        }
                                        else
                                        {
                                            return Image.getImage(
                                                                  "move_cursor.png",
                                                                  "horizontal_grid_layered_cursor.png");
                                        }
                                    }
                                    else
                                        if (pointNearTheGrid[1])
                                        {
                                            return Image.getImage(
                                                                  "move_cursor.png",
                                                                  "vertical_grid_layered_cursor.png");
                                        }
                                        else
                                        {
                                            return Image.getImage("move_cursor.png");
                                        }
                                }
                                else
                                {
                                    return Image.getImage("move_cursor.png");
                                }
                            }
                    }
                    else
                    {
                        return Image.getImage("move_cursor.png", "points_layered_cursor.png");
                    }
            }
            else
            {
                // A tail drag snaps only to the grid, so only grid proximity of the cursor is
                // shown.
                if (ProjectUtils.getProject().isSnapToGrid()
                    && MainFrame.isMainFrameInitialized()
                    && !MainFrame.getMainFrame().isAltDown())
                {
                    boolean[] pointNearTheGrid =
                        ToolUtils.isPointNearTheGrid(
                                                     ProjectUtils.getProject(),
                                                     toolContext.getPoint().getRealPoint(),
                                                     toolContext.getPaintInfo().getZoomFactor());
                    if (pointNearTheGrid[0])
                    {
                        if (pointNearTheGrid[1])
                        {
                            return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                        }
                        else
                        {
                            return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                    }
                    else
                        if (pointNearTheGrid[1])
                        {
                            return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                        }
                        else
                        {
                            return Image.getImage("move_cursor.png");
                        }
                }
                else
                {
                    return Image.getImage("move_cursor.png");
                }
            }
        }
        else
        {
            // With no drag in progress, the cursor previews what a press would grab. It asks
            // getSelectablePaintables with a context built from this one.
            RealLinearLoad[] selectablePaintables =
                getSelectablePaintables(ToolContextBuilder.builder(toolContext, true)
                                                          .buildForGetSelectablePaintables());
            // A single load under the cursor shows a tail-drag cursor inside the tail's area and a
            // move cursor elsewhere, matching the choice made on the first drag event.
            if (selectablePaintables.length == 1)
            {
                if (selectablePaintables[0].getSelectionBounds(
                                                               toolContext.getPaintInfo(),
                                                               LinearLoadUtils.SelectionType.JUST_THE_TAIL)
                                           .contains(toolContext.getPoint().getRealPoint()))
                {
                    return Image.getImage("move_cursor.png", "linear_load_tail_move_layered_cursor.png");
                }
                else
                {
                    return Image.getImage("move_cursor.png", "linear_load_move_layered_cursor.png");
                }
            }
            else
                if (selectablePaintables.length >= 2)
                {
                    // Two or more loads under the cursor show a cursor for multiple loads.
                    return Image.getImage("move_cursor.png", "linear_loads_layered_cursor.png");
                }
                else
                {
                    return Image.getImage("move_cursor.png");
                }
        }
    }

    /**
     * Loading and unloading the tool need no setup or cleanup; all state lives in the drag fields.
     */
    public void load()
    {
    }

    public void unload()
    {
    }

    /**
     * The toolbar icon comes from a single image.
     */
    public ImageIcon getIcon()
    {
        return Image.getIcon(new String[] {"move_linear_load_icon.png"});
    }

    /**
     * The tooltip text is looked up through Resource by key.
     */
    public String getTooltip()
    {
        return Resource.getLabel("outil_modification_charge_lineaire_tip");
    }

    /**
     * Compares by class only, so any two instances of this tool count as the same tool.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return (anotherTool instanceof LinearLoadModificationTool);
    }

    public String getHelpString()
    {
        return "";
    }

    /**
     * MOVE_ALL translates the whole load and keeps Q and angle. MODIFY_TAIL keeps the head and
     * derives new Q and angle from the tail position.
     */
    private enum DragType
    {
        MOVE_ALL, MODIFY_TAIL
    };
}
