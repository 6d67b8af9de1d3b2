package evrilio.talren.gui.task;

import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.common.task.Content;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.GlobalSensibilityStudy;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.gui.GuiTestSupport;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MainWindowTest;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

/**
 * The results of the example project, in the main window, after calculations run behind the
 * licence check (input written by TA2Encoder, kernel run by KernelTask): the standard results
 * decoded and shown, and the results of a sensitivity study.
 */
public class ResultsTest extends MainWindowTest {

    private final File talrenFic = new File("talren.fic");
    private final List<String> texts = new ArrayList<String>();
    private final Whiteboard whiteboard = new Whiteboard() {
        public void addContent(Content content) {
            if (content instanceof Text) {
                texts.add(((Text) content).getText());
            }
        }

        public void setVariableText(VariableText.Key key, String value) {
        }

        public void dryInk() {
        }
    };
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

    /** Input and kernel run, as WriteInputFileTask and KernelTask do past the licence check. */
    private File calculate() throws Exception {
        File base = CalculationTest.writeInput(situation);
        run(new KernelTask(situation));
        return base;
    }

    private void run(SimpleTask task) {
        task.setWhiteboard(whiteboard);
        task.run();
        assertFalse(task.getClass().getSimpleName() + " " + texts, task.isOnError());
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
     * The full decode of the level-1 group opens the result panel: its surface table holds the
     * surfaces of the kernel's rrp file, and Fmin is the critical factor of its cri file.
     */
    @Test
    public void resultsOfTheExampleShowTheKernelsSurfacesAndCriticalFactor() throws Exception {
        File base = calculate();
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
        assertTrue(texts.contains("Fmin=" + Tools.formatValue(fMin, GUIFactory.DECIMAL_FORMATTER_0000)));
    }

    /**
     * A sensitivity study on the cohesion of the clay: its three calculations, recorded in the
     * study report as Level4CalculationTaskGroup records them, open in the variability result
     * panel when the situation's results are asked for.
     */
    @Test
    public void sensitivityStudyResultsShowEachCalculationsFactor() throws Exception {
        VariabilityManager manager = situation.getVariabilityManager();
        manager.addVariableParameter(AvailableParameter.findAvailableParameter((StandardSoilLayer) ProjectUtils.getProject().getSoilLayer(0), ParameterDescriptor.SOIL_LAYER_COHESION).buildVariableParameter(), 0);
        manager.setStudyType(VariabilityManager.StudyType.SENSIBILITY_STUDY);
        manager.getVariableParameter(0).setCurrentMean(manager.getVariableParameter(0).getInitialMean());

        SmartElement study = new DefaultSmartElement("study");
        study.setAttribute2("studyType", manager.getStudyType());
        study.setAttribute2("sensibilityStudyType", manager.getSensibilityStudyType());
        GlobalSensibilityStudy iterations = new GlobalSensibilityStudy(manager.getVariableParameters(), situation);
        List<String> factors = new ArrayList<String>();
        while (iterations.maybeStartNewIteration()) {
            calculate();
            run(new DecodeCriticalFailureSurfaceResultTask(situation));
            double fMin = situation.getStandardResultManager().getSecurityCoefficient();
            SmartElement iteration = new DefaultSmartElement("iteration");
            iteration.setAttribute2("number", iterations.getCurrentIterationNumber() + 1);
            iteration.setAttribute2("fMin", fMin);
            study.addContent2(iteration);
            factors.add(Tools.formatValue(fMin, GUIFactory.DECIMAL_FORMATTER_0000));
        }
        assertEquals(3, factors.size());
        SmartElement parameter = new DefaultSmartElement("variableParameter");
        parameter.setAttribute2("number", 1);
        // the only parameter takes the whole sensitivity
        parameter.setAttribute2("alpha", 1.0);
        study.addContent2(parameter);
        File styFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH, situation.getSerial() + VariabilityResultManager.VariabilityResultFileExtension.STY.getStringExtension());
        try (FileOutputStream stream = new FileOutputStream(styFile)) {
            new XMLOutputter().output(Root.plant(study), stream);
        }
        ProjectUtils.getProject().getResultContainer().putFile(styFile);

        SwingUtilities.invokeLater(() -> MenuPanel.goToResultsAction(situation));
        VariabilityResultPropertyPanel shown = awaitPropertyPanel(VariabilityResultPropertyPanel.class);
        String text = onEdt(() -> {
            JTextPane pane = find(shown, JTextPane.class);
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        });
        for (String factor : factors) {
            assertTrue(factor + " in " + text, text.contains(factor));
        }
        assertTrue(text, text.contains(Tools.formatValue(100, GUIFactory.DECIMAL_FORMATTER_00) + "%"));
    }
}
