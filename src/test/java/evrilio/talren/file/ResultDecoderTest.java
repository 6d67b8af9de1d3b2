/*
 * Checks that RRPDecoder and TRADecoder throw a DecoderException when the result files of a
 * situation are cut short or disagree with each other. Before each test a new project is built
 * with one stage and one Bishop situation. Each test writes its result text straight into the
 * temporary result folder, under a name made from the situation's serial, and runs a decoder on
 * it. After each test the result files and the project folder are deleted.
 */
package evrilio.talren.file;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.jdom.input.JDOMParseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StandardResultManager;

/**
 * The result decoders given result files that the kernel left incomplete or inconsistent.
 */
public class ResultDecoderTest {

    /**
     * One circular surface, RC-1. The well-formed .rrp holds it whole, and the truncated one keeps
     * only its first 40 characters.
     */
    private static final String CIRCLE = "<RC-1 X0='1' Y0='12' R='9' XINT1='0' YINT1='10' XINT2='9' YINT2='5' MMOT='100'"
            + " F-SOL='1.5' F-SURCH='1.5' F-TOTAL='1.5' METH='2' INT='false' LAMBDA='1' MU='0' NSPEQ='0' />";

    private File projectFolder;
    private Situation situation;
    private StandardResultManager results;

    @Before
    public void createSituation() throws Exception {
        // Only the project file lives in this folder. removeFiles empties it before deleting it,
        // because File.delete does not remove a directory that still holds files.
        projectFolder = Files.createTempDirectory("decoder-test").toFile();
        StandardProject project = new StandardProject(new File(projectFolder, "p.t5p"));
        // Registered as the current project before the stage and the situation are built from it.
        ProjectUtils.setProject(project);
        Stage stage = new StandardStage(project, "phase");
        project.addStage(stage);
        // The serial made here names every result file that writeResultFile creates for this
        // situation.
        situation = new StandardSituation(stage, "situation", project.generateNextSerial(), CalculationMethod.BISHOP);
        stage.addSituation(situation);
        results = situation.getStandardResultManager();
    }

    @After
    public void removeFiles() {
        // The result files are removed through the situation first, then the project folder is
        // emptied one file at a time.
        situation.removeResultFiles();
        for (File file : projectFolder.listFiles()) {
            file.delete();
        }
        projectFolder.delete();
    }

    /**
     * The path is TMP_DIRECTORY_PATH, a separator, the situation's serial and the extension's
     * string. FileWriter replaces an existing file, so writing the same extension twice keeps only
     * the second text.
     */
    private void writeResultFile(StandardResultManager.StandardResultFileExtension extension, String text) throws IOException {
        FileWriter writer = new FileWriter(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator
                + situation.getSerial() + extension.getStringExtension());
        writer.write(text);
        writer.close();
    }

    /**
     * Returns the exception so that a caller can inspect its cause. fail throws an AssertionError,
     * and the return after it is there only because Java requires one.
     */
    private DecoderException decodeRRPExpectingFailure() {
        try {
            new RRPDecoder(false, results, true).decode(null);
        } catch (DecoderException e) {
            return e;
        }
        fail("DecoderException expected");
        return null;
    }

    /**
     * A .rrp file cut short fails as an XML parse error (which the decode task shows as "no
     * results"); a well-formed one whose .cri names a surface that it does not hold fails too.
     */
    @Test
    public void rrpDecoderRejectsIncompleteResults() throws Exception {
        // Cut after 40 characters, the RC-1 element and the RRP root are both left unclosed. The
        // XML parser fails, and its JDOMParseException becomes the DecoderException's cause.
        writeResultFile(StandardResultManager.StandardResultFileExtension.RRP,
                "<?xml version=\"1.0\"?>\n<RRP>\n" + CIRCLE.substring(0, 40));
        assertTrue(decodeRRPExpectingFailure().getCause() instanceof JDOMParseException);

        // This second write replaces the truncated .rrp with a complete one holding only RC-1.
        // Both CRIMIN and CRIMAX in the .cri point at index 2.
        writeResultFile(StandardResultManager.StandardResultFileExtension.RRP,
                "<?xml version=\"1.0\"?>\n<RRP>\n" + CIRCLE + "\n</RRP>\n");
        writeResultFile(StandardResultManager.StandardResultFileExtension.CRI,
                "<CRI>\n<CRIMIN index='    2' val='    1.5000' />\n<CRIMAX index='    2' val='    1.5000' />\n</CRI>\n");
        // Only the throw is required here; the cause is not checked.
        decodeRRPExpectingFailure();
    }

    /** A .tra file cut inside the slices of a surface fails instead of giving a partial list. */
    @Test
    public void traDecoderRejectsTruncatedSlices() throws Exception {
        // The second slice stops inside its y attribute, and SUR and TRA are never closed.
        writeResultFile(StandardResultManager.StandardResultFileExtension.TRA,
                "<?xml version=\"1.0\"?>\n<TRA>\n<SUR n='    1'>\n"
                        + "<T i='1' b='0.5' x='1' y='9' alpha='40' w='10' yg='9.5' sol='1' u='0' uext='0' rds='5' sig='10' tau='4' />\n"
                        + "<T i='2' b='0.5' x='1.5' y='8");
        try {
            new TRADecoder(results, 1).decode();
            fail("DecoderException expected");
        } catch (DecoderException e) {
            // expected
        }
    }
}
