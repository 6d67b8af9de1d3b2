/*
 * Works with the hydraulic condition of a stage through the main window. The first test draws a
 * triangle, assigns it a new soil layer and adds a stage. It then sets the stage to a water table
 * with ru by layer, clicks three water table points and types an ru value. After a save and a
 * reopen it checks all of these. The second test checks which hydraulic condition a stage built
 * before or after the first one receives. Edits are applied with doo, and what doo returns is
 * recorded in the frame's undo manager.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.Test;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.propertypanel.GroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.RuValuePropertyPanel;
import evrilio.talren.gui.tool.GroundwaterDrawingTool;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * The groundwater of a stage, given in its panel: a water table drawn with its tool, and ru by soil
 * layer; both kept through save and open. (The isovalues of a pore-pressure mesh are tested with
 * the calculation, in StudyAndIsovalueTest.)
 */
public class GroundwaterTest extends MainWindowTest {

    @Test
    public void waterTableAndRuOfAStageAreDrawnGivenAndKept() throws Exception {
        // The returned file is what the project is reopened from later.
        File file = newProject(folder.getRoot(), "water");
        drawTriangle();
        Stage stage = onEdt(() -> {
            Project project = ProjectUtils.getProject();
            // The only layer of the project, so it is soil layer 0 when the ru value is read back.
            SoilLayer soilLayer = new StandardSoilLayer(project, SoilLayerUtils.generateNextSoilLayerName());
            project.addSoilLayer(soilLayer);
            frame.getUndoManager().addEdit(new SoilLayerAffectationEdit(project.getPolygons().get(0), soilLayer).doo());
            // The wizard only supplies the stage and its future index; the StageAdditionEdit adds
            // the stage.
            StageAdditionWizard stageWizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
            frame.getUndoManager().addEdit(new StageAdditionEdit(stageWizard.getStage(), stageWizard.getFutureIndex()).doo());
            // The stage's panel: a water table as hydraulic condition, and ru by layer
            frame.getStagingPanel().setSelectedStage(project.getStage(0));
            // The combo box is found by its first item being a HydraulicConditionType, not by a
            // name.
            find(frame, JComboBox.class, c -> c.getItemAt(0) instanceof HydraulicConditionType).setSelectedItem(HydraulicConditionType.GROUNDWATER);
            find(frame, AbstractButton.class, b -> Resource.getLabel("ru_par_couche_titre").equals(b.getText())).doClick();
            // Its water table, as its button shows it
            frame.setPropertyPanel(new GroundwaterPropertyPanel(project.getStage(0)));
            return project.getStage(0);
        });
        // The assertion requires that showing the groundwater panel left the groundwater drawing
        // tool selected.
        assertTrue(frame.getMenuPanel().getCurrentTool() instanceof GroundwaterDrawingTool);
        JComponent paintPanel = frame.getGraphicalPanel().getPaintPanelAsJComponent();
        // The clicks fall at 2, 1 and 3 quarters of the width, a third of the way down. On a panel
        // 400 pixels wide that is x = 200, then 100, then 300, so the points are not clicked in
        // order of abscissa.
        for (int i : new int[] {2, 1, 3}) {
            click(paintPanel, i * paintPanel.getWidth() / 4, paintPanel.getHeight() / 3, 1);
        }
        onEdt(() -> {
            frame.setPropertyPanel(new RuValuePropertyPanel(stage));
            // Row 0, column 1 holds the value that is later read back as the ru of soil layer 0.
            find(frame, JTable.class, t -> true).setValueAt(0.3, 0, 1);
            frame.saveProject();
            frame.closeProject();
            return null;
        });
        onEdt(() -> frame.openProject(file, true));

        Stage opened = ProjectUtils.getProject().getStage(0);
        assertEquals(HydraulicConditionType.GROUNDWATER, opened.getHydraulicConditionType());
        assertEquals(3, opened.getGroundwaterPoints().size());
        // Starting from negative infinity, each point's abscissa must be greater than the previous
        // one. The reopened points must therefore come in strictly increasing x, whatever the
        // order they were clicked in.
        double x = Double.NEGATIVE_INFINITY;
        for (GroundwaterPoint point : opened.getGroundwaterPoints()) {
            assertTrue(point.getX() > x);
            x = point.getX();
        }
        assertTrue(opened.isRuValueByLayer());
        assertEquals(0.3, opened.getRuValueForLayer(ProjectUtils.getProject().getSoilLayer(0)), 1e-9);
        // The reopened project is closed on the Swing thread before the test ends.
        onEdt(() -> {
            frame.closeProject();
            return null;
        });
    }

    @Test
    public void aStageInsertedBeforeTheFirstTakesNoWaterFromIt() throws Exception {
        newProject(folder.getRoot(), "inserted");
        HydraulicConditionType[] types = onEdt(() -> {
            Project project = ProjectUtils.getProject();
            StageAdditionWizard stageWizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
            frame.getUndoManager().addEdit(new StageAdditionEdit(stageWizard.getStage(), stageWizard.getFutureIndex()).doo());
            // The only stage so far is given a water table before the other two stages are built
            // from it.
            project.getStage(0).setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
            // As the stage's menu inserts a stage before it, and after it
            Stage before = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_INSERT_BEFORE, project.getStage(0)).getStage();
            Stage after = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_INSERT_AFTER, project.getStage(0)).getStage();
            return new HydraulicConditionType[] {before.getHydraulicConditionType(), after.getHydraulicConditionType()};
        });
        // The stage built before the first one gets NOTHING, while the one built after it carries
        // GROUNDWATER over.
        assertEquals(HydraulicConditionType.NOTHING, types[0]);
        assertEquals(HydraulicConditionType.GROUNDWATER, types[1]);
    }
}
