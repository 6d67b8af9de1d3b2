/*
 * The test sets up a project with three named points, opens the summary wizard with a points tab,
 * and exports that tab to an Excel file by going through the real dialogs. Each step waits with
 * await for the next component, in order: the export button, the file chooser, then the success
 * message. So the order of the clicks and lookups matters. Last, it reads the file with jxl and
 * checks the three project header rows and one row per point.
 */
package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.GuiTestSupport.await;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.gui.MainWindowTest;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;

/**
 * The geometry summary as the project menu opens it, exported to Excel with its button: the file
 * reads back with the project's header and its points.
 */
public class SummaryWizardTest extends MainWindowTest {

    @Test
    public void theGeometrySummaryIsExportedToAnExcelFileWithTheProjectsPoints() throws Exception {
        StandardProject project = new StandardProject(new File(folder.getRoot(), "talus.t5p"));
        project.setCalculationTitle("Talus nord");
        project.setBusinessNumber("AFF-7");
        double[][] xy = {{0, 0}, {12.5, 3.25}, {30, 3.25}};
        for (int i = 0; i < xy.length; i++) {
            project.addPoint(new StandardPoint(project, "P" + (i + 1), xy[i][0], xy[i][1]));
        }
        // Made the current project before the wizard opens. The header rows checked below hold
        // this project's path, title and business number.
        ProjectUtils.setProject(project);

        // Queued on the event thread without waiting; await then polls until the wizard's export
        // button shows up.
        SwingUtilities.invokeLater(() -> {
            SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_geometrie"), new Dimension(300, 400));
            summaryWizard.addTab(Resource.getLabel("points"), null, new SummaryWizard.NonReadOnlyDirectTableModelBridge(new GeometryPropertyPanel.PointTableModel()));
            summaryWizard.setVisible(true);
        });
        AbstractButton export = await(AbstractButton.class, b -> Resource.getLabel("exporter").equals(b.getText()));
        // Queued rather than waited for, so the test can go on and look for the file chooser that
        // the click opens.
        SwingUtilities.invokeLater(export::doClick);
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            // The name is given with no extension; the file read back below is points.xls, so the
            // export adds the extension.
            chooser.setSelectedFile(new File(folder.getRoot(), "points"));
            chooser.approveSelection();
        });
        // Matched on the start of the message only, since the text may go on after the label.
        JOptionPane done = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).startsWith(Resource.getLabel("donnees_exportees_avec_succes")));
        SwingUtilities.invokeAndWait(() -> {
            // Both the message window and the wizard are closed, so no window stays open after the
            // test.
            SwingUtilities.getWindowAncestor(done).dispose();
            SwingUtilities.getWindowAncestor(export).dispose();
        });

        Workbook workbook = Workbook.getWorkbook(new File(folder.getRoot(), "points.xls"));
        try {
            Sheet sheet = workbook.getSheet(0);
            // Row 0 is not checked; rows 1 to 3 each hold a "label : value" line.
            assertEquals(Resource.getLabel("chemin_projet") + " : " + project.getFile().getAbsolutePath(), sheet.getCell(0, 1).getContents());
            assertEquals(Resource.getLabel("titre_projet") + " : Talus nord", sheet.getCell(0, 2).getContents());
            assertEquals(Resource.getLabel("affaire_projet") + " : AFF-7", sheet.getCell(0, 3).getContents());
            for (int i = 0; i < xy.length; i++) {
                // Point rows start at row 9: P1 at 9, P2 at 10, P3 at 11. Columns 1 and 2 are
                // number cells, compared exactly.
                assertEquals("P" + (i + 1), sheet.getCell(0, 9 + i).getContents());
                assertEquals(xy[i][0], ((NumberCell) sheet.getCell(1, 9 + i)).getValue(), 0);
                assertEquals(xy[i][1], ((NumberCell) sheet.getCell(2, 9 + i)).getValue(), 0);
            }
            // 9 + 3 = 12 rows, so nothing follows the last point.
            assertEquals(9 + xy.length, sheet.getRows());
        } finally {
            workbook.close();
        }
    }
}
