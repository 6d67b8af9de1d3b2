/*
 * Lets the user move a soil nail or re-aim its tail by dragging, pan the view by dragging empty
 * space or Ctrl-dragging, zoom with the wheel, and delete the selected nail with Delete or
 * Backspace. A drag stores in startDragPoint the point of the nail that was grabbed. Each drag or
 * wheel event then recomputes endDragPoint as where that point would land after segment or grid
 * snapping, and paint uses it to draw a dashed preview. Only the drop commits: processMouseDropped
 * repeats the same snapping on the final point and pushes an undoable edit, so the preview and the
 * result follow the same rules. getCursorImage runs the snapping tests again to pick a layered
 * cursor, and holding Alt turns snapping off in every one of these paths.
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
import evrilio.talren.business.soilaction.NailUtils;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.undo.NailModificationEdit;
import evrilio.talren.gui.undo.NailTailModificationEdit;

/**
 * Tool for RealNail elements. Its drag state lives in startDragPoint, endDragPoint, dragType and
 * lastDragPoint, and processMouseDropped resets all of it, so one drag runs from the first dragged
 * event to the drop.
 */
public class NailModificationTool implements Tool<RealNail> {
	
	/**
	 * Chosen once, on the first dragged event: MODIFY_TAIL when the press fell inside the tail's
	 * selection bounds, MOVE_ALL otherwise.
	 */
	private enum DragType {
		MOVE_ALL,
		MODIFY_TAIL
	}
	
	/**
	 * In real coordinates. For MOVE_ALL it is the point SegmentUtils.getNearestPointOnSegment
	 * returns for the press and the head–tail segment; for MODIFY_TAIL it is the tail point at the
	 * start of the drag.
	 */
	private Point2D startDragPoint; //null if no drag operation in progress
	/**
	 * Where startDragPoint would be after snapping. In MOVE_ALL, endDragPoint minus startDragPoint
	 * is the head displacement; in MODIFY_TAIL it is the new tail position itself.
	 */
	private Point2D endDragPoint = null; //null if no drag operation in progress
	
	/**
	 * Null whenever no element drag is in progress; the drop reads a null value as "nothing was
	 * dragged".
	 */
	private DragType dragType;
	
	/**
	 * Component (pixel) position of the previous pan event, null when no background pan is
	 * running. The drop and cursor logic read it to recognise a pan.
	 */
	private Point lastDragPoint;
	
	public NailModificationTool() {
		startDragPoint = null;
		lastDragPoint = null;
	}
	
	@Override
	public void processMouseClicked(final ToolContext<RealNail> toolContext) {
	}

	@Override
	public void processMouseDoubleClicked(ToolContext<RealNail> toolContext) {
	}

	@Override
	public void processMouseRightClicked(ToolContext<RealNail> toolContext) {
	}

	@Override
	public synchronized void processMouseDragged(ToolContext<RealNail> toolContext) {
		// An element drag starts only when a nail is selected and Ctrl is up. Once started it
		// continues even if Ctrl is pressed later, because startDragPoint stays set. Every other
		// case pans the view.
		if((toolContext.getSelectedPaintable() != null && !MainFrame.getMainFrame().isCtrlDown()) ||
				startDragPoint != null) { // dragging an element
			// Runs only on the first dragged event. It tests the press position, not the current
			// one, so the grabbed part does not depend on how far the mouse has already moved.
			if(startDragPoint == null) {
				if(toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), NailUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint())) { //check if the tail is being selected
					startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
					dragType = DragType.MODIFY_TAIL;
				}
				else { //if the tail isn't being selected, the whole nail is.
					// The anchor is projected onto the head–tail line, so the head later follows
					// the cursor with that projected offset.
					startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
					dragType = DragType.MOVE_ALL;
				}
			}
			
			if(dragType == DragType.MOVE_ALL) {
				// Candidate head = head - anchor + cursor. Example: head (2,3), anchor (4,5) and
				// cursor (10,10) give (8,8).
				Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
				
				// Collects every segment whose selection bounds contain the candidate head.
				// Segment snapping applies only when exactly one does, so overlapping segments
				// fall back to grid snapping.
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
						segments.add(segment);
					}
				}
				
				if(segments.size() == 1) { //snapping on segment
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						// Grid snapping along the segment runs first, then projection onto it. The
						// head therefore ends exactly on the segment even when grid snapping is
						// off or Alt is held.
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					
					currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
				}
				else { //snapping on grid
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				
				// Converts the snapped head back to anchor coordinates: end = snappedHead - head +
				// anchor. With no snapping in the example above, end = (8-2+4, 8-3+5) = (10,10),
				// which is the cursor itself.
				endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(), currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
			}
			else {
				// The tail is snapped to the grid only, never to segments.
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		}
		else { // dragging  background
			// The first pan event starts from the press position, so the movement between the
			// press and the first drag event is not lost.
			if(lastDragPoint == null) lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			
			// Pixel movement divided by the zoom factor gives the pan in panel units; at zoom 2, a
			// 10 px move translates by 5.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
					(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			
			// Storing the current position makes each call translate only by the movement since
			// the previous event.
			lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		}
	}

	@Override
	public void processMouseDropped(ToolContext<RealNail> toolContext) {
		// Local copies are taken and the fields cleared first, so every drop ends the drag,
		// including the branches that create no edit.
		Point2D tempStartDragPoint = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		
		DragType tempDragType = dragType;
		dragType = null;
		
		// lastDragPoint is non-null only after a background pan. In that case nothing is edited
		// and the pan state is just reset. A null drag type means nothing was dragged, so nothing
		// is edited either.
		if(toolContext.getSelectedPaintable() != null && lastDragPoint == null && tempDragType != null) { //if element dragged
			lastDragPoint = null;
			
			if(tempDragType == DragType.MOVE_ALL) {
				// Recomputes the snapped head from the final point with the same rules as
				// processMouseDragged. The committed position therefore matches the last preview
				// when the mouse has not moved since.
				Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
				
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
						segments.add(segment);
					}
				}
				if(segments.size() == 1) { //snapping on segment
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				}
				else { //snapping on grid
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				
				// The head point is passed through ToolUtils.getFormattedPoint. The edit is
				// performed by doo(), and the value doo() returns is added to the undo manager.
				MainFrame.getMainFrame().getUndoManager().addEdit(new NailModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
			}
			else { //tail
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				
				// Length is the head-to-final-point distance, and the angle is
				// Tools.getAbsoluteAngle converted from radians to degrees. Only these two values
				// go into the edit, not the tail point.
				MainFrame.getMainFrame().getUndoManager().addEdit(new NailTailModificationEdit(toolContext.getSelectedPaintable(), toolContext.getSelectedPaintable().getPoint().distance(finalLocation), Tools.getAbsoluteAngle(finalLocation, toolContext.getSelectedPaintable().getPoint()) * 180 / Math.PI).doo());
			}
			
			MainFrame.getMainFrame().updateAll();
		}
		else {
			// Ends a background pan, or a press with no drag, by clearing the pan anchor.
			lastDragPoint = null;
		}
	}

	@Override
	public void processMouseWheelMoved(final ToolContext<RealNail> toolContext) {
		// Negative rotation zooms in by 1.1 per notch around the cursor; positive rotation zooms
		// out around the panel centre. Two notches up give 1.1^2 = 1.21, and one notch down gives
		// 1/1.1 ≈ 0.909.
		if(toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		
		// Zooming mid-drag changes the real point under the cursor, and the snapping calls take
		// the zoom factor. The preview is therefore recomputed here with the same rules as
		// processMouseDragged.
		if(startDragPoint != null) {
			if(dragType == DragType.MOVE_ALL) {
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				
				List2<Segment> segments = new SmartList();
				for(Segment segment : ProjectUtils.getProject().getSegments()) {
					if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				
				if(segments.size() == 1) { //snapping on segment
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					
					locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
				}
				else { //snapping on grid
					if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
						locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				
				endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + startDragPoint.getX(), locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + startDragPoint.getY());
			}
			else {
				Point2D location = toolContext.getPoint().getRealPoint();
				if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
				}
				endDragPoint = location;
			}
		}
	}

	@Override
	public boolean processKeyEvent(final ToolContext<RealNail> toolContext) {
		// No key is handled before the main frame exists.
		if(!MainFrame.isMainFrameInitialized()) return false;
		
		// Only a plain key press counts. Releases, typed events and presses with any modifier fall
		// through and return false.
		if((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) &&
				toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED &&
				toolContext.getKeyEvent().getModifiers() == 0) {
			if(toolContext.getSelectedPaintable() != null) {
				// Deletion goes through an undoable edit. The event is then consumed so nothing
				// else handles the same key.
				MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(toolContext.getSelectedPaintable()).doo());
				
				MainFrame.getMainFrame().updateAll();
				
				toolContext.getKeyEvent().consume();
				return true;
			}
		}
		return false;
	}

	@Override
	public void processSelection(final ToolContext<RealNail> toolContext) {
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));
	}

	@Override
	public RealNail[] getSelectablePaintables(final ToolContext<RealNail> toolContext) {
		//check if the previously selected paintable is also under the mousePosition
		if(toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			return new RealNail[] { toolContext.getPreviouslySelectedPaintable() };
		}
		
		// Otherwise every nail whose selection bounds contain the point is returned, in the order
		// getConcreteReinforcements yields them. The array is empty when none matches.
		List2<RealNail> nails = new SmartList();
		for(RealNail nail : ProjectUtils.getProject().getConcreteReinforcements(RealNail.class)) {
			if(nail.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				nails.add(nail);
			}
		}
		
		return nails.toArray(new RealNail[nails.size()]);
	}

	@Override
	public boolean shouldRemainSelected(final Paintable paintable) {
		// Any nail stays selected with this tool; other kinds of element do not.
		return paintable instanceof RealNail;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held a drag pans, so the selection is left unchanged.
		if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) return false;
		
		return true;
	}

	@Override
	public void paint(final ToolContext<RealNail> toolContext) {
		/*
		 * red translucent dot to ease snapping.
		 */
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		
        Point2D realCoordinates;
        
        if(mousePosition != null) {
	        realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

	        // The dot appears only when 0.001 × zoom exceeds 2, that is above zoom 2000. Its
	        // 0.00238-unit diameter is centred on the cursor, and y is negated because drawing
	        // coordinates flip the real y axis.
	        if(0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
	        	toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
	        	
	        	toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
	        }
        }
        else {
        	realCoordinates = null;
        }
		
		// Nothing more is drawn unless a drag is in progress.
		if(startDragPoint == null) return;
        
        // Dashed grey stroke (6 on, 6 off) for the preview line.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 6.0f, 6.0f }, 0.0f, true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);
		
		RealNail selectedNail = (RealNail) toolContext.getPaintInfo().getSelectedPaintable();
		// Dividing by the zoom factor keeps the head marker at 3.5 px on screen at any zoom.
		double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
		
		if(dragType == DragType.MOVE_ALL) {
			// The head is moved by end - start, with y negated for drawing.
			Point2D newHead = new Point2D.Double(selectedNail.getPointX() - startDragPoint.getX() + endDragPoint.getX(), -selectedNail.getPointY() + startDragPoint.getY() - endDragPoint.getY());
			// The tail is rebuilt from the unchanged length and angle in degrees: x = head.x -
			// L·cos a, and drawing y = head.y + L·sin a, so real y drops by L·sin a. Example: L =
			// 2 and a = 90 put the tail at the head's x with real y lowered by 2.
			Point2D newTail = new Point2D.Double(newHead.getX() - selectedNail.getLength() * Math.cos(selectedNail.getAngle() / 180 * Math.PI), newHead.getY() + selectedNail.getLength() * Math.sin(selectedNail.getAngle() / 180 * Math.PI));
			
			toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
			
			// Solid stroke for the head circle.
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
		}
		else {
			// In MODIFY_TAIL the head stays put and the line runs to the snapped tail.
			Point2D head = new Point2D.Double(selectedNail.getPointX(), -selectedNail.getPointY());
			Point2D newTail = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
			
			toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
		}
		
		if(realCoordinates != null) {
			if(dragType == DragType.MODIFY_TAIL) { //write length and angle next to the cursor
				// The font is saved and restored, so the italic label does not carry over into
				// later painting.
				Font tempFont = toolContext.getGraphics2D().getFont();
				
				toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
				
				String info;
				
				try {
					// Length uses DECIMAL_FORMATTER_00 and the project's length unit; a
					// ParseException replaces the number with #.
					info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedNail.getPoint().distance(endDragPoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
				} catch (ParseException e) {
					info = "L=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
				}
				
				info += ", ";
				
				try {
					// The angle is computed the same way the drop computes it:
					// Tools.getAbsoluteAngle converted to degrees, with the project's angle unit.
					info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(endDragPoint, selectedNail.getPoint()) * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
				} catch (ParseException e) {
					info += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
				}
				
				// The label is anchored 20 px right of and 20 px below the cursor, whatever the
				// zoom.
				toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX()  + 20 / toolContext.getPaintInfo().getZoomFactor(), - realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
				
				toolContext.getGraphics2D().setFont(tempFont);
			}
		}
	}

	@Override
	public BufferedImage getCursorImage(final ToolContext<RealNail> toolContext) {
		// Element cursors apply when no pan is running and Ctrl is up (or the main frame does not
		// exist yet), or whenever an element drag is in progress. Every other case gets the pan
		// cursor.
		if(lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !(MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) { //no background drag in progress
			if(startDragPoint != null) {
				if(dragType == DragType.MOVE_ALL) { //most complex case. Snap to segments and segment to grid
					// Same candidate head as processMouseDragged, built from the current point.
					Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
					
					List2<Segment> segments = new SmartList();
					for(Segment segment : ProjectUtils.getProject().getSegments()) {
						if(segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
							segments.add(segment);
						}
					}
					
					if (segments.size() == 1) {
						Segment segment = segments.getFirst();
						if(ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
							double gridSize = ProjectUtils.getProject().getGridSize();
							// A segment lies on a horizontal grid line when its ends share y
							// within 1e-3 and y mod gridSize is within 1e-3 of 0 or of gridSize.
							// The abs and the upper test cover negative and just-below values.
							// With gridSize 0.5, y = 1.0 gives 0, and y = -0.9999 gives |-0.4999|
							// = 0.4999 > 0.499, so both count as on the grid.
							if(Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1E-3) && (Math.abs(segment.getPoint1().getY() % gridSize) < 1E-3 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 1E-3)) { //horizontal grid copes with segment
								// Along such a segment only the vertical grid can add a snap, so
								// only points on vertical grid lines are tested.
								ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
									@Override
									public boolean shouldSelect(ToolUtils.SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});
								
								for(ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
							}
							else if(Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1E-3) && (Math.abs(segment.getPoint1().getX() % gridSize) < 1E-3 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 1E-3)) { //vertical grid copes with segment
								// Mirror case: a vertical segment on a vertical grid line, where
								// only crossings with horizontal grid lines are tested.
								ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
									@Override
									public boolean shouldSelect(ToolUtils.SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
								
								for(ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else { //detect if near grid or not.
								// Any other segment: among the snappable points near the head, the
								// nearest one decides which grid layer is added.
								ToolUtils.SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
								
								List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList();
								for(ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
									if(snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
										nearSnappablePoints.add(snappablePoint);
									}
								}
								
								if(nearSnappablePoints.isEmpty()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
								}
								else if(nearSnappablePoints.size() == 1) {
									if(nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
										if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										}
										else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									}
									else {
										if(nearSnappablePoints.getFirst().isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
										}
										else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
										}
									}
								}
								else {
									// Linear scan for the nearest point. The earliest point wins
									// ties, because only a strictly smaller distance replaces it.
									double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
									ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
									for(int i = 1; i < nearSnappablePoints.size(); i++) {
										ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
										double currentDistance = currentSnappablePoint.distance(locationOfHead);
										if(currentDistance < distance) {
											distance = currentDistance;
											nearestSnappablePoint = currentSnappablePoint;
										}
									}
									
									if(nearestSnappablePoint.isOnHorizontalGrid()) {
										if(nearestSnappablePoint.isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										}
										else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									}
									else {
										if(nearestSnappablePoint.isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
										}
										else {
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
										}
									}
								}
							}
						}
						else {
							// Snapping off or Alt held: only the segment layer is shown.
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
						}
					}
					else if(segments.size() >= 2) {
						// With two or more segments under the head, the drag itself snaps to the
						// grid, while the cursor shows the multiple-segments layer.
						return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
					}
					else { //snapping point to grid
						if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
							// Index 0 is read as the horizontal grid flag and index 1 as the
							// vertical one.
							boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
							if(pointNearTheGrid[0]) { //Horizontal grid
								if(pointNearTheGrid[1]) { //vertical grid
									return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
								}
								else {
									return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							}
							else {
								if(pointNearTheGrid[1]) {
									return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
								}
								else {
									return Image.getImage("move_cursor.png");
								}
							}
						}
						else {
							return Image.getImage("move_cursor.png");
						}
					}
				}
				else { //easier : only need to check grid
					// Tail drags only snap to the grid, so only the grid proximity of the raw
					// cursor point is checked.
					if(ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
						if(pointNearTheGrid[0]) { //Horizontal grid
							if(pointNearTheGrid[1]) { //vertical grid
								return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
							}
							else {
								return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}
						else {
							if(pointNearTheGrid[1]) {
								return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else {
								return Image.getImage("move_cursor.png");
							}
						}
					}
					else {
						return Image.getImage("move_cursor.png");
					}
				}
			}
			else {
				// No drag in progress: hovering shows whether a press would grab a single nail's
				// tail, its body, or one of several nails. getSelectablePaintables receives a
				// context that ToolContextBuilder builds from this one.
				RealNail[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
				if(selectablePaintables.length == 1) {
					if(selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), NailUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getPoint().getRealPoint())) {
						return Image.getImage("move_cursor.png", "nail_tail_move_layered_cursor.png");
					}
					else {
						return Image.getImage("move_cursor.png", "nail_move_layered_cursor.png");
					}
				}
				else if(selectablePaintables.length >= 2) {
					return Image.getImage("move_cursor.png", "nails_layered_cursor.png");
				}
				else {
					return Image.getImage("move_cursor.png");
				}
			}
		}
		else { //dragging the background
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("move_nail_icon.png");
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_clou_tip");
	}
	
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// True for any instance of this class, whatever its drag state.
		return (anotherTool instanceof NailModificationTool);
	}
	
	@Override
	public void load() {
		//nothing
	}
	
	@Override
	public void unload() {
		//nothing
	}

	@Override
	public String getHelpString() {
		return "";
	}

}
