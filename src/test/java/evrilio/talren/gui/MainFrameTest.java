/*
 * Drives the shared main window through whole user jobs and then checks the project that
 * ProjectUtils holds. Projects are made by newProject in the class's temporary folder, or opened
 * from the examples by openExample, and drawn on with drawTriangle. They are then changed through
 * the same undoable edits that the panels and staging tree use. The save and reopen round trip is
 * checked in two ways: the describe text before and after must match, and shared references must
 * come back as the same objects. The one call that opens a modal prompt is queued with
 * invokeLater, so the test thread can find and answer the prompt.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.describe;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.openExample;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import evrilio.common.Resource;
import evrilio.common.VetoException;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.WindowZoomTool;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.wizard.SituationAdditionWizard;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * The program as Launcher starts it: one main window for the whole class (it is a singleton), in
 * the no-key state, on which projects are created, edited with the geometry tool, saved and
 * opened again. Runs under Xvfb.
 */
public class MainFrameTest extends MainWindowTest {

    /**
     * The base class started the program with Launcher.main. Without a key no licence type is
     * recorded, and with no project the start page shows instead of the drawing.
     */
    @Test
    public void theMainWindowOpensOnTheStartPageWithoutKey() throws Exception {
        assertNull(Launcher.getLastGoodLicenseType());
        assertTrue(MainFrame.isMainFrameInitialized());
        assertTrue(onEdt(() -> frame.isShowing()));
        assertTrue(ProjectUtils.getProject().isNull());
        assertFalse(onEdt(() -> frame.getGraphicalPanel().isShowing()));
    }

    @Test
    public void geometryIsDrawnWithTheTool() throws Exception {
        // newProject returns the file the new project is bound to, and the drawing becomes visible
        // once a project exists.
        File file = newProject(folder.getRoot(), "drawn");
        assertEquals(file, ProjectUtils.getProject().getFile());
        assertTrue(onEdt(() -> frame.getGraphicalPanel().isShowing()));

        // A closed line of three points, drawn with the geometry creation tool
        drawTriangle();
        // The tool stays loaded after the line is closed, ready for more drawing.
        assertTrue(frame.getMenuPanel().getCurrentTool() instanceof GeometryCreationTool);
        Project project = ProjectUtils.getProject();
        // Three points joined in a closed line give three segments and one polygon, and the
        // unsaved change marks the project modified.
        assertEquals(3, project.getPoints().size());
        assertEquals(3, project.getSegments().size());
        assertEquals(1, project.getPolygonCount());
        assertTrue(project.isModified());
    }

    @Test
    public void aSavedProjectOpensAgainWithTheSameContent() throws Exception {
        File file = newProject(folder.getRoot(), "saved");
        drawTriangle();
        // All the edits run in one job on the event thread, and updateAll refreshes the window
        // once at the end.
        onEdt(() -> {
            Project project = ProjectUtils.getProject();
            // A soil layer, as the soil layer panel adds it, laid on the triangle
            SoilLayer soilLayer = new StandardSoilLayer(project, SoilLayerUtils.generateNextSoilLayerName());
            project.addSoilLayer(soilLayer);
            // doo() applies the edit, and what it returns is registered with the undo manager, so
            // the change is both made and undoable.
            frame.getUndoManager().addEdit(new SoilLayerAffectationEdit(project.getPolygons().get(0), soilLayer).doo());
            // A stage and two situations, as the staging tree adds them
            for (int i = 0; i < 2; i++) {
                StageAdditionWizard stageWizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                // Each silent wizard supplies the new stage and the index it will take, which the
                // addition edit uses.
                frame.getUndoManager().addEdit(new StageAdditionEdit(stageWizard.getStage(), stageWizard.getFutureIndex()).doo());
            }
            // getStage(1) needs at least two stages, which the loop above ensures; both situations
            // go to this stage.
            Stage stage = project.getStage(1);
            for (int i = 0; i < 2; i++) {
                SituationAdditionWizard situationWizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_ADD_NEW, stage);
                frame.getUndoManager().addEdit(new SituationAdditionEdit(situationWizard.getSituation(), situationWizard.getFutureIndex(), stage).doo());
            }
            // A safety factor set, the project's default and the second situation's
            SafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, "Jeu 1");
            project.addSafetyFactorSet(safetyFactorSet);
            project.setDefaultSafetyFactorSet(safetyFactorSet);
            // Situation index 1 is the second of the two just added to this stage.
            stage.getSituations().get(1).setSafetyFactorSet(safetyFactorSet);
            frame.updateAll();
            return null;
        });
        // This text, taken before saving, is compared with the text of the project opened from the
        // file.
        String saved = describe(ProjectUtils.getProject());

        onEdt(() -> {
            // A save clears the modified flag, so the close that follows asks nothing.
            frame.saveProject();
            assertFalse(ProjectUtils.getProject().isModified());
            frame.closeProject();
            return null;
        });
        assertTrue(ProjectUtils.getProject().isNull());
        // Once closed, ProjectUtils holds the null project, and the file on disk has content.
        assertTrue(file.length() > 0);

        // A sound file opens with no message at all.
        MainFrame.OpeningMessage[] messages = onEdt(() -> frame.openProject(file, true));
        assertEquals(0, messages.length);
        assertFalse(ProjectUtils.getProject().isNull());
        assertEquals(file, ProjectUtils.getProject().getFile());
        assertEquals(saved, describe(ProjectUtils.getProject()));
        // References are read back as the very objects of the project, not as copies
        Project opened = ProjectUtils.getProject();
        assertFalse(opened.isModified());
        // A freshly opened project is unmodified and has an empty undo history.
        assertFalse(frame.getUndoManager().canUndo());
        assertSame(opened.getSafetyFactorSet(0), opened.getDefaultSafetyFactorSet());
        assertSame(opened.getSafetyFactorSet(0), opened.getStage(1).getSituations().get(1).getSafetyFactorSet());
        assertSame(opened.getSoilLayer(0), opened.getAffectedSoilLayerForPolygon(opened.getPolygons().get(0)));
    }

    @Test
    public void aDamagedFileIsRefusedWithAMessageAndNothingOpens() throws Exception {
        // A valid saved file is the base, and each damage below is written over its text.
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
        // The inequality proves the pattern was found, so the file written back really differs
        // from the saved one.
        assertNotEquals(saved, missingPoint);
        Files.write(file.toPath(), missingPoint.getBytes(StandardCharsets.UTF_8));
        // Exactly one opening message comes back, and the global project stays null.
        assertEquals(1, onEdt(() -> frame.openProject(file, true)).length);
        assertTrue(ProjectUtils.getProject().isNull());

        // A file cut short: no longer XML
        Files.write(file.toPath(), saved.substring(0, saved.length() / 2).getBytes(StandardCharsets.UTF_8));
        assertEquals(1, onEdt(() -> frame.openProject(file, true)).length);
        assertTrue(ProjectUtils.getProject().isNull());
        // With nothing opened, the drawing stays hidden.
        assertFalse(onEdt(() -> frame.getGraphicalPanel().isShowing()));
    }

    @Test
    public void windowZoomIsLeftWhenNoToolWasLoaded() throws Exception {
        openExample(folder.getRoot());
        // No node selected in the staging tree: no tool is loaded
        onEdt(() -> {
            // With no tree node selected, updateAll leaves the menu panel without any tool.
            find(frame.getStagingPanel(), JTree.class).clearSelection();
            frame.updateAll();
            return null;
        });
        assertNull(frame.getMenuPanel().getCurrentTool());
        // A fresh WindowZoomTool is built only to read its tooltip, which is how the toggle button
        // is found.
        String tooltip = new WindowZoomTool().getTooltip();
        JToggleButton windowZoom = onEdt(() -> find(frame.getMenuPanel(), JToggleButton.class, b -> tooltip.equals(b.getToolTipText())));

        onEdt(() -> {
            // The first click loads the zoom tool. The second click deselects the toggle, and
            // since no tool was loaded before, none is loaded after it.
            windowZoom.doClick();
            assertTrue(frame.getMenuPanel().getCurrentTool() instanceof WindowZoomTool);
            windowZoom.doClick();
            return null;
        });
        assertFalse(windowZoom.isSelected());
        assertNull(frame.getMenuPanel().getCurrentTool());
    }

    @Test
    public void closingTheSavePromptWithItsWindowButtonKeepsTheProjectOpen() throws Exception {
        File file = newProject(folder.getRoot(), "unsaved");
        drawTriangle();
        CountDownLatch closed = new CountDownLatch(1);
        // closeProject shows a modal save prompt, so it is queued with invokeLater instead of
        // being run and awaited. A VetoException is caught, and the latch counts down in finally,
        // so the wait below ends whether the close went through or not.
        SwingUtilities.invokeLater(() -> {
            try {
                frame.closeProject();
            } catch (VetoException e) {
            } finally {
                closed.countDown();
            }
        });
        JOptionPane prompt = await(JOptionPane.class, p -> Resource.getLabel("voulez_vous_enregistrer").equals(p.getMessage()));
        Window dialog = SwingUtilities.getWindowAncestor(prompt);
        // The prompt's dialog gets the window-closing event that its title bar button sends, and
        // none of its option buttons is pressed.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));

        // The queued job must end within 30 seconds, and afterwards the same project is still open
        // and still modified.
        assertTrue(closed.await(30, TimeUnit.SECONDS));
        assertEquals(file, ProjectUtils.getProject().getFile());
        assertTrue(ProjectUtils.getProject().isModified());
    }
}
