package evrilio.talren.gui.task;

import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.gui.GuiTestSupport;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MainWindowTest;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.tablemodel.ReinforcementResultTableModel;

/**
 * The results of the example project, in the main window, after a calculation run behind the
 * licence check (input written by TA2Encoder, kernel run by KernelTask): the standard results
 * decoded and shown.
 */
public class ResultsTest extends MainWindowTest {

    private final File talrenFic = new File("talren.fic");
    private final CalculationTest.RecordingWhiteboard whiteboard = new CalculationTest.RecordingWhiteboard();
    private Situation situation;

    /** The example project, opened from a copy. */
    @Before
    public void openExample() throws Exception {
        GuiTestSupport.openExample(folder.getRoot());
        situation = ProjectUtils.getProject().getStage(0).getSituation(0);
    }

    @After
    public void removeResultFiles() {
        talrenFic.delete();
        // the program keeps the results of an example project: the test removes its own
        for (File file : new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles()) {
            file.delete();
        }
    }

    private void run(SimpleTask task) {
        task.setWhiteboard(whiteboard);
        task.run();
        assertFalse(task.getClass().getSimpleName() + " " + whiteboard.texts, task.isOnError());
    }

    /** The property panel of the main window, once the panel of the given type is set. */
    private static <T> T awaitPropertyPanel(Class<T> type) throws Exception {
        for (int i = 0; i < 200 && !type.isInstance(onEdt(() -> MainFrame.getMainFrame().getPropertyPanel())); i++) {
            Thread.sleep(50);
        }
        Object panel = onEdt(() -> MainFrame.getMainFrame().getPropertyPanel());
        assertTrue(String.valueOf(panel), type.isInstance(panel));
        return type.cast(panel);
    }

    private static List<Element> elements(File file, String name) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().startsWith(name)) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /**
     * Input written with the example's soil layer and kernel run, as WriteInputFileTask and
     * KernelTask do past the licence check; the full decode of the level-1 group opens the result
     * panel: its surface table holds the surfaces of the kernel's rrp file, Fmin is the critical
     * factor of its cri file, and the critical surface's slices are read as it asks for them.
     */
    @Test
    public void resultsOfTheExampleShowTheKernelsSurfacesAndCriticalFactor() throws Exception {
        File base = CalculationTest.writeInput(situation);
        // the soil layer's line: number, unit weight, cohesion, its variation, friction angle
        assertTrue(new String(Files.readAllBytes(new File(base.getPath() + ".ta2").toPath()), "ISO-8859-1").contains("\n1 20 12.5 0 25 "));
        run(new KernelTask(situation));
        run(new DecodeStandardResultTask(situation, true));
        StandardResultPropertyPanel panel = awaitPropertyPanel(StandardResultPropertyPanel.class);

        List<Element> surfaces = elements(new File(base.getPath() + ".rrp"), "RC-");
        String[] columns = {null, "X0", "Y0", "R", "MMOT", "F-SOL", "F-SURCH", "F-TOTAL"};
        JTable table = find(panel, JTable.class);
        assertEquals(surfaces.size(), table.getRowCount());
        for (int row = 0; row < surfaces.size(); row++) {
            assertEquals("RC-" + table.getModel().getValueAt(row, 0), surfaces.get(row).getTagName());
            for (int column = 1; column < columns.length; column++) {
                double value = (Double) table.getModel().getValueAt(row, column);
                assertEquals(Double.parseDouble(surfaces.get(row).getAttribute(columns[column])), value, 1e-9);
                assertTrue(value + " in " + columns[column], column < 5 || value <= 100 || Math.rint(value) == value && value >= 994);
            }
        }
        Element minimum = elements(new File(base.getPath() + ".cri"), "CRIMIN").get(0);
        FailureSurface critical = situation.getStandardResultManager().getCriticalFailureSurface();
        assertEquals(Integer.parseInt(minimum.getAttribute("index").trim()), critical.getSurfaceNumber());
        double fMin = Double.parseDouble(minimum.getAttribute("val").trim());
        assertEquals(fMin, critical.getTotalF(), 1e-9);
        assertTrue(whiteboard.texts.contains("Fmin=" + Tools.formatValue(fMin, GUIFactory.DECIMAL_FORMATTER_0000)));

        run(new DecodeSliceTask(situation.getStandardResultManager(), false, critical.getSurfaceNumber(), (SlicedFailureSurface) critical));
        assertEquals(situation.getSliceCount(), ((SlicedFailureSurface) critical).getSliceCount());
    }

    /**
     * The kernel's stress file unreadable: the decode still ends, without error, with Fmin on its
     * whiteboard and the result panel opened; only the critical surface's stresses are not read.
     */
    @Test
    public void anUnreadableStressFileStillEndsTheDecode() throws Exception {
        File base = CalculationTest.writeInput(situation);
        run(new KernelTask(situation));
        Files.write(new File(base.getPath() + ".ren").toPath(), "not a stress file".getBytes("ISO-8859-1"));
        DecodeStandardResultTask task = new DecodeStandardResultTask(situation, true);
        run(task);
        assertTrue(task.isFinished());
        awaitPropertyPanel(StandardResultPropertyPanel.class);
        double fMin = situation.getStandardResultManager().getCriticalFailureSurface().getTotalF();
        assertTrue(whiteboard.texts.contains("Fmin=" + Tools.formatValue(fMin, GUIFactory.DECIMAL_FORMATTER_0000)));
    }

    /**
     * A strut of 50 kN and an anchor from (3, 10) to (1, 7) enabled on the crest, far upslope of the
     * circles through the toe: the critical surface does not cut them, each has its row, of zero
     * force, in the reinforcement table of the results (the table that the results print), and the
     * critical factor stays the one that the example has without them.
     */
    @Test
    public void aReinforcementThatTheCriticalSurfaceDoesNotCutHasItsRow() throws Exception {
        CalculationTest.writeInput(situation);
        run(new KernelTask(situation));
        run(new DecodeStandardResultTask(situation, true));
        double fMin = situation.getStandardResultManager().getCriticalFailureSurface().getTotalF();

        RealAnchor anchor = new RealAnchor(ProjectUtils.getProject(), "T1");
        anchor.setPoint(3, 10);
        anchor.setAngle(Math.toDegrees(Math.atan2(3, 2)));
        anchor.setUngroutedLength(Math.hypot(2, 3) * 3 / 5);
        anchor.setGroutedLength(Math.hypot(2, 3) * 2 / 5);
        anchor.setTr(100);
        anchor.setRqs(30);
        ProjectUtils.getProject().addConcreteReinforcement(anchor);
        RealStrut strut = new RealStrut(ProjectUtils.getProject(), "B1");
        strut.setPoint(1, 10);
        strut.setTr(50);
        ProjectUtils.getProject().addConcreteReinforcement(strut);
        ProjectUtils.getProject().synchronizeReinforcements();
        ProjectUtils.getProject().getStage(0).setReinforcementEnabled(strut.getSignature(), true);
        ProjectUtils.getProject().getStage(0).setReinforcementEnabled(anchor.getSignature(), true);
        CalculationTest.writeInput(situation);
        run(new KernelTask(situation));
        run(new DecodeStandardResultTask(situation, true));

        ReinforcementResultTableModel table = new ReinforcementResultTableModel(situation,
                situation.getStandardResultManager().getCriticalFailureSurface().getReinforcementStresses());
        assertEquals(2, table.getRowCount());
        for (int row = 0; row < 2; row++) {
            assertEquals(String.valueOf(table.getValueAt(row, 1)), 0, (Double) table.getValueAt(row, 3), 0);
        }
        assertEquals(fMin, situation.getStandardResultManager().getCriticalFailureSurface().getTotalF(), 1e-9);
    }
}
