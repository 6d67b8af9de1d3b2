/*
 * Lets the user move a selected reinforcement strip along the project geometry or drag its tail to
 * set a new length and angle. Plain drags on empty space, or drags with Ctrl held, pan the view
 * instead. processMouseDragged picks the mode on the first drag event and stores the grab and
 * snapped points in fields. paint and getCursorImage read those fields to draw a dashed preview
 * and pick a layered cursor. processMouseDropped recomputes the final position, records an
 * undoable edit and clears all drag state. The wheel zooms and, mid-drag, refreshes the snapped
 * point at the new zoom.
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
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.StripUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.undo.StripModificationEdit;
import evrilio.talren.gui.undo.StripTailModificationEdit;

/**
 * All gesture state lives in the four fields below, which are set during a drag and reset on drop,
 * so one instance must receive a gesture's drag events and its drop in order.
 */
public class StripModificationTool implements Tool<RealStrip>
{
    /**
     * Grab point in real coordinates, set on the first drag event of a strip drag and cleared on
     * drop; while non-null, paint draws a preview, the wheel handler recomputes endDragPoint and
     * the cursor reflects the drag.
     */
    private Point2D startDragPoint;
    /**
     * Pointer position after snapping, stored so that head minus startDragPoint plus endDragPoint
     * gives the previewed head when moving, or directly the previewed tail when modifying the
     * tail.
     */
    private Point2D endDragPoint = null;

	/**
	 * Chosen once per gesture from where the press happened; it stays null outside a strip drag,
	 * which processMouseDropped uses to skip recording an edit.
	 */
	private DragType dragType;

	/**
	 * Previous pointer position in component pixels during a pan; a non-null value marks a pan in
	 * progress for the drop and cursor logic.
	 */
	private Point lastDragPoint;

    public StripModificationTool()
    {
        startDragPoint = null;
        lastDragPoint = null;
    }

    public void processMouseClicked(ToolContext<RealStrip> toolContext)
    {
    }

    public void processMouseDoubleClicked(ToolContext<RealStrip> toolContext)
    {
    }

    public void processMouseRightClicked(ToolContext<RealStrip> toolContext)
    {
    }

    /**
     * Handles three cases in turn: panning, choosing the drag mode on the first strip-drag event,
     * and computing endDragPoint for the chosen mode.
     */
    public synchronized void processMouseDragged(ToolContext<RealStrip> toolContext)
    {

        // Panning is only entered while no strip drag has started, so pressing Ctrl in the middle
        // of a strip drag does not turn it into a pan.
        if((toolContext.getSelectedPaintable() == null || MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null)
        {
            // The first pan event starts from the press point, so the first delta covers the whole
            // move since the press.
            if (lastDragPoint == null)
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            // The pixel delta is divided by the zoom factor to get real units; moving the mouse 50
            // pixels at zoom 25 translates the view by 2.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() +
                    toolContext.getCurrentPoint().getComponentPoint().getX())/toolContext.getPaintInfo().getZoomFactor(),
                    (-lastDragPoint.getY() +
                            toolContext.getCurrentPoint().getComponentPoint().getY())/toolContext.getPaintInfo().getZoomFactor());

            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
            return;
        }

        if(startDragPoint == null)
        {
            // The mode is decided from the initial press point, not the current one: a press
            // inside the tail's bounds resizes, and anywhere else on the strip moves it.
            if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), StripUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint()))
            {
                startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
                dragType = DragType.MODIFY_TAIL;
            }
            else
            {
                // Projecting the press onto the head-to-tail line keeps the offset between the
                // grab point and the head fixed for the whole drag.
                startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
                dragType = DragType.MOVE_ALL;
            }
        }

		if(dragType == DragType.MOVE_ALL)
        {
            // Candidate head = head + (current - start); with head (10,5), start (12,6) and
            // pointer (15,8), the candidate is (13,7).
            Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(),
                    toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());

            // Segments whose selection bounds contain the candidate head decide whether the head
            // attaches to geometry.
            List2<Segment> segments = new SmartList<Segment>();
            for(Segment segment: ProjectUtils.getProject().getSegments())
                if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead))
                    segments.add(segment);

            // With zero or several matching segments only grid snapping applies; with exactly one,
            // snapping runs along that segment and the head is then taken to the nearest point of
            // it. Holding Alt turns grid snapping off.
            if(segments.size() != 1)
            {
                if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
            }
            else
            {
                if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                // This runs after snapping, so the result lies on the segment even if snapping
                // moved the point.
                currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
            }

            // The adjusted head is converted back into a pointer-equivalent point; in the example,
            // an unchanged head (13,7) gives (13-10+12, 7-5+6) = (15,8).
            endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(),
                    currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
        }
        else
        {
            // In tail mode the tail simply follows the pointer, with grid snapping unless Alt is
            // held.
            Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

            if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

            endDragPoint = currentLocation;
        }
    }

    /**
     * Recomputes the final position from the drop point instead of reusing endDragPoint, then
     * records one undoable edit for the gesture.
     */
    public void processMouseDropped(ToolContext<RealStrip> toolContext)
    {
        // Local copies are taken before the fields are reset, so the state is cleared even when
        // the method returns early.
        Point2D tempStartDragPoint = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;

		DragType tempDragType = dragType;
		dragType = null;


        // A non-null lastDragPoint means this gesture was a pan, and a null drag type means nothing
        // was dragged, so no edit is recorded.
        if(toolContext.getSelectedPaintable() == null || lastDragPoint != null || tempDragType == null)
        {
            lastDragPoint = null;
            return;
        }
        // Cleared here as well because the early return above is not taken for a strip drag.
        lastDragPoint = null;

        if(tempDragType == DragType.MOVE_ALL)
        {
            // Same head computation as during the drag, using the drop point, so the committed
            // head follows the same snapping rules as the preview.
            Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(),
                    toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());

            List2<Segment> segments = new SmartList<Segment>();
            for(Segment segment: ProjectUtils.getProject().getSegments())
                if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead))
                    segments.add(segment);

            if(segments.size() != 1)
            {
                if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
            }
            else            //It is the only segment near the dropped point
            {
                if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
            }

            // The edit is applied through doo() before it is registered, and the head is stored as
            // the point returned by ToolUtils.getFormattedPoint.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StripModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
        }
        else
        {
            Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

            if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());

            // The tail edit stores the length as the head-to-drop distance and the angle converted
            // from radians to degrees; with the head at (0,0) and the drop at (3,4), the length is
            // 5.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StripTailModificationEdit(toolContext.getSelectedPaintable(), toolContext.getSelectedPaintable().getPoint().distance(finalLocation), Tools.getAbsoluteAngle(finalLocation, toolContext.getSelectedPaintable().getPoint())*180.0/Math.PI).doo());
        }

        // Refreshes the interface after either kind of edit.
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseWheelMoved(ToolContext<RealStrip> toolContext)
    {
        // Negative rotation zooms in around the pointer by 1.1 raised to the number of notches, so
        // -2 scales by 1.21. Positive rotation zooms out around the panel centre, so 3 scales by
        // 1/1.331, about 0.751.
        if(toolContext.getWheelRotation() < 0)
        {
            MainFrame.getMainFrame().getGraphicalPanel().scale(java.lang.Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }
        else
        {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / java.lang.Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width/2, panelDimension.height/2));
        }

        // Selection bounds and snapping both depend on the zoom factor, so a drag in progress has
        // its endDragPoint recomputed at the current pointer with the same rules as
        // processMouseDragged.
        if(startDragPoint != null)
        {
            if(dragType == DragType.MOVE_ALL)
            {
                Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                    toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());

                List2<Segment> segments = new SmartList<Segment>();
                for(Segment segment: ProjectUtils.getProject().getSegments())
                    if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead))
                        segments.add(segment);

                if(segments.size() != 1)
                {
                    if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                        locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
                }
                else
                {
                    if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                        locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                    locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
                }

                endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(),
                        locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
            }
            else
            {
                Point2D location = toolContext.getPoint().getRealPoint();

                if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());

                endDragPoint = location;
            }
        }
    }

    /**
     * Returns true only when it deleted the selected strip; otherwise returns false and leaves the
     * event unconsumed.
     */
    public boolean processKeyEvent(ToolContext<RealStrip> toolContext)
    {
        // Key events can arrive before the main frame exists, and the checks below depend on it.
        if(!MainFrame.isMainFrameInitialized())
            return false;

        // Only a press of Delete or Backspace with no modifier keys counts; releases and
        // combinations are ignored.
        if((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0)
        {
            if(toolContext.getSelectedPaintable() != null)
            {
                // Deletion goes through an undoable edit that is applied immediately, then the
                // event is consumed so no other handler acts on the key.
                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit(toolContext.getSelectedPaintable()).doo());

                MainFrame.getMainFrame().updateAll();

                toolContext.getKeyEvent().consume();

                return true;
            }
        }
        return false;
    }

    /**
     * Marks the reinforcement node as selected in the staging panel and shows a property panel for
     * the newly selected strip.
     */
    public void processSelection(ToolContext<RealStrip> toolContext)
    {
        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));
    }

    /**
     * If the previously selected strip is under the point, only it is returned, so clicking where
     * strips overlap keeps the current selection. Otherwise every RealStrip reinforcement whose
     * bounds contain the point is returned, and the array may be empty.
     */
    public RealStrip[] getSelectablePaintables(ToolContext<RealStrip> toolContext)
    {
        if((toolContext.getPreviouslySelectedPaintable() != null) && (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())))
            return new RealStrip[] {toolContext.getPreviouslySelectedPaintable()};

        List2<RealStrip> strips = new SmartList<RealStrip>();
        for(RealStrip strip: ProjectUtils.getProject().getConcreteReinforcements(RealStrip.class))
        {

            if(strip.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                strips.add(strip);
        }
        return strips.toArray(new RealStrip[strips.size()]);
    }

    public boolean shouldRemainSelected(Paintable paintable)
    {
        return paintable instanceof RealStrip;
    }

    /**
     * While Ctrl is held the selection is left unchanged so that a Ctrl-drag can pan; the check is
     * skipped until the main frame exists.
     */
    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
            return false;
        else
            return true;
    }

    /**
     * Draws a pointer marker at high zoom and, during a strip drag, a dashed preview of the
     * strip's new position plus a length and angle readout in tail mode.
     */
    public void paint(ToolContext<RealStrip> toolContext)
    {
        Point2D realCoordinates;
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        java.awt.Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();

        if(mousePosition != null)
        {
            realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

            // The marker appears only above a zoom factor of 2000 and has a fixed real-unit size;
            // the Y coordinate is negated because drawing space flips the real Y axis.
            if(0.001*toolContext.getPaintInfo().getZoomFactor() > 2.0)
            {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
                toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
            }
        }
        else
        {
            realCoordinates = null;
        }

        // Nothing more is drawn unless a strip drag is in progress.
        if(startDragPoint == null)
            return;


        // The dashed preview alternates 6 units drawn and 6 units blank.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6f, 6f}, 0f, true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);

        RealStrip selectedStrip = (RealStrip)toolContext.getPaintInfo().getSelectedPaintable();
        // A radius of 3.5 pixels converted to real units, so 0.35 at zoom 10.
        double radius = 3.5/toolContext.getPaintInfo().getZoomFactor();

        if(dragType == DragType.MOVE_ALL)
        {
            // Preview head = head - start + end, with Y negated for drawing space.
            Point2D newHead = new Point2D.Double(selectedStrip.getPointX() - startDragPoint.getX() + endDragPoint.getX(), -selectedStrip.getPointY() + startDragPoint.getY() - endDragPoint.getY());
            // The tail lies one strip length back along the strip angle (degrees converted to
            // radians); in real coordinates, tail = head - L(cos a, sin a), so with head (5,0), L
            // 2 and angle 0 the tail is at (3,0).
            Point2D newTail = new Point2D.Double(newHead.getX() - selectedStrip.getLength()*java.lang.Math.cos(selectedStrip.getAngle()/180d*java.lang.Math.PI), newHead.getY() + selectedStrip.getLength()*java.lang.Math.sin(selectedStrip.getAngle()/180d*java.lang.Math.PI));
            toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));

            // The head circle uses a solid stroke so it stands out from the dashed body.
            toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
            toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2*radius, 2*radius));
        }
        else
        {
            // In tail mode the head stays put and the line runs to the snapped pointer.
            Point2D head = new Point2D.Double(selectedStrip.getPointX(), -selectedStrip.getPointY());
            Point2D newTail = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
            toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
        }

        //Coordinates displaying for modification of tail
        if(realCoordinates != null && dragType == DragType.MODIFY_TAIL)
        {
            String info;

            // The current font is saved so that the italic readout font can be undone afterwards.
            Font tempFont = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

            try
            {
                // Length is the head-to-tail distance in project units; if the formatter throws
                // ParseException, "#" is shown in place of the number.
                info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedStrip.getPoint().distance(endDragPoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            }
            catch (ParseException e)
            {
                info = "L=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            }

            info += ", ";

            try
            {
                // The angle uses the same radians-to-degrees conversion as the committed edit, so
                // the readout matches what the drop records.
                info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(endDragPoint, selectedStrip.getPoint())*180.0/java.lang.Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            }
            catch (ParseException e)
            {
                info += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            }

            // The label is offset 20 pixels on both axes from the pointer, converted to real units
            // by dividing by the zoom factor.
            toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX()+20/toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY()+20/toolContext.getPaintInfo().getZoomFactor(), 8d, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
            toolContext.getGraphics2D().setFont(tempFont);
        }
    }

    /**
     * Builds a layered cursor whose overlays show the current mode and the target the head or tail
     * would snap to.
     */
    public BufferedImage getCursorImage(ToolContext<RealStrip> toolContext)
    {
        // Pan cursor while a pan is running, or while Ctrl is held with no strip drag.
        if((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null)
        {
            return Image.getImage("move_cursor.png" ,"zoom_layered_cursor.png");
        }

        if(startDragPoint != null)
        {
		    if(dragType == DragType.MOVE_ALL)
            {
                // Same candidate-head computation as processMouseDragged, so the cursor reflects
                // where the head would attach.
                Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(),
                        toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());

                List2<Segment> segments = new SmartList<Segment>();
                for(Segment segment: ProjectUtils.getProject().getSegments())
                    if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead))
                        segments.add(segment);

                if(segments.size() == 1)
                {
                    Segment segment = segments.getFirst();

                    if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    {
                        final double gridSize = ProjectUtils.getProject().getGridSize();

                        // The segment is treated as lying on a horizontal grid line when its ends
                        // share a Y within 0.001 and that Y is within 0.001 of a grid multiple;
                        // abs handles negative remainders, so Y -3.9999 with grid 2 gives 1.9999,
                        // above 1.999.
                        if(Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && (( Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 ) || ( Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001 )))
                        {
                            // On such a line only points that also sit on vertical grid lines
                            // matter: near one of them the full grid cursor is shown, otherwise
                            // the horizontal-grid cursor.
                            ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>(){
                                public boolean shouldSelect(ToolUtils.SnappablePoint point)
                                {
                                    return point.isOnVerticalGrid();
                                }
                            });

                            for(ToolUtils.SnappablePoint snappablePoint: snappablePoints)
                            {
                                if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor()))
                                    return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "grid_layered_cursor.png");
                            }
                
                            //If no near snappable point, than cursor is on horizontal grid segment
                            return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                        else if(Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && (( Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 ) || ( Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001 )))
                        {
                            // Mirror of the horizontal case for a segment lying on a vertical grid
                            // line, keeping only points on horizontal grid lines.
                            ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>(){
                                public boolean shouldSelect(ToolUtils.SnappablePoint point)
                                {
                                    return point.isOnHorizontalGrid();
                                }
                            });

                            for(ToolUtils.SnappablePoint snappablePoint: snappablePoints)
                            {
                                if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor()) )
                                    return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "grid_layered_cursor.png");
                            }
                
                            //If no near snappable point, than cursor is on vertical grid segment
                            return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        }
                        else
                        {
                            // For any other segment, the overlay comes from the nearest snappable
                            // point within range, or just the segment overlay if none is near.
                            ToolUtils.SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                            List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList<ToolUtils.SnappablePoint>();

                            for(ToolUtils.SnappablePoint snappablePoint: snappablePoints)
                                if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor()))
                                    nearSnappablePoints.add(snappablePoint);

                            if(nearSnappablePoints.isEmpty())
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            else if(nearSnappablePoints.size() == 1)
                            {
                                if(nearSnappablePoints.getFirst().isOnHorizontalGrid())
                                {
                                    if(nearSnappablePoints.getFirst().isOnVerticalGrid())
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "grid_layered_cursor.png");
                                    else
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                                else
                                {
                                    if(nearSnappablePoints.getFirst().isOnVerticalGrid())
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                    else
                                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                                }
                            }
                            else
                            {
                                // Linear scan for the closest point; on equal distances the
                                // earlier one is kept.
                                double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
                                ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
                                for(int i = 1; i < nearSnappablePoints.size(); i++)
                                {
                                    ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                    final double currentDistance = currentSnappablePoint.distance(locationOfHead);
                                    if(currentDistance < distance)
                                    {
                                        distance = currentDistance;
                                        nearestSnappablePoint = currentSnappablePoint;
                                    }
                                }

                                if(nearestSnappablePoint.isOnHorizontalGrid())
                                {
                                    if(nearestSnappablePoint.isOnVerticalGrid())
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "grid_layered_cursor.png");
                                    else
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                                else
                                {
                                    if(nearestSnappablePoint.isOnVerticalGrid())
                                        return Image.getImage("move_cursor.png" ,"segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                    else
                                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                                }
                            } 
                        }
                    }
                    else
                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                }
                else if(segments.size() >= 2)
                {
                   	// Several segments under the head: no single target, so a generic overlay is
                   	// shown.
                   	return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
                }
                else  //segments.isEmpty();
                {
                   	// With no segment, the overlay shows grid proximity: flag 0 gives the
                   	// horizontal-grid overlay, flag 1 the vertical one, and both together the full
                   	// grid overlay.
                   	if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
                    {
                        boolean []pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
                        if(pointNearTheGrid[0])
                        {
                            if(pointNearTheGrid[1])
                                return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                            else
                                return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                        else if(pointNearTheGrid[1])
                            return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                        else
                            return Image.getImage("move_cursor.png");
                    }
                    else
                        return Image.getImage("move_cursor.png");
                }
            }
            else        //Resize strip
            {
                if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown())
                {
                    // Tail resizing tests the raw pointer position, since the tail only snaps to
                    // the grid.
                    boolean []pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                    if(pointNearTheGrid[0])
                    {
                        if(pointNearTheGrid[1])
                            return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                        else
                            return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                    }
                    else if(pointNearTheGrid[1])
                        return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                    else
                        return Image.getImage("move_cursor.png");
                }
                else
                    return Image.getImage("move_cursor.png");
            }
        }

        // With no drag running, the cursor previews what a press here would select, using the same
        // rules as selection.
        RealStrip[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

        if(selectablePaintables.length == 1)
        {
            // The tail region gives a resize overlay and the rest of the strip a move overlay.
            if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), StripUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getPoint().getRealPoint()))
                return Image.getImage("move_cursor.png", "strip_tail_move_layered_cursor.png");
            else
                return Image.getImage("move_cursor.png", "strip_move_layered_cursor.png");
        }

        else if(selectablePaintables.length >= 2)
            return Image.getImage("move_cursor.png", "strips_layered_cursor.png");

        // Plain move cursor when no strip is under the pointer.
        return Image.getImage("move_cursor.png");
    }

    public ImageIcon getIcon()
    {
        return Image.getIcon("move_strip_icon.png");
    }

    public String getTooltip()
    {
        return Resource.getLabel("outil_modification_bande_tip");
    }

    /**
     * Takes Tool<?> rather than Object, so it is an overload of Object.equals that only applies
     * where the argument's static type is a Tool; any StripModificationTool compares equal.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof StripModificationTool;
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

	/**
	 * Move the whole strip with its head attached to geometry or the grid, or change only the
	 * tail's length and angle.
	 */
	private enum DragType
	{
		MOVE_ALL,
		MODIFY_TAIL;
	}
}
