/*
 * Checks the property panels, staging tree and view of the shared main window through their own
 * controls. Menus are found by accelerator or label and buttons by tooltip or text, fields are
 * typed into, and mouse events are dispatched to the drawing. Most tests open the example project
 * and change it through the panel shown for a tree node. They then read the project back, and
 * often undo everything to see the first values return. The helpers search the component tree
 * depth first, take the first match in the current property panel, click items of a stage's
 * context menu, and type into a DoubleField as a user would.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.awaitButton;
import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static evrilio.talren.gui.GuiTestSupport.openExample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import org.junit.Test;

import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.file.SoilLayerDatabase;
import evrilio.talren.gui.propertypanel.ProjectPropertyPanel;
import evrilio.talren.gui.propertypanel.SafetyFactorSetPropertyPanel;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.tool.SoilLayerAffectationTool;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * The jobs of the property panels, the staging tree and the view, on the example project or on a
 * drawn one, through the panels' own buttons, fields, menus and tools. Runs under Xvfb.
 */
public class PanelsTest extends MainWindowTest {

    /**
     * Works depth first, a parent before its children: each component of the given type that the
     * predicate accepts is added to found. The same list is returned, so callers can pass a new
     * list inline.
     */
    private static <T extends Component> List<T> findAll(Component component, Class<T> type, Predicate<T> accepted, List<T> found) {
        if (type.isInstance(component) && accepted.test(type.cast(component))) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                findAll(child, type, accepted, found);
            }
        }
        return found;
    }

    /**
     * Only the current property panel is searched. The first match in depth-first order is
     * returned, and finding none fails the test with the type's simple name.
     */
    private static <T extends Component> T inPanel(Class<T> type, Predicate<T> accepted) {
        List<T> found = findAll((Component) frame.getPropertyPanel(), type, accepted, new ArrayList<T>());
        assertFalse(type.getSimpleName() + " not found", found.isEmpty());
        return found.get(0);
    }

    private static AbstractButton buttonWithTip(String labelKey) {
        return inPanel(AbstractButton.class, b -> Resource.getLabel(labelKey).equals(b.getToolTipText()));
    }

    /** Clicks the item of the stage's menu in the staging tree, as a right click shows it. */
    private static void stageMenu(Stage stage, String labelKey) throws Exception {
        // Selecting the stage makes its StageNode the selected node, whose menu items are then
        // built; the argument passed grows with the stage's position, 4 for the first stage.
        onEdt(() -> {
            frame.getStagingPanel().setSelectedStage(stage);
            StageNode node = (StageNode) frame.getStagingPanel().getSelectedNode();
            for (JComponent item : node.getContextualMenuContent(4 + ProjectUtils.getProject().getStages().indexOf2(stage))) {
                // Items are matched on their visible text. The first match must be enabled and is
                // clicked, and a missing item fails with its key.
                if (item instanceof JMenuItem && Resource.getLabel(labelKey).equals(((JMenuItem) item).getText())) {
                    assertTrue(labelKey, item.isEnabled());
                    ((JMenuItem) item).doClick();
                    return null;
                }
            }
            throw new AssertionError("No item " + labelKey);
        });
    }

    private static List<String> stageNames() {
        List<String> names = new ArrayList<String>();
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            names.add(stage.getName());
        }
        return names;
    }

    /**
     * Undoes every recorded edit, newest first, and refreshes the window once at the end.
     */
    private static void undoAll() throws Exception {
        onEdt(() -> {
            while (frame.getUndoManager().canUndo()) {
                frame.getUndoManager().undo();
            }
            frame.updateAll();
            return null;
        });
    }

    private static void type(DoubleField field, String text) throws Exception {
        // Each character is sent as a KEY_TYPED event so the field's own typing handling runs.
        // Then the text is set outright and an action event is posted, as Enter would, to commit
        // it.
        onEdt(() -> {
            field.selectAll();
            for (char c : text.toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
            field.setText(text);
            field.postActionEvent();
            return null;
        });
    }

    @Test
    public void ctrlIMirrorsTheCrossSectionAndUndoTurnsItBack() throws Exception {
        Project project = openExample(folder.getRoot());
        onEdt(() -> {
            // The item that the key dispatcher of the main window clicks for Ctrl+I
            for (JPopupMenu popupMenu : frame.getMenuPanel().getPopupMenus()) {
                for (MenuElement element : popupMenu.getSubElements()) {
                    if (element instanceof JMenuItem && KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK).equals(((JMenuItem) element).getAccelerator())) {
                        ((JMenuItem) element).doClick();
                    }
                }
            }
            return null;
        });
        // The mirror maps x to -x and keeps y: the extent 0..30 becomes -30..0, point 2 moves from
        // 10 to -10, and point 3 moves from 20 to -20 with y still 5.
        assertEquals(-30, project.getXMin(), 1e-9);
        assertEquals(0, project.getXMax(), 1e-9);
        assertEquals(-10, project.getPoints().get(2).getX(), 1e-9);
        assertEquals(-20, project.getPoints().get(3).getX(), 1e-9);
        assertEquals(5, project.getPoints().get(3).getY(), 1e-9);
        // Undoing everything brings the extent and the points back.
        undoAll();
        assertEquals(30, project.getXMax(), 1e-9);
        assertEquals(10, project.getPoints().get(2).getX(), 1e-9);
    }

    @Test
    public void twoSoilLayersAreDefinedAndAffectedToTwoPolygons() throws Exception {
        newProject(folder.getRoot(), "layers");
        drawTriangle();
        // A second triangle below the first one, on its two lower points
        JComponent paintPanel = frame.getGraphicalPanel().getPaintPanelAsJComponent();
        int w = paintPanel.getWidth();
        int h = paintPanel.getHeight();
        // With an 800 x 600 panel the clicks fall at (200, 300), (400, 450) and (600, 300), and
        // the last one is repeated as a double click to close the line into a second polygon.
        click(paintPanel, w / 4, h / 2, 1);
        click(paintPanel, w / 2, 3 * h / 4, 1);
        click(paintPanel, 3 * w / 4, h / 2, 1);
        click(paintPanel, 3 * w / 4, h / 2, 2);
        Project project = ProjectUtils.getProject();
        assertEquals(2, project.getPolygonCount());

        onEdt(() -> {
            frame.getStagingPanel().setSoilLayerNodeSelected();
            assertTrue(frame.getPropertyPanel() instanceof SoilLayerPropertyPanel);
            // Each click of the add button makes one layer, so two clicks give two layers.
            buttonWithTip("ajouter_couche_sol").doClick();
            buttonWithTip("ajouter_couche_sol").doClick();
            return null;
        });
        assertEquals(2, project.getSoilLayers().size());

        // Each polygon gets a layer from the menu that the affectation tool opens on a click
        int[][] insides = { { w / 2, 5 * h / 12 }, { w / 2, 7 * h / 12 } };
        // insides holds (w/2, 5h/12) and (w/2, 7h/12), (400, 250) and (400, 350) for 800 x 600,
        // one on each side of the line at h/2 that joins the shared points.
        for (int i = 0; i < 2; i++) {
            SoilLayer soilLayer = project.getSoilLayer(i);
            onEdt(() -> {
                // The node and the tool are chosen again for each polygon.
                frame.getStagingPanel().setSoilLayerNodeSelected();
                frame.getMenuPanel().setSelectedTool(SoilLayerAffectationTool.class);
                return null;
            });
            // The tool ignores a click that comes with its loading
            Thread.sleep(450);
            click(paintPanel, insides[i][0], insides[i][1], 1);
            onEdt(() -> {
                JMenuItem item = null;
                // The layer menu is looked for among the showing popup menus under the root pane,
                // and its item is picked by the layer's name.
                for (JPopupMenu popupMenu : findAll(frame.getRootPane(), JPopupMenu.class, p -> p.isShowing(), new ArrayList<JPopupMenu>())) {
                    for (MenuElement element : popupMenu.getSubElements()) {
                        if (((JMenuItem) element).getText().equals(soilLayer.getName())) {
                            item = (JMenuItem) element;
                        }
                    }
                }
                assertNotNull(item);
                item.doClick();
                return null;
            });
        }
        // The test does not check which polygon got which layer, only that both layers are in use.
        List<SoilLayer> affected = new ArrayList<SoilLayer>();
        for (Polygon polygon : project.getPolygons()) {
            affected.add(project.getAffectedSoilLayerForPolygon(polygon));
        }
        assertTrue(affected.contains(project.getSoilLayer(0)));
        assertTrue(affected.contains(project.getSoilLayer(1)));
    }

    @Test
    public void anExportedSoilLayerLeavesThePanelWorkingAndIsImportedAgain() throws Exception {
        // The soil layer database file in the working folder is set aside and put back in finally,
        // and the file the export writes is deleted, so an existing database is left as it was.
        File databaseFile = new File("database2.xml");
        File backup = new File("database2.xml.test-backup");
        boolean existed = databaseFile.exists();
        assertTrue(!existed || databaseFile.renameTo(backup));
        try {
            Project project = openExample(folder.getRoot());
            onEdt(() -> {
                frame.getStagingPanel().setSoilLayerNodeSelected();
                // Exports the example's layer, after which the database must hold at least one
                // layer.
                inPanel(AbstractButton.class, b -> Resource.getLabel("exporter_bouton").equals(b.getText())).doClick();
                assertTrue(SoilLayerDatabase.getDatabase().getSoilLayers().length > 0);
                // The panel is built again, with the exported layer drawn in the database list
                frame.getStagingPanel().setGeometryNodeSelected();
                frame.getStagingPanel().setSoilLayerNodeSelected();
                assertTrue(frame.getPropertyPanel() instanceof SoilLayerPropertyPanel);
                ((JComponent) frame.getPropertyPanel()).paintImmediately(0, 0, 800, 800);
                inPanel(AbstractButton.class, b -> Resource.getLabel("importer_bouton").equals(b.getText())).doClick();
                return null;
            });
            // The import adds a second layer with the exported layer's cohesion.
            assertEquals(2, project.getSoilLayers().size());
            assertEquals(project.getSoilLayer(0).getCohesion(), project.getSoilLayer(1).getCohesion(), 1e-9);
        } finally {
            databaseFile.delete();
            if (existed) {
                backup.renameTo(databaseFile);
            }
        }
    }

    @Test
    public void theColourButtonOfASoilLayerOpensTheColourDialogAndSetsItsColour() throws Exception {
        SoilLayer soilLayer = openExample(folder.getRoot()).getSoilLayer(0);
        AbstractButton colorButton = onEdt(() -> {
            frame.getStagingPanel().setSoilLayerNodeSelected();
            // The colour button is the one whose text is a single space and whose background is
            // the layer's colour.
            return inPanel(AbstractButton.class, b -> " ".equals(b.getText()) && soilLayer.getColor().equals(b.getBackground()));
        });
        // The button is clicked from the test thread, and the colour dialog it opens is awaited
        // here.
        click(colorButton);
        JColorChooser chooser = await(JColorChooser.class, c -> true);
        onEdt(() -> {
            chooser.setColor(Color.BLUE);
            return null;
        });
        // The preview label shows the chosen colour through its parent
        assertEquals(Color.BLUE, await(JLabel.class, l -> Resource.getLabel("apercu_couleur").equals(l.getText())).getParent().getBackground());
        // The OK button is found by the look and feel's own label for it.
        click(awaitButton(UIManager.getString("ColorChooser.okText")));
        // The colour reaches the layer after the dialog closes, so the test polls every 100 ms.
        // The base class's 120-second timeout bounds this wait.
        while (!Color.BLUE.equals(onEdt(() -> soilLayer.getColor()))) {
            Thread.sleep(100);
        }
        assertEquals(Color.BLUE, onEdt(() -> colorButton.getBackground()));
    }

    @Test
    public void projectPropertiesAreKeptAndABadNumberIsRefused() throws Exception {
        Project project = openExample(folder.getRoot());
        DoubleField xMaxField = onEdt(() -> {
            frame.getStagingPanel().setProjectNodeSelected();
            assertTrue(frame.getPropertyPanel() instanceof ProjectPropertyPanel);
            // The xMax field is told apart by its text: the example's 30, shown with two decimals.
            return inPanel(DoubleField.class, f -> "30.00".equals(f.getText()));
        });
        // 40 is accepted and passed on to the project.
        type(xMaxField, "40");
        assertEquals(40, project.getXMax(), 1e-9);
        Color normal = xMaxField.getBackground();
        // The second character is the letter O, so the value is refused: xMax stays 40 and the
        // field's background changes.
        type(xMaxField, "4O");
        assertEquals(40, project.getXMax(), 1e-9);
        assertNotEquals(normal, xMaxField.getBackground());

        // Another panel, then the project's again: the value is still there
        onEdt(() -> {
            frame.getStagingPanel().setGeometryNodeSelected();
            frame.getStagingPanel().setProjectNodeSelected();
            inPanel(DoubleField.class, f -> "40.00".equals(f.getText()));
            return null;
        });
        // Undoing everything brings xMax back to the example's 30.
        undoAll();
        assertEquals(30, project.getXMax(), 1e-9);
    }

    @Test
    public void onlyThePointsOutsideTheProjectAreRedInTheirTable() throws Exception {
        Project project = openExample(folder.getRoot());
        onEdt(() -> {
            // At xMax 25, only the points at x = 30 (rows 4 and 5) lie outside the project.
            project.setXMax(25);
            frame.getStagingPanel().setGeometryNodeSelected();
            XTable table = inPanel(XTable.class, t -> t.getRowCount() == 6);
            // P5 and P6 lie at x = 30; the rows below and above them are drawn after them
            Color[] backgrounds = new Color[6];
            // Each background comes from preparing that row's renderer in column 1. Rows 4 and 5
            // must share a colour, and each of rows 0 to 3 must differ from it.
            for (int row : new int[] { 4, 5, 0, 1, 2, 3 }) {
                backgrounds[row] = table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getBackground();
            }
            assertEquals(backgrounds[4], backgrounds[5]);
            for (int row = 0; row < 4; row++) {
                assertNotEquals("row " + row, backgrounds[4], backgrounds[row]);
            }
            return null;
        });
    }

    @Test
    public void stagesAreAddedCopiedMovedAndDeletedAndUndone() throws Exception {
        openExample(folder.getRoot());
        Stage first = ProjectUtils.getProject().getStage(0);
        // Duplicating gives the order [first, copy].
        stageMenu(first, "dupliquer_phase");
        assertEquals(2, ProjectUtils.getProject().getStageCount());
        Stage copy = ProjectUtils.getProject().getStage(1);
        assertEquals(first.getSituationCount(), copy.getSituationCount());
        // Inserting after the first stage gives [first, inserted, copy].
        stageMenu(first, "inserer_phase_apres");
        assertEquals(3, ProjectUtils.getProject().getStageCount());
        Stage inserted = ProjectUtils.getProject().getStage(1);
        assertNotEquals(copy, inserted);

        // Moving the copy up gives [first, copy, inserted], and deleting the first stage then
        // gives [copy, inserted].
        stageMenu(copy, "monter_phase");
        assertSame(copy, ProjectUtils.getProject().getStage(1));
        assertSame(inserted, ProjectUtils.getProject().getStage(2));
        stageMenu(first, "supprimer_phase");
        assertEquals(2, ProjectUtils.getProject().getStageCount());
        assertSame(copy, ProjectUtils.getProject().getStage(0));

        // Undoing all four edits leaves only the original stage, under its first name.
        undoAll();
        assertEquals(1, ProjectUtils.getProject().getStageCount());
        assertSame(first, ProjectUtils.getProject().getStage(0));
        assertEquals("[Phase]", stageNames().toString());
    }

    @Test
    public void aSituationIsAddedSetAndGivenAnEnteredSafetyFactorSetWhoseUndoneFactorShowsAgain() throws Exception {
        Project project = openExample(folder.getRoot());
        Stage stage = project.getStage(0);
        // The new situation comes second, after the example's own situation.
        stageMenu(stage, "ajouter_nouvelle_situation");
        assertEquals(2, stage.getSituationCount());
        Situation situation = stage.getSituations().get(1);

        onEdt(() -> {
            frame.getStagingPanel().setSelectedSituation(situation);
            assertTrue(frame.getPropertyPanel() instanceof SituationPropertyPanel);
            // The method combo box is the one whose first item is a CalculationMethod, and
            // FELLENIUS is selected by identity.
            @SuppressWarnings("unchecked")
            JComboBox<Object> methods = inPanel(JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof CalculationMethod);
            for (int i = 0; i < methods.getItemCount(); i++) {
                if (methods.getItemAt(i) == CalculationMethod.FELLENIUS) {
                    methods.setSelectedIndex(i);
                }
            }
            return null;
        });
        assertEquals(CalculationMethod.FELLENIUS, situation.getCalculationMethod());
        SafetyFactorSet safetyFactorSet = project.getSafetyFactorSet(0);
        // A new situation uses the project's first safety factor set.
        assertSame(safetyFactorSet, situation.getSafetyFactorSet());

        // A γ s1 that shows 1.000 without being entered: typing 1 enters it
        safetyFactorSet.setGammaS1(1);
        safetyFactorSet.setGammaS1Entered(false);
        List<DoubleField> fields = onEdt(() -> {
            // The safety factor panel is built from the situation panel and shown in its place.
            // Its DoubleFields are collected in depth-first order, with γ s1 at index 1 and γ Atir
            // at index 14.
            frame.setPropertyPanel(new SafetyFactorSetPropertyPanel((SituationPropertyPanel) frame.getPropertyPanel()));
            return findAll((Component) frame.getPropertyPanel(), DoubleField.class, f -> true, new ArrayList<DoubleField>());
        });
        assertEquals("1.000", fields.get(1).getText());
        // Typing the same value still marks γ s1 as entered.
        type(fields.get(1), "1");
        assertTrue(safetyFactorSet.isGammaS1Entered());
        assertEquals(1, safetyFactorSet.getGammaS1(), 1e-9);

        // A typed γ Atir, undone, shows its former value again
        String atir = fields.get(14).getText();
        type(fields.get(14), "2");
        onEdt(() -> {
            // One undo takes back the typed 2, and updateAll redraws the field with its earlier
            // text.
            frame.getUndoManager().undo();
            frame.updateAll();
            return null;
        });
        assertEquals(atir, fields.get(14).getText());
    }

    @Test
    public void aPanelAtItsPreferredSizeGivesEachComponentOfItsMeshItsWholeWidth() throws Exception {
        Project project = openExample(folder.getRoot());
        onEdt(() -> {
            frame.getStagingPanel().setSelectedSituation(project.getStage(0).getSituations().get(0));
            Component panel = (Component) frame.getPropertyPanel();
            // Laid out at its preferred size, each component whose parent uses MeshLayout must get
            // at least its preferred width.
            panel.setSize(panel.getPreferredSize());
            panel.validate();
            for (Component component : findAll(panel, Component.class, c -> c.getParent().getLayout() instanceof MeshLayout, new ArrayList<Component>())) {
                assertTrue(component.toString(), component.getWidth() >= component.getPreferredSize().width);
            }
            return null;
        });
    }

    @Test
    public void theViewZoomsInAndToADrawnWindow() throws Exception {
        openExample(folder.getRoot());
        double scale = onEdt(() -> frame.getGraphicalPanel().getAffineTransform().getScaleX());
        onEdt(() -> {
            // One zoom-in click multiplies the x scale by 1.1, checked to a millionth of the
            // starting scale.
            find(frame.getMenuPanel(), AbstractButton.class, b -> Resource.getLabel("zoom_in").equals(b.getToolTipText())).doClick();
            return null;
        });
        double zoomed = onEdt(() -> frame.getGraphicalPanel().getAffineTransform().getScaleX());
        assertEquals(scale * 1.1, zoomed, scale * 1e-6);

        // The window zoom fits a small rectangle drawn with the mouse to the view
        onEdt(() -> {
            find(frame.getMenuPanel(), AbstractButton.class, b -> new evrilio.talren.gui.tool.WindowZoomTool().getTooltip().equals(b.getToolTipText())).doClick();
            return null;
        });
        JComponent paintPanel = frame.getGraphicalPanel().getPaintPanelAsJComponent();
        int x = paintPanel.getWidth() / 2;
        int y = paintPanel.getHeight() / 2;
        // A press, two drags and a release draw a 40 x 30 pixel rectangle from the panel's centre,
        // and all four events share one timestamp.
        onEdt(() -> {
            long when = System.currentTimeMillis();
            paintPanel.dispatchEvent(new MouseEvent(paintPanel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            paintPanel.dispatchEvent(new MouseEvent(paintPanel, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK, x + 20, y + 15, 0, false, MouseEvent.NOBUTTON));
            paintPanel.dispatchEvent(new MouseEvent(paintPanel, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK, x + 40, y + 30, 0, false, MouseEvent.NOBUTTON));
            paintPanel.dispatchEvent(new MouseEvent(paintPanel, MouseEvent.MOUSE_RELEASED, when, 0, x + 40, y + 30, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // Fitting that small rectangle to the whole view must raise the scale more than five
        // times.
        assertTrue(onEdt(() -> frame.getGraphicalPanel().getAffineTransform().getScaleX()) > 5 * zoomed);
    }
}
