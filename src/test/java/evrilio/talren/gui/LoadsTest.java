/*
 * Draws linear loads in the shared main window and checks how they are counted, selected, turned
 * into a family, saved and kept. Each test starts from drawLinearLoads, which makes a new project
 * in the class's temporary folder and draws the triangle. It then picks the loads node of the
 * staging tree and the linear load tool, and clicks the drawing once per wanted load. The project
 * is read back through the global ProjectUtils.getProject() and the window through
 * MainFrame.getMainFrame(). The base class closes any project left open before and after each
 * test.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.dismiss;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.junit.Test;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.LinearLoadFamily;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.gui.tool.LinearLoadCreationTool;

/**
 * Loads drawn in the main window with the linear load tool, and a family of loads with one member
 * given its own value.
 */
public class LoadsTest extends MainWindowTest {

    /** Double-clicks on the drawing with the linear load tool, above the triangle. */
    private static File drawLinearLoads(String name, int count) throws Exception {
        // folder is the base class's static temporary folder, shared by every test of the class,
        // so each caller passes its own name to keep the project files apart.
        File file = newProject(folder.getRoot(), name);
        drawTriangle();
        // Swing state is changed on the event thread, and the loads node is selected before the
        // tool is chosen.
        onEdt(() -> {
            MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected();
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadCreationTool.class);
            return null;
        });
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        // Each load is a single click and then a double click at the same spot, at x = i quarters
        // of the width and y = one eighth of the height; with an 800 x 600 panel and count 2 the
        // loads go to (200, 75) and (400, 75).
        for (int i = 1; i <= count; i++) {
            click(paintPanel, i * paintPanel.getWidth() / 4, paintPanel.getHeight() / 8, 1);
            click(paintPanel, i * paintPanel.getWidth() / 4, paintPanel.getHeight() / 8, 2);
        }
        return file;
    }

    @Test
    public void twoLinearLoadsAreDrawnOneAfterTheOther() throws Exception {
        drawLinearLoads("loads", 2);
        assertEquals(2, ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).size());
        // The panel shows the new load and the tool stays, ready for the next one
        assertTrue(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof LinearLoadCreationTool);
        // The load drawn last, index 1 of the concrete loads, is the one selected in the drawing.
        assertEquals(ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).get(1),
                     MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable());
    }

    @Test
    public void aFamilyMemberKeepsItsOwnValueThroughSaveAndOpen() throws Exception {
        File file = drawLinearLoads("family", 1);
        // The q of the single drawn load, which the family members without a value of their own
        // are expected to keep.
        double q = ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class).get(0).getQ();
        // Turned into a family with the button of the linear loads tab, three members, the second
        // one with its own q
        onEdt(() -> {
            find(MainFrame.getMainFrame(), AbstractButton.class,
                 b -> Resource.getLabel("transformer_famille").equals(b.getToolTipText())).doClick();
            // The button replaces the drawn load with a family, so the first concrete load is cast
            // to LinearLoadFamily; anything else there fails with a ClassCastException.
            LinearLoadFamily family = (LinearLoadFamily) ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).get(0);
            family.setSize(3);
            // Member index 1, the second of three, gets q = 25.0, while members 0 and 2 keep the
            // family's q.
            family.getQOperator().addException(1, 25.0);
            MainFrame.getMainFrame().updateAll();
            // Saving first leaves no unsaved change, so closing does not stop at the save prompt.
            MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().closeProject();
            return null;
        });
        // The same file is opened again; its opening messages are not checked here.
        onEdt(() -> MainFrame.getMainFrame().openProject(file, true));

        // There is still one concrete load, the family, and it compiles to three single loads
        // whose q values are q, 25.0 and q.
        assertEquals(1, ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).size());
        assertEquals(3, ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class).size());
        assertEquals(q, ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class).get(0).getQ(), 1e-9);
        assertEquals(25.0, ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class).get(1).getQ(), 1e-9);
        assertEquals(q, ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class).get(2).getQ(), 1e-9);
    }

    @Test
    public void closingTheDeleteAllQuestionKeepsTheLinearLoads() throws Exception {
        drawLinearLoads("kept", 2);
        // The button is found on the event thread but clicked outside it, while the test thread
        // waits for the question it opens.
        click(onEdt(() -> find(MainFrame.getMainFrame(), AbstractButton.class,
                b -> Resource.getLabel("supprimer_tous_surcharge_lineaire_tip").equals(b.getToolTipText()))));
        // Closed without an answer, as its window's close button does
        dismiss(await(JOptionPane.class, p -> Resource.getLabel("voulez_vous_supprimer_tous_surcharges_lineaires").equals(p.getMessage())));
        // An empty job on the event thread makes the test wait for the work queued by the
        // dismissal before the loads are counted.
        onEdt(() -> null);
        assertEquals(2, ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).size());
    }
}
