package evrilio.talren.gui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.geom.PathIterator;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Jama.Matrix;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovalueZone;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.GlobalSensibilityStudy;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.ResultCarousel;
import evrilio.talren.business.variability.Tendency;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.propertypanel.Level4VariabilityResultPanel;

/**
 * The sensitivity study of a situation (its 1 + 2n calculations run behind the licence check as
 * the level-1 fast path runs them) and the isovalue zones of a stage's pore-pressure mesh.
 */
public class StudyAndIsovalueTest {

    private File projectFolder;
    private Stage stage;
    private Situation situation;
    private StandardSoilLayer soilLayer;

    /**
     * Static, so its texts pile up across all tests of the class; only the error flag is checked.
     */
    private static final Whiteboard WHITEBOARD = new CalculationTest.RecordingWhiteboard();

    /** The calculation test's slope, of cohesion 10. */
    @Before
    public void createProject() throws Exception {
        projectFolder = Files.createTempDirectory("study-test").toFile();
        // At 10 the study's three runs are expected at 10, 9 and 11, as asserted below.
        situation = CalculationTest.createSlope(projectFolder, 10);
        stage = ProjectUtils.getProject().getStage(0);
        soilLayer = (StandardSoilLayer) ProjectUtils.getProject().getSoilLayer(0);
    }

    @After
    public void removeFiles() {
        CalculationTest.removeFiles(situation, projectFolder);
    }

    /** One calculation as the fast path of the level-1 group runs it, past the licence check. */
    private double calculate() throws Exception {
        CalculationTest.writeInput(situation);
        // Order matters: the decode task reads what the kernel just wrote under this situation's
        // base.
        for (SimpleTask task : new SimpleTask[] {new KernelTask(situation), new DecodeCriticalFailureSurfaceResultTask(situation)}) {
            task.setWhiteboard(WHITEBOARD);
            task.run();
            assertFalse(task.getClass().getSimpleName(), task.isOnError());
        }
        return situation.getStandardResultManager().getSecurityCoefficient();
    }

    /**
     * The cohesion given a variability, as the variability dialog creates it: the study runs it at
     * its mean, one deviation below and one above; the cohesion is found favourable (its low side
     * is the unfavourable one), and the parameter takes back its own value after the study.
     */
    @Test
    public void sensitivityStudyFindsTheUnfavourableSideOfTheCohesion() throws Exception {
        VariableParameter cohesion = AvailableParameter.findAvailableParameter(soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION).buildVariableParameter();
        // as the addition edit of the variability dialog does it
        VariabilityManager manager = situation.getVariabilityManager();
        manager.addVariableParameter(cohesion, 0);
        manager.setStudyType(VariabilityManager.StudyType.SENSIBILITY_STUDY);
        // The current mean starts at the initial mean, as after the dialog's edit.
        cohesion.setCurrentMean(cohesion.getInitialMean());

        GlobalSensibilityStudy study = new GlobalSensibilityStudy(manager.getVariableParameters(), situation);
        // 1 + 2n calculations for n = 1 parameter: the mean, one deviation below, one above.
        assertEquals(3, study.getTotalIterationCount());
        // One row per iteration, indexed by the iteration number.
        Matrix g = new Matrix(study.getTotalIterationCount(), 1);
        double[] cohesionWritten = new double[3];
        while (study.maybeStartNewIteration()) {
            // Read while the study applies its value, before the calculation.
            cohesionWritten[study.getCurrentIterationNumber()] = manager.getStudiedParameterCurrentValue(soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION);
            // g holds F − 1 for each run.
            g.set(study.getCurrentIterationNumber(), 0, calculate() - 1);
        }
        assertEquals(10, cohesionWritten[0], 1e-9);
        assertEquals(9, cohesionWritten[1], 1e-9);
        assertEquals(11, cohesionWritten[2], 1e-9);
        // F grows with cohesion: 9 gives the lowest, 11 the highest.
        assertTrue(g.get(1, 0) < g.get(0, 0) && g.get(0, 0) < g.get(2, 0));

        ResultCarousel carousel = new ResultCarousel(g, manager.getVariableParameters(), 0);
        assertEquals(Tendency.FAVORABLE, carousel.getTendency());
        assertEquals(9, carousel.getNextUnfavorableValue(), 1e-9);
        assertEquals(0, cohesion.getDescriptor().getGeneticAlgorithmHelper().generateDefaultValue(null, new ResultCarousel(g, manager.getVariableParameters(), 0, true)), 0);
        // past its last calculation the study leaves the cohesion to the layer's own value
        assertFalse(manager.isParameterCurrentlyStudied(soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION));
        // g(0) + 1 gives back the mean run's F, which a run at the layer's own cohesion must
        // reproduce to 1e-9.
        assertEquals(g.get(0, 0) + 1, calculate(), 1e-9);
    }

    /**
     * The report of a response-surface study while its first iteration runs, as the study's box
     * shows it: the calculation done gives its F, the one running and the iteration's β and Pf,
     * not known yet, are left out.
     */
    @Test
    public void reportShowsAResponseSurfaceIterationInProgress() {
        VariableParameter cohesion = AvailableParameter.findAvailableParameter(soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION).buildVariableParameter();
        situation.getVariabilityManager().addVariableParameter(cohesion, 0);
        situation.getVariabilityManager().setStudyType(VariabilityManager.StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY);
        // The study's XML mid-iteration: one rsmIteration, number 1, holding calculations 1 and 2;
        // only the first has its fMin.
        SmartElement rootElement = new DefaultSmartElement("study");
        SmartElement rsmIterationElement = new DefaultSmartElement("rsmIteration");
        rootElement.addContent2(rsmIterationElement);
        rsmIterationElement.setAttribute2("number", 1);
        for (int number = 1; number <= 2; number++) {
            SmartElement iterationElement = new DefaultSmartElement("iteration");
            rsmIterationElement.addContent2(iterationElement);
            iterationElement.setAttribute2("number", number);
        }
        rsmIterationElement.getChildren2("iteration").get(0).setAttribute2("fMin", 1.2345);

        String text = Level4VariabilityResultPanel.getTextForSituation(situation, rootElement, new Font(Font.DIALOG, Font.PLAIN, 12), null);
        // The finished calculation's F appears with four decimals.
        assertTrue(text.contains(Tools.formatValue(1.2345, GUIFactory.DECIMAL_FORMATTER_0000)));
    }

    /**
     * A stage with a pore-pressure mesh of two triangles over a 30 x 10 rectangle, pressures from
     * 0 to 100: the compiled zones take several colours and together cover the whole mesh.
     */
    @Test
    public void isovalueZonesCoverThePorePressureMesh() {
        stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
        // Each row is x, y, pore pressure: corners of a 30 × 10 rectangle, pressure 100 at (0, 0)
        // down to 0 at (30, 10).
        double[][] nodes = {{0, 0, 100}, {30, 0, 70}, {30, 10, 0}, {0, 10, 30}};
        MeshNode[] meshNodes = new MeshNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            meshNodes[i] = new StandardMeshNode((StandardStage) stage, nodes[i][0], nodes[i][1], nodes[i][2], 0);
            stage.addMeshNode(meshNodes[i]);
        }
        // The two triangles share the diagonal from (0, 0) to (30, 10), each of area 150, 300 in
        // all.
        stage.addMeshTriangle(new StandardMeshTriangle((StandardStage) stage, meshNodes[0], meshNodes[1], meshNodes[2]));
        stage.addMeshTriangle(new StandardMeshTriangle((StandardStage) stage, meshNodes[0], meshNodes[2], meshNodes[3]));
        // The isovalue range matches the node pressures, 0 to 100.
        stage.setIsovalueUMin(0);
        stage.setIsovalueUMax(100);

        CompileIsovalueForInterstitialPressureMeshTask task = new CompileIsovalueForInterstitialPressureMeshTask(stage);
        task.setWhiteboard(WHITEBOARD);
        task.run();
        assertTrue(task.isFinished());
        assertFalse(task.isOnError());

        Set<Object> colours = new HashSet<Object>();
        double area = 0;
        for (IsovalueZone zone : stage.getIsovalueZoneMap().getIsovalueZones()) {
            colours.add(zone.getValuedColor());
            area += area(zone.getReturnedArea().getPathIterator(null));
        }
        // More than two colours, so the range is not left as one or two zones.
        assertTrue(colours.size() > 2);
        // 30 × 10 = 300; the summed zone areas must match within 1e-6.
        assertEquals(300, area, 1e-6);
    }

    /** Sum of the areas of the closed polygons of a path. */
    private static double area(PathIterator iterator) {
        double total = 0;
        double sum = 0;
        double[] first = null;
        double[] last = null;
        // Six slots: currentSegment may fill up to three points.
        double[] coordinates = new double[6];
        // Shoelace formula per subpath: each straight edge adds x1·y2 − x2·y1, SEG_CLOSE adds the
        // edge back to the start, and the absolute half-sum ignores orientation. Square (0,0),
        // (1,0), (1,1), (0,1): 0 + 1 + 1 + 0 = 2, area 1.
        for (; !iterator.isDone(); iterator.next()) {
            // Curve segments are not counted, a subpath with no SEG_CLOSE adds nothing, and a hole
            // is added rather than subtracted.
            int type = iterator.currentSegment(coordinates);
            if (type == PathIterator.SEG_MOVETO) {
                first = new double[] {coordinates[0], coordinates[1]};
                last = first;
                sum = 0;
            } else if (type == PathIterator.SEG_LINETO) {
                sum += last[0] * coordinates[1] - coordinates[0] * last[1];
                last = new double[] {coordinates[0], coordinates[1]};
            } else if (type == PathIterator.SEG_CLOSE) {
                sum += last[0] * first[1] - first[0] * last[1];
                total += Math.abs(sum) / 2;
            }
        }
        return total;
    }
}
