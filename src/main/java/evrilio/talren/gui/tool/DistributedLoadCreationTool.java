/*
 * Lets the user create distributed loads on the project drawing, either by dragging between two
 * positions or by double-clicking a single segment, and delete the selected load from the
 * keyboard. During a drag, processMouseDragged fixes startDragPoint once from the press position
 * and refreshes endDragPoint on every move (and on wheel zoom), each position snapped to a single
 * point, a single segment or the grid. paint draws a dashed preview from these two fields, and
 * processMouseDropped turns them into a RealDistributedLoad registered through the undo manager,
 * then clears them. Holding Ctrl when a drag begins pans the view instead, tracked in
 * lastDragPoint until the drop clears it. DistributedLoadParameters orders the two end points and
 * picks the angle used both by the preview and by the created load.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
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
import evrilio.talren.business.AutomaticEnvelope;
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
import evrilio.talren.gui.undo.ConcreteDistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;

/**
 * Outil de création de charges réparties.
 *
 */
public class DistributedLoadCreationTool implements Tool<RealDistributedLoad> {
    /** Point initial de la drag. */
    private Point2D startDragPoint;

    /** Point final de la drag. */
    private Point2D endDragPoint = null;

    /** Dernier point de la drag. */
    private Point lastDragPoint;

    /** Création de l'outil. */
    public DistributedLoadCreationTool() {
        // No drag is in progress at creation: a null startDragPoint tells paint and
        // processMouseDropped there is nothing to preview or create, and a null lastDragPoint
        // means the view is not being panned.
        startDragPoint = null;
        lastDragPoint = null;
    }

    /**
     * Nothing to set up when the tool becomes active; drag state lives only in the three fields
     * and is cleared on drop.
     */
    @Override
    public void load() {
        // Nothing
    }

    @Override
    public void unload() {
        // Nothing
    }

    /**
     * Single clicks create nothing; a load is created only on double-click over one segment or at
     * the end of a drag.
     */
    @Override
    public void processMouseClicked(ToolContext<RealDistributedLoad> toolContext) {
        // Nothing
    }

    @Override
    @SuppressWarnings("null")
    public void processMouseDoubleClicked(ToolContext<RealDistributedLoad> toolContext) {
        // A double-click only creates a load when nothing is selected; with a selection present it
        // returns without changes.
        if (toolContext.getSelectedPaintable() != null) {
            // Si l'item survolé est sélectionné...
            return;
        }

        // Point le long duquel la charge répartie va être ajoutée
        Point2D nodeCandidate = toolContext.getPoint().getRealPoint();

        {
            List2<Segment> candidateSegments = new SmartList();

            // Collects every segment whose selection bounds, computed for the current paint info,
            // contain the clicked real point.
            for (Segment segment : ProjectUtils.getProject().getSegments()) {
                if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(nodeCandidate)) {
                    candidateSegments.add(segment);
                }
            }

            // Only an unambiguous hit creates a load: zero or several overlapping segments leave
            // the project untouched. The load spans the segment's two end points, ordered and
            // angled by DistributedLoadParameters.
            if (candidateSegments.size() == 1) {
                DistributedLoadParameters creationParams = new DistributedLoadParameters(candidateSegments.getFirst().getPoint1(), candidateSegments.getFirst().getPoint2());

                // Ajout de la charge répartie à la fin de la liste des charges
                RealDistributedLoad newDistributedLoad = new RealDistributedLoad(ProjectUtils.getProject(), DistributedLoadUtils.generateNextDistributedLoadName());
                // Coordinates go through ToolUtils.getFormattedPoint before being stored, and both
                // the X and Y of each end are flagged as entered.
                newDistributedLoad.setPoint1(ToolUtils.getFormattedPoint(creationParams.getPoint1()));
                newDistributedLoad.setPoint1XEntered(true);
                newDistributedLoad.setPoint1YEntered(true);
                newDistributedLoad.setPoint2(ToolUtils.getFormattedPoint(creationParams.getPoint2()));
                newDistributedLoad.setPoint2XEntered(true);
                newDistributedLoad.setPoint2YEntered(true);
                newDistributedLoad.setAngle(creationParams.getAngle());
                // Both end intensities get the same starting value from
                // LoadUtils.getMaximumAbsoluteQ().
                newDistributedLoad.setQ1(LoadUtils.getMaximumAbsoluteQ());
                newDistributedLoad.setQ2(LoadUtils.getMaximumAbsoluteQ());
                // The addition edit is run with doo() and its result handed to the undo manager,
                // so the same edit object both adds the load and serves for undo.
                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(newDistributedLoad).doo());

                // On sélectionne la charge répartie qui vient d'être ajoutée.
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);

                // Calls this tool's own processSelection with a context rebuilt around the new
                // load and marked as a mouse click, so the property panel opens for it as if the
                // user had clicked it.
                processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newDistributedLoad).buildForProcessSelection());

                // Refreshes the whole main frame once the load is added and selected.
                MainFrame.getMainFrame().updateAll();
            }
        }
    }

    @Override
    public void processMouseRightClicked(ToolContext<RealDistributedLoad> toolContext) {
        // Nothing
    }

    @Override
    public synchronized void processMouseDragged(ToolContext<RealDistributedLoad> toolContext) {
        // By Java precedence this reads ((lastDragPoint == null && Ctrl down) || lastDragPoint !=
        // null) && startDragPoint == null. Panning starts only if Ctrl is held before a load drag
        // has a start point, and once started it continues until the drop even if Ctrl is
        // released.
        if ((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown() || lastDragPoint != null) && startDragPoint == null) {
            // Si on déplace la vue
            if (lastDragPoint == null) {
                // Première fois que Ctrl est activé, on initialise lastDragPoint au point où la souris a été enfoncée
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
            }

            // The view moves by the pixel delta since the previous event divided by the zoom
            // factor: moving 50 px right at zoom 10 translates by 5 in x.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                                                                   (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

            // Storing the current point makes each event translate by its own increment only, not
            // by the total since the press.
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();

            return;
        }

        // The start point is resolved once, from the press position rather than the current one,
        // so the load begins where the mouse went down even though this event fires after some
        // movement.
        if (startDragPoint == null) {
            Point2D point = toolContext.getInitialPoint().getRealPoint();

            // Liste des noeuds sur lesquels le click s'est fait
            {
                // Resolution order: exactly one project point under the cursor wins; with none,
                // exactly one segment yields a point on that segment; otherwise, when snap-to-grid
                // is on and Alt is not held, the raw point is snapped to the grid. The same
                // sequence is repeated for the current, drop and wheel positions.
                List2<evrilio.talren.business.Point> candidatePoints = new SmartList();

                for (evrilio.talren.business.Point pointBuf : ProjectUtils.getProject().getPoints()) {
                    if (pointBuf.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                        candidatePoints.add(pointBuf);
                    }
                }

                if (candidatePoints.size() == 1) {
                    point = candidatePoints.getFirst() == null ? null : candidatePoints.getFirst().getLocation();
                }
                else if (candidatePoints.isEmpty()) {
                    // Liste des segments contenant le point auquel l'utilisateur a cliqué
                    List2<Segment> candidateSegments = new SmartList();

                    for (Segment segment : ProjectUtils.getProject().getSegments()) {
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                            candidateSegments.add(segment);
                        }
                    }

                    if (candidateSegments.size() == 1) {
                        // On prend, soit le point situé sur la ligne d'accrochage, soit l'emplacement d'accrochage du segment
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                            // With snapping active the point is first snapped along the segment,
                            // then getNearestPointOf projects it onto the segment; without
                            // snapping only the projection applies.
                            point = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), point, candidateSegments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                        }
                        point = candidateSegments.getFirst().getNearestPointOf(point);
                    }
                    else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        // Several overlapping segments are treated like empty space: only grid
                        // snapping can adjust the point.
                        point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
                    }
                }
                else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    // Several overlapping points are ambiguous too, so no point is chosen and only
                    // grid snapping applies.
                    point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
                }
            }

            // From here on startDragPoint is non-null, which switches paint to drawing the preview
            // and stops Ctrl from starting a pan until the drop.
            startDragPoint = point;
        }

        {
            // Point le long duquel la charge répartie va être ajoutée
            Point2D point = toolContext.getCurrentPoint().getRealPoint();

            // Liste des points sur lesquels le click s'est fait
            List2<evrilio.talren.business.Point> candidatePoints = new SmartList();

            // The end point follows the current mouse position on every drag event, with the same
            // snapping rules as the start point.
            for (evrilio.talren.business.Point pointBuf : ProjectUtils.getProject().getPoints()) {
                if (pointBuf.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                    candidatePoints.add(pointBuf);
                }
            }

            if (candidatePoints.size() == 1) {
                point = candidatePoints.getFirst() == null ? null : candidatePoints.getFirst().getLocation();
            }
            else if (candidatePoints.isEmpty()) {
                // Liste des segments contenant le point auquel l'utilisateur a cliqué
                List2<Segment> candidateSegments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                        candidateSegments.add(segment);
                    }
                }

                if (candidateSegments.size() == 1) {
                    // On prend soit le point situé sur la ligne d'accrochage soit l'emplacement d'accrochage du segment
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        point = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), point, candidateSegments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    point = candidateSegments.getFirst().getNearestPointOf(point);
                }
                else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
                }
            }
            else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
            }

            // endDragPoint is assigned in the same call that first sets startDragPoint, so paint
            // never sees a start point without an end point.
            endDragPoint = point;
        }
    }

    @Override
    public void processMouseDropped(ToolContext<RealDistributedLoad> toolContext) {
        // A drop that ends a pan only clears lastDragPoint; the load fields stay null because
        // panning requires startDragPoint to be null.
        if (lastDragPoint != null) {
            // Si on déplace la vue
            lastDragPoint = null;
            return;
        }

        // Point de départ de la charge répartie
        Point2D nodeCandidate = startDragPoint;

        // Null les points d'accroches
        startDragPoint = endDragPoint = null;

        // Sans point de départ, aucun glissement n'a précédé le relâchement: rien à créer
        if (nodeCandidate == null) {
            return;
        }

        // Point de fin de la charge répartie
        Point2D finalCandidate;

        {
            // The end point is resolved again from the drop position rather than reused from
            // endDragPoint, with the same point, segment and grid rules.
            Point2D point = toolContext.getFinalPoint().getRealPoint();

            // Liste des points sur lesquels le click s'est fait
            List2<evrilio.talren.business.Point> candidatePoints = new SmartList();

            for (evrilio.talren.business.Point pointBuf : ProjectUtils.getProject().getPoints()) {
                if (pointBuf.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                    candidatePoints.add(pointBuf);
                }
            }

            if (candidatePoints.size() == 1) {
                point = candidatePoints.getFirst() == null ? null : candidatePoints.getFirst().getLocation();
            }
            else if (candidatePoints.isEmpty()) {
                // Liste des segments contenant le point auquel l'utilisateur a cliqué
                List2<Segment> candidateSegments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                        candidateSegments.add(segment);
                    }
                }

                if (candidateSegments.size() == 1) {
                    // On prend soit le point situé sur la ligne d'accrochage soit l'emplacement d'accrochage du segment
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        point = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), point, candidateSegments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    point = candidateSegments.getFirst().getNearestPointOf(point);
                }
                else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
                }
            }
            else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
            }

            finalCandidate = point;
        }

        // Start and end closer than 0.001 in real units count as the same position, such as a
        // press and release on the same node, and no load is created.
        if (finalCandidate.distance(nodeCandidate) < 0.001) {
            return;
        }

        // DistributedLoadParameters may swap the two positions, so the stored point 1 is not
        // necessarily where the drag started.
        DistributedLoadParameters creationParams = new DistributedLoadParameters(nodeCandidate, finalCandidate);

        // Ajout de la charge répartie à la fin de la liste des charges
        RealDistributedLoad newDistributedLoad = new RealDistributedLoad(ProjectUtils.getProject(), DistributedLoadUtils.generateNextDistributedLoadName());
        newDistributedLoad.setPoint1(ToolUtils.getFormattedPoint(creationParams.getPoint1()));
        newDistributedLoad.setPoint1XEntered(true);
        newDistributedLoad.setPoint1YEntered(true);
        newDistributedLoad.setPoint2(ToolUtils.getFormattedPoint(creationParams.getPoint2()));
        newDistributedLoad.setPoint2XEntered(true);
        newDistributedLoad.setPoint2YEntered(true);
        newDistributedLoad.setAngle(creationParams.getAngle());
        newDistributedLoad.setQ1(LoadUtils.getMaximumAbsoluteQ());
        newDistributedLoad.setQ2(LoadUtils.getMaximumAbsoluteQ());
        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(newDistributedLoad).doo());

        // On sélectionne la charge répartie qui vient d'être ajoutée.
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);

        // Same selection path as the double-click case, opening the property panel for the new
        // load.
        processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newDistributedLoad).buildForProcessSelection());

        MainFrame.getMainFrame().updateAll();
    }

    @Override
    @SuppressWarnings("null")
    public void processMouseWheelMoved(ToolContext<RealDistributedLoad> toolContext) {
        // A negative rotation zooms in around the mouse by 1.1 per notch: -2 scales by 1.1², about
        // 1.21. Any other value zooms out around the paint-zone centre by the inverse: 1 scales by
        // about 0.909, and 0 by exactly 1.
        if (toolContext.getWheelRotation() < 0) {
            // Si l'utilisateur zoome
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }
        else {
            // Si l'utilisateur dézoome
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // Zooming changes the real point under a still mouse, so during a load drag the end point
        // is recomputed from the wheel event's position with the same snapping rules.
        if (startDragPoint != null) {
            // Point le long duquel la charge répartie va être ajoutée
            Point2D point = toolContext.getPoint().getRealPoint();

            // Liste des points sur lesquels le click s'est fait
            List2<evrilio.talren.business.Point> candidatePoints = new SmartList();

            for (evrilio.talren.business.Point pointBuf : ProjectUtils.getProject().getPoints()) {
                if (pointBuf.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                    candidatePoints.add(pointBuf);
                }
            }

            if (candidatePoints.size() == 1) {
                point = candidatePoints.getFirst() == null ? null : candidatePoints.getFirst().getLocation();
            }
            else if (candidatePoints.isEmpty()) {
                // Liste des segments contenant le point auquel l'utilisateur a cliqué
                List2<Segment> candidateSegments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                        candidateSegments.add(segment);
                    }
                }

                if (candidateSegments.size() == 1) {
                    // On prend soit le point situé sur la ligne d'accrochage, soit l'emplacement d'accrochage du segment
                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        point = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), point, candidateSegments.getFirst(), toolContext.getPaintInfo().getZoomFactor());
                    }
                    point = candidateSegments.getFirst().getNearestPointOf(point);
                }
                else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
                }
            }
            else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                point = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), point, toolContext.getPaintInfo().getZoomFactor());
            }

            endDragPoint = point;
        }
    }

    @Override
    public boolean processKeyEvent(ToolContext<RealDistributedLoad> toolContext) {
        // Before the main frame is initialised no key is handled and false is returned.
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }

        // Deletes the selected load only for one of the two listed key codes, with event ID 401
        // and no modifier held, and only when something is selected.
        if ((toolContext.getKeyEvent().getKeyCode() == 127 || toolContext.getKeyEvent().getKeyCode() == 8) && toolContext.getKeyEvent().getID() == 401 && toolContext.getKeyEvent().getModifiers() == 0 && toolContext.getSelectedPaintable() != null) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());

            MainFrame.getMainFrame().updateAll();

            // Consuming the event and returning true mark the key as handled by this tool.
            toolContext.getKeyEvent().consume();
            return true;
        }

        return false;
    }

    @Override
    public void processSelection(ToolContext<RealDistributedLoad> toolContext) {
        // Marks the load node as selected in the staging panel, then replaces the property panel
        // with one bound to the selected load; the double-click and drop paths both reach here
        // after creating a load.
        MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
        // On affiche le panneau de configuration de la charge sélectionnée
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(toolContext.getSelectedPaintable()));
    }

    @Override
    public RealDistributedLoad[] getSelectablePaintables(ToolContext<RealDistributedLoad> toolContext) {
        // A previously selected load still under the cursor is returned alone, taking priority
        // over any other load overlapping that point.
        if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            return new RealDistributedLoad[] { toolContext.getPreviouslySelectedPaintable() };
        }

        List2<RealDistributedLoad> candidatePaintableLoads = new SmartList();

        // Otherwise every distributed load of the project whose bounds contain the point is
        // returned in project order; an empty array means nothing selectable lies under the
        // cursor.
        for (RealDistributedLoad distributedLoad : ProjectUtils.getProject().getConcreteLoads(RealDistributedLoad.class)) {
            if (distributedLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                candidatePaintableLoads.add(distributedLoad);
            }
        }

        return candidatePaintableLoads.toArray(new RealDistributedLoad[candidatePaintableLoads.size()]);
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // Only distributed loads stay selected while this tool is active; any other paintable
        // gives false.
        return paintable instanceof RealDistributedLoad;
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Returning false while Ctrl is down lets a Ctrl-drag pan the view without touching the
        // selection; before the main frame exists the selection is always updated.
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
            // Si l'utilisateur est en train de déplacer la vue avec Ctrl, on ne fait pas la sélection
            return false;
        }

        return true;
    }

    @Override
    public void paint(ToolContext<RealDistributedLoad> toolContext) {
        // On récupère la position souris en coordonnées réelles (en y vers le haut) pour pourvoir accéder à notre repère Cartésien habituel
        Point currentMousePosition = toolContext.getPaintInfo().getMousePosition();
        Point2D point = null;

        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();

        if (currentMousePosition != null) {
            // Converts the component mouse position to real coordinates through the current affine
            // transform and paint-zone size; point stays null when no mouse position is known,
            // which also skips the length label below.
            point = Renderer.getRealCoordinates(currentMousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);

            // The translucent red disc around the cursor is drawn only when 0.001 times the zoom
            // factor exceeds 2, that is above zoom 2000; its y is negated because drawing uses a
            // downward y axis.
            if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2.0) {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
                toolContext.getGraphics2D().fill(new Ellipse2D.Double(point.getX() - 0.001 * 1.19, -point.getY() - 0.001 * 1.19, 0.001 * 2.38, 0.001 * 2.38));
            }
        }
        // Without a drag in progress only the cursor disc is painted.
        if (startDragPoint == null) {
            return;
        }

        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();

        // The preview uses a thin gray dashed AdaptiveStroke with a 6-on, 6-off pattern.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0F, new float[] { 6.0F, 6.0F }, 0.0F, true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);

        // Ordering and angle come from the same DistributedLoadParameters rules as the created
        // load, so the preview is oriented like the result.
        DistributedLoadParameters creationParams = new DistributedLoadParameters(startDragPoint, endDragPoint);

        // Heads sit on the load line; negating y maps upward real coordinates to downward drawing
        // coordinates.
        Point2D point1Head = new Point2D.Double(creationParams.getPoint1().getX(), -creationParams.getPoint1().getY());
        Point2D point2Head = new Point2D.Double(creationParams.getPoint2().getX(), -creationParams.getPoint2().getY());
        // Each tail is offset from its head by getLoadPixelLength() over the zoom factor along the
        // angle converted from degrees to radians. At 90 cos is 0 and sin is 1, so the tail sits
        // straight above the head on screen; at 0 it sits to the right, at 180 to the left. A
        // length of 40 at zoom 20 gives an offset of 2.
        Point2D point1Tail = new Point2D.Double(creationParams.getPoint1().getX() + ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * Math.cos((Math.PI * creationParams.getAngle()) / 180),
                                                -creationParams.getPoint1().getY() - ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * Math.sin((Math.PI * creationParams.getAngle()) / 180));
        Point2D point2Tail = new Point2D.Double(creationParams.getPoint2().getX() + ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * Math.cos((Math.PI * creationParams.getAngle()) / 180),
                                                -creationParams.getPoint2().getY() - ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * Math.sin((Math.PI * creationParams.getAngle()) / 180));

        // Dessin de la droite du bout des flèches
        toolContext.getGraphics2D().draw(new Line2D.Double(point1Tail, point2Tail));

        // Dessin des segments des flèches
        for (int i = 0; i < 8; ++i) {
            // ratio runs 0, 1/7, ..., 1 over the eight arrows, so the first lies on point 1, the
            // last on point 2 and the rest are evenly spaced between them.
            double ratio = i / (double) (8 - 1);

            // Each arrow joins the head and tail barycenters weighted (1 - ratio, ratio); i = 7
            // gives weights (0, 1), the point 2 head and tail.
            toolContext.getGraphics2D().draw(new Line2D.Double(Tools.getBarycenter(point1Head, 1.0 - ratio, point2Head, ratio), Tools.getBarycenter(point1Tail, 1.0 - ratio, point2Tail, ratio)));
        }

        // The length label is anchored on the mouse position, so it is skipped when point is null.
        if (point != null) {
            // Dessin des cotés
            Font font = toolContext.getGraphics2D().getFont();
            toolContext.getGraphics2D().setFont(font.deriveFont(Font.ITALIC));

            String value;
            try {
                // The label shows the straight distance from startDragPoint to endDragPoint,
                // formatted by GUIFactory.DECIMAL_FORMATTER_00 and followed by the project's
                // length unit; if formatting throws ParseException, "#" replaces the number.
                value = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint.distance(endDragPoint)) + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            }
            catch (ParseException exception) {
                value = "L=#" + ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
            }

            // The label sits 20 / zoom right of and below the cursor in drawing coordinates, an
            // offset that shrinks in real units as the zoom grows.
            toolContext.getGraphics2D().fill(new AdaptiveFontShape(value,
                                                                   point.getX() + 20.0 / toolContext.getPaintInfo().getZoomFactor(),
                                                                   -point.getY() + 20.0 / toolContext.getPaintInfo().getZoomFactor(),
                                                                   8.0,
                                                                   AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
                                                                   toolContext.getGraphics2D(),
                                                                   toolContext.getPaintInfo()));

            // Restores the original font so the italic style does not carry over to later drawing
            // on the same Graphics2D.
            toolContext.getGraphics2D().setFont(font);
        }
    }

    @Override
    public BufferedImage getCursorImage(ToolContext<RealDistributedLoad> toolContext) {
        // Drawing cursors apply when no pan is in progress and Ctrl is up (or the main frame is
        // not initialised), or when a load drag has already started; every other case gets the
        // move and zoom cursor.
        if ((lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {
            // Liste des noeuds sur lesquels le curseur se situe
            List2<evrilio.talren.business.Point> candidatePoints = new SmartList();

            for (evrilio.talren.business.Point pointBuf : ProjectUtils.getProject().getPoints()) {
                if (pointBuf.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                    candidatePoints.add(pointBuf);
                }
            }

            // Cursor layers follow the same resolution order as the drag code: one point, then one
            // segment, then the grid.
            if (candidatePoints.size() == 1) {
                // Si on est sur un noeud unique
                return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
            }
            else if (candidatePoints.isEmpty()) {
                // Liste des segments sur lesquels le curseur se situe
                List2<Segment> candidateSegments = new SmartList();

                for (Segment segment : ProjectUtils.getProject().getSegments()) {
                    if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                        candidateSegments.add(segment);
                    }
                }

                if (candidateSegments.size() == 1) {
                    Segment segment = candidateSegments.getFirst();
                    // Si on est sur un segment unique

                    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                        double gridSize = ProjectUtils.getProject().getGridSize();

                        // A segment counts as horizontal when both y values match within 0.001,
                        // and as grid-aligned when y modulo gridSize lies within 0.001 of 0 or of
                        // gridSize; Math.abs covers negative y, whose Java remainder is negative.
                        // With gridSize 0.5 and y 1.4999 the remainder 0.4999 exceeds 0.499, so it
                        // is aligned.
                        if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
                                && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                            // Le segment est horizontal et est aligné sur la grille

                            ToolUtils.SnappablePoint[] snappableGridPoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
                                @Override
                                public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                                    // On a horizontal grid-aligned segment only snap points on
                                    // vertical grid lines are tested: near one shows the full grid
                                    // cursor, otherwise the horizontal-grid cursor.
                                    return t.isOnVerticalGrid();
                                }
                            });

                            for (ToolUtils.SnappablePoint snappableGridPoint : snappableGridPoints) {
                                if (snappableGridPoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }

                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        }

                        if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
                                && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                            // Le segment est vertical et est aligné sur la grille

                            ToolUtils.SnappablePoint[] snappableGridPoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
                                @Override
                                public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                                    // On a vertical grid-aligned segment only snap points on
                                    // horizontal grid lines are tested, mirroring the horizontal
                                    // case.
                                    return t.isOnHorizontalGrid();
                                }
                            });

                            for (ToolUtils.SnappablePoint snappableGridPoint : snappableGridPoints) {
                                if (snappableGridPoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }

                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        }

                        // For a segment not aligned with the grid, every snap point within reach
                        // of the cursor at the current zoom is collected.
                        ToolUtils.SnappablePoint[] allSnappablePoints = ToolUtils.getAllSnappablePoints(segment);

                        List2<ToolUtils.SnappablePoint> snappablePoints = new SmartList();

                        for (ToolUtils.SnappablePoint snappablePoint : allSnappablePoints) {
                            if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor())) {
                                snappablePoints.add(snappablePoint);
                            }
                        }

                        if (snappablePoints.isEmpty()) {
                            // On affiche le curseur de dessin
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        }
                        else if (snappablePoints.size() == 1) {
                            // A single nearby snap point picks the layer from its grid membership:
                            // both grids, horizontal only, vertical only, or none.
                            if (snappablePoints.getFirst().isOnHorizontalGrid()) {
                                if (snappablePoints.getFirst().isOnVerticalGrid()) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }

                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            }
                            else if (snappablePoints.getFirst().isOnVerticalGrid()) {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            }

                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        }

                        // Le point d'accrochage le plus proche est sélectionné
                        double distance = snappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
                        // With several nearby snap points the closest one to the cursor decides;
                        // since only a strictly smaller distance replaces the current pick, ties
                        // keep the earlier point.
                        ToolUtils.SnappablePoint selectedSnappablePoint = snappablePoints.getFirst();

                        for (int i = 1; i < snappablePoints.size(); ++i) {
                            ToolUtils.SnappablePoint nextPoint = snappablePoints.get(i);
                            double currentDistance = nextPoint.distance(toolContext.getPoint().getRealPoint());

                            if (currentDistance < distance) {
                                distance = currentDistance;
                                selectedSnappablePoint = nextPoint;
                            }
                        }

                        if (selectedSnappablePoint.isOnHorizontalGrid()) {
                            if (selectedSnappablePoint.isOnVerticalGrid()) {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                            }

                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        }
                        else if (selectedSnappablePoint.isOnVerticalGrid()) {
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        }

                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                    }

                    // Without snapping, or with Alt held, a single segment shows only the segment
                    // layer.
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                }
                else if (!candidateSegments.isEmpty()) {
                    // Si on est sur plusieurs segments

                    return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
                }
                else {
                    // Si on est pas sur un point ou un segment

                    if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                        // gridNearness[0] reports nearness to the horizontal grid and
                        // gridNearness[1] to the vertical grid, as the branches below use them.
                        boolean[] gridNearness = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());

                        if (gridNearness[0]) {
                            // Si on est proche de la grille horizontale

                            if (gridNearness[1]) {
                                // Si on est proche à la fois de la grille horizontale et verticale

                                return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                            }

                            return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                        }

                        if (gridNearness[1]) {
                            // Si on est proche de la seulement la grille verticale

                            return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                        }

                        return Image.getImage("draw_cursor.png");
                    }
                    else {
                        return Image.getImage("draw_cursor.png");
                    }
                }
            }

            // Reached only when several points overlap under the cursor.
            return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
        }

        // Panning cursor, shown while Ctrl is held before a load drag starts or while a pan is in
        // progress.
        return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("draw_distributed_load_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_creation_charge_repartie_tip");
    }

    @Override
    public boolean equals(Tool<?> anotherTool) {
        // Equality depends only on the tool class, so two instances with different drag state
        // compare equal.
        return anotherTool instanceof DistributedLoadCreationTool;
    }

    /** Structure de donnée des points d'ancrage, et de l'angle d'une charge répartie. */
    private static class DistributedLoadParameters {
        /** Point 1 de la charge répartie rectangulaire. */
        private final Point2D point1;

        /** Point 2 de la charge répartie rectangulaire. */
        private final Point2D point2;

        /** Angle de la charge répartie. */
        private final double angle;

        /**
         * Création des paramètres de la charge répartie.
         *
         * @param point1 les nœud 1
         * @param point2 les nœud 2
         */
        private DistributedLoadParameters(evrilio.talren.business.Point point1, evrilio.talren.business.Point point2) {
            // Delegates with the nodes' locations, so ordering and angle follow the same rules as
            // for raw points.
            this(point1.getLocation(), point2.getLocation());
        }

        /**
         * Création des paramètres de la charge répartie.
         *
         * @param point1 les nœud 1
         * @param point2 les nœud 2
         */
        private DistributedLoadParameters(Point2D point1, Point2D point2) {
            // Positions with different x are ordered left to right and always get angle 90; (5, 2)
            // and (3, 1) give point 1 (3, 1) and point 2 (5, 2).
            if (point1.getX() < point2.getX()) {
                // Si le x du premier nœud est le plus petit, on définit le point 1 comme celui de plus petit x
                this.point1 = point1;
                this.point2 = point2;

                // L'angle vaut 90° : la charge répartie est verticale
                this.angle = 90.0;
            }
            else if (point1.getX() > point2.getX()) {
                this.point1 = point2;
                this.point2 = point1;

                // L'angle vaut 90° : la charge répartie est verticale
                this.angle = 90.0;
            }
            else {
                // Si les deux points ont un x identique, on s'appuie sur l'enveloppe du talus pour déterminer le premier et le second point

                AutomaticEnvelope<Segment, evrilio.talren.business.Point> envelope = ProjectUtils.getProject().getSlopeEnvelope(null);

                // With equal x, when the project has a slope envelope containing both positions,
                // they are ordered by their absolute location along it.
                if (envelope != null && envelope.isPointInEnvelope(point1) && envelope.isPointInEnvelope(point2)) {
                    // Si les deux points sont sur l'enveloppe, on les ordonne selon leur position le long de celle-ci

                    if (envelope.getAbsoluteLocationOfPointInEnvelope(point1) < envelope.getAbsoluteLocationOfPointInEnvelope(point2)) {
                        this.point1 = point1;
                        this.point2 = point2;
                    }
                    else {
                        this.point1 = point2;
                        this.point2 = point1;
                    }

                    // The angle is 180 when point 1 lies below point 2 and 0 otherwise, including
                    // equal heights.
                    this.angle = this.point1.getY() < this.point2.getY() ? 180.0 : 0.0;
                }
                else {
                    // Outside the envelope the higher position becomes point 1 (the second
                    // argument when heights are equal), so point 1 is never below point 2 and the
                    // angle set next is always 0.
                    if (point1.getY() > point2.getY()) {
                        this.point1 = point1;
                        this.point2 = point2;
                    }
                    else {
                        this.point1 = point2;
                        this.point2 = point1;
                    }

                    this.angle = this.point1.getY() < this.point2.getY() ? 180.0 : 0.0;
                }
            }
        }

        /**
         * Accesseur de l'angle déterminé au sein du constructeur.
         *
         * @return l'angle déterminé au sein du constructeur
         */
        private double getAngle() {
            return this.angle;
        }

        /**
         * Accesseur du point 1 déterminé.
         *
         * @return le point 1
         */
        private Point2D getPoint1() {
            return this.point1;
        }

        /**
         * Accesseur du point 2 déterminé.
         *
         * @return le point 2
         */
        private Point2D getPoint2() {
            return this.point2;
        }
    }

    @Override
    public String getHelpString() {
        // No help text is given; an empty string is returned.
        return "";
    }
}
