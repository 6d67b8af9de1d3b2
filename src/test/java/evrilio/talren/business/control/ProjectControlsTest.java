/*
 * Runs project and passage condition controls and inspects the DefaultControlSet that collects
 * their failures. A new project is in error because it has no safety factor set. A blank set
 * replaces that error with a missing-factor error. Once every gamma setter has been called through
 * reflection, only warnings remain. A second test checks that a passage condition without a soil
 * layer reports itself by its number, and that removing it by its index empties the condition
 * list.
 */
package evrilio.talren.business.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;

/**
 * The checks as the staging tree and the calculation run them: a project's controls, collected in
 * a DefaultControlSet.
 */
public class ProjectControlsTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aProjectIsInErrorUntilItHasACompleteSafetyFactorSet() throws Exception {
        Project project = new StandardProject(new File(folder.getRoot(), "checked.t5p"));
        // Each check passes a fresh DefaultControlSet, so failures from an earlier call are never
        // counted again.
        ControlSet controlSet = project.getControls(new DefaultControlSet());
        assertTrue(controlSet.isInError());
        assertEquals(ControlGravity.ERROR, controlSet.getWorstGravity());
        assertTrue(controlSet.getFailedControls().stream().anyMatch(control -> control instanceof ProjectNoSafetyFactorSetDefinedError));

        // A blank set, as the "add" button of the safety factor panel makes it: each factor is
        // still to be entered
        SafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, "Jeu 1");
        project.addSafetyFactorSet(safetyFactorSet);
        controlSet = project.getControls(new DefaultControlSet());
        assertTrue(controlSet.isInError());
        assertFalse(controlSet.getFailedControls().stream().anyMatch(control -> control instanceof ProjectNoSafetyFactorSetDefinedError));
        assertTrue(controlSet.getFailedControls().stream().anyMatch(control -> control instanceof SafetyFactorSetInvalidGammaMinError));

        // Every factor entered: only warnings are left
        for (Method method : StandardSafetyFactorSet.class.getMethods()) {
            if (method.getName().startsWith("setGamma")) {
                method.invoke(safetyFactorSet, method.getName().endsWith("Entered") ? (Object) true : (Object) 1.0);
            }
        }
        controlSet = project.getControls(new DefaultControlSet());
        // If the assertion fails, its message lists every failed control.
        assertFalse(controlSet.compileControlsToString(), controlSet.isInError());
        assertEquals(ControlGravity.WARNING, controlSet.getWorstGravity());
    }

    @Test
    public void aNewPassageConditionWithoutSoilLayerIsReportedByItsNumberAndCanBeRemoved() throws Exception {
        Project project = new StandardProject(new File(folder.getRoot(), "conditions.t5p"));
        Stage stage = new StandardStage(project, "Phase 1");
        project.addStage(stage);
        // The serial comes from the project, so each situation created this way gets the project's
        // next number.
        Situation situation = new StandardSituation(stage, "Situation 1", project.generateNextSerial(), CalculationMethod.BISHOP);
        stage.addSituation(situation);
        situation.addSoilLayerCondition();

        ControlSet controlSet = situation.getSoilLayerCondition(0).getControls(new DefaultControlSet());
        // The expected message keeps the first label argument as a literal %s and puts 1 as the
        // condition number, which is how the first condition, at index 0, is numbered.
        assertEquals(Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur", new String[] { "%s", "1" }),
                controlSet.getFailedControls().get(0).getMessage());
        // As the delete button of the passage condition panel does
        situation.removeSoilLayerCondition(situation.getSoilLayerConditions().indexOf2(situation.getSoilLayerCondition(0)));
        assertEquals(0, situation.getSoilLayerConditionCount());
    }
}
