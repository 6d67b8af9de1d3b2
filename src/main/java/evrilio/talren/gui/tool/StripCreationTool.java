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
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.StripUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.tool.ToolUtils.SnappablePoint;
import evrilio.talren.gui.undo.ConcreteStripAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;

/**
 * "Strip creation" tool.
 */
public class StripCreationTool implements Tool<RealStrip> {

    /** Used to define a segment before updating it. */
    private Point2D startDragPoint;

    /** Used to define a segment before updating it. */
    private Point2D endDragPoint = null;

    private Point lastDragPoint;

    /**
     * Constructor.
     */
    public StripCreationTool() {
        this.startDragPoint = null;
        this.lastDragPoint = null;
    }

    @Override
    public void processMouseClicked(final ToolContext<RealStrip> toolContext) {
    }

    @Override
    public void processMouseDoubleClicked(final ToolContext<RealStrip> toolContext) {
        // If the double-click is done on a strip, nothing is to be done
        if (toolContext.getSelectedPaintable() != null) {
            return;
        }

        // 0) Get location where to create the strip
        Point2D location = toolContext.getPoint().getRealPoint();

        // 1) Get segments which are point of insertion
        List2<Segment> segments = new SmartList<Segment>();
        for (final Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location)) {
                segments.add(segment);
            }
        }

        // 2) Get point
        // Only consider the grid points if the grid is enabled and not alt-key
        // is down
        if (segments.size() != 1) {
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                location = ToolUtils.getSnappedPoint(
                        ProjectUtils.getProject(), // Grid size is defined in
                        // this project
                        location, // Location to snap
                        toolContext.getPaintInfo().getZoomFactor()); // Current
                // zoom
                // factor
            }
        } else {
            // Only consider the grid points if the grid is enabled and not alt-key
            // is down
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                location = ToolUtils.getSnappedPointOnSegment(
                        ProjectUtils.getProject(), // Grid size is defined in
                        // this project
                        location, // Location to snap
                        segments.getFirst(), // Segment on which to snap
                        toolContext.getPaintInfo().getZoomFactor()); // Current
                // zoom
                // factor
            }

            location = segments.getFirst().getNearestPointOf(location);

        }

        // 3) Create a strip
        final RealStrip newStrip = new RealStrip(ProjectUtils.getProject(), StripUtils.generateNextStripName());
        newStrip.setPoint(ToolUtils.getFormattedPoint(location));
        newStrip.setPointXEntered(true);
        newStrip.setPointYEntered(true);
        newStrip.setLength(5.0); // Default length

        // 4) Add the object in the project with a new undoable edit
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new ConcreteStripAdditionEdit(
                        newStrip).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                newStrip);

        // 5) Select it
        processSelection(
                ToolContextBuilder
                .builder(toolContext)
                .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                .setSelectedPaintable(newStrip)
                .buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseRightClicked(final ToolContext<RealStrip> toolContext) {
    }

    @Override
    public synchronized void processMouseDragged(
            final ToolContext<RealStrip> toolContext) {

        // A drag pans the view instead of drawing when Ctrl was down at its start, or when panning
        // already began; once startDragPoint is set, Ctrl no longer switches to panning, so a
        // strip drag cannot turn into a pan midway.
        if ((this.lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()
                || this.lastDragPoint != null)
                && this.startDragPoint == null) {
            if (this.lastDragPoint == null) {
                // The first pan step measures from the press point, so the view moves by the full
                // distance since the press rather than skipping it.
                this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }
            // The offset is in component pixels and is divided by the zoom factor to get real
            // units; at zoom 200, a 40 pixel move pans by 0.2.
            MainFrame.getMainFrame().getGraphicalPanel().translate(
                    (-this.lastDragPoint.getX()
                    + toolContext.getCurrentPoint().getComponentPoint().getX())
                    / toolContext.getPaintInfo().getZoomFactor(),
                    (-this.lastDragPoint.getY()
                    + toolContext.getCurrentPoint().getComponentPoint().getY())
                    / toolContext.getPaintInfo().getZoomFactor());
            // Storing the current point makes each later step translate only by the delta since
            // the previous event, not by the total since the press.
            this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
            return;
        }
        // 1) Get location where to create the segment
        if (this.startDragPoint == null) {
            // The start point is taken from the press point, not the current one, and is computed
            // only once per drag; later events only move the end point.
            Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();

            // 1.a) Get segments which are point of insertion
            List2<Segment> segments = new SmartList<Segment>();
            for (final Segment segment : ProjectUtils.getProject().getSegments()) {
                if (segment.getSelectionBounds(
                        toolContext.getPaintInfo()).contains(initialLocation)) {
                    segments.add(segment);
                }
            }

            // 1.b) Get point
            // Only consider the grid points if the grid is enabled and not alt-key
            // is down
            if (segments.size() != 1) {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    initialLocation = ToolUtils.getSnappedPoint(
                            ProjectUtils.getProject(), // Grid size is defined in
                            // this project
                            initialLocation, // Location to snap
                            toolContext.getPaintInfo().getZoomFactor()); // Current
                    // zoom
                    // factor
                }
            } else {
                // Only consider the grid points if the grid is enabled and not alt-key
                // is down
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    initialLocation = ToolUtils.getSnappedPointOnSegment(
                            ProjectUtils.getProject(), // Grid size is defined in
                            // this project
                            initialLocation, // Location to snap
                            segments.getFirst(), // Segment on which to snap
                            toolContext.getPaintInfo().getZoomFactor()); // Current
                    // zoom
                    // factor
                }
                // With exactly one segment under the press, the start is projected onto that
                // segment after any grid snap, so the strip always starts on it even if the
                // snapped grid point was off the line.
                initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
            }

            // Remember start point
            this.startDragPoint = initialLocation;
        }

        // Consider the final point
        Point2D finalLocation = toolContext.getCurrentPoint().getRealPoint();
        // Only consider the grid points if the grid is enabled and not alt-key
        // is down
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            // Unlike the start point, the end point is snapped to the grid only and never
            // projected onto a segment.
            finalLocation = ToolUtils.getSnappedPoint(
                    ProjectUtils.getProject(), // Grid size is defined in
                    // this project
                    finalLocation, // Location to snap
                    toolContext.getPaintInfo().getZoomFactor()); // Current
            // zoom
            // factor
        }
        this.endDragPoint = finalLocation;
    }

    @Override
    public void processMouseDropped(final ToolContext<RealStrip> toolContext) {

        // A non-null lastDragPoint means the gesture was a pan, so the drop only ends panning and
        // creates no strip.
        if (this.lastDragPoint != null) {
            this.lastDragPoint = null;
            return;
        }
        // Both drag points are cleared before the strip is built so that paint stops drawing the
        // rubber band line even if creation below throws.
        final Point2D initialLocation = this.startDragPoint;
        this.endDragPoint = null;
        this.startDragPoint = null;
        // With no start point, no drag event came before the drop and there is nothing to create.
        if (initialLocation == null) {
            return;
        }

        // 1) Get final location
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();
        // Only consider the grid points if the grid is enabled and not alt-key
        // is down
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            finalLocation = ToolUtils.getSnappedPoint(
                    ProjectUtils.getProject(), // Grid size is defined in
                    // this project
                    finalLocation, // Location to snap
                    toolContext.getPaintInfo().getZoomFactor()); // Current
            // zoom
            // factor
        }

        // 3) Create a strip
        final RealStrip newStrip = new RealStrip(
                ProjectUtils.getProject(),
                StripUtils.generateNextStripName());
        // The start point kept during the drag is reused here; the drop point is snapped again,
        // not taken from endDragPoint.
        newStrip.setPoint(ToolUtils.getFormattedPoint(initialLocation));
        newStrip.setPointXEntered(true);
        newStrip.setPointYEntered(true);
        // Length and angle come from the two points; for start (0,0) and end (3,4) the length is 5
        // and the angle is derived from getAbsoluteAngle in radians, converted to degrees.
        newStrip.setLength(initialLocation.distance(finalLocation));
        newStrip.setAngle(
                Tools
                .getAbsoluteAngle(finalLocation, initialLocation)
                * 180.0d / Math.PI);

        // 4) Add the object in the project with a new undoable edit
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new ConcreteStripAdditionEdit(
                        newStrip).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                newStrip);

        // 5) Select it
        processSelection(
                ToolContextBuilder
                .builder(toolContext)
                .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                .setSelectedPaintable(newStrip)
                .buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseWheelMoved(final ToolContext<RealStrip> toolContext) {

        // A negative rotation zooms in by 1.1 per notch around the mouse; three notches scale by
        // 1.1^3, about 1.331.
        if (toolContext.getWheelRotation() < 0) {
            // Zoom in around the mouse position
            MainFrame.getMainFrame().getGraphicalPanel().scale(
                    Math.pow(1.1, -toolContext
                    .getWheelRotation()),
                    toolContext.getPoint().getComponentPoint());
        } else {
            // Zoom out around the center of the panel
            final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            // Zooming out divides by the same factor but keeps the panel centre fixed instead of
            // the mouse position.
            MainFrame.getMainFrame().getGraphicalPanel().scale(
                    1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
                    new Point((panelDimension.width) / 2, (panelDimension.height) / 2));
        }

        // Don't forget to take the snap to grid function into account
        if (this.startDragPoint != null) {
            Point2D finalLocation = toolContext.getPoint().getRealPoint();
            // Only consider the grid points if the grid is enabled and not alt-key
            // is down
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                finalLocation = ToolUtils.getSnappedPoint(
                        ProjectUtils.getProject(), // Grid size is defined in
                        // this project
                        finalLocation, // Location to snap
                        toolContext.getPaintInfo().getZoomFactor()); // Current
                // zoom
                // factor
            }
            this.endDragPoint = finalLocation;
        }
    }

    @Override
    public boolean processKeyEvent(final ToolContext<RealStrip> toolContext) {
        // Key handling needs the main frame for the undo manager, so events arriving before it is
        // initialized are ignored.
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }
        // Strip deletion
        if (((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE) || (toolContext
                .getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE))
                && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
                && toolContext.getKeyEvent().getModifiers() == 0
                && toolContext.getSelectedPaintable() != null) {
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new ConcreteStripDeletionEdit(
                            toolContext.getSelectedPaintable()).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
        }

        return false;
    }

    @Override
    public void processSelection(final ToolContext<RealStrip> toolContext) {

        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);

        MainFrame.getMainFrame().setPropertyPanel(
                new ReinforcementPropertyPanel(toolContext.getSelectedPaintable()));
    }

    @Override
    public RealStrip[] getSelectablePaintables(
            final ToolContext<RealStrip> toolContext) {

        // Keep the previously selected paintable if the point is still on it
        if (toolContext.getPreviouslySelectedPaintable() != null
                && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(
                        toolContext.getPaintInfo()).contains(
                                toolContext.getPoint().getRealPoint())) {
            return new RealStrip[]{toolContext.getPreviouslySelectedPaintable()};
        }

        // Not as with the previously one -> return strips which are affected by
        // point
        List2<RealStrip> strips = new SmartList<RealStrip>();
        for (final RealStrip strip : ProjectUtils.getProject().getConcreteReinforcements(RealStrip.class)) {
            if (strip.getSelectionBounds(toolContext.getPaintInfo()).contains(
                    toolContext.getPoint().getRealPoint())) {
                strips.add(strip);
            }
        }

        // Returns an empty array when no strip contains the point.
        return strips.toArray(new RealStrip[strips.size()]);
    }

    @Override
    public boolean shouldRemainSelected(final Paintable selectedPaintable) {
        return selectedPaintable instanceof RealStrip;
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // With Ctrl down a drag is a pan, so the selection must not change at its start.
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void paint(final ToolContext<RealStrip> toolContext) {

        // At high zoom, we show point where the mouse is
        final Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Point2D realCoordinates = null;
        final Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
        if (mousePosition != null) {
            // We have to translate it in order to take the transform into
            // consideration
            realCoordinates = Renderer.getRealCoordinates(
                    mousePosition,
                    toolContext.getPaintInfo().getCurrentAffineTransform(),
                    panelDimensions.width,
                    panelDimensions.height);
            // The mouse marker is drawn only when zoom exceeds 2000; its size is in real units, so
            // it would be invisible at lower zoom.
            if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
                toolContext.getGraphics2D().setColor(
                        Tools.getAlphaizedColor(
                        Color.RED, 20));
                // Y is negated because real coordinates grow upward while the drawing space grows
                // downward; the same flip applies to every drawn shape here.
                toolContext.getGraphics2D().fill(
                        new Ellipse2D.Double(
                        realCoordinates.getX()
                        - 0.0011899999999999999,
                        -realCoordinates.getY()
                        - 0.0011899999999999999,
                        0.0023799999999999997,
                        0.0023799999999999997));
            }
        }

        // Nothing more is drawn until a drag has started; endDragPoint is set in the same drag
        // event as startDragPoint, so it is not null below.
        if (this.startDragPoint == null) {
            return;
        }

        // 1) Build specific stroke
        final AdaptiveStroke segmentStroke = new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[]{
                    6.0f,
                    6.0f
                }, 0.0f, true, // Constant screen width
                toolContext.getPaintInfo());
        toolContext.getGraphics2D().setStroke(segmentStroke);
        toolContext.getGraphics2D().setColor(Color.GRAY);

        // 2) Draw line
        toolContext.getGraphics2D().draw(
                new Line2D.Double(
                this.startDragPoint.getX(),
                -this.startDragPoint.getY(),
                this.endDragPoint.getX(),
                -this.endDragPoint.getY()));

        // 3) Add feedback text showing segment dimensions and angle
        if (realCoordinates != null) {

            // 3.1) Get the current font
            final Font tempFont = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

            // 3.2) Get text
            String text;
            // A) Length
            try {
                // If formatting fails, "#" stands in for the number so the label still shows with
                // its unit.
                text = "L="
                        + GUIFactory.DECIMAL_FORMATTER_00.valueToString(
                        this.startDragPoint.distance(this.endDragPoint))
                        + " "
                        + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            } catch (ParseException e) {
                text = "L=# " + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            }
            // B) Divider
            text += ", ";
            // C) Angle
            try {
                text += "A="
                        + GUIFactory.DECIMAL_FORMATTER_0.valueToString(
                        Tools.getAbsoluteAngle(
                        this.endDragPoint,
                        this.startDragPoint) * 180d / Math.PI)
                        + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            } catch (ParseException e) {
                text += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
            }

            // 3.3) Draw text
            toolContext.getGraphics2D().fill(
                    new AdaptiveFontShape(
                    text,
                    realCoordinates.getX()
                    + 20
                    / toolContext.getPaintInfo().getZoomFactor(),
                    -realCoordinates.getY()
                    + 20
                    / toolContext.getPaintInfo().getZoomFactor(),
                    8.0,
                    AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
                    toolContext.getGraphics2D(),
                    toolContext.getPaintInfo()));
            // The caller's font is restored so the italic font does not leak into later painting.
            toolContext.getGraphics2D().setFont(tempFont);
        }
    }

    @Override
    public BufferedImage getCursorImage(final ToolContext<RealStrip> toolContext) {
        // The drawing cursors apply unless a pan is active or about to start with Ctrl; once a
        // strip drag has started, Ctrl no longer shows the move cursor.
        if ((this.lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame
                .getMainFrame().isCtrlDown()))
                || this.startDragPoint != null) {

            // The user has not started dragging a strip yet
            if (this.startDragPoint == null) {
                // 1) Get segments which are point of insertion
                List2<Segment> segments = new SmartList<Segment>();
                for (final Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(
                            toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                        segments.add(segment);
                    }
                }

                // 1.1) If there is only one segment, it is the point of creation
                if (segments.size() == 1) {

                    final Segment segment = segments.getFirst();

                    // 1.2) Choose the cursor depending on the grid snapping
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {

                        final double gridSize = ProjectUtils.getProject().getGridSize();

                        // A) If the segment lies on a horizontal grid line
                        if (Tools.areApproximatelyEqual(
                                segment.getPoint1().getY(), segment.getPoint2().getY(),
                                0.001)
                                && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math
                                .abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                            // Points of the segment also on a vertical grid line show the full grid cursor
                            final SnappablePoint[] snappablePoints = Tools
                                    .arrayAmong(
                                    ToolUtils.getAllSnappablePoints(segment),
                                    new Selector<SnappablePoint>() {

                                        @Override
                                        public boolean shouldSelect(
                                                final SnappablePoint t) {
                                            return t.isOnVerticalGrid();
                                        }
                                    });
                            for (SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(
                                        toolContext.getPoint().getRealPoint(),
                                        toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage("draw_cursor.png",
                                            "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }

                            return Image.getImage("draw_cursor.png",
                                    "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        } // B) If the segment lies on a vertical grid line
                        else if (Tools.areApproximatelyEqual(
                                segment.getPoint1().getX(), segment.getPoint2().getX(),
                                0.001)
                                && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math
                                .abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                            // Points of the segment also on a horizontal grid line show the full grid cursor
                            final SnappablePoint[] snappablePoints = Tools
                                    .arrayAmong(
                                    ToolUtils.getAllSnappablePoints(segment),
                                    new Selector<SnappablePoint>() {

                                        @Override
                                        public boolean shouldSelect(
                                                final SnappablePoint t) {
                                            return t.isOnHorizontalGrid();
                                        }
                                    });
                            for (SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(
                                        toolContext.getPoint().getRealPoint(),
                                        toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage(
                                            "draw_cursor.png",
                                            "segment_layered_cursor.png",
                                            "grid_layered_cursor.png");
                                }
                            }

                            return Image.getImage("draw_cursor.png",
                                    "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        } // C) Any other segment
                        else {
                            // Get all snappable points on the segment
                            final SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                            // Find those which are under the mouse
                            List2<SnappablePoint> nearSnappablePoints = new SmartList<SnappablePoint>();
                            for (SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(
                                        toolContext.getPoint().getRealPoint(),
                                        toolContext.getPaintInfo().getZoomFactor())) {
                                    nearSnappablePoints.add(snappablePoint);
                                }
                            }
                            // If we have no point, we only display the segment cursor with no grid
                            if (nearSnappablePoints.isEmpty()) {
                                return Image.getImage("draw_cursor.png",
                                        "segment_layered_cursor.png");
                            } // a point have been found
                            else {
                                // If there is only one, we display it
                                if (nearSnappablePoints.size() == 1) {
                                    if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
                                        if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                                            return Image.getImage("draw_cursor.png",
                                                    "segment_layered_cursor.png", "grid_layered_cursor.png");
                                        } else {
                                            return Image.getImage("draw_cursor.png",
                                                    "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                        }
                                    } else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                                        return Image.getImage("draw_cursor.png",
                                                "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");

                                    } else {
                                        return Image.getImage("draw_cursor.png",
                                                "segment_layered_cursor.png");
                                    }
                                } // If we found many points, we display the closest one
                                else {
                                    // Among several snappable points near the mouse, the closest
                                    // wins; ties keep the first found.
                                    double distance = nearSnappablePoints.getFirst().distance(
                                            toolContext.getPoint().getRealPoint());
                                    SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
                                    for (int i = 1; i < nearSnappablePoints.size(); i++) {
                                        SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                        double currentDistance = currentSnappablePoint.distance(
                                                toolContext.getPoint().getRealPoint());
                                        if (currentDistance < distance) {
                                            distance = currentDistance;
                                            nearestSnappablePoint = currentSnappablePoint;
                                        }
                                    }

                                    // Display nearest snapped point
                                    if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                        if (nearestSnappablePoint.isOnVerticalGrid()) {
                                            return Image.getImage("draw_cursor.png",
                                                    "segment_layered_cursor.png", "grid_layered_cursor.png");
                                        } else {
                                            return Image.getImage("draw_cursor.png",
                                                    "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                        }
                                    } else if (nearestSnappablePoint.isOnVerticalGrid()) {
                                        return Image.getImage("draw_cursor.png",
                                                "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                    } else {
                                        return Image.getImage("draw_cursor.png",
                                                "segment_layered_cursor.png");
                                    }
                                }
                            }
                        }

                    } else {
                        return Image.getImage("draw_cursor.png",
                                "segment_layered_cursor.png");
                    }
                } else if (!segments.isEmpty()) {
                    return Image.getImage("draw_cursor.png",
                            "segments_layered_cursor.png");
                } // Only consider the grid points if the grid is enabled and not
                // alt-key is down
                else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                    // Index 0 of the result selects the horizontal grid cursor and index 1 the
                    // vertical one; both together show the full grid cursor.
                    final boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
                            ProjectUtils.getProject(), // Grid size is defined in
                            // this project
                            toolContext.getPoint().getRealPoint(), // Location to
                            // check
                            toolContext.getPaintInfo().getZoomFactor()); // Current
                    // zoom
                    // factor

                    if (pointNearTheGrid[0]) {
                        if (pointNearTheGrid[1]) {
                            return Image.getImage("draw_cursor.png",
                                    "grid_layered_cursor.png");
                        } else {
                            return Image.getImage("draw_cursor.png",
                                    "horizontal_grid_layered_cursor.png");
                        }
                    } else if (pointNearTheGrid[1]) {
                        return Image.getImage("draw_cursor.png",
                                "vertical_grid_layered_cursor.png");
                    } else {
                        return Image.getImage("draw_cursor.png");
                    }
                } else {
                    return Image.getImage("draw_cursor.png");
                }
            } // Only consider the grid points if the grid is enabled and not
            // alt-key is down
            else if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                final boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
                        ProjectUtils.getProject(), // Grid size is defined in this
                        // project
                        toolContext.getPoint().getRealPoint(), // Location to check
                        toolContext.getPaintInfo().getZoomFactor()); // Current zoom
                // factor

                if (pointNearTheGrid[0]) {
                    if (pointNearTheGrid[1]) {
                        return Image.getImage("draw_cursor.png",
                                "grid_layered_cursor.png");
                    } else {
                        return Image.getImage("draw_cursor.png",
                                "horizontal_grid_layered_cursor.png");
                    }
                } else if (pointNearTheGrid[1]) {
                    return Image.getImage("draw_cursor.png",
                            "vertical_grid_layered_cursor.png");
                } else {
                    return Image.getImage("draw_cursor.png");
                }
            } else {
                return Image.getImage("draw_cursor.png");
            }
        } else {
            // The user started moving the mouse with left button down, thus he moves the view
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("draw_strip_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_creation_bande_tip");
    }

    @Override
    public String getHelpString() {
        return "";
    }

    /**
     * All instances count as equal since the tool's state is only the current gesture.
     */
    @Override
    public boolean equals(final Tool<?> anotherTool) {
        return anotherTool instanceof StripCreationTool;
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }
}
