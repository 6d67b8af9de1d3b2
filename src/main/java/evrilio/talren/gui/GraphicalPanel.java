package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContextBuilder;

/**
 * Panneau de dessin du projet. Il garde la transformée affine de l'affichage (zoom et
 * translation), l'objet sélectionné et la position de la souris, fait dessiner le projet par le
 * Renderer et passe les événements de souris et de clavier à l'outil courant.
 */
public class GraphicalPanel extends JPanel {

    // ATTRIBUTS

    private final PaintPanel paintPanel;
    /**
     * Transformée de l'affichage : une échelle uniforme et une translation, appliquées par le
     * Renderer aux coordonnées réelles (y retourné) décalées du demi-panneau.
     */
    private AffineTransform affineTransform = new AffineTransform();
    private Paintable selectedPaintable = null;
    private Point mousePosition = null;
    /**
     * Point de départ du glisser en cours, ou null.
     */
    private ComboPoint initialPoint = null;
    private boolean dragging = false;
    /**
     * Le zoom demandé avant que le panneau ait une taille est fait au premier dessin.
     */
    private boolean pendingZoom = false;

    // CONSTANTES

    /**
     * Part du panneau laissée autour du projet par le zoom initial.
     */
    private static final double ZOOM_MARGIN_FACTOR = 0.9;

    // CONSTRUCTEUR

    public GraphicalPanel() {
        // BorderLayout makes the paint panel fill the whole panel, so its size is the drawing area
        // that zoom calculations use.
        super(new BorderLayout());
        paintPanel = new PaintPanel();
        add(paintPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(100, 100));
    }

    // ACCESSEURS

    public PaintPanel getPaintPanel() {
        return paintPanel;
    }

    public JComponent getPaintPanelAsJComponent() {
        return paintPanel;
    }

    public Paintable getSelectedPaintable() {
        return selectedPaintable;
    }

    /**
     * @return une copie de la transformée de l'affichage
     */
    public AffineTransform getAffineTransform() {
        // The caller gets a copy, so changing it never moves the view.
        return new AffineTransform(affineTransform);
    }

    /**
     * @return une copie de la transformée utilisée pour le dessin en cours
     */
    public AffineTransform getCurrentAffineTransform() {
        // This returns the same transform as getAffineTransform, because the panel keeps only one
        // transform.
        return new AffineTransform(affineTransform);
    }

    // MODIFICATEURS

    public void setSelectedPaintable(Paintable selectedPaintable) {
        this.selectedPaintable = selectedPaintable;
        paintPanel.repaint();
    }

    // METHODES

    /**
     * Redessine ; avec zoom, le projet entier est recadré sauf si le zoom est verrouillé.
     */
    public void update(boolean zoom) {
        // Without a project, the selection is dropped and the view goes back to the identity
        // transform.
        if (ProjectUtils.getProject().isNull()) {
            selectedPaintable = null;
            affineTransform = new AffineTransform();
        } else if (zoom && !isZoomLocked()) {
            // The lock has already been checked here, so the false flag does not check it a second
            // time.
            zoomToBounds(ProjectUtils.getProject().getGraphicalBounds(buildPaintInfo()), false);
        }
        paintPanel.repaint();
    }

    /**
     * Agrandit d'un facteur autour d'un point du panneau, qui reste fixe à l'écran.
     */
    public void scale(double factor, Point center) {
        // Le Renderer décale le dessin de la demi-épaisseur des règles, le point fixe doit l'être
        // aussi
        double x = center.getX() - Renderer.RULE_THICKNESS / 2;
        // Example: with the mouse at (100, 100), the fixed point is (100, 100) less half the rule
        // thickness on each axis.
        double y = center.getY() - Renderer.RULE_THICKNESS / 2;
        // Translating to the point, scaling, then translating back leaves that point where it is.
        // With factor 2 and x = 100, 100 stays at 100 and 150 goes to 200.
        AffineTransform scaling = AffineTransform.getTranslateInstance(x, y);
        scaling.scale(factor, factor);
        scaling.translate(-x, -y);
        // preConcatenate applies the zoom after the current transform, that is in screen pixels,
        // so the point under the mouse stays put.
        affineTransform.preConcatenate(scaling);
        paintPanel.repaint();
    }

    /**
     * Déplace la vue, en unités réelles (y vers le bas comme à l'écran).
     */
    public void translate(double dx, double dy) {
        // The translation is concatenated before the scale, so dx and dy are in real units. At
        // scale 4, dx = 1 moves the drawing 4 pixels.
        affineTransform.translate(dx, dy);
        paintPanel.repaint();
    }

    /**
     * Cadre la vue sur les limites données.
     *
     * @param onlyIfUnlocked si vrai, rien n'est fait quand le zoom est verrouillé
     */
    public void zoomToBounds(GraphicalBounds graphicalBounds, boolean onlyIfUnlocked) {
        if (onlyIfUnlocked && isZoomLocked()) {
            return;
        }
        if (graphicalBounds == null || graphicalBounds.isEmpty()) {
            return;
        }
        // Before layout the panel has no size. The zoom is then deferred to the first
        // paintComponent, which uses the project bounds.
        if (paintPanel.getWidth() <= 0 || paintPanel.getHeight() <= 0) {
            pendingZoom = true;
            return;
        }
        // The flag is cleared so that a later paint does not overwrite this zoom with the project
        // bounds.
        pendingZoom = false;
        affineTransform = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(), graphicalBounds);
        paintPanel.repaint();
    }

    /**
     * Si l'objet sort de la zone visible, la vue est élargie pour contenir à la fois la zone
     * visible et l'objet.
     */
    public void ensurePaintableIsVisible(Paintable paintable) {
        PaintInfo paintInfo = buildPaintInfo();
        GraphicalBounds bounds = paintable.getGraphicalBounds(paintInfo);
        // Without visible real bounds there is nothing to compare against, so the view stays as it
        // is.
        if (bounds == null || bounds.isEmpty() || paintInfo.getRealBounds() == null) {
            return;
        }
        java.awt.geom.Rectangle2D visible = paintInfo.getRealBounds();
        if (bounds.getXMin() >= visible.getMinX() && bounds.getXMax() <= visible.getMaxX()
                && bounds.getYMin() >= visible.getMinY() && bounds.getYMax() <= visible.getMaxY()) {
            return;
        }
        // The union holds the current view, so the view only ever widens and never jumps away from
        // what was shown.
        zoomToBounds(new evrilio.common.DefaultGraphicalBounds(visible).setAsUnionWith(bounds), false);
    }

    /**
     * Passe une touche à l'outil courant.
     *
     * @return vrai si l'outil a traité la touche
     */
    public boolean processKeyEvent2(KeyEvent e) {
        Tool tool = getCurrentTool();
        // Without a tool or a project the key is reported as not handled, so the caller can pass
        // it on.
        if (tool == null || ProjectUtils.getProject().isNull()) {
            return false;
        }
        PaintInfo paintInfo = buildPaintInfo();
        ToolContextBuilder builder = ToolContextBuilder.builder().setKeyEvent(e).setSelectedPaintable(selectedPaintable).setPaintInfo(paintInfo);
        // The point is set only while the mouse is over the panel, because mouseExited clears it.
        if (mousePosition != null) {
            builder.setPoint(toComboPoint(mousePosition));
        }
        boolean processed = tool.processKeyEvent(builder.buildForProcessKeyEvent());
        paintPanel.repaint();
        return processed;
    }

    /**
     * Transformée qui fait tenir les limites dans un panneau de cette taille, centrées dans la zone
     * à droite et sous les règles.
     */
    public static AffineTransform calculateAffineTransform(int width, int height, GraphicalBounds graphicalBounds) {
        return calculateAffineTransform(width, height, graphicalBounds, 1.0);
    }

    /**
     * Comme {@link #calculateAffineTransform(int, int, GraphicalBounds)}, l'échelle étant ensuite
     * divisée par le facteur donné (2 montre deux fois plus de terrain).
     */
    public static AffineTransform calculateAffineTransform(int width, int height, GraphicalBounds graphicalBounds, double dezoomFactor) {
        if (graphicalBounds == null || graphicalBounds.isEmpty()) {
            return new AffineTransform();
        }
        double boundsWidth = graphicalBounds.getXMax() - graphicalBounds.getXMin();
        double boundsHeight = graphicalBounds.getYMax() - graphicalBounds.getYMin();
        // The floor of 1 keeps the scale positive even when the panel is smaller than the rules.
        double usableWidth = Math.max(1.0, width - Renderer.RULE_THICKNESS);
        double usableHeight = Math.max(1.0, height - Renderer.RULE_THICKNESS);
        double scale;
        // A single point has no extent, so scale 1 is used. A flat horizontal or vertical line is
        // fitted along its other axis only.
        if (boundsWidth <= 0 && boundsHeight <= 0) {
            scale = 1.0;
        } else if (boundsWidth <= 0) {
            scale = usableHeight / boundsHeight;
        } else if (boundsHeight <= 0) {
            scale = usableWidth / boundsWidth;
        } else {
            scale = Math.min(usableWidth / boundsWidth, usableHeight / boundsHeight);
        }
        // Example: bounds 100 wide and 50 high in a 500 by 400 usable area give min(5, 8) = 5,
        // times 0.9 = 4.5. With dezoomFactor 2 the result is 2.25.
        scale *= ZOOM_MARGIN_FACTOR / dezoomFactor;
        double centerX = (graphicalBounds.getXMin() + graphicalBounds.getXMax()) / 2;
        double centerY = (graphicalBounds.getYMin() + graphicalBounds.getYMax()) / 2;
        // Le Renderer dessine le point réel (x, y) en scale*(x + width/2) + 6.75 + tx, et
        // scale*(-y + height/2) + 6.75 + ty : le centre des limites tombe au centre de la zone
        // utile quand tx = width/2 - scale*(centerX + width/2), ty = height/2 - scale*(height/2 - centerY)
        AffineTransform transform = new AffineTransform();
        // The translate comes before the scale, so a real point p becomes scale * p + t. The
        // translation is therefore not multiplied by the scale.
        transform.translate(width / 2.0 - scale * (centerX + width / 2.0), height / 2.0 - scale * (height / 2.0 - centerY));
        transform.scale(scale, scale);
        return transform;
    }

    /**
     * Lit un réel écrit par un autre programme ou tapé par l'utilisateur : espaces ignorés,
     * virgule décimale et exposant Fortran (D) acceptés.
     *
     * @return la valeur, ou NaN si le texte est absent ou n'est pas un nombre
     */
    public static double smartParseDouble(String string) {
        if (string == null) {
            return Double.NaN;
        }
        // The comma is always taken as the decimal point, so "1,5D3" gives 1500.0 but "1,000.5"
        // gives NaN. Lower case d is upper-cased before it is replaced.
        String value = string.trim().replace(',', '.').toUpperCase(Locale.ROOT).replace('D', 'E');
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Lit un entier : espaces ignorés, une partie décimale nulle est acceptée ("12.0").
     *
     * @return la valeur, ou 0 si le texte est absent ou n'est pas un entier
     */
    public static int smartParseInteger(String string) {
        double value = smartParseDouble(string);
        // Fractions ("12.5") and values outside the int range ("3e9", and also -2147483648) give
        // 0. That 0 cannot be told apart from a parsed "0".
        if (Double.isNaN(value) || value != Math.rint(value) || Math.abs(value) > Integer.MAX_VALUE) {
            return 0;
        }
        return (int) value;
    }

    // OUTILS INTERNES

    private static boolean isZoomLocked() {
        // Before the main frame exists, the zoom counts as unlocked.
        return MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().getMenuPanel().isZoomLocked();
    }

    private static Tool getCurrentTool() {
        if (!MainFrame.isMainFrameInitialized()) {
            // Before the main frame exists there is no tool, and every event handler then returns
            // without acting.
            return null;
        }
        return MainFrame.getMainFrame().getMenuPanel().getCurrentTool();
    }

    private PaintInfo buildPaintInfo() {
        Dimension dimensions = paintPanel.getSize();
        // Only scaleX is passed as the scale. This holds only because the view transform always
        // has a uniform scale.
        return PaintInfoBuilder.builder(affineTransform.getScaleX()).setCurrentAffineTransform(affineTransform).setPaintZoneDimensions(dimensions)
                .setRealBoundsFrom(affineTransform, dimensions).setSelectedPaintable(selectedPaintable).setMousePosition(mousePosition).build();
    }

    private ComboPoint toComboPoint(Point point) {
        // Each event point carries both its pixel position and its real coordinates, taken from
        // the transform as it is now.
        return new ComboPoint(point, paintPanel.getRealCoordinates(point));
    }

    /**
     * Demande à l'outil les objets sélectionnables sous le point et sélectionne le premier ; l'outil
     * est prévenu de la nouvelle sélection.
     */
    private void selectAt(Tool tool, ComboPoint point, SelectionSource selectionSource) {
        PaintInfo paintInfo = buildPaintInfo();
        Paintable[] paintables = tool.getSelectablePaintables(ToolContextBuilder.builder().setPoint(point)
                .setPreviouslySelectedPaintable(selectedPaintable).setPaintInfo(paintInfo).buildForGetSelectablePaintables());
        // Only the first selectable object is kept. A null or empty array clears the selection.
        Paintable newSelectedPaintable = paintables != null && paintables.length > 0 ? paintables[0] : null;
        setSelectedPaintable(newSelectedPaintable);
        if (newSelectedPaintable != null) {
            // The paint info is rebuilt so that it holds the new selection and not the one built
            // above.
            tool.processSelection(ToolContextBuilder.builder().setSelectionSource(selectionSource).setPoint(point)
                    .setSelectedPaintable(newSelectedPaintable).setPaintInfo(buildPaintInfo()).buildForProcessSelection());
        }
    }

    private void updateCursor(Tool tool) {
        // Without a cursor manager, the cursor is left as it is.
        if (!MainFrame.isMainFrameInitialized() || MainFrame.getMainFrame().getCursorManager() == null) {
            return;
        }
        // The cursor stays null when there is no tool, no mouse position or no image from the
        // tool.
        Cursor cursor = null;
        if (tool != null && mousePosition != null) {
            BufferedImage cursorImage = tool.getCursorImage(ToolContextBuilder.builder().setPoint(toComboPoint(mousePosition))
                    .setSelectedPaintable(selectedPaintable).setPaintInfo(buildPaintInfo()).buildForGetCursorImage());
            if (cursorImage != null) {
                cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, MainFrame.STANDARD_HOT_SPOT_POINT, null);
            }
        }
        MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(cursor);
    }

    // CLASSES INTERNES

    /**
     * La zone de dessin : elle fait dessiner le projet par le Renderer et reçoit la souris.
     */
    public class PaintPanel extends JComponent {

        private PaintPanel() {
            setOpaque(true);
            // The panel is focusable so that mousePressed can give it the keyboard focus.
            setFocusable(true);
            setBackground(Color.WHITE);
            MouseHandler mouseHandler = new MouseHandler();
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            addMouseWheelListener(mouseHandler);
        }

        /**
         * @return les coordonnées réelles d'un point du panneau
         */
        public Point2D getRealCoordinates(Point point) {
            return Renderer.getRealCoordinates(point, affineTransform, getWidth(), getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Drawing goes to a copy that is disposed in finally, so Renderer state never reaches
            // Swing's Graphics.
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                Project project = ProjectUtils.getProject();
                // setOpaque(true) promises to paint every pixel, so the background is filled even
                // when nothing is drawn.
                if (project.isNull() || getWidth() <= 0 || getHeight() <= 0) {
                    g2d.setColor(getBackground());
                    g2d.fillRect(0, 0, getWidth(), getHeight());
                    return;
                }
                // This is the deferred zoom from zoomToBounds, done once here now that the panel
                // has a size.
                if (pendingZoom) {
                    pendingZoom = false;
                    affineTransform = calculateAffineTransform(getWidth(), getHeight(), project.getGraphicalBounds(buildPaintInfo()));
                }
                new Renderer().setGraphics2D(g2d).setWidthAndHeight(getSize()).setAffineTransform(affineTransform).setProject(project)
                        .setSelectedPaintable(selectedPaintable).setCurrentTool(getCurrentTool()).setMousePosition(mousePosition).render();
            } finally {
                g2d.dispose();
            }
        }
    }

    /**
     * Passe les événements de souris à l'outil courant, sous forme de contextes d'outil.
     */
    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // Focus is taken on any button, so that the tool then receives the keys.
            paintPanel.requestFocusInWindow();
            // Only the left button can start a drag. With other buttons initialPoint stays null
            // and mouseDragged ignores them.
            if (SwingUtilities.isLeftMouseButton(e)) {
                initialPoint = toComboPoint(e.getPoint());
                dragging = false;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            Tool tool = getCurrentTool();
            // A drop is sent only after at least one drag event. A plain left click never produces
            // a drop.
            if (dragging && tool != null && SwingUtilities.isLeftMouseButton(e)) {
                ComboPoint finalPoint = toComboPoint(e.getPoint());
                tool.processMouseDropped(ToolContextBuilder.builder().setInitialPoint(initialPoint).setCurrentPoint(finalPoint)
                        .setFinalPoint(finalPoint).setPoint(finalPoint).setSelectedPaintable(selectedPaintable).setPaintInfo(buildPaintInfo())
                        .buildForProcessMouseDropped());
            }
            // The state is reset on every release so that the next drag starts fresh.
            dragging = false;
            initialPoint = null;
            paintPanel.repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            Tool tool = getCurrentTool();
            if (tool == null || ProjectUtils.getProject().isNull()) {
                return;
            }
            ComboPoint point = toComboPoint(e.getPoint());
            if (SwingUtilities.isRightMouseButton(e)) {
                tool.processMouseRightClicked(ToolContextBuilder.builder().setPoint(point).setSelectedPaintable(selectedPaintable)
                        .setPaintInfo(buildPaintInfo()).buildForProcessMouseRightClicked());
            } else if (SwingUtilities.isLeftMouseButton(e)) {
                // Swing sends the first click of a double-click with count 1, so that click has
                // already gone through the single-click branch.
                if (e.getClickCount() >= 2) {
                    tool.processMouseDoubleClicked(ToolContextBuilder.builder().setPoint(point).setSelectedPaintable(selectedPaintable)
                            .setPaintInfo(buildPaintInfo()).buildForProcessMouseDoubleClicked());
                } else {
                    // The selection is made first so that processMouseClicked sees the object just
                    // clicked.
                    selectAt(tool, point, SelectionSource.MOUSE_CLICKED);
                    tool.processMouseClicked(ToolContextBuilder.builder().setPoint(point).setSelectedPaintable(selectedPaintable)
                            .setPaintInfo(buildPaintInfo()).buildForProcessMouseClicked());
                }
            }
            paintPanel.repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // The position is stored before the checks below, so the display follows the mouse
            // even when no drag is processed.
            mousePosition = e.getPoint();
            Tool tool = getCurrentTool();
            if (tool == null || initialPoint == null || ProjectUtils.getProject().isNull()) {
                return;
            }
            // The selection is updated once per drag, at the press point and not at the current
            // point.
            if (!dragging) {
                dragging = true;
                if (tool.shouldUpdateSelectionWhenStartingDrag()) {
                    selectAt(tool, initialPoint, SelectionSource.MOUSE_DRAGGED);
                }
            }
            ComboPoint currentPoint = toComboPoint(e.getPoint());
            tool.processMouseDragged(ToolContextBuilder.builder().setInitialPoint(initialPoint).setCurrentPoint(currentPoint)
                    .setPoint(currentPoint).setSelectedPaintable(selectedPaintable).setPaintInfo(buildPaintInfo()).buildForProcessMouseDragged());
            paintPanel.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            mousePosition = e.getPoint();
            if (!ProjectUtils.getProject().isNull()) {
                updateCursor(getCurrentTool());
            }
            paintPanel.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // With no position, key events reach the tool without a point.
            mousePosition = null;
            paintPanel.repaint();
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            Tool tool = getCurrentTool();
            if (tool == null || ProjectUtils.getProject().isNull()) {
                return;
            }
            tool.processMouseWheelMoved(ToolContextBuilder.builder().setPoint(toComboPoint(e.getPoint())).setWheelRotation(e.getWheelRotation())
                    .setSelectedPaintable(selectedPaintable).setPaintInfo(buildPaintInfo()).buildForProcessMouseWheelMoved());
            paintPanel.repaint();
        }
    }
}
