/*
 * Lets the user edit the selected anchor by dragging it: moving it whole, moving its tail, or
 * sliding its middle point along it. When no anchor edit is possible, the same gestures pan or
 * zoom the view. On the first drag event the mode is chosen from where the press landed. After
 * that, each drag event, wheel notch and cursor request recomputes a snapped preview point, and
 * paint draws it as a dashed ghost. The drop clears that shared state and recomputes the final
 * point from the release position to register an undoable edit. Snapping goes onto the one segment
 * under the head, or onto the grid, unless Alt is held.
 */
package evrilio.talren.gui.tool;

import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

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
import evrilio.talren.business.soilaction.AnchorUtils;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.tool.ToolUtils.SnappablePoint;
import evrilio.talren.gui.undo.AnchorMiddleModificationEdit;
import evrilio.talren.gui.undo.AnchorModificationEdit;
import evrilio.talren.gui.undo.AnchorTailModificationEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;

/**
 * The drag state lives in instance fields shared by the mouse, wheel, paint and cursor callbacks.
 * A non-null startDragPoint means an anchor drag is in progress. A non-null lastDragPoint means a
 * view pan is in progress. The drop resets both.
 */
public class AnchorModificationTool implements Tool<RealAnchor> {
	
	/**
	 * Drag modes, chosen once per drag in processMouseDragged from the region under the initial
	 * press, then read by paint, the wheel handler, the cursor logic and the drop.
	 */
	private enum DragType {
		MOVE_ALL,
		MODIFY_TAIL,
		MODIFY_GROUTED_UNGROUTED_PRORATA
	}
	
	/**
	 * Reference point grabbed at drag start, in real coordinates: the tail point, the middle
	 * point, or the initial press projected onto the head–tail line. Its being non-null is what
	 * paint, the wheel handler and getCursorImage use to know an anchor drag is active.
	 */
	private Point2D startDragPoint;
	/**
	 * Preview target of the current drag, rebuilt on each drag event and wheel notch. In MOVE_ALL
	 * mode it is stored so that head − startDragPoint + endDragPoint gives back the snapped head,
	 * which paint relies on.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Mode of the drag in progress; it is meaningless while startDragPoint is null and is set back
	 * to null on drop.
	 */
	private DragType dragType;
	/**
	 * Last mouse position, in component pixels, during a pan; each drag event translates the view
	 * by the delta from it.
	 */
	private java.awt.Point lastDragPoint;
	
	public AnchorModificationTool() {
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}
	
	@Override
	public void processMouseClicked(ToolContext<RealAnchor> toolContext) {}
	
	@Override
	public void processMouseDoubleClicked(ToolContext<RealAnchor> toolContext) {}
	
	@Override
	public void processMouseRightClicked(ToolContext<RealAnchor> toolContext) {}
	
	/**
	 * An anchor drag runs when an anchor is selected and Ctrl is up, or when a drag has already
	 * started; because startDragPoint is tested on its own, pressing Ctrl mid-drag does not switch
	 * to panning. Any other case pans the view.
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<RealAnchor> toolContext) {
		// Mise à jour de la position de la souris dans l'outil.
		if ((toolContext.getSelectedPaintable() != null) && (MainFrame.getMainFrame().isCtrlDown() == false) || (this.startDragPoint != null)) {
			// The mode is decided only on the first drag event of a gesture, from the initial
			// press point, and kept until the drop.
			if (this.startDragPoint == null) {
				// Déplacement de l'extrémité de l'ancrage.
				if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), AnchorUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getInitialPoint().getRealPoint())) {
					// The tail region is tested before the middle region, so where the two overlap
					// the drag moves the tail.
					this.startDragPoint = toolContext.getSelectedPaintable().getTailPoint();
					this.dragType = DragType.MODIFY_TAIL;
				}
				// Déplacement du point de jonction entre partie scellée et partie libre.
				else if (toolContext.getSelectedPaintable().getSelectionBounds(toolContext.getPaintInfo(), AnchorUtils.SelectionType.JUST_THE_MIDDLE).contains(toolContext.getInitialPoint().getRealPoint())) {
					this.startDragPoint = toolContext.getSelectedPaintable().getMiddlePoint();
					this.dragType = DragType.MODIFY_GROUTED_UNGROUTED_PRORATA;
				}
				// Déplacement de l'ancrage entier.
				else {
					// On remarque que le point de départ peut très bien ne pas être incorporé à l'ancrage.
					this.startDragPoint = SegmentUtils.getNearestPointOnSegment(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint(), toolContext.getInitialPoint().getRealPoint());
					// MOVE_ALL is the fallback mode for any press not in the tail or middle
					// regions.
					this.dragType = DragType.MOVE_ALL;
				}
			}
			// Différents déplacements.
			if (this.dragType == DragType.MOVE_ALL) {
				// this.endDragPoint \approx this.startDragPoint, mais peuvent différer à cause du snap et lorsqu'ils sont sur des ddl différents.
				Point2D currentLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getCurrentPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getCurrentPoint().getRealPoint().getY());
				// On vérifie si la souris passe actuellement dans un seul segment.
				List2<Segment> segments = new SmartList<Segment>(); // Ensemble des segments au dessus de la souris.
				// Every segment whose selection bounds contain the candidate head is collected;
				// only an exact count of one makes the head stick to a segment.
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(currentLocationOfHead)) {
						segments.add(segment);
					}
				}
				// With exactly one hit, the head is grid-snapped along that segment when allowed
				// and then projected onto it. With zero or several hits, the segment pass is
				// skipped and only a free grid snap can apply.
				if (segments.size() == 1) { 
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), currentLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					// On place l'extrémité sur le segment (donc, sur son ddl).
					currentLocationOfHead = segments.getFirst().getNearestPointOf(currentLocationOfHead);
				} else {
					// Aimantage au grillage.
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						currentLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}
				// The offset is undone here. Example: anchor head (2,5) and start (4,3) with the
				// head snapped to (4,5) give end (4−2+4, 5−5+3) = (6,3), and head − start + end in
				// paint returns (4,5).
				this.endDragPoint = new Point2D.Double(currentLocationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(), currentLocationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
			} else if (this.dragType == DragType.MODIFY_TAIL) {
				// Aimantage au grillage.
				Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();
				// Holding Alt overrides snap-to-grid for this drag step; the tail is not attached
				// to any segment.
				if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
					currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// The tail preview point is the snapped or raw mouse position as is; no length or
				// angle limit is applied here.
				this.endDragPoint = currentLocation;
			} else {
				// Dans un cas comme dans l'autre, le point de jonction doit se positionner sur le segment, donc, sur son ddl.
				this.endDragPoint = SegmentUtils.getNearestPointOnSegment(new Line2D.Double(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint()), toolContext.getCurrentPoint().getRealPoint());
			}
		} else {
			// Déplacement de la zone de dessin par << grab it >>.
			if (this.lastDragPoint == null) {
				// On the first pan event there is no previous position yet, so the press point in
				// component pixels is used as the start.
				this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
			}
			// The pixel delta is divided by the zoom factor to get real units. Example: a 50-pixel
			// move at zoom 100 translates the view by 0.5.
			MainFrame.getMainFrame().getGraphicalPanel().translate((-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(), (-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
			// Keeping the latest point makes each event translate only by its own delta, not by
			// the total since the press.
			this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
		}
		return ;
	}
	
	@Override
	public void processMouseDropped(ToolContext<RealAnchor> toolContext) {
		// The shared fields are copied into locals and cleared before the edit is built, so any
		// repaint caused by the edit no longer shows the preview.
		Point2D tempStartDragPoint = this.startDragPoint;
		this.endDragPoint = null;
		this.startDragPoint = null;
		DragType tempDragType = this.dragType;
		this.dragType = null;
		// No edit is made if no anchor is selected or if a pan took place, since lastDragPoint is
		// non-null only after panning.
		if ((toolContext.getSelectedPaintable() != null) && (this.lastDragPoint == null)) {
			this.lastDragPoint = null;
			// Déplacements.
			if (tempDragType == DragType.MOVE_ALL) {
				// this.endDragPoint = this.startDragPoint, mais peuvent différer à cause du snap et lorsqu'ils sont sur des ddl différents.
				Point2D finalLocationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - tempStartDragPoint.getX() + toolContext.getFinalPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - tempStartDragPoint.getY() + toolContext.getFinalPoint().getRealPoint().getY());
				// On vérifie si la souris passe actuellement dans un seul segment.
				List2<Segment> segments = new SmartList<Segment>(); // Ensemble des segments au dessus de la souris.
				// The final head is recomputed from the release point with the same segment-count
				// and snapping rules as during the drag, instead of reusing endDragPoint.
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(finalLocationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) { 
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), finalLocationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					// On place l'extrémité sur le segment (donc, sur son ddl).
					finalLocationOfHead = segments.getFirst().getNearestPointOf(finalLocationOfHead);
				} else {
					// Aimantage au grillage.
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						finalLocationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}					
				}
				// The new head position goes through ToolUtils.getFormattedPoint, and the edit is
				// run via doo() before its result is handed to the undo manager.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorModificationEdit(toolContext.getSelectedPaintable(), ToolUtils.getFormattedPoint(finalLocationOfHead)).doo());
			} else if (tempDragType == DragType.MODIFY_TAIL) {
				// Aimantage au grillage.
				Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
				// For a tail drag the head stays fixed; the edit gets the head-to-release distance
				// as the new length and the angle from Tools.getAbsoluteAngle, converted from
				// radians to degrees.
				if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
					finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());
				}
				// On ne modifie pas le point de départ de l'ancrage, mais on lui donne une nouvelle longueur et une nouvelle orientation.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorTailModificationEdit(toolContext.getSelectedPaintable(), toolContext.getSelectedPaintable().getPoint().distance(finalLocation), Tools.getAbsoluteAngle(finalLocation, toolContext.getSelectedPaintable().getPoint()) * 180. / Math.PI).doo());
				
			} else {
				// The release point is projected onto the current head–tail line, so the new
				// middle point always lies on the anchor.
				MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorMiddleModificationEdit(toolContext.getSelectedPaintable(), SegmentUtils.getNearestPointOnSegment(new Line2D.Double(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint()), toolContext.getFinalPoint().getRealPoint())).doo());
			}
			// The whole window is refreshed after the undoable edit so the panels show the
			// modified anchor.
			MainFrame.getMainFrame().updateAll();
		} else {
			// After a pan, or a drop with nothing selected, only the pan tracker needs resetting;
			// the other fields are already cleared.
			this.lastDragPoint = null;
		}
		return ;
	}
	
	/**
	 * Each wheel notch scales by 1.1: rotation −2 zooms in by 1.21 about the mouse, and rotation 3
	 * zooms out by 1/1.331 ≈ 0.751 about the centre of the panel.
	 */
	@Override
	public void processMouseWheelMoved(ToolContext<RealAnchor> toolContext) {
		// Zoom avec la molette de la souris.
		if (toolContext.getWheelRotation() < 0) {
			// A negative rotation zooms in, keeping the point under the mouse fixed.
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			// Zooming out is centred on the middle of the paint zone instead of on the mouse.
			MainFrame.getMainFrame().getGraphicalPanel().scale(1. / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// Mise à jour du point de déplacement.
		if (this.startDragPoint != null) {
			// The mouse stays still while the scale changes, so the real point under it moves; the
			// preview target is recomputed from the current point with the same rules as
			// processMouseDragged.
			if (this.dragType == DragType.MOVE_ALL) {
				// this.endDragPoint \approx this.startDragPoint, mais peuvent différer à cause du snap et lorsqu'ils sont sur des ddl différents.
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				// On vérifie si la souris passe actuellement dans un seul segment.
				List2<Segment> segments = new SmartList<Segment>(); // Ensemble des segments au dessus de la souris.
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				if (segments.size() == 1) { 
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						locationOfHead = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), locationOfHead, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
					}
					// On place l'extrémité sur le segment (donc, sur son ddl).
					locationOfHead = segments.getFirst().getNearestPointOf(locationOfHead);
				} else {
					// Aimantage au grillage.
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						locationOfHead = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
					}
				}	
				this.endDragPoint = new Point2D.Double(locationOfHead.getX() - toolContext.getSelectedPaintable().getPointX() + this.startDragPoint.getX(), locationOfHead.getY() - toolContext.getSelectedPaintable().getPointY() + this.startDragPoint.getY());
			} else if (this.dragType == DragType.MODIFY_TAIL) {
				// Aimantage au grillage.
				Point2D location = toolContext.getPoint().getRealPoint();
				if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
					location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
				}
				this.endDragPoint = location;
			} else {
				// Dans un cas comme dans l'autre, le point de jonction doit se positionner sur le segment, donc, sur son ddl.
				this.endDragPoint = SegmentUtils.getNearestPointOnSegment(new Line2D.Double(toolContext.getSelectedPaintable().getPoint(), toolContext.getSelectedPaintable().getTailPoint()), toolContext.getPoint().getRealPoint());
			}
		}
		return ; // Pas d'appel au dessin.
	}
	
	/**
	 * This is the only key handling: Delete or Backspace deletes the selected anchor. Before the
	 * main frame exists every key is declined.
	 */
	@Override
	public boolean processKeyEvent(ToolContext<RealAnchor> toolContext) {
		if (MainFrame.isMainFrameInitialized() == false) {
			return false;
		} else if (((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE) || (toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)) && (toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED) && (toolContext.getKeyEvent().getModifiers() == 0) && (toolContext.getSelectedPaintable() != null)) {
			// The deletion is run and recorded as an undoable edit.
			MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(toolContext.getSelectedPaintable()).doo());
			MainFrame.getMainFrame().updateAll();
			// The event is consumed and true is returned, so the key is not also handled
			// elsewhere.
			toolContext.getKeyEvent().consume();
			return true;
		}
		return false;
	}
	
	/**
	 * On selection, the staging panel marks its reinforcement node as selected and the property
	 * panel switches to one built for the chosen anchor.
	 */
	@Override
	public void processSelection(ToolContext<RealAnchor> toolContext) {
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));	
	}
	
	@Override
	public RealAnchor[] getSelectablePaintables(ToolContext<RealAnchor> toolContext) {
		// The already selected anchor wins while it is still under the pointer, so clicking on
		// overlapping anchors keeps the current one.
		if ((toolContext.getPreviouslySelectedPaintable() != null) && (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))) {
			return new RealAnchor[]{toolContext.getPreviouslySelectedPaintable()};
		}
		// Otherwise every concrete RealAnchor in the project whose bounds contain the point is
		// returned; the array is empty when none match.
		List2<RealAnchor> anchors = new SmartList<RealAnchor>();
		for (RealAnchor anchor : ProjectUtils.getProject().getConcreteReinforcements(RealAnchor.class)) {
			if (anchor.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				anchors.add(anchor);
			}
		}
		return anchors.toArray(new RealAnchor[anchors.size()]);
	}
	
	/**
	 * Any RealAnchor stays selected with this tool; other kinds of paintable do not.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof RealAnchor;
	}
	
	/**
	 * Ctrl held down means the drag pans the view, so the selection is left unchanged in that
	 * case; before the main frame is initialised the selection is always updated.
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		if ((MainFrame.isMainFrameInitialized() == false) || (MainFrame.getMainFrame().isCtrlDown() == false)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Paints the crosshair marker at high zoom and, during an anchor drag, the dashed ghost of the
	 * edited anchor plus a label with its measures. The y coordinates are negated throughout for
	 * drawing.
	 */
	@Override
	public void paint(ToolContext<RealAnchor> toolContext) {
		// Viseur affiché aux forts zooms.
		java.awt.Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		java.awt.Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		Point2D realCoordinates;
		if (mousePosition != null) {
			realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
			// The translucent red marker under the mouse is drawn only when the zoom factor is
			// above 2000.
			if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(java.awt.Color.RED, 20));
				toolContext.getGraphics2D().fill(new java.awt.geom.Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
			}
		} else {
			realCoordinates = null;
		}
		// Affichage éventuel.
		if (this.startDragPoint == null) {
			// Without an anchor drag in progress, only the marker is painted.
			return ;
		}
		// Dashed stroke, with 6-unit dashes and 6-unit gaps, for the ghost geometry; the solid
		// markers below switch to a plain stroke.
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, 10, new float[]{6.f, 6.f}, 0.f, true, toolContext.getPaintInfo()));
		// Déplacement de l'élément sélectionné.
		toolContext.getGraphics2D().setColor(java.awt.Color.GRAY);
		// The cast assumes the paint info's selection is a RealAnchor while a drag is active.
		RealAnchor selectedAnchor = (RealAnchor) toolContext.getPaintInfo().getSelectedPaintable();
		// A 3.5-pixel radius divided by the zoom factor keeps the head marker the same size on
		// screen at any zoom.
		double radius = 3.5 / toolContext.getPaintInfo().getZoomFactor();
		if (this.dragType == DragType.MOVE_ALL) {
			// The same offset as in the drag handler: head − start + end gives the new head, built
			// directly in flipped y.
			Point2D newHead = new Point2D.Double(selectedAnchor.getPointX() - this.startDragPoint.getX() + this.endDragPoint.getX(), -selectedAnchor.getPointY() + this.startDragPoint.getY() - this.endDragPoint.getY());
			// The tail is drawn at the full length (ungrouted + grouted) behind the new head along
			// the current angle. In model terms that is head − L·(cos a, sin a); the + on y only
			// reflects the flipped axis.
			Point2D newTail = new Point2D.Double(newHead.getX() - (selectedAnchor.getUngroutedLength() + selectedAnchor.getGroutedLength()) * Math.cos(selectedAnchor.getAngle() / 180. * Math.PI), newHead.getY() + (selectedAnchor.getUngroutedLength() + selectedAnchor.getGroutedLength()) * Math.sin(selectedAnchor.getAngle() / 180. * Math.PI));
			toolContext.getGraphics2D().draw(new Line2D.Double(newHead, newTail));
			// The circle around the new head uses a solid stroke so it stands out from the dashed
			// body.
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke (0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().draw(new Ellipse2D.Double(newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
		} else if (this.dragType == DragType.MODIFY_TAIL) {
			// In tail mode the ghost is a straight line from the unchanged head to the preview
			// tail.
			Point2D head = new Point2D.Double(selectedAnchor.getPointX(), -selectedAnchor.getPointY());
			Point2D newTail = new Point2D.Double(this.endDragPoint.getX(), -this.endDragPoint.getY());
			toolContext.getGraphics2D().draw(new Line2D.Double(head, newTail));
		} else {
			// The preview point is projected onto the current anchor line again before drawing,
			// then flipped for display.
			Point2D newMiddlePoint = SegmentUtils.getNearestPointOnSegment(new Line2D.Double(selectedAnchor.getPoint(), selectedAnchor.getTailPoint()), this.endDragPoint);
			newMiddlePoint = new Point2D.Double(newMiddlePoint.getX(), -newMiddlePoint.getY());
			// The two lateral points lie 20 pixels on each side of the middle point along (sin a,
			// cos a), which is perpendicular to the drawn anchor direction (cos a, −sin a).
			// Together they form a tick across the anchor.
			Point2D lateralPoint1 = new Point2D.Double(newMiddlePoint.getX() - 20. / toolContext.getPaintInfo().getZoomFactor() * Math.sin(selectedAnchor.getAngle() / 180. * Math.PI), newMiddlePoint.getY() - 20. / toolContext.getPaintInfo().getZoomFactor() * Math.cos(selectedAnchor.getAngle() / 180. * Math.PI));
			Point2D lateralPoint2 = new Point2D.Double(newMiddlePoint.getX() + 20. / toolContext.getPaintInfo().getZoomFactor() * Math.sin(selectedAnchor.getAngle() / 180. * Math.PI), newMiddlePoint.getY() + 20. / toolContext.getPaintInfo().getZoomFactor() * Math.cos(selectedAnchor.getAngle() / 180. * Math.PI));
			// A dashed leader joins the mouse to the new middle point only while the mouse lies
			// inside the panel.
			if (realCoordinates != null) {
				toolContext.getGraphics2D().draw(new Line2D.Double(realCoordinates.getX(), -realCoordinates.getY(), newMiddlePoint.getX(), newMiddlePoint.getY()));
			}
			toolContext.getGraphics2D().setStroke(new AdaptiveStroke (0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, toolContext.getPaintInfo()));
			toolContext.getGraphics2D().draw(new Line2D.Double(lateralPoint1, lateralPoint2));
		}
		// Affichage des longueurs et de l'angle.
		if ((realCoordinates != null) && (this.dragType == DragType.MODIFY_TAIL)) {
			// The current font is saved and restored after the italic label so that later painting
			// is not affected.
			java.awt.Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(java.awt.Font.ITALIC));
			String info;
			try {
				// LT is the head-to-preview distance and A is the angle in degrees, both computed
				// exactly as in the tail edit made on drop.
				info = "LT=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedAnchor.getPoint().distance(this.endDragPoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			} catch (java.text.ParseException e) {
				// If formatting throws, a # placeholder stands in for the number and the unit is
				// kept.
				info = "LT=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			}
			info += ", ";
			try {
				info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(this.endDragPoint, selectedAnchor.getPoint()) * 180. / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			} catch (java.text.ParseException e) {
				info += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			}
			toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20. / toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20. / toolContext.getPaintInfo().getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setFont(tempFont);
		} else if ((realCoordinates != null) && (this.dragType == DragType.MODIFY_GROUTED_UNGROUTED_PRORATA)) {
			// LS is measured from the tail and LNS from the head to the projected middle point, so
			// the two always sum to the anchor's drawn length.
			Point2D newMiddlePoint = SegmentUtils.getNearestPointOnSegment(new Line2D.Double(selectedAnchor.getPoint(), selectedAnchor.getTailPoint()), this.endDragPoint);
			java.awt.Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(java.awt.Font.ITALIC));
			String info;
			try {
				info = "LS=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedAnchor.getTailPoint().distance(newMiddlePoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			} catch (java.text.ParseException e) {
				info = "LS=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			}
			info += ", ";
			try {
				info += "LNS=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedAnchor.getPoint().distance(newMiddlePoint)) + " " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			} catch (java.text.ParseException e) {
				info += "LNS=#" + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			}
			// The label is placed 20 pixels right of and below the mouse, independent of zoom.
			toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20. / toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20. / toolContext.getPaintInfo().getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setFont(tempFont);
		}
		return ;
	}
	
	/**
	 * Chooses the cursor by layering overlay images onto the move cursor. The cases, in order:
	 * panning or Ctrl, then an anchor drag by mode, and otherwise the region of the anchor under
	 * the pointer.
	 */
	@Override
	public java.awt.image.BufferedImage getCursorImage(ToolContext<RealAnchor> toolContext) {
		// The plain pan cursor shows while panning, or whenever Ctrl is held with no anchor drag
		// active.
		if (((this.lastDragPoint != null) || ((MainFrame.isMainFrameInitialized()) && (MainFrame.getMainFrame().isCtrlDown()))) && (this.startDragPoint == null)) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else if (this.startDragPoint != null) {
			if (this.dragType == DragType.MOVE_ALL) {
				// The candidate head is computed as in the drag handler, so the cursor matches the
				// head the drop would produce.
				Point2D locationOfHead = new Point2D.Double(toolContext.getSelectedPaintable().getPointX() - this.startDragPoint.getX() + toolContext.getPoint().getRealPoint().getX(), toolContext.getSelectedPaintable().getPointY() - this.startDragPoint.getY() + toolContext.getPoint().getRealPoint().getY());
				// On vérifie si la souris passe actuellement dans un seul segment.
				List2<Segment> segments = new SmartList<Segment>(); // Ensemble des segments au dessus de la souris.
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(locationOfHead)) {
						segments.add(segment);
					}
				}
				// Exactly one segment under the head means the head will stick to it; the overlays
				// then tell whether a grid snap also applies.
				if (segments.size() == 1) {
					Segment segment = segments.getFirst();
					if ((ProjectUtils.getProject().isSnapToGrid()) && (MainFrame.getMainFrame().isAltDown() == false)) {
						final double gridSize = ProjectUtils.getProject().getGridSize();
						// A segment counts as horizontal when its y values match within 0.001, and
						// it lies on a grid line when y mod gridSize is within 0.001 of 0 or of
						// gridSize. Example: gridSize 0.5 and y = 1.9995 give a remainder of
						// 0.4995, above 0.499, so the segment is on a grid line.
						if ((Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)) && ((Math.abs(segment.getPoint1().getY() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001))) {
							// On a horizontal grid-line segment only the points flagged on the
							// vertical grid can add a snap, so the full-grid overlay shows only
							// near one of them.
							for (SnappablePoint snappablePoint : Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								
								@Override
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnVerticalGrid();
								}
							})) { // On ne considère que les ddl selon la verticale.
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) { // Point d'aimantage détecté.
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							// With no such point near, the segment still lies on a horizontal grid
							// line, so that overlay is shown.
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						} else if ((Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)) && ((Math.abs(segment.getPoint1().getX() % gridSize) < 0.001) || (Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001))) {
							for (SnappablePoint snappablePoint : Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<SnappablePoint>() {
								
								@Override
								public boolean shouldSelect(SnappablePoint t) {
									return t.isOnHorizontalGrid();
								}
							})) { // On ne considère que les ddl selon l'horizontale.
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) { // Point d'aimantage détecté.
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						} else {
							// For a slanted segment, or one not on a grid line, every snappable
							// point within snapping distance of the head is gathered.
							SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
							List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
							for (SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(locationOfHead, toolContext.getPaintInfo().getZoomFactor())) {
									nearSnappablePoints.add(snappablePoint);
								}
							}
							// With no point near, only the segment overlay is shown.
							if (nearSnappablePoints.isEmpty()) {
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							} else if (nearSnappablePoints.size() == 1) {
								if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
									if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								} else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							} else {
								// With several points near, the closest is picked by a linear
								// scan, and ties keep the earlier one; its grid flags then choose
								// the overlay as in the single-point case.
								double distance = nearSnappablePoints.getFirst().distance(locationOfHead);
								SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
								SnappablePoint currentSnappablePoint;
								double currentDistance;
								for (int i = 1; i < nearSnappablePoints.size(); i++) {
									currentSnappablePoint = nearSnappablePoints.get(i);
									currentDistance = currentSnappablePoint.distance(locationOfHead);
									if (currentDistance < distance) {
										distance = currentDistance;
										nearestSnappablePoint = currentSnappablePoint;
									}
								}
								if (nearestSnappablePoint.isOnHorizontalGrid()) {
									if (nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								} else if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							}
						}
					}
					return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
				} else if (segments.size() >= 2) {
					return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
				} else {
					if ((ProjectUtils.getProject().isSnapToGrid()) && ((MainFrame.isMainFrameInitialized()) && (MainFrame.getMainFrame().isAltDown() == false))) {
						// Index 0 of the result selects the horizontal grid overlay and index 1
						// the vertical one; both together select the full grid overlay.
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), locationOfHead, toolContext.getPaintInfo().getZoomFactor());
						if (pointNearTheGrid[0]) {
							if (pointNearTheGrid[1]) {
								return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
							}
							return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
						} else if (pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
						}
						return Image.getImage("move_cursor.png");
					}
					return Image.getImage("move_cursor.png");
				}
			} else if (this.dragType == DragType.MODIFY_TAIL) {
				// Gestion des aimantages.
				if ((ProjectUtils.getProject().isSnapToGrid()) && ((MainFrame.isMainFrameInitialized()) && (MainFrame.getMainFrame().isAltDown() == false))) {
					// A tail drag ignores segments, so only nearness to the grid chooses the
					// overlay, using the raw mouse point.
					boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
						}
						return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
					} else if (pointNearTheGrid[1]) {
						return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
					}
					return Image.getImage("move_cursor.png");
				}
				return Image.getImage("move_cursor.png");
			} else {
				// Any drag that is neither MOVE_ALL nor MODIFY_TAIL gets the middle-point overlay.
				return Image.getImage("move_cursor.png", "anchor_middle_move_layered_cursor.png");
			}
		} else {
			// With no drag active, the cursor previews what a press would do, using the same
			// selection rules the tool applies to a click.
			RealAnchor[] selectablePaintables = this.getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			if (selectablePaintables.length == 1) {
				// As in processMouseDragged, the tail region is tested before the middle region,
				// so the cursor agrees with the mode that a drag started here would choose.
				if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), AnchorUtils.SelectionType.JUST_THE_TAIL).contains(toolContext.getPoint().getRealPoint())) { // Déplacement de l'extrémité.
					return Image.getImage("move_cursor.png", "anchor_tail_move_layered_cursor.png");
				} else if (selectablePaintables[0].getSelectionBounds(toolContext.getPaintInfo(), AnchorUtils.SelectionType.JUST_THE_MIDDLE).contains(toolContext.getPoint().getRealPoint())) { // Déplacement du >> corps >> de l'ancrage.
					return Image.getImage("move_cursor.png", "anchor_middle_move_layered_cursor.png");
				} else { // On espère que c'est bien le reste.
					// Any other point in the anchor's bounds gets the move-whole overlay.
					return Image.getImage("move_cursor.png", "anchor_move_layered_cursor.png");
				}
			} else if (selectablePaintables.length >= 2) {
				// Several anchors under the pointer show the multi-anchor overlay instead of
				// picking one.
				return Image.getImage("move_cursor.png", "anchors_layered_cursor.png");
			} else {
				return Image.getImage("move_cursor.png");
			}
		}
	}
	
	@Override
	public javax.swing.ImageIcon getIcon() {
		return Image.getIcon("move_anchor_icon.png");
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_tirant_tip");
	}
	
	/**
	 * Any instance of this class counts as equal, so all instances act as the same tool.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof AnchorModificationTool;
	}
	
	@Override
	public void load() {}
	
	@Override
	public void unload() {}
	
	/**
	 * This tool supplies an empty help string.
	 */
	@Override
	public String getHelpString() {
		return "";
	}
	
}
