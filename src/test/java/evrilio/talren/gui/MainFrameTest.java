package evrilio.talren.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import evrilio.common.VetoException;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.TalrenUndoManager;
import evrilio.talren.gui.wizard.SituationAdditionWizard;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * The program as Launcher starts it: one main window for the whole class (it is a singleton), in
 * the no-key state, on which projects are created, edited with the geometry tool, undone, saved
 * and opened again. Runs under Xvfb.
 */
public class MainFrameTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    /** A job that loops in the event thread fails instead of hanging the build. */
    @Rule
    public final Timeout timeout = Timeout.seconds(120);

    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // Other tests of this run may leave a project set without a window
        ProjectUtils.setProject(null);
        Launcher.main(new String[0]);
        frame = MainFrame.getMainFrame();
    }

    /** Closes the project left open by another test, without the save prompt. */
    @Before
    @After
    public void closeProject() throws Exception {
        onEdt(() -> {
            if (!ProjectUtils.getProject().isNull()) {
                ProjectUtils.getProject().resetModified();
                frame.closeProject();
            }
            return null;
        });
    }

    @Test
    public void theMainWindowOpensOnTheStartPageWithoutKey() throws Exception {
        assertNull(Launcher.getLastGoodLicenseType());
        assertTrue(MainFrame.isMainFrameInitialized());
        assertTrue(onEdt(() -> frame.isShowing()));
        assertTrue(ProjectUtils.getProject().isNull());
        assertFalse(onEdt(() -> frame.getGraphicalPanel().isShowing()));
    }

    @Test
    public void geometryDrawnWithTheToolIsUndoneAndRedone() throws Exception {
        File file = newProject(folder.getRoot(), "drawn");
        assertEquals(file, ProjectUtils.getProject().getFile());
        assertTrue(onEdt(() -> frame.getGraphicalPanel().isShowing()));

        // A closed line of three points, drawn with the geometry creation tool
        drawTriangle();
        assertTrue(frame.getMenuPanel().getCurrentTool() instanceof GeometryCreationTool);
        Project project = ProjectUtils.getProject();
        assertEquals(3, project.getPoints().size());
        assertEquals(3, project.getSegments().size());
        assertEquals(1, project.getPolygonCount());
        assertTrue(project.isModified());
        String drawn = describe(project);

        // Undone to the empty project, as the menu's undo does it, then redone
        TalrenUndoManager undoManager = frame.getUndoManager();
        int editCount = undoManager.getEditCount();
        assertTrue(editCount >= 3);
        onEdt(() -> {
            while (undoManager.canUndo()) {
                undoManager.undo();
            }
            frame.updateAll();
            return null;
        });
        assertEquals(0, project.getPoints().size());
        assertEquals(0, project.getSegments().size());
        assertEquals(0, project.getPolygonCount());
        onEdt(() -> {
            undoManager.undoOrRedoTo(undoManager.getEdit(editCount - 1));
            return null;
        });
        assertEquals(drawn, describe(project));
    }

    @Test
    public void aSavedProjectOpensAgainWithTheSameContent() throws Exception {
        File file = newProject(folder.getRoot(), "saved");
        drawTriangle();
        onEdt(() -> {
            Project project = ProjectUtils.getProject();
            // A soil layer, as the soil layer panel adds it, laid on the triangle
            SoilLayer soilLayer = new StandardSoilLayer(project, SoilLayerUtils.generateNextSoilLayerName());
            project.addSoilLayer(soilLayer);
            frame.getUndoManager().addEdit(new SoilLayerAffectationEdit(project.getPolygons().get(0), soilLayer).doo());
            // A stage and two situations, as the staging tree adds them
            for (int i = 0; i < 2; i++) {
                StageAdditionWizard stageWizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                frame.getUndoManager().addEdit(new StageAdditionEdit(stageWizard.getStage(), stageWizard.getFutureIndex()).doo());
            }
            Stage stage = project.getStage(1);
            for (int i = 0; i < 2; i++) {
                SituationAdditionWizard situationWizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_ADD_NEW, stage);
                frame.getUndoManager().addEdit(new SituationAdditionEdit(situationWizard.getSituation(), situationWizard.getFutureIndex(), stage).doo());
            }
            // A safety factor set, the project's default and the second situation's
            SafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, "Jeu 1");
            project.addSafetyFactorSet(safetyFactorSet);
            project.setDefaultSafetyFactorSet(safetyFactorSet);
            stage.getSituations().get(1).setSafetyFactorSet(safetyFactorSet);
            frame.updateAll();
            return null;
        });
        String saved = describe(ProjectUtils.getProject());

        onEdt(() -> {
            frame.saveProject();
            assertFalse(ProjectUtils.getProject().isModified());
            frame.closeProject();
            return null;
        });
        assertTrue(ProjectUtils.getProject().isNull());
        assertTrue(file.length() > 0);

        MainFrame.OpeningMessage[] messages = onEdt(() -> frame.openProject(file, true));
        assertEquals(0, messages.length);
        assertFalse(ProjectUtils.getProject().isNull());
        assertEquals(file, ProjectUtils.getProject().getFile());
        assertEquals(saved, describe(ProjectUtils.getProject()));
        // References are read back as the very objects of the project, not as copies
        Project opened = ProjectUtils.getProject();
        assertFalse(opened.isModified());
        assertFalse(frame.getUndoManager().canUndo());
        assertSame(opened.getSafetyFactorSet(0), opened.getDefaultSafetyFactorSet());
        assertSame(opened.getSafetyFactorSet(0), opened.getStage(1).getSituations().get(1).getSafetyFactorSet());
        assertSame(opened.getSoilLayer(0), opened.getAffectedSoilLayerForPolygon(opened.getPolygons().get(0)));
    }

    @Test
    public void aDamagedFileIsRefusedWithAMessageAndNothingOpens() throws Exception {
        File file = newProject(folder.getRoot(), "damaged");
        drawTriangle();
        onEdt(() -> {
            frame.saveProject();
            frame.closeProject();
            return null;
        });
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

        // A segment that names a point the file does not hold
        String missingPoint = saved.replaceFirst("point2=\"1\"", "point2=\"7\"");
        assertNotEquals(saved, missingPoint);
        Files.write(file.toPath(), missingPoint.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, onEdt(() -> frame.openProject(file, true)).length);
        assertTrue(ProjectUtils.getProject().isNull());

        // A file cut short: no longer XML
        Files.write(file.toPath(), saved.substring(0, saved.length() / 2).getBytes(StandardCharsets.UTF_8));
        assertEquals(1, onEdt(() -> frame.openProject(file, true)).length);
        assertTrue(ProjectUtils.getProject().isNull());
        assertFalse(onEdt(() -> frame.getGraphicalPanel().isShowing()));
    }

    // AIDES

    /** Creates a new project as the "new" menu does, naming its file in the save dialog. */
    public static File newProject(File directory, String name) throws Exception {
        File file = new File(directory, name + MainFrame.TALREN_PROJECT_EXTENSION);
        SwingUtilities.invokeLater(() -> {
            try {
                MainFrame.getMainFrame().newProject();
            } catch (VetoException e) {}
        });
        JFileChooser chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    JFileChooser found = window.isShowing() ? find(window, JFileChooser.class) : null;
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
        }
        JFileChooser dialogChooser = chooser;
        SwingUtilities.invokeAndWait(() -> {
            // Typed without its extension: the program adds it
            dialogChooser.setSelectedFile(new File(directory, name));
            dialogChooser.approveSelection();
        });
        for (int i = 0; i < 200 && onEdt(() -> ProjectUtils.getProject().isNull()); i++) {
            Thread.sleep(50);
        }
        assertFalse(ProjectUtils.getProject().isNull());
        return file;
    }

    /** Draws a closed triangle with the geometry creation tool. */
    public static void drawTriangle() throws Exception {
        onEdt(() -> {
            MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(GeometryCreationTool.class);
            return null;
        });
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        int w = paintPanel.getWidth();
        int h = paintPanel.getHeight();
        click(paintPanel, w / 4, h / 2, 1);
        click(paintPanel, w / 2, h / 4, 1);
        click(paintPanel, 3 * w / 4, h / 2, 1);
        click(paintPanel, w / 4, h / 2, 1);
        click(paintPanel, w / 4, h / 2, 2);
    }

    public static void click(Component component, int x, int y, int clickCount) throws Exception {
        onEdt(() -> {
            long when = System.currentTimeMillis();
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, clickCount, false, MouseEvent.BUTTON1));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, when, 0, x, y, clickCount, false, MouseEvent.BUTTON1));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, when, 0, x, y, clickCount, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The point of the drawing panel where the given real point is drawn. */
    public static java.awt.Point pixelOf(double x, double y) {
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        java.awt.geom.Point2D point = new java.awt.geom.Point2D.Double(x + paintPanel.getWidth() / 2.0, -y + paintPanel.getHeight() / 2.0);
        MainFrame.getMainFrame().getGraphicalPanel().getAffineTransform().transform(point, point);
        return new java.awt.Point((int) Math.round(point.getX() + 6.75), (int) Math.round(point.getY() + 6.75));
    }

    /** Everything that a save must keep, by names, as one text. */
    public static String describe(Project project) {
        StringBuilder text = new StringBuilder();
        for (Point point : project.getPoints()) {
            text.append("point ").append(point.getName()).append(' ').append(point.getX()).append(' ').append(point.getY()).append('\n');
        }
        for (Segment segment : project.getSegments()) {
            text.append("segment ").append(segment.getName()).append(' ').append(segment.getPoint1().getName()).append(' ').append(segment.getPoint2().getName()).append('\n');
        }
        for (SoilLayer soilLayer : project.getSoilLayers()) {
            text.append("soil layer ").append(soilLayer.getName()).append('\n');
        }
        for (Polygon polygon : project.getPolygons()) {
            SoilLayer soilLayer = project.getAffectedSoilLayerForPolygon(polygon);
            text.append("polygon ").append(polygon.getSegments().size()).append(' ').append(soilLayer == null ? null : soilLayer.getName()).append('\n');
        }
        for (Stage stage : project.getStages()) {
            text.append("stage ").append(stage.getName()).append('\n');
            for (Polygon polygon : project.getPolygons()) {
                SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
                text.append("  polygon ").append(soilLayer == null ? null : soilLayer.getName()).append('\n');
            }
            for (Situation situation : stage.getSituations()) {
                SafetyFactorSet safetyFactorSet = situation.getSafetyFactorSet();
                text.append("  situation ").append(situation.getName()).append(' ').append(safetyFactorSet == null ? null : safetyFactorSet.getName()).append('\n');
            }
        }
        return text.toString();
    }

    static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        AtomicReference<Error> error = new AtomicReference<Error>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}
