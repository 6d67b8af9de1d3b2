package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.awaitButton;
import static evrilio.talren.gui.GuiTestSupport.dismiss;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardStage;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;
import evrilio.talren.gui.tablemodel.SoilLayerGraphicalSummaryTableModel;
import evrilio.talren.gui.task.PreparePrintTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.AbstractImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * The jobs that bring files in and out of the main window: a DXF drawing and a project of the
 * previous version (.prj) opened through MainFrame.openProject, table rows read from a text file
 * by the import wizard, and the print wizard writing a PDF. The dialogs that these jobs open are
 * answered from the test thread, as a user would.
 */
public class ImportAndPrintTest extends MainWindowTest {

    /** A folder of its own for each test, in place of the class's. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every line, the last one included, ends with a single \n, and the bytes are UTF-8: ("a",
     * "b") gives the four bytes a\nb\n. The file lands in this test's own folder, so two tests may
     * use the same name.
     */
    private File write(String name, String... lines) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Opens the file as the open menu does, and returns the project; no message may be an error. */
    private static Project open(File file) throws Exception {
        AtomicReference<MainFrame.OpeningMessage[]> messages = new AtomicReference<>();
        // openProject runs on the event thread, and the test thread waits for its messages.
        SwingUtilities.invokeAndWait(() -> messages.set(MainFrame.getMainFrame().openProject(file, true)));
        for (MainFrame.OpeningMessage message : messages.get()) {
            // The message's own text is the failure message, so a failed open says why. Warnings
            // and information messages pass.
            assertNotEquals(message.getMessage(), JOptionPane.ERROR_MESSAGE, message.getMessageType());
        }
        // Messages alone are not enough: a project must also be in place after the open.
        assertTrue(file.getName(), !ProjectUtils.getProject().isNull());
        return ProjectUtils.getProject();
    }

    /** A closed 20 x 10 rectangle in the form of a project of the previous version. */
    private File writeRectanglePrj() throws IOException {
        return write("ancien.prj",
                "AFF-01", "Lieu", "Titre", "0",
                "2 0 1",                        // Bishop
                "10", "-", "20",                // subdivisions, skipped line, slices
                "1", "5 15 1 1 0 0 2 2", "0 1 2", "0",  // circular surfaces
                "1", "4", "1 0 0", "2 20 0", "3 20 10", "4 0 10",
                "4", "1 1 2 1", "2 2 3 1", "3 3 4 1", "4 4 1 1", "0",
                "1 0 0", "1 20 5 0 30 0 1 1 1 0",  // one soil layer, kN
                "0", "0", "0 0 0", "0", "0",    // no water, seism, loads, reinforcements, comments
                "1 1 1 1 1 1 1 1 1");
    }

    /** The polygon of the 20 x 10 rectangle (the substratum below it is another). */
    private static Polygon rectangle(Project project) {
        for (Polygon polygon : project.getPolygons()) {
            // 20 x 10 = 200. The tolerance allows for the surface being computed in doubles. Null
            // comes back when no polygon has that area.
            if (Math.abs(polygon.getSurface() - 200) < 1e-6) {
                return polygon;
            }
        }
        return null;
    }

    @Test
    public void dxfLinesAndPolylinesBecomeTheGeometryOfANewProject() throws Exception {
        // DXF group codes: 0 entity type, 8 layer, 10/20 and 11/21 start and end x/y, 90 vertex
        // count. The two lines and the three polyline vertices share their ends, so they give 4
        // distinct points and 2 + 2 = 4 segments.
        File dxf = write("dessin.dxf",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "11", "20.0", "21", "0.0",
                "0", "LINE", "8", "0", "10", "0.0", "20", "10.0", "11", "0.0", "21", "0.0",
                "0", "LWPOLYLINE", "8", "0", "90", "3", "10", "20.0", "20", "0.0", "10", "20.0", "20", "10.0", "10", "0.0", "20", "10.0",
                "0", "ENDSEC", "0", "EOF");

        Project project = open(dxf);

        // The project takes the drawing's name with .t5p, in the drawing's folder.
        assertEquals(new File(folder.getRoot(), "dessin.t5p"), project.getFile());
        assertEquals(4, project.getPointCount());
        assertEquals(4, project.getSegmentCount());
        assertNotNull(rectangle(project));
        assertEquals(0, project.getXMin(), 1e-9);
        assertEquals(20, project.getXMax(), 1e-9);
    }

    @Test
    public void aPreviousVersionProjectOpensWithItsGeometryAndSoilLayer() throws Exception {
        Project project = open(writeRectanglePrj());

        assertEquals(new File(folder.getRoot(), "ancien.t5p"), project.getFile());
        assertEquals("AFF-01", project.getBusinessNumber());
        assertEquals(CalculationMethod.BISHOP, project.getDefaultCalculationMethod());
        assertEquals(4, project.getPointCount());
        assertEquals(4, project.getSegmentCount());
        assertEquals(1, project.getSoilLayerCount());
        assertEquals(5, project.getSoilLayer(0).getCohesion(), 1e-9);
        assertEquals(30, project.getSoilLayer(0).getFrictionAngle(), 1e-9);
        // The soil layer must be affected to the rectangle's polygon as the very same object, not
        // as a copy.
        assertSame(project.getSoilLayer(0), project.getAffectedSoilLayerForPolygon(rectangle(project)));
    }

    @Test
    public void aTruncatedPreviousVersionProjectIsReportedAndNotOpened() throws Exception {
        // The file is cut after its fifth line.
        File prj = write("tronque.prj", "AFF-01", "Lieu", "Titre", "0", "2 0 1");
        AtomicReference<MainFrame.OpeningMessage[]> messages = new AtomicReference<>();
        // openProject is called directly, because open() fails on an error message and this test
        // expects one.
        SwingUtilities.invokeAndWait(() -> messages.set(MainFrame.getMainFrame().openProject(prj, true)));

        assertEquals(1, messages.get().length);
        assertEquals(JOptionPane.ERROR_MESSAGE, messages.get()[0].getMessageType());
        assertTrue(ProjectUtils.getProject().isNull());
    }

    /** Imports the text file's rows with the import worker that the panel keeps in the named field, and returns the report. */
    private static String importRows(Class<?> panelClass, String fieldName, Object panel, File text) throws Exception {
        // getDeclaredField looks only at panelClass itself, not its superclasses. With a null
        // panel, the field must be static.
        Field field = panelClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        AbstractImportWizard.ImportWorker<Object> worker = (AbstractImportWizard.ImportWorker<Object>) field.get(panel);

        // invokeLater leaves the test thread free to find and click the wizard's button, even
        // while showing the wizard holds the event thread.
        SwingUtilities.invokeLater(() -> new TXTImportWizard<Object>(worker, text));
        click(awaitButton(Resource.getLabel("importer_bouton")));
        // The first option pane to appear is taken as the report.
        JOptionPane report = await(JOptionPane.class, c -> true);
        dismiss(report);
        // String.valueOf also covers a message that is not a String.
        return String.valueOf(report.getMessage());
    }

    @Test
    public void textRowsBecomePointsAndAMalformedRowIsReported() throws Exception {
        Project project = open(writeRectanglePrj());
        File text = write("points.txt", "30\t0", "", "30;5", "abc 7");

        String message = importRows(GeometryPropertyPanel.class, "POINT_IMPORT_WORKER", null, text);

        assertEquals(6, project.getPointCount());
        assertEquals(30, project.getPoint(4).getX(), 1e-9);
        assertEquals(0, project.getPoint(4).getY(), 1e-9);
        assertEquals(30, project.getPoint(5).getX(), 1e-9);
        assertEquals(5, project.getPoint(5).getY(), 1e-9);
        assertTrue(message, message.contains(Resource.getLabel("ligne") + " 4 : " + Resource.getLabel("valeur_invalide")));
    }

    /** A node number below 1, as -1, is an unknown node: its row is reported and left out, the next rows are kept. */
    @Test
    public void aTriangleRowWithANegativeNodeNumberIsReportedAndTheNextRowsKept() throws Exception {
        Stage stage = open(writeRectanglePrj()).getStage(0);
        // The text rows number these nodes from 1. Node 2 is getMeshNode(1), and node 4 is
        // getMeshNode(3).
        for (double[] xy : new double[][] {{0, 0}, {20, 0}, {20, 10}, {0, 10}}) {
            stage.addMeshNode(new StandardMeshNode((StandardStage) stage, xy[0], xy[1], 0, 0));
        }
        File text = write("triangles.txt", "1 2 3", "1 -1 3", "1 3 4");
        // As the stage panel's mesh button opens it.
        MeshNodeAndMeshTrianglePropertyPanel panel = onEdt(() -> new MeshNodeAndMeshTrianglePropertyPanel(stage));

        String message = importRows(MeshNodeAndMeshTrianglePropertyPanel.class, "meshTriangleImportWorker", panel, text);

        assertEquals(2, stage.getMeshTriangleCount());
        assertSame(stage.getMeshNode(1), stage.getMeshTriangle(0).getNode2());
        assertSame(stage.getMeshNode(3), stage.getMeshTriangle(1).getNode3());
        // The report fills the label's %i and %n with -1 and 2.
        assertTrue(message, message.contains(Resource.getLabel("ligne") + " 2 : " + Resource.getLabel("indice_noeud_incorrect", "%i", "-1", "%n", "2")));
    }

    /** The names of the blocks laid out on a page (the page classes keep them in a list field). */
    private static List<String> blockNames(Page page) throws Exception {
        List<String> names = new ArrayList<>();
        // getDeclaredFields sees one class only, so the walk goes up to Object. Every List field
        // is read as blocks: any other element type would throw ClassCastException.
        for (Class<?> type = page.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    for (Object block : (List<?>) field.get(page)) {
                        names.add(((Block) block).getName());
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void everyItemOfTheExampleProjectPrintsToAPdfWithFrenchTitles() throws Exception {
        File example = new File(folder.getRoot(), "talus_argileux.t5p");
        // The path is relative to the working directory. The test works on a copy in its own
        // folder.
        Files.copy(new File("Exemples", example.getName()).toPath(), example.toPath());
        open(example);
        File pdf = new File(folder.getRoot(), "rapport.pdf");
        AtomicReference<PreparePrintTask> task = new AtomicReference<>();

        // As the print action of the menu does.
        SwingUtilities.invokeLater(() -> {
            task.set(new PreparePrintTask());
            new TaskDialog(false, false, task.get());
            new PrintWizard(task.get().getDataPrintItems(), task.get().getResultsPrintItems());
        });
        await(JCheckBox.class, c -> SwingUtilities.getWindowAncestor(c) instanceof PrintWizard);
        // Every item offered is ticked.
        JCheckBox box;
        // The search runs again after each tick. The loop ends only when no box is unticked, so a
        // box that stays unticked keeps it going until the rule's timeout.
        while ((box = onEdt(() -> find(PrintWizard.getPrintWizard(), JCheckBox.class, c -> !c.isSelected()))) != null) {
            // box is reassigned by the loop, so the lambda needs a copy that does not change.
            JCheckBox unticked = box;
            SwingUtilities.invokeAndWait(() -> unticked.setSelected(true));
        }
        click(await(AbstractButton.class, b -> b.isEnabled() && Resource.getLabel("enregistrement_pdf").equals(b.getText())));
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            // The name has no extension, yet the file read below is rapport.pdf.
            chooser.setSelectedFile(new File(folder.getRoot(), "rapport"));
            chooser.approveSelection();
        });
        // The PDF is read only after the completion message, once the file is written.
        JOptionPane done = await(JOptionPane.class, c -> String.valueOf(c.getMessage()).startsWith(Resource.getLabel("enregistrement_termine")));
        dismiss(done);
        // The wizard is disposed here so it does not outlive this test.
        SwingUtilities.invokeAndWait(() -> PrintWizard.getPrintWizard().dispose());

        // Project data and drawing, stage data, situation data and drawing, staging map.
        List<Page> pages = new ArrayList<>();
        for (PrintItem<?> item : task.get().getDataPrintItems()) {
            pages.addAll(Arrays.asList(item.getPages()));
        }
        assertEquals(2, pages.stream().filter(page -> page instanceof GraphicsPage).count());
        assertEquals(6, pages.size());
        try (PDDocument document = PDDocument.load(pdf)) {
            // Each Page gives exactly one PDF page.
            assertEquals(pages.size(), document.getNumberOfPages());
        }
        List<String> names = new ArrayList<>();
        for (Page page : pages) {
            names.addAll(blockNames(page));
        }
        assertTrue(names.toString(), names.contains(Resource.getLabel("couches_de_sol")));
        // The soil legend of the drawing pages captions the soils' unit weight, not the water's.
        assertEquals(Resource.getLabel("poids_volumique_kn"), new SoilLayerGraphicalSummaryTableModel().getValueAt(0, 0));
        for (String name : names) {
            // A name shaped like a label key (lowercase words joined by underscores, such as
            // couches_de_sol) means the key was printed instead of its text. A single word with no
            // underscore passes.
            assertFalse(name, name.matches("[a-z][a-z0-9]*(_[a-z0-9]+)+"));
        }
    }
}
