package evrilio.talren.gui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evrilio.common.Resource;
import evrilio.common.task.Content;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.Launcher;

/**
 * The calculation as the level-1 group runs it: refused without a licence key. Behind that check
 * (input written by TA2Encoder, kernel run by KernelTask, results read by the decode tasks), the
 * slope that the study test calculates and the steps that it and the results test share.
 */
public class CalculationTest {

    /**
     * Cohesion of this test's slope; the study test builds the same slope at 10.
     */
    private static final double COHESION = 12.5;

    private File projectFolder;
    private Situation situation;
    /**
     * Relative path, resolved against the working directory: the same file that writeInput writes.
     */
    private final File talrenFic = new File("talren.fic");

    /** Whiteboard keeping the texts that the tasks write. */
    static class RecordingWhiteboard implements Whiteboard {
        /**
         * Texts in the order the task wrote them; the refusal test reads the first one.
         */
        final List<String> texts = new ArrayList<String>();

        public void addContent(Content content) {
            // Only Text contents are kept; anything else put on the board is dropped.
            if (content instanceof Text) {
                texts.add(((Text) content).getText());
            }
        }

        public void setVariableText(VariableText.Key key, String value) {
        }

        public void dryInk() {
        }
    }

    @Before
    public void createProject() throws Exception {
        // A fresh folder for each test, so a project saved by one run is not found by the next.
        projectFolder = Files.createTempDirectory("calculation-test").toFile();
        situation = createSlope(projectFolder, COHESION);
    }

    @After
    public void removeFiles() {
        // Also deletes talren.fic, which lives in the working directory and outlives the folder;
        // the refusal test asserts that it does not exist.
        removeFiles(situation, projectFolder);
    }

    /**
     * A slope 5 m high at 1/2 on one soil layer of the given cohesion (points and layers set as
     * TALDecoder sets them), one Bishop situation with an automatic search of circles through the
     * toe; the project, saved in the given folder, is the current one.
     */
    static Situation createSlope(File projectFolder, double cohesion) throws Exception {
        StandardProject project = new StandardProject(new File(projectFolder, "slope.t5p"));
        // Made current first: the tests then reach this project through ProjectUtils.getProject.
        ProjectUtils.setProject(project);
        Stage stage = new StandardStage(project, Resource.getLabel("phase"));
        project.addStage(stage);
        // The serial from the project names the base of the input and result files in writeInput
        // and removeFiles.
        Situation situation = new StandardSituation(stage, Resource.getLabel("situation"), project.generateNextSerial(), CalculationMethod.BISHOP);
        stage.addSituation(situation);
        SafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, Resource.getLabel("coefficient_tal"));
        project.addSafetyFactorSet(safetyFactorSet);
        project.setDefaultSafetyFactorSet(safetyFactorSet);
        situation.setSafetyFactorSet(safetyFactorSet);
        // unit factors, as a user enters them for a calculation at F = 1
        safetyFactorSet.setGammaS1(1);
        safetyFactorSet.setGammaPrimeS1(1);
        safetyFactorSet.setGammaCPrime(1);
        safetyFactorSet.setGammaCu(1);
        safetyFactorSet.setGammaPhi(1);
        safetyFactorSet.setGammaQ(1);
        situation.setFailureSurfaceType(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE);
        situation.setCircularSearchType(CircularSearchType.IMPOSED_PASSAGE_POINT);
        situation.setImposedPassagePointXEntered(true);
        situation.setImposedPassagePointYEntered(true);
        // The imposed point (20, 5) is P4, the toe: the face drops from (10, 10) to (20, 5), 5 m
        // over 10 m, the 1/2 slope.
        situation.setImposedPassagePoint(20, 5);

        // Outline as x, y: crest at y = 10 from x = 0 to 10, face down to the toe, foot at y = 5
        // to x = 30, base at y = 0; x spans 0 to 30 as set below.
        double[][] xy = {{0, 0}, {0, 10}, {10, 10}, {20, 5}, {30, 5}, {30, 0}};
        for (int i = 0; i < xy.length; i++) {
            project.addPoint(new StandardPoint(project, "P" + (i + 1), xy[i][0], xy[i][1]));
        }
        project.setXMin(0);
        project.setXMax(30);
        for (int i = 0; i < xy.length; i++) {
            // The modulo closes the outline: the last segment, S6, joins P6 (30, 0) back to P1 (0,
            // 0).
            project.addSegment(new StandardSegment(project, "S" + (i + 1), project.getPoint(i), project.getPoint((i + 1) % xy.length)));
        }
        SoilLayer soilLayer = new StandardSoilLayer(project, "Argile");
        soilLayer.setVolumicWeight(20);
        soilLayer.setCohesion(cohesion);
        soilLayer.setFrictionAngle(25);
        project.addSoilLayer(soilLayer);

        project.runPolygonization(true);
        project.runPolygonization();
        project.synchronizeSoilLayers();
        for (int i = 0; i < project.getSegmentCount(); i++) {
            Polygon polygon = project.getSegment(i).getUnderPolygon(null, project);
            // Segments with no polygon under them give null and are skipped; each polygon gets the
            // layer both in the project and in the stage.
            if (polygon != null) {
                project.setAffectedSoilLayerForPolygon(polygon, soilLayer);
                stage.setAffectedSoilLayerForPolygon(polygon, soilLayer);
            }
        }
        return situation;
    }

    /**
     * As WriteInputFileTask: talren.fic names the base of the input, TA2Encoder writes it. Returns
     * that base.
     */
    static File writeInput(Situation situation) throws Exception {
        // Base path TMP_DIRECTORY_PATH/<serial>, without extension; the .ta2 input and the
        // kernel's result files share it.
        File base = new File(AbstractResultManager.TMP_DIRECTORY_PATH, String.valueOf(situation.getSerial()));
        FileWriter writer = new FileWriter("talren.fic");
        writer.write(base.getPath());
        // Closed before the encoder runs, so talren.fic is complete before anything else reads it.
        writer.close();
        // The encoder writes the file as it is constructed; the instance itself is not kept.
        new TA2Encoder(situation, new File(base.getPath() + ".ta2"));
        return base;
    }

    /** Removes the files of the situation's calculation, and the project's folder. */
    static void removeFiles(Situation situation, File projectFolder) {
        // The result of each delete is ignored, so files already gone are no error.
        new File("talren.fic").delete();
        situation.removeResultFiles();
        new File(AbstractResultManager.TMP_DIRECTORY_PATH, "talren.ava").delete();
        new File(AbstractResultManager.TMP_DIRECTORY_PATH, situation.getSerial() + ".ta2").delete();
        // The folder is emptied first: File.delete does not remove a directory that still holds
        // files.
        for (File file : projectFolder.listFiles()) {
            file.delete();
        }
        projectFolder.delete();
    }

    private File ta2File() {
        // Same path as the base from writeInput plus ".ta2".
        return new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + ".ta2");
    }

    /** A calculation that the user stops still ends its task, so that the group can move on. */
    @Test
    public void stoppedCalculationEndsItsTask() throws Exception {
        writeInput(situation);
        KernelTask task = new KernelTask(situation);
        task.setWhiteboard(new RecordingWhiteboard());
        // Stopped before it runs: the task must still reach the finished state rather than stay
        // pending.
        task.stop();
        task.run();

        assertTrue(task.isFinished());
    }

    /** Without a licence key the first task of the level-1 group stops and writes no input. */
    @Test
    public void calculationIsRefusedWithoutLicenceKey() {
        // Precondition: no licence type has been recorded in this JVM; with one, the task would go
        // on to write the input.
        assertNull(Launcher.getLastGoodLicenseType());
        Level1CalculationTaskGroup group = new Level1CalculationTaskGroup(situation, false);
        RecordingWhiteboard whiteboard = new RecordingWhiteboard();
        // The cast relies on the write task being the group's first task.
        WriteInputFileTask task = (WriteInputFileTask) group.getTasks()[0];
        task.setWhiteboard(whiteboard);
        task.run();

        assertTrue(task.isFinished());
        assertTrue(task.isOnError());
        assertEquals(Resource.getLabel("impossible_lancer_calcul_demo"), whiteboard.texts.get(0));
        // Every test's cleanup removes both files, so their absence shows this task wrote neither.
        assertFalse(ta2File().exists());
        assertFalse(talrenFic.exists());
    }
}
