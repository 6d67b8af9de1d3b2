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
import evrilio.talren.business.soilaction.NailUtils;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;

/**
 * An implementation of <code>Tool</code> which enables the creation of real
 * nails.
 */
public class NailCreationTool implements Tool<RealNail> {

	/** The initial point of the mouse drag action. */
	private Point2D startDragPoint = null;

	/** The final point during the mouse drag action. */
	private Point2D endDragPoint = null;

	/**
	 * When the user is dragging the canvas with the mouse, this field is the
	 * last seen mouse point.
	 */
	private Point lastDragPoint = null;

	/** Creates a new NailCreationTool. */
	public NailCreationTool() {
		this.startDragPoint = null;
		this.lastDragPoint = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processMouseClicked(ToolContext<RealNail> context) {
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processMouseDoubleClicked(ToolContext<RealNail> context) {
		// Do nothing if a paintable is selected.
		if (context.getSelectedPaintable() != null) {
			return;
		}

		// Find the point where the mouse double click occurred.
		Point2D location = context.getPoint().getRealPoint();

		// Find how many segments the point was on.
		List2<Segment> segments = new SmartList<Segment>();
		for (Segment segment : ProjectUtils.getProject().getSegments()) {
			if (segment.getSelectionBounds(context.getPaintInfo()).contains(
					location)) {
				segments.add(segment);
			}
		}

		// If the point was on exactly one segment, then position the nail on
		// that segment.
		if (segments.size() == 1) {
			// However, if the snap to grid is turned on, then the nail should
			// be positioned on the nearest grid point that is on the segment.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPointOnSegment(
						ProjectUtils.getProject(), location,
						segments.getFirst(), context.getPaintInfo()
								.getZoomFactor());
			}

			// Move the point onto the segment.
			location = segments.getFirst().getNearestPointOf(location);

		}

		// Otherwise, the nail should be positioned on a grid point if
		// the grid snap is turned on.
		else {
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown()) {
				location = ToolUtils.getSnappedPoint(
						ProjectUtils.getProject(), location, context
								.getPaintInfo().getZoomFactor());
			}
		}

		// Create the nail.
		RealNail newNail = new RealNail(ProjectUtils.getProject(),
				NailUtils.generateNextNailName());
		newNail.setPoint(ToolUtils.getFormattedPoint(location));

		// Mark the point coordinates as entered.
		newNail.setPointXEntered(true);
		newNail.setPointYEntered(true);

		// Set the nail length to a default value of 5. The user can change it
		// through the property panel.
		newNail.setLength(5);

		MainFrame.getMainFrame()
				.getUndoManager()
				.addEdit(new ConcreteNailAdditionEdit(newNail).doo());

		// Set this nail as selected.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newNail);
		this.processSelection(ToolContextBuilder.builder(context)
				.setSelectionSource(SelectionSource.MOUSE_CLICKED)
				.setSelectedPaintable(newNail).buildForProcessSelection());

		// Update the view.
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processMouseRightClicked(ToolContext<RealNail> context) {
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void processMouseDragged(ToolContext<RealNail> context) {
		// Panning is chosen only while no nail drag has started. It begins when Ctrl is held at
		// the first drag event, and once lastDragPoint is set it continues even if Ctrl is
		// released, until the drop clears it.
		if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown())
				|| lastDragPoint != null)
				&& startDragPoint == null) {
			// In this case, the mouse pressed event is used to drag the
			// graphical panel.
			if (lastDragPoint == null) {
				// The first pan step measures from the press point, so the first movement of the
				// mouse is not lost.
				lastDragPoint = context.getInitialPoint().getComponentPoint();
			}

			// Translate the graphic panel so that it follows the cursor.
			MainFrame
					.getMainFrame()
					.getGraphicalPanel()
					.translate(
							(-lastDragPoint.getX() + context.getCurrentPoint()
									.getComponentPoint().getX())
									/ context.getPaintInfo()
											.getZoomFactor(),
							(-lastDragPoint.getY() + context.getCurrentPoint()
									.getComponentPoint().getY())
									/ context.getPaintInfo()
											.getZoomFactor());

			// Each step translates by the difference since the previous event, divided by the
			// zoom. For example, a 30 pixel move at zoom 10 shifts the panel by 3 real units.
			lastDragPoint = context.getCurrentPoint().getComponentPoint();
			return;
		}

		// Find the point where is the origin of the drag.
		if (startDragPoint == null) {
			Point2D initialLocation = context.getInitialPoint()
					.getRealPoint();

			// Find how many segments the point was on.
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(context.getPaintInfo())
						.contains(initialLocation)) {
					segments.add(segment);
				}
			}

			// If the point was on exactly one segment, then the drag starts
			// on that segment.
			if (segments.size() == 1) {
				// However, if the snap to grid is turned on, then the nail
				// should be positioned on the nearest grid point that is on the
				// segment.
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {
					initialLocation = ToolUtils
							.getSnappedPointOnSegment(ProjectUtils.getProject(),
									initialLocation, segments.getFirst(),
									context.getPaintInfo().getZoomFactor());
				}

				// Move the point onto the segment.
				initialLocation = segments.getFirst().getNearestPointOf(
						initialLocation);

			}

			// Otherwise, the nail should be positioned on a grid point if
			// the grid snap is turned on.
			else {
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {
					initialLocation = ToolUtils.getSnappedPoint(
							ProjectUtils.getProject(), initialLocation,
							context.getPaintInfo().getZoomFactor());
				}
			}

			// The drag start is stored only here. paint, getCursorImage and processMouseWheelMoved
			// treat a non-null startDragPoint as "a nail drag is in progress".
			this.startDragPoint = initialLocation;
		}

		// Update the position of the drag.
		Point2D currentLocation = context.getCurrentPoint().getRealPoint();

		// However, if the snap to grid is turned on, then the cursor point
		// should be positioned on the nearest grid point.
		if (ProjectUtils.getProject().isSnapToGrid()
				&& !MainFrame.getMainFrame().isAltDown()) {
			currentLocation = ToolUtils.getSnappedPoint(
					ProjectUtils.getProject(), currentLocation, context
							.getPaintInfo().getZoomFactor());
		}

		// endDragPoint is set on every drag event after startDragPoint, so the two are non-null
		// together while the preview line is painted.
		this.endDragPoint = currentLocation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processMouseDropped(ToolContext<RealNail> context) {
		// A pan is ended here and creates no nail. Returning early leaves startDragPoint null,
		// which it always is during a pan.
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}

		// Find the point where the drag was released.
		Point2D initialLocation = this.startDragPoint;
		this.endDragPoint = null;
		this.startDragPoint = null;
		// With no start point, no drag event came before the drop and there is nothing to create.
		if (initialLocation == null) {
			return;
		}
		Point2D finalLocation = context.getFinalPoint().getRealPoint();

		// If the grid snap is turned on, then the final point should be
		// positioned on a grid point.
		if (ProjectUtils.getProject().isSnapToGrid()
				&& !MainFrame.getMainFrame().isAltDown()) {
			finalLocation = ToolUtils.getSnappedPoint(
					ProjectUtils.getProject(), finalLocation, context
							.getPaintInfo().getZoomFactor());
		}

		// Create the nail.
		RealNail newNail = new RealNail(ProjectUtils.getProject(),
				NailUtils.generateNextNailName());
		// The nail is anchored at the snapped drag origin, and the drop point only sets its length
		// and angle. The drop point is snapped to the grid but not to a segment.
		newNail.setPoint(ToolUtils.getFormattedPoint(initialLocation));

		// Mark the point coordinates as entered.
		newNail.setPointXEntered(true);
		newNail.setPointYEntered(true);

		// Set the nail length to the distance between the initial point and the
		// end point.
		newNail.setLength(initialLocation.distance(finalLocation));

		// Also, the nail should be created with the proper angle which is the
		// angle between the mouse drag origin and the release point, that is
		// entered in degrees.
		newNail.setAngle(Tools.getAbsoluteAngle(finalLocation, initialLocation)
				* 180 / Math.PI);

		// doo() applies the addition before the edit is registered, so undoing it removes the nail
		// again.
		MainFrame.getMainFrame()
				.getUndoManager()
				.addEdit(new ConcreteNailAdditionEdit(newNail).doo());

		// Set this nail as selected.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
				newNail);
		// The selection is set on the panel first, then the property panel is refreshed through
		// processSelection as if the nail had been clicked.
		this.processSelection(ToolContextBuilder.builder(context)
				.setSelectionSource(SelectionSource.MOUSE_CLICKED)
				.setSelectedPaintable(newNail).buildForProcessSelection());

		// Update the view.
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processMouseWheelMoved(ToolContext<RealNail> context) {
		// Zoom in if the wheel was turned up.
		if (context.getWheelRotation() < 0) {
			// Each notch zooms by 1.1 about the cursor. Two notches up give 1.1^2, which is 1.21.
			MainFrame.getMainFrame().getGraphicalPanel().scale(
					Math.pow(1.1, -context.getWheelRotation()),
					context.getPoint().getComponentPoint());
		}

		// Zoom out if the wheel was turned down.
		else {
			// Zooming out is centred on the middle of the panel, not on the cursor. Three notches
			// give a scale of 1/1.331.
			Dimension panelDimension = context.getPaintInfo()
					.getPaintZoneDimensions();

			MainFrame.getMainFrame().getGraphicalPanel().scale(
					1 / Math.pow(1.1, context.getWheelRotation()),
					new Point(panelDimension.width / 2,
							panelDimension.height / 2));
		}

		// If the mouse is being dragged, update the drag end point.
		if (startDragPoint != null) {
			Point2D currentLocation = context.getPoint().getRealPoint();

			// However, if the snap to grid is turned on, then the cursor point
			// should be positioned on the nearest grid point.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& !MainFrame.getMainFrame().isAltDown()) {
				currentLocation = ToolUtils.getSnappedPoint(
						ProjectUtils.getProject(), currentLocation, context
								.getPaintInfo().getZoomFactor());
			}

			this.endDragPoint = currentLocation;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processKeyEvent(ToolContext<RealNail> context) {
		// Key events can arrive before the main frame exists. Returning false leaves them
		// unconsumed.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}

		// If necessary, delete the selected nail (Delete or Backspace key).
		if ((context.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || context
				.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& context.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
				&& context.getKeyEvent().getModifiers() == 0
				&& context.getSelectedPaintable() != null) {

			MainFrame.getMainFrame().getUndoManager().addEdit(
					new ConcreteNailDeletionEdit(
							context.getSelectedPaintable()).doo());

			// Update the view.
			MainFrame.getMainFrame().updateAll();

			// Consume the key event, since we have dealt with it.
			context.getKeyEvent().consume();

			return true;
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void processSelection(ToolContext<RealNail> context) {
		// Make the properties panel visible.
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(
				true);
		MainFrame.getMainFrame().setPropertyPanel(
				new ReinforcementPropertyPanel(context.getSelectedPaintable()));
	}

	/** {@inheritDoc} */
	@Override
	public RealNail[] getSelectablePaintables(ToolContext<RealNail> context) {

		// The previously selected nail stays selectable first.
		if (context.getPreviouslySelectedPaintable() != null
				&& context.getPreviouslySelectedPaintable()
						.getSelectionBounds(context.getPaintInfo()).contains(
								context.getPoint().getRealPoint())) {
			return new RealNail[] { context.getPreviouslySelectedPaintable() };
		}

		// Otherwise, all nails under the cursor.
		List2<RealNail> nails = new SmartList<RealNail>();
		for (RealNail nail : ProjectUtils.getProject().getConcreteReinforcements(
				RealNail.class)) {
			if (nail.getSelectionBounds(context.getPaintInfo()).contains(
					context.getPoint().getRealPoint())) {
				nails.add(nail);
			}
		}

		// The array is empty when no nail is under the cursor.
		return nails.toArray(new RealNail[nails.size()]);
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only real nails keep their selection while this tool is active.
		return (paintable instanceof RealNail);
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// If the ctrl key is pressed, then the mouse is being used to drag the
		// panel so it does not have any influence on the selection.
		if (MainFrame.isMainFrameInitialized()
				&& MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void load() {
		// Nothing to do.
	}

	/** {@inheritDoc} */
	@Override
	public void unload() {
		// Nothing to do.
	}

	/** {@inheritDoc} */
	@Override
	public void paint(ToolContext<RealNail> stateInfo) {
		Point mousePosition = stateInfo.getPaintInfo().getMousePosition();
		Dimension panelDimension = stateInfo.getPaintInfo()
				.getPaintZoneDimensions();

		Point2D mousePoint;
		if (mousePosition != null) {
			mousePoint = Renderer
					.getRealCoordinates(
							mousePosition,
							stateInfo.getPaintInfo()
									.getCurrentAffineTransform(),
							panelDimension.width, panelDimension.height);
			// The red disc is drawn only when 0.001 real units cover more than 2 pixels, that is
			// at zoom factors above 2000. It is centred on the cursor with a diameter of 0.001 *
			// 2.38.
			if (0.001 * stateInfo.getPaintInfo().getZoomFactor() > 2) {
				stateInfo.getGraphics2D().setColor(
						Tools.getAlphaizedColor(Color.RED, 20));
				stateInfo.getGraphics2D()
						.fill(
								new Ellipse2D.Double(
										mousePoint.getX() - (0.001 * 1.19),
										-mousePoint.getY() - (0.001 * 1.19),
										0.001 * 2.38, 0.001 * 2.38));
			}
		} else {
			mousePoint = null;
		}

		// Also, paint the line currently being drawn by the user if any.
		if (startDragPoint == null) {
			return;
		}

		// The dashed stroke is 6 on and 6 off, and it is built with the paint info passed to
		// AdaptiveStroke.
		stateInfo
				.getGraphics2D()
				.setStroke(
						new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT,
								BasicStroke.JOIN_BEVEL, 10.0f, new float[] {
										6f, 6f }, 0.0f, true, stateInfo
										.getPaintInfo()));

		stateInfo.getGraphics2D().setColor(Color.GRAY);

		// Y is negated because the graphics space points down while real coordinates point up. The
		// same flip is used for the disc and the label.
		stateInfo.getGraphics2D().draw(
				new Line2D.Double(startDragPoint.getX(), -startDragPoint
						.getY(), endDragPoint.getX(), -endDragPoint.getY()));

		if (mousePoint != null) {
			// Set the desired font.
			Font oldFont = stateInfo.getGraphics2D().getFont();
			stateInfo.getGraphics2D().setFont(oldFont.deriveFont(Font.ITALIC));

			// The length of the nail.
			String information;
			// If formatting fails, the label shows "#" in place of the number instead of aborting
			// the paint.
			try {
				information = "L="
						+ GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint
								.distance(endDragPoint))
						+ " "
						+ ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			} catch (ParseException e) {
				information = "L=# "
						+ ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
			}

			information += ", ";

			// The absolute angle of the nail.
			try {
				// The angle uses the same end-then-start argument order and conversion to degrees
				// as processMouseDropped, so the label matches the created nail.
				information += "A="
						+ GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools
								.getAbsoluteAngle(endDragPoint, startDragPoint)
								* 180 / Math.PI)
						+ ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			} catch (ParseException e) {
				information += "A=#"
						+ ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			}

			// Screen font height.
			double fontHeight = 8;

			// Draw the information text next to the mouse point.
			stateInfo.getGraphics2D().fill(
					new AdaptiveFontShape(information, mousePoint.getX()
							+ (20 / stateInfo.getPaintInfo().getZoomFactor()),
							-mousePoint.getY()
									+ (20 / stateInfo.getPaintInfo()
											.getZoomFactor()), fontHeight,
							AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
							stateInfo.getGraphics2D(), stateInfo.getPaintInfo()));

			// Reset font.
			stateInfo.getGraphics2D().setFont(oldFont);
		}
	}

	/** {@inheritDoc} */
	@Override
	public BufferedImage getCursorImage(ToolContext<RealNail> context) {
		// If the 'Ctrl' key is being pressed, or if the panel is being
		// panned, then the mouse cursor is used to pan the graphical panel.
		// Therefore, the appropriate cursor is returned.
		if (((lastDragPoint != null) || (MainFrame.isMainFrameInitialized() && MainFrame
				.getMainFrame().isCtrlDown()))
				&& startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		// Otherwise, if the mouse is currently being dragged (the left button
		// is being pressed and the mouse moves), then the appropriate image is
		// returned.
		if (startDragPoint != null) { // Mouse left button pressed.

			// If the snap to grid is turned on and the 'Alt' key is not
			// pressed, get the appropriate image depending on whether the
			// cursor is near the grid or not.
			if (ProjectUtils.getProject().isSnapToGrid()
					&& MainFrame.isMainFrameInitialized()
					&& !MainFrame.getMainFrame().isAltDown()) {
				// isPointNearTheGrid returns two flags: index 0 selects the horizontal grid image
				// and index 1 the vertical one. Both flags together give the full grid image.
				boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
						ProjectUtils.getProject(), context.getPoint().getRealPoint(),
						context.getPaintInfo().getZoomFactor());
				if (pointNearTheGrid[0]) {
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png",
								"grid_layered_cursor.png");
					}
					return Image.getImage("draw_cursor.png",
							"horizontal_grid_layered_cursor.png");
				}

				if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png",
							"vertical_grid_layered_cursor.png");
				}

				return Image.getImage("draw_cursor.png");
			}

			return Image.getImage("draw_cursor.png");
		}

		// Before a drag starts, the cursor previews where a double click would land. Over exactly
		// one segment it uses the segment images, and over several segments it uses the
		// multi-segment image.
		if (startDragPoint == null) {

			// Find how many segments the point is on.
			List2<Segment> segments = new SmartList<Segment>();
			for (Segment segment : ProjectUtils.getProject().getSegments()) {
				if (segment.getSelectionBounds(context.getPaintInfo())
						.contains(context.getPoint().getRealPoint())) {
					segments.add(segment);
				}
			}

			// If only one segment the point was on, then the cursor returned
			// will be the 'segment_layered_cursor'.
			if (segments.size() == 1) {

				// We also examine if the point is on the grid, so as to return
				// the appropriate cursor.
				Segment segment = segments.getFirst();

				// Snap to grid, then examine if the segment is *both*
				// horizontal/vertical (resp.) and on the vertical/horizontal
				// (resp.) grid line.
				// In this case, any snappable point may be selected (hence the
				// grid_layered_cursor)
				if (ProjectUtils.getProject().isSnapToGrid()
						&& !MainFrame.getMainFrame().isAltDown()) {

					double gridSize = ProjectUtils.getProject().getGridSize();

					// If this is a horizontal segment, and if it is on a
					// horizontal grid line
					// (the segment is at a distance of currentGridSize from y
					// = 0, 2*currentGridSize, 3*currentGridSize etc...)
					if (Tools
							.areApproximatelyEqual(
									segment.getPoint1().getY(), segment
											.getPoint2().getY(), 0.001)
							&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math
									.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {

						// Any near snappablePoint on the vertical grid
						// produces the same cursor so we do not need
						// to calculate the nearest snappable point to the
						// cursor.
						ToolUtils.SnappablePoint[] snappablePoints = Tools
								.arrayAmong(
										ToolUtils
												.getAllSnappablePoints(segment),
										new Selector<ToolUtils.SnappablePoint>() {
											@Override
											public boolean shouldSelect(
													ToolUtils.SnappablePoint t) {
												return t
														.isOnVerticalGrid();
											}
										});

						// Look for a point that is on the grid and near
						// enough.
						for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(context.getPoint()
									.getRealPoint(), context.getPaintInfo()
									.getZoomFactor())) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}

						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}

					// If this is a vertical segment, and if it is on a vertical
					// grid line
					// (the segment is at a distance of currentGridSize from x =
					// 0, 2*currentGridSize, 3*currentGridSize etc...)
					if (Tools
							.areApproximatelyEqual(
									segment.getPoint1().getX(), segment
											.getPoint2().getX(), 0.001)
							&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math
									.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {

						// Any near snappablePoint on the horizontal grid
						// produces the same cursor so we do not need
						// to calculate the nearest snappable point to the
						// cursor.
						ToolUtils.SnappablePoint[] snappablePoints = Tools
								.arrayAmong(
										ToolUtils
												.getAllSnappablePoints(segment),
										new Selector<ToolUtils.SnappablePoint>() {
											@Override
											public boolean shouldSelect(
													ToolUtils.SnappablePoint t) {
												return t
														.isOnHorizontalGrid();
											}
										});

						// Look for a point that is on the grid and near
						// enough.
						for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(context.getPoint()
									.getRealPoint(), context.getPaintInfo()
									.getZoomFactor())) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}
						}

						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"vertical_grid_layered_cursor.png");
					}

					// Otherwise, determine which point is the nearest to the
					// cursor and determine the image returned accordingly.

					// Get only the points near the cursor.
					ToolUtils.SnappablePoint[] snappablePoints = ToolUtils
							.getAllSnappablePoints(segment);
					List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList<ToolUtils.SnappablePoint>();
					for (ToolUtils.SnappablePoint snappablePoint : snappablePoints) {
						if (snappablePoint.isNear(context.getPoint()
								.getRealPoint(), context.getPaintInfo()
								.getZoomFactor())) {
							nearSnappablePoints.add(snappablePoint);
						}
					}

					// No snappable point is near the cursor.
					if (nearSnappablePoints.isEmpty()) {
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png");
					}

					if (nearSnappablePoints.size() == 1) {

						if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
							// The point is also on the horizontal grid and the
							// vertical grid.
							if (nearSnappablePoints.getFirst()
									.isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png",
										"segment_layered_cursor.png",
										"grid_layered_cursor.png");
							}

							// The point is also on the horizontal grid but not
							// on the vertical grid.
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"horizontal_grid_layered_cursor.png");
						}

						if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
							// The point is not on the horizontal grid but it is
							// on the vertical grid.
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"vertical_grid_layered_cursor.png");
						}

						// The point is neither on the vertical grid nor the
						// horizontal grid.
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png");
					}

					// Otherwise find the nearest point among the near points.
					double distance = nearSnappablePoints.getFirst().distance(
							context.getPoint().getRealPoint());
					ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints
							.getFirst();

					for (int i = 1; i < nearSnappablePoints.size(); i++) {
						ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints
								.get(i);
						double currentDistance = currentSnappablePoint
								.distance(context.getPoint().getRealPoint());
						if (currentDistance < distance) {
							distance = currentDistance;
							nearestSnappablePoint = currentSnappablePoint;
						}

					}

					// Now determine the image to return according to the
					// location of the nearest point.
					if (nearestSnappablePoint.isOnHorizontalGrid()) {
						// The nearest point is also on the horizontal grid and
						// the
						// vertical grid.
						if (nearestSnappablePoint.isOnVerticalGrid()) {
							return Image.getImage("draw_cursor.png",
									"segment_layered_cursor.png",
									"grid_layered_cursor.png");
						}

						// The point is also on the horizontal grid but not
						// on the vertical grid.
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"horizontal_grid_layered_cursor.png");
					}

					if (nearestSnappablePoint.isOnVerticalGrid()) {
						// The point is not on the horizontal grid but it is
						// on the vertical grid.
						return Image.getImage("draw_cursor.png",
								"segment_layered_cursor.png",
								"vertical_grid_layered_cursor.png");
					}

					// The point is neither on the vertical grid nor the
					// horizontal grid.
					return Image.getImage("draw_cursor.png",
							"segment_layered_cursor.png");
				}

				return Image.getImage("draw_cursor.png",
						"segment_layered_cursor.png");
			}

			// Otherwise if the point is on several segments, then return the
			// 'segments_layered_cursor'
			else if (!segments.isEmpty()) {
				return Image.getImage("draw_cursor.png",
						"segments_layered_cursor.png");
			}
		}

		// The cursor falls through to here when it is over no segment, and it then uses the same
		// grid images as during a drag.
		if (ProjectUtils.getProject().isSnapToGrid()
				&& MainFrame.isMainFrameInitialized()
				&& !MainFrame.getMainFrame().isAltDown()) {
			boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
					ProjectUtils.getProject(), context.getPoint().getRealPoint(), context
							.getPaintInfo().getZoomFactor());
			if (pointNearTheGrid[0]) {
				if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png",
							"grid_layered_cursor.png");
				}
				return Image.getImage("draw_cursor.png",
						"horizontal_grid_layered_cursor.png");
			}

			if (pointNearTheGrid[1]) {
				return Image.getImage("draw_cursor.png",
						"vertical_grid_layered_cursor.png");
			}

			return Image.getImage("draw_cursor.png");
		}

		return Image.getImage("draw_cursor.png");
	}

	/** {@inheritDoc} */
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon(new String[] { "draw_nail_icon.png" });
	}

	/** {@inheritDoc} */
	@Override
	public String getHelpString() {
		return "";
	}

	/** {@inheritDoc} */
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_clou_tip");
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// All instances compare equal, since the tool keeps no state that matters to identity.
		return (anotherTool instanceof NailCreationTool);
	}
}
