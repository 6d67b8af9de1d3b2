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
import evrilio.talren.gui.undo.ConcreteLinearLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadDeletionEdit;

public class LinearLoadCreationTool implements Tool<RealLinearLoad> {
    /**
        Le point courant du clic et du drag.
    */
    private Point2D startDragPoint, endDragPoint = null;

    /**
        Le point de départ pour la translation de la fenêtre de visualisation en composantes.
    */
    private Point lastDragPoint;

    public LinearLoadCreationTool() {
        this.startDragPoint = null;
        this.lastDragPoint = null;
    }

    @Override
    public void processMouseClicked(ToolContext<RealLinearLoad> toolContext) {
        // On ne fait rien..
    }

    @Override
    public void processMouseDoubleClicked(ToolContext<RealLinearLoad> toolContext) {
        // A double click on an existing load does nothing, so no load is stacked on top of a
        // selected one.
        if (toolContext.getSelectedPaintable() != null)
            return;

        // On cherche le point le plus proche à l'endroit où l'utilisateur a cliqué:
        Point2D location = toolContext.getPoint().getRealPoint();

        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
                points.add(point);

        // Si on a un seul point, on le stocke:
        if (points.size() == 1)
            location = points.getFirst() == null ? null : points.getFirst().getLocation();

            // Sinon, on regarde s'il y a un segment candidat:
        else if (points.isEmpty()) {
            List2<Segment> segments = new SmartList<Segment>();
            for (Segment segment : ProjectUtils.getProject().getSegments())
                if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(location))
                    segments.add(segment);

            // Si on a un seul segment, on le stocke et on utilise la "magnétisation":
            if (segments.size() == 1) {
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    location = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                // On s'assure que le point soit bien sur le segment:
                location = segments.getFirst().getNearestPointOf(location);

                // Sinon on prend la magnétisme de la grille:
            } else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());
        } else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            location = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), location, toolContext.getPaintInfo().getZoomFactor());

        // On construit la charge linéique que l'on ajoute à la vue:
        RealLinearLoad newLinearLoad = new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
        // A load created by a double click gets the maximum absolute Q and keeps its default
        // angle.
        newLinearLoad.setPoint(ToolUtils.getFormattedPoint(location));
        newLinearLoad.setPointXEntered(true);
        newLinearLoad.setPointYEntered(true);
        newLinearLoad.setQ(LoadUtils.getMaximumAbsoluteQ());

        // On ajoute la charge à la vue:
        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(newLinearLoad).doo());
        // The panel selection is set before processSelection so both show the same new load.
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
        processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newLinearLoad).buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseRightClicked(ToolContext<RealLinearLoad> toolContext) {
        // On ne fait rien..
    }

    @Override
    public synchronized void processMouseDragged(ToolContext<RealLinearLoad> toolContext) {
        // The view is panned when Ctrl is held at the first drag event, or when a pan has already
        // started. startDragPoint must be null so that releasing or pressing Ctrl halfway through
        // a load drag never turns it into a pan.
        if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null) && startDragPoint == null) {
            // Dans un premier temps on stocke le point de départ:
            if (lastDragPoint == null)
                lastDragPoint = toolContext.getInitialPoint().getComponentPoint();

            // Dans un deuxième temps:
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(), (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

            // Dans un dernier temps:
            lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        } else {
            // The start point is resolved only once, on the first drag event, from the press
            // location. Later events only update the end point.
            if (startDragPoint == null) {
                // On cherche le point le plus proche à l'endroit où l'utilisateur a cliqué:
                Point2D initialLocation = toolContext.getInitialPoint().getRealPoint();

                List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
                for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
                    if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation))
                        points.add(point);

                // Si on a un seul point, on le stocke:
                if (points.size() == 1)
                    initialLocation = points.getFirst() == null ? null : points.getFirst().getLocation();

                    // Sinon, on regarde s'il y a un segment candidat:
                else if (points.isEmpty()) {
                    List2<Segment> segments = new SmartList<Segment>();
                    for (Segment segment : ProjectUtils.getProject().getSegments())
                        if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(initialLocation))
                            segments.add(segment);

                    // Si on a un seul segment, on le stocke et on utilise la "magnétisation":
                    if (segments.size() == 1) {
                        // Snapping runs first and the result is then projected onto the segment,
                        // so a snapped location always ends on the segment itself.
                        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                            initialLocation = ToolUtils.getSnappedPointOnSegment(ProjectUtils.getProject(), initialLocation, segments.getFirst(), toolContext.getPaintInfo().getZoomFactor());

                        // On s'assure que le point soit bien sur le segment:
                        initialLocation = segments.getFirst().getNearestPointOf(initialLocation);

                        // Sinon on prend le magnétisme de la grille:
                    } else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                        initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation, toolContext.getPaintInfo().getZoomFactor());
                } else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                    initialLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), initialLocation, toolContext.getPaintInfo().getZoomFactor());

                // From here on, a non-null startDragPoint marks a load drag in progress. Panning,
                // the wheel, paint and the cursor all test it.
                startDragPoint = initialLocation;
            }

            // Par défaut, le point final n'est pas soumis au magnétisme des points:
            Point2D currentLocation = toolContext.getCurrentPoint().getRealPoint();

            // Par contre, s'il est soumis au magnétisme de la grille:
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

            endDragPoint = currentLocation;
        }
    }

    @Override
    public void processMouseDropped(ToolContext<RealLinearLoad> toolContext) {
        // Releasing after a pan only ends the pan and creates no load.
        if (lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }

        // On garde le point de départ en mémoire:
        Point2D initialLocation = startDragPoint;

        // On réinitialise les variables:
        endDragPoint = null;
        startDragPoint = null;

        // Sans point de départ, il n'y a rien à créer:
        if (initialLocation == null)
            return;

        // Par défaut, le point final n'est pas soumis au magnétisme des points:
        Point2D finalLocation = toolContext.getFinalPoint().getRealPoint();

        // Par contre, s'il est soumis au magnétisme de la grille:
        if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
            finalLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), finalLocation, toolContext.getPaintInfo().getZoomFactor());

        // On construit la charge linéique que l'on ajoute à la vue:
        RealLinearLoad newLinearLoad = new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
        // initialLocation is non-null here: a release with no prior drag event, or whose single
        // hit point has no location, has already returned.
        newLinearLoad.setPoint(ToolUtils.getFormattedPoint(initialLocation));
        newLinearLoad.setPointXEntered(true);
        newLinearLoad.setPointYEntered(true);
        // Q grows linearly with the on-screen drag length: a drag whose screen length equals the
        // project's load pixel length gives exactly the maximum absolute Q, and half that length
        // gives half of it. The real distance is multiplied by the zoom factor to get back to
        // pixels, so the same real drag gives a larger Q at higher zoom.
        newLinearLoad.setQ(initialLocation.distance(finalLocation) * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject().getLoadPixelLength() * LoadUtils.getMaximumAbsoluteQ());
        // The angle is computed in radians and stored in degrees, e.g. π/2 becomes 90.
        newLinearLoad.setAngle(Tools.getAbsoluteAngle(initialLocation, finalLocation) * 180 / Math.PI);

        // On ajoute la charge à la vue:
        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(newLinearLoad).doo());
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
        processSelection(ToolContextBuilder.builder(toolContext).setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newLinearLoad).buildForProcessSelection());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseWheelMoved(ToolContext<RealLinearLoad> toolContext) {
        // A negative rotation zooms in by 1.1 per notch around the pointer. A positive one zooms
        // out around the panel centre. For example, two notches out give a factor of 1/1.21.
        if (toolContext.getWheelRotation() < 0)
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        else {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // Zooming changes the real position under a still pointer, so the preview end point is
        // recomputed without waiting for a drag event.
        if (startDragPoint != null) {
            // Par défaut, le point final n'est pas soumis au magnétisme des points:
            Point2D currentLocation = toolContext.getPoint().getRealPoint();

            // Par contre, s'il est soumis au magnétisme de la grille:
            if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown())
                currentLocation = ToolUtils.getSnappedPoint(ProjectUtils.getProject(), currentLocation, toolContext.getPaintInfo().getZoomFactor());

            endDragPoint = currentLocation;
        }
    }

    @Override
    public boolean processKeyEvent(ToolContext<RealLinearLoad> toolContext) {
        if (!MainFrame.isMainFrameInitialized())
            return false;

        // Only a bare press of Delete or Backspace deletes. With any modifier, or on release, the
        // event is left to other handlers.
        if ((toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_DELETE && toolContext.getKeyEvent().getKeyCode() != KeyEvent.VK_BACK_SPACE) || toolContext.getKeyEvent().getID() != KeyEvent.KEY_PRESSED || toolContext.getKeyEvent().getModifiers() != 0)
            return false;

        if (toolContext.getSelectedPaintable() == null)
            return false;

        // On efface la charge:
        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadDeletionEdit(toolContext.getSelectedPaintable()).doo());
        MainFrame.getMainFrame().updateAll();

        // On consomme l'évènement:
        toolContext.getKeyEvent().consume();

        return true;
    }

    @Override
    public void processSelection(ToolContext<RealLinearLoad> toolContext) {
        // On affiche l'onglet correspondant à cet élément:
        MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);

        // On ajoute les propriétés de la charge linéique correspondante:
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(toolContext.getSelectedPaintable()));
    }

    @Override
    public RealLinearLoad[] getSelectablePaintables(ToolContext<RealLinearLoad> toolContext) {
        // Si la charge précédemment sélectionnée est sous le pointeur, on la garde:
        if (toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
            return new RealLinearLoad[] {toolContext.getPreviouslySelectedPaintable()};

        List2<RealLinearLoad> linearLoads = new SmartList<RealLinearLoad>();
        for (RealLinearLoad linearLoad : ProjectUtils.getProject().getConcreteLoads(RealLinearLoad.class))
            if (linearLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                linearLoads.add(linearLoad);

        return linearLoads.toArray(new RealLinearLoad[linearLoads.size()]);
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // Il faut (et il suffit) que ce soit un RealLinearLoad:
        return paintable instanceof RealLinearLoad;
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // S'il n'y a pas de fenêtre, on met à jour la sélection:
        if (!MainFrame.isMainFrameInitialized())
            return true;

        // Lorsqu'on est en position déplacement on ne sélectionne pas d'objet lorsqu'on commence:
        return !MainFrame.getMainFrame().isCtrlDown();
    }

    @Override
    public void paint(ToolContext<RealLinearLoad> toolContext) {
        // S'il y a un pointeur de souris:
        Point2D realCoordinates;
        Point mousePosition = toolContext.getPaintInfo().getMousePosition();
        Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
        if (mousePosition != null) {
            // On le trace:
            realCoordinates = Renderer.getRealCoordinates(mousePosition, toolContext.getPaintInfo().getCurrentAffineTransform(), panelDimensions.width, panelDimensions.height);
            // The pointer marker is drawn only when 0.001 × zoom is above 2, which means a zoom
            // factor above 2000.
            if (0.001 * toolContext.getPaintInfo().getZoomFactor() > 2) {
                toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
                // The circle is centred on the pointer, with its offset equal to half its
                // diameter, in real units, with Y negated.
                toolContext.getGraphics2D().fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
            }
        } else
            realCoordinates = null;

        // Si le dragage n'a pas commencé:
        if (startDragPoint == null)
            return;

        // On trace la ligne de charge:
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] {6, 6}, 0, true, toolContext.getPaintInfo()));
        toolContext.getGraphics2D().setColor(Color.GRAY);
        // Y is negated because real coordinates point up while the drawing space points down.
        // endDragPoint is only set by a drag or a wheel move after startDragPoint, so it is
        // expected to be non-null here.
        toolContext.getGraphics2D().draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));

        // S'il n'y a pas de pointeur, on arrête là:
        if (realCoordinates == null)
            return;

        // Et on fait l'inscription du poids et de l'angle à côté du pointeur:
        Font tempFont = toolContext.getGraphics2D().getFont();
        toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));
        // When formatting fails, "#" stands in for the value and the unit is still shown.
        String info;
        try {
            // This is the same formula used when the load is created on drop, so the preview value
            // matches the Q the new load will receive.
            info = "Q=" + PropertyPanelUtils.getSystemUnitDependantFormatter().valueToString(startDragPoint.distance(endDragPoint) * toolContext.getPaintInfo().getZoomFactor() / ProjectUtils.getProject().getLoadPixelLength() * LoadUtils.getMaximumAbsoluteQ()) + " " + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
        } catch (ParseException e) {
            info = "Q=# " + ProjectUtils.getProject().getUnitSystem().getForceUnitString();
        }
        info += ", ";
        try {
            info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(Tools.getAbsoluteAngle(startDragPoint, endDragPoint) * 180 / Math.PI) + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
        } catch (ParseException e) {
            info += "A=#" + ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
        }
        // The label sits 20 screen pixels right of and below the pointer at any zoom, because the
        // offset is divided by the zoom factor.
        toolContext.getGraphics2D().fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20.0 / toolContext.getPaintInfo().getZoomFactor(), -realCoordinates.getY() + 20.0 / toolContext.getPaintInfo().getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, toolContext.getGraphics2D(), toolContext.getPaintInfo()));
        // The italic font was set only for this label and is put back so later painting keeps the
        // earlier font.
        toolContext.getGraphics2D().setFont(tempFont);
    }

    @Override
    public BufferedImage getCursorImage(ToolContext<RealLinearLoad> toolContext) {
        // The move cursor shows while a pan is running or Ctrl is held, but never during a load
        // drag.
        if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null)
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        if (startDragPoint != null)
            // Le dessin est en cours, on renvoie un curseur en mode dessin de charge linéique:
            if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                // Index 0 is tested as the horizontal grid flag and index 1 as the vertical one.
                // When both are true, the full grid cursor is shown.
                if (pointNearTheGrid[0])
                    if (pointNearTheGrid[1])
                        return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                    else
                        return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                if (pointNearTheGrid[1])
                    return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                return Image.getImage("draw_cursor.png");
            } else
                return Image.getImage("draw_cursor.png");

        // On récupère tous les points qui correspondent à ce qui est pointé:
        List2<evrilio.talren.business.Point> points = new SmartList<evrilio.talren.business.Point>();
        for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints())
            if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                points.add(point);

        // Si c'est un seul point, on a un curseur spécial d'ajout de point:
        if (points.size() == 1)
            return Image.getImage("draw_cursor.png", "point_layered_cursor.png");

            // Sinon on regarde si c'est un segment qui est pointé:
        else if (points.isEmpty()) {
            // On récupère tous les segments qui correspondent à ce qui est pointé:
            List2<Segment> segments = new SmartList<Segment>();
            for (Segment segment : ProjectUtils.getProject().getSegments())
                if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint()))
                    segments.add(segment);

            // S'il y a un seul segment, on affiche un curseur différent selon qu'il est proche de la grille ou non:
            if (segments.size() == 1) {
                // On récupère le segment en question:
                Segment segment = segments.getFirst();

                // On vérifie que l'on a un curseur de proximité:
                if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
                    double gridSize = ProjectUtils.getProject().getGridSize();

                    // Si c'est sur l'axe x:
                    if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001) && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                        ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
                            @Override
                            public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                                return t.isOnVerticalGrid();
                            }
                        });
                        for (ToolUtils.SnappablePoint snappablePoint : snappablePoints)
                            if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                    }
                    // This is the vertical case: the segment lies on a vertical grid line, and
                    // only horizontal grid crossings along it are kept.
                    if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001) && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                        ToolUtils.SnappablePoint[] snappablePoints = Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment), new Selector<ToolUtils.SnappablePoint>() {
                            @Override
                            public boolean shouldSelect(ToolUtils.SnappablePoint t) {
                                return t.isOnHorizontalGrid();
                            }
                        });
                        for (ToolUtils.SnappablePoint snappablePoint : snappablePoints)
                            if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                    }

                    // On any other segment, all snappable points are considered, and the nearest
                    // one near the pointer decides the cursor.
                    ToolUtils.SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
                    List2<ToolUtils.SnappablePoint> nearSnappablePoints = new SmartList<ToolUtils.SnappablePoint>();
                    for (ToolUtils.SnappablePoint snappablePoint : snappablePoints)
                        if (snappablePoint.isNear(toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor()))
                            nearSnappablePoints.add(snappablePoint);

                    if (nearSnappablePoints.isEmpty())
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

                    if (nearSnappablePoints.size() == 1) {
                        if (nearSnappablePoints.getFirst().isOnHorizontalGrid())
                            if (nearSnappablePoints.getFirst().isOnVerticalGrid())
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                            else
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        else if (nearSnappablePoints.getFirst().isOnVerticalGrid())
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        else
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                    }

                    double distance = nearSnappablePoints.getFirst().distance(toolContext.getPoint().getRealPoint());
                    ToolUtils.SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
                    // The loop starts at index 1 because the first near point is the initial best.
                    // When two distances are equal, the earlier point is kept.
                    for (int i = 1; i < nearSnappablePoints.size(); i++) {
                        ToolUtils.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                        double currentDistance = currentSnappablePoint.distance(toolContext.getPoint().getRealPoint());
                        if (currentDistance < distance) {
                            distance = currentDistance;
                            nearestSnappablePoint = currentSnappablePoint;
                        }
                    }

                    if (nearestSnappablePoint.isOnHorizontalGrid())
                        if (nearestSnappablePoint.isOnVerticalGrid())
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                        else
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                    else if (nearestSnappablePoint.isOnVerticalGrid())
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                    else
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                } else
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
            }

            // S'il y a plusieurs segments portant sur cette position, on renvoie un curseur approprié:
            if (!segments.isEmpty())
                return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");

            // On regarde si le point est proche d'un point de la grille (uniquement sur l'écran):
            if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isAltDown()) {
                boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(ProjectUtils.getProject(), toolContext.getPoint().getRealPoint(), toolContext.getPaintInfo().getZoomFactor());
                if (pointNearTheGrid[0])
                    if (pointNearTheGrid[1])
                        return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                    else
                        return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                if (pointNearTheGrid[1])
                    return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                return Image.getImage("draw_cursor.png");
            } else
                return Image.getImage("draw_cursor.png");
        } else
            return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("draw_linear_load_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_creation_charge_lineaire_tip");
    }

    @Override
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof LinearLoadCreationTool;
    }

    @Override
    public void load() {
        // On ne fait rien..
    }

    @Override
    public void unload() {
        // On ne fait rien..
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
