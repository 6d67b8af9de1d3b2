/*
 * Lets the user place concrete struts on the graphical panel. A double-click puts a strut at the
 * clicked point; a drag fixes a start point and, on drop, sets the strut's angle from that start
 * toward the release point. Both paths snap the location to the grid, or onto a single segment
 * under the cursor, then add the strut through an undoable edit, select it and open its property
 * panel. A Ctrl-drag pans the panel instead, and the wheel zooms. startDragPoint, endDragPoint and
 * lastDragPoint are shared by the drag, drop, wheel, paint and cursor methods and record which
 * gesture is in progress.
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
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.undo.ConcreteStrutAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;

public class StrutCreationTool implements Tool<RealStrut> {

	/**
	 * The length of the guide line drawn while a concrete strut is being created.
	 */
	private static final double MAX_CONCRETE_STRUT_LENGTH_INSIDE = 2.0;
	
	
	/**
	 * Snapped real-space start of the strut being dragged, or null when no creation drag is under
	 * way. It is set on the first non-panning drag event and cleared on drop. While it is set, a
	 * Ctrl press mid-drag cannot turn the drag into a pan.
	 */
	private Point2D startDragPoint;
	/**
	 * Raw real-space cursor position during a creation drag, used only by paint to show the angle;
	 * the drop takes its angle from the context's final point instead.
	 */
	private Point2D endDragPoint = null;
	
	/**
	 * The last point where a right drag has been made.<br />
	 * <br />
	 * This can be used to move the graphical panel.
	 * Note that this is going to be <code>null</code> if
	 * the current right drag was not (or not yet) detected
	 * as a move.
	 */
	private Point lastDragPoint;
	
	
	
	public StrutCreationTool() {
		
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	


	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseClicked(ToolContext<RealStrut> toolContext) {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseDoubleClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseDoubleClicked(ToolContext<RealStrut> toolContext) {

		// When the double-click already selects a paintable, nothing is created.
		if (toolContext.getSelectedPaintable() != null) {
			
			return;
		}
		
		Point2D location = toolContext.getPoint().getRealPoint();

		// Collects every segment whose selection bounds, which depend on the paint info, contain
		// the clicked real point.
		List2<Segment> segments = new SmartList<Segment>();

		for (final Segment segment : ProjectUtils.getProject().getSegments()) {

			if (segment.getSelectionBounds(toolContext.getPaintInfo()).
					contains(location)) {

				segments.add(segment);
			}
		}

		// Snapping onto a segment happens only when exactly one segment is under the point; with
		// none or several, the point is at most snapped to the grid.
		if (segments.size() != 1) {

			// Holding Alt turns grid snapping off for this click.
			if (ProjectUtils.getProject().isSnapToGrid() &&
					!MainFrame.getMainFrame().isAltDown()) {

				location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(),
						location, toolContext.getPaintInfo().getZoomFactor());
			}

		} else {

			if (ProjectUtils.getProject().isSnapToGrid() &&
					!MainFrame.getMainFrame().isAltDown()) {

				// Grid snapping is done along the chosen segment first; getNearestPointOf is then
				// applied to the result whether or not snapping ran.
				location = ToolUtils.getSnappedPointOnSegment(
						ProjectUtils.getProject(), location, segments.getFirst(),
						toolContext.getPaintInfo().getZoomFactor());
			}

			location = segments.getFirst().getNearestPointOf(location);
		}
		
		
		final RealStrut newStrut = new RealStrut(ProjectUtils.getProject(),
				StrutUtils.generateNextStrutName());
		
		// The point goes through getFormattedPoint before being stored, and both coordinates are
		// flagged as entered.
		newStrut.setPoint(ToolUtils.getFormattedPoint(location));
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		
		// doo() performs the addition and returns the edit, which the undo manager then records so
		// the strut can be removed again by undo.
		MainFrame.getMainFrame().getUndoManager().
				addEdit(new ConcreteStrutAdditionEdit(newStrut).doo());
		
		// The panel selection is set before processSelection, so the property panel opens on the
		// new strut just as for a click selection.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		processSelection(ToolContextBuilder.builder(toolContext).
				setSelectionSource(SelectionSource.MOUSE_CLICKED).
				setSelectedPaintable(newStrut).buildForProcessSelection());
		
		MainFrame.getMainFrame().updateAll();
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseRightClicked(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseRightClicked(ToolContext<RealStrut> toolContext) {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseDragged(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<RealStrut> toolContext) {
		
		// A pan starts only if Ctrl is down when no pan is running. Once lastDragPoint is set, the
		// pan continues even if Ctrl is released.
		if ( (lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown())
				|| (lastDragPoint != null)) {
			
			// translate the graphical panel instead of doing the usual right drag
			
			if (startDragPoint == null) {
			
				if (lastDragPoint == null) {
					
					// The first pan event measures from the press point; later events measure from
					// the previous event.
					lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
				}
					
				// The pixel delta is divided by the zoom factor to get real units; for example, a
				// 50 px move at zoom 25 translates the panel by 2 units.
				MainFrame.getMainFrame().getGraphicalPanel().translate(
						(-lastDragPoint.getX() + toolContext.getCurrentPoint().
								getComponentPoint().getX()) /
								toolContext.getPaintInfo().getZoomFactor(),
						(-lastDragPoint.getY() + toolContext.getCurrentPoint().
								getComponentPoint().getY()) /
								toolContext.getPaintInfo().getZoomFactor());
				lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
				
				return;
			}
		}
		
		// The start point is computed once, from the initial press point rather than the current
		// point, using the same segment and grid snapping as a double-click.
		if (startDragPoint == null) {
			
			Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();
			
			List2<Segment> segments = new SmartList<Segment>();
			
			for (final Segment segment : ProjectUtils.getProject().getSegments()) {
				
				if (segment.getSelectionBounds(toolContext.getPaintInfo()).
						contains(initialLocation)) {
					
					segments.add(segment);
				}
			}
			
			if (segments.size() != 1) {
				
				if (ProjectUtils.getProject().isSnapToGrid() &&
						!MainFrame.getMainFrame().isAltDown()) {
					
					initialLocation = ToolUtils.getSnappedPoint(
							ProjectUtils.getProject(), initialLocation,
							toolContext.getPaintInfo().getZoomFactor());
				}
				
			} else {
				
				if (ProjectUtils.getProject().isSnapToGrid() &&
						!MainFrame.getMainFrame().isAltDown()) {
					
					initialLocation = ToolUtils.getSnappedPointOnSegment(
							ProjectUtils.getProject(), initialLocation,
							segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
				}
				
				initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
			}
			
			startDragPoint = initialLocation;
		}
		
		// Refreshed on every drag event, so paint always has a current angle while startDragPoint
		// is set.
		endDragPoint = toolContext.getCurrentPoint().getRealPoint();
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseDropped(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseDropped(ToolContext<RealStrut> toolContext) {
		
		// A drop that ends a pan creates nothing, and resetting lastDragPoint lets the next drag
		// choose again between panning and creating.
		if (lastDragPoint != null) {
			
			// mouse drop terminates panning of the graphical panel
			// no right drop
			
			lastDragPoint = null;
			return;
		}
		
		// Both drag points are cleared before any return, so the next gesture starts fresh.
		Point2D initialLocation = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		
		// With no start point, no drag event came before the drop and there is nothing to create.
		if (initialLocation == null) {
			return;
		}
		
		final RealStrut newStrut = new RealStrut(ProjectUtils.getProject(),
				StrutUtils.generateNextStrutName());
		
		newStrut.setPoint(ToolUtils.getFormattedPoint(initialLocation));
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		// The angle goes from the snapped start to the raw release point and is converted from
		// radians to degrees; for example, pi/2 becomes 90.
		newStrut.setAngle(Tools.getAbsoluteAngle(initialLocation,
				toolContext.getFinalPoint().getRealPoint()) * 180 / Math.PI);
		
		MainFrame.getMainFrame().getUndoManager().
				addEdit(new ConcreteStrutAdditionEdit(newStrut).doo());
		
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		processSelection(ToolContextBuilder.builder(toolContext).
				setSelectionSource(SelectionSource.MOUSE_CLICKED).
				setSelectedPaintable(newStrut).buildForProcessSelection());
		
		MainFrame.getMainFrame().updateAll();
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processMouseWheelMoved(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processMouseWheelMoved(ToolContext<RealStrut> toolContext) {
		
		// zoom in or out
		if (toolContext.getWheelRotation() < 0) {
			
			// Rotating the wheel up zooms in around the cursor by 1.1 per notch; a rotation of -2
			// scales by 1.21.
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -toolContext.getWheelRotation()),
					toolContext.getPoint().getComponentPoint());
		}
		else {
			
			// Zooming out is centred on the middle of the paint zone rather than on the cursor;
			// one notch scales by 1/1.1, about 0.909.
			final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1. / Math.pow(1.1, toolContext.getWheelRotation()),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		
		// After a zoom the same screen point maps to a different real point, so the angle preview
		// is recomputed.
		if (startDragPoint != null) {
			
			endDragPoint = toolContext.getPoint().getRealPoint();
		}
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processKeyEvent(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public boolean processKeyEvent(ToolContext<RealStrut> toolContext) {
		
		// No key is handled before the main frame exists, because the frame supplies the undo
		// manager.
		if (!MainFrame.isMainFrameInitialized()) {
			
			return false;
		}
		
		// Only a key-press of Delete or Backspace with no modifier keys triggers deletion.
		if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE ||
				toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) &&
				toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED &&
				toolContext.getKeyEvent().getModifiers() == 0) {
			
			if (toolContext.getSelectedPaintable() != null) {
				
				// The deletion goes through an undoable edit. The event is consumed and true is
				// returned so that no other handler acts on the same key.
				MainFrame.getMainFrame().getUndoManager().
						addEdit(new ConcreteStrutDeletionEdit(toolContext.getSelectedPaintable()).doo());
				
				MainFrame.getMainFrame().updateAll();
				
				toolContext.getKeyEvent().consume();
				return true;
			}
		}
		
		// Returning false leaves unhandled keys to the caller.
		return false;
	}


	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#processSelection(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void processSelection(ToolContext<RealStrut> toolContext) {
		
		// Marks the reinforcement node in the staging panel and replaces the property panel with
		// one for the selected strut.
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(
				new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));
	}

	@Override
	public RealStrut[] getSelectablePaintables(ToolContext<RealStrut> toolContext) {
		
		// A previously selected strut still under the point is returned alone, so repeated clicks
		// on overlapping struts keep the same one.
		if (toolContext.getPreviouslySelectedPaintable() != null &&
				toolContext.getPreviouslySelectedPaintable().
				getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
			
			return new RealStrut[]{toolContext.getPreviouslySelectedPaintable()};
		}
		else {
			
			// Otherwise every strut of the project whose selection bounds contain the point is
			// returned, in project order. The array is empty when none matches.
			final List2<RealStrut> struts = new SmartList<RealStrut>();
			
			for (RealStrut strut : ProjectUtils.getProject().getConcreteReinforcements(RealStrut.class)) {
				
				if (strut.getSelectionBounds(toolContext.getPaintInfo()).
						contains(toolContext.getPoint().getRealPoint())) {
					
					struts.add(strut);
				}
			}
			
			return struts.toArray(new RealStrut[struts.size()]);
		}
	}
	
	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#shouldRemainSelected(evrilio.talren.business.Paintable)
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {

		// Only struts stay selected when this tool is active.
		return (paintable instanceof RealStrut);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#shouldUpdateSelectionWhenStartingDrag()
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		
		// Ctrl means the drag will pan, so the selection is left as it is.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			
			return false;
		}
		else {
			
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#paint(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public void paint(ToolContext<RealStrut> toolContext) {
		
		final Point mousePosition = toolContext.getPaintInfo().getMousePosition();
		final Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
		
		Point2D realCoordinates;
		
		if (mousePosition != null) {
			
			// Converts the mouse position to real coordinates using the current transform and the
			// paint zone size.
			realCoordinates = Renderer.getRealCoordinates(mousePosition,
					toolContext.getPaintInfo().getCurrentAffineTransform(),
					panelDimensions.width, panelDimensions.height);
			
			// The red marker is drawn only above zoom 2000, where its 0.00238-unit diameter is
			// more than about 4.8 pixels. Y is negated because drawing space has Y pointing the
			// other way from real coordinates.
			if (0.001 *
					toolContext.getPaintInfo().getZoomFactor() > 2.0) {
				
				toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
				
				toolContext.getGraphics2D().fill(new Ellipse2D.Double(
						realCoordinates.getX() - 0.0011899999999999999,
						-realCoordinates.getY() - 0.0011899999999999999,
						0.0023799999999999997, 0.0023799999999999997));
			}
			
		} else {
			
			realCoordinates = null;
		}
		
		
		// paint indications about the strut being created
		
		if (startDragPoint == null)
			return;
		
		// A thin grey stroke dashed 6 on, 6 off, drawn through the paint info's adaptive stroke.
		toolContext.getGraphics2D().setStroke(
				new AdaptiveStroke(0.8F,
						BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,
						new float[]{6, 6}, 0, true, toolContext.getPaintInfo()));
		toolContext.getGraphics2D().setColor(Color.GRAY);
		
		
		// endDragPoint is non-null here, because the drag event that set startDragPoint also set
		// it.
		final double absoluteAngle = Tools.getAbsoluteAngle(startDragPoint, endDragPoint);
		
		toolContext.getGraphics2D().draw(new Line2D.Double(
				startDragPoint.getX(), -startDragPoint.getY(),
				startDragPoint.getX() + MAX_CONCRETE_STRUT_LENGTH_INSIDE *
						Math.cos(absoluteAngle),
				-startDragPoint.getY() - MAX_CONCRETE_STRUT_LENGTH_INSIDE *
						Math.sin(absoluteAngle)) );
		
		if (realCoordinates != null) {

			// The font is saved and restored after the label, so the italic style does not carry
			// into later painting.
			Font tempFont = toolContext.getGraphics2D().getFont();
			toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

			
			String info;
			
			try {
				
				// The label shows the angle in degrees with DECIMAL_FORMATTER_0, followed by the
				// project's angle unit string; if formatting fails, "#" replaces the number.
				info = "A=" + GUIFactory.DECIMAL_FORMATTER_0.
						valueToString(absoluteAngle * 180. / Math.PI) +
						ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
				
			} catch (ParseException e) {
				
				info = "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			}
			
			// The label sits 20 pixels right of and below the cursor, converted to real units by
			// dividing by the zoom factor.
			toolContext.getGraphics2D().fill(new AdaptiveFontShape(info,
					realCoordinates.getX() + 20 / toolContext.getPaintInfo().getZoomFactor(),
					-realCoordinates.getY() + 20 / toolContext.getPaintInfo().getZoomFactor(), 8,
					AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
			toolContext.getGraphics2D().setFont(tempFont);
		}
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#getCursorImage(evrilio.talren.gui.tool.ToolContext)
	 */
	@Override
	public BufferedImage getCursorImage(ToolContext<RealStrut> toolContext) {

		// The move cursor is shown for a running pan, or while Ctrl is held, but never during a
		// creation drag.
		if ((lastDragPoint != null ||
				(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) &&
				startDragPoint == null) {
			
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		else {
			
			// Outside a drag, the cursor previews where a double-click or drag start would snap.
			if (startDragPoint == null) {
				
				List2<Segment> segments = new SmartList<Segment>();
				
				for (final Segment segment : ProjectUtils.getProject().getSegments()) {
					
					if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
						
						segments.add(segment);
					}
				}
				
				if (segments.size() == 1) {
					
					Segment segment = segments.getFirst();
					
					if (ProjectUtils.getProject().isSnapToGrid() &&
							!MainFrame.getMainFrame().isAltDown()) {
						
						final double gridSize = ProjectUtils.getProject().getGridSize();
						
						// The segment is horizontal and lies on a horizontal grid line. The
						// remainder of y can be negative or just under gridSize; for example, with
						// a grid of 0.5, y = 0.9995 leaves 0.4995, which is above 0.499 and so
						// counts as on the line.
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(),
								segment.getPoint2().getY(), 0.001) &&
								(Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 ||
								Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
							
							// Along such a segment, only snappable points on vertical grid lines
							// add anything, so the cursor shows the full grid layer near one of
							// them and the horizontal layer elsewhere.
							ToolUtils.SnappablePoint[] snappablePoints =
									Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {

								@Override
								public boolean shouldSelect(ToolUtils.SnappablePoint t) {
								
									return (t.isOnVerticalGrid());
								}
							});

							for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {

								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
										toolContext.getPaintInfo().getZoomFactor())) {

									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}

							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(),
								segment.getPoint2().getX(), 0.001) &&
								(Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 ||
								Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
							
							ToolUtils.SnappablePoint[] snappablePoints =
									Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {

								@Override
								public boolean shouldSelect(ToolUtils.SnappablePoint t) {
								
									return (t.isOnHorizontalGrid());
								}
							});

							for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {

								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
										toolContext.getPaintInfo().getZoomFactor())) {

									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}

							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						}
						else {
							
							// For any other segment, the snappable points near the cursor decide
							// the layers, using each point's horizontal and vertical grid flags.
							ToolUtils.SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
							List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList<ToolUtils.SnappablePoint>();
							
							for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {

								if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(),
										toolContext.getPaintInfo().getZoomFactor())) {

									nearSnappablePoints.add(snappablePoint);
								}
							}

							if (nearSnappablePoints.isEmpty()) {

								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

							} else if (nearSnappablePoints.size() == 1) {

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

								// With several near points, the closest one decides; on equal
								// distances the earlier point is kept, because the comparison is
								// strict.
								double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
								ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();

								for (int i = 1;i < nearSnappablePoints.size();i++) {

									ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
									double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());
									
									if (currentDistance < distance) {
										
										distance = currentDistance;
										nearestSnappablePoint = currentSnappablePoint;
									}
								}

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

						// With snapping off, or Alt held, the cursor shows only the segment layer.
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				}
				else if (!segments.isEmpty()) {
					
					// With several segments under the cursor, none is snapped to, and a distinct
					// layer shows this.
					return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
				}
				else {
					
					if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() &&
							!MainFrame.getMainFrame().isAltDown()) {
						
						// Index 0 tells whether a horizontal grid line is near, index 1 whether a
						// vertical one is near.
						final boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(),
								toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
						
						if (pointNearTheGrid[0]) {
							
							if (pointNearTheGrid[1]) {
								
								// both horizontal and vertical grid lines are near
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							}
							else {
								
								// only the horizontal grid line is near
								return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}
						else if (pointNearTheGrid[1]) {
							
							// only the vertical grid line is near
							return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
						}
						else {

							return Image.getImage("draw_cursor.png");
						}
					}
					else {

						return Image.getImage("draw_cursor.png");
					}
				}
			}
			else {
				
				// During a creation drag, the plain draw cursor is shown.
				return Image.getImage("draw_cursor.png");
			}
		}
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#getIcon()
	 */
	@Override
	public ImageIcon getIcon() {

		return Image.getIcon(new String[] {"draw_strut_icon.png"});
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#getTooltip()
	 */
	@Override
	public String getTooltip() {
		
		return Resource.getLabel("outil_creation_buton_tip");
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#equals(evrilio.talren.gui.tool.Tool)
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {

		// Any two instances count as the same tool, since the tool's drag state is not compared.
		return (anotherTool instanceof StrutCreationTool);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#load()
	 */
	@Override
	public void load() {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#unload()
	 */
	@Override
	public void unload() {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.gui.tool.Tool#getHelpString()
	 */
	@Override
	public String getHelpString() {

		return "";
	}

}
