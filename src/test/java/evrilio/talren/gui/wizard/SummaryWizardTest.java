package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.GuiTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.TalrenTabbedPaneUI;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;

/**
 * The geometry summary as the project menu opens it, exported to Excel with its button: the file
 * reads back with the project's header and its points.
 */
public class SummaryWizardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final File CONFIG_FILE = new File("talren.conf");
    private static final File CONFIG_BACKUP = new File("talren.conf.summary-test-backup");

    @BeforeClass
    public static void startMainFrame() throws Exception {
        CONFIG_BACKUP.delete();
        if (CONFIG_FILE.exists()) {
            assertTrue(CONFIG_FILE.renameTo(CONFIG_BACKUP));
        }
        ProjectUtils.setProject(null);
        SwingUtilities.invokeAndWait(() -> {
            SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin());
            UIManager.put("TabbedPaneUI", TalrenTabbedPaneUI.class.getName());
            MainFrame.getMainFrame();
        });
    }

    @AfterClass
    public static void restoreConfig() {
        CONFIG_FILE.delete();
        CONFIG_BACKUP.renameTo(CONFIG_FILE);
    }

    @Test
    public void theGeometrySummaryIsExportedToAnExcelFileWithTheProjectsPoints() throws Exception {
        StandardProject project = new StandardProject(new File(folder.getRoot(), "talus.t5p"));
        project.setCalculationTitle("Talus nord");
        project.setBusinessNumber("AFF-7");
        double[][] xy = {{0, 0}, {12.5, 3.25}, {30, 3.25}};
        for (int i = 0; i < xy.length; i++) {
            project.addPoint(new StandardPoint(project, "P" + (i + 1), xy[i][0], xy[i][1]));
        }
        ProjectUtils.setProject(project);

        SwingUtilities.invokeLater(() -> {
            SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_geometrie"), new Dimension(300, 400));
            summaryWizard.addTab(Resource.getLabel("points"), null, new SummaryWizard.NonReadOnlyDirectTableModelBridge(new GeometryPropertyPanel.PointTableModel()));
            summaryWizard.setVisible(true);
        });
        AbstractButton export = await(AbstractButton.class, b -> Resource.getLabel("exporter").equals(b.getText()));
        SwingUtilities.invokeLater(export::doClick);
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(folder.getRoot(), "points"));
            chooser.approveSelection();
        });
        JOptionPane done = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).startsWith(Resource.getLabel("donnees_exportees_avec_succes")));
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(done).dispose();
            SwingUtilities.getWindowAncestor(export).dispose();
        });

        Workbook workbook = Workbook.getWorkbook(new File(folder.getRoot(), "points.xls"));
        try {
            Sheet sheet = workbook.getSheet(0);
            assertEquals(Resource.getLabel("chemin_projet") + " : " + project.getFile().getAbsolutePath(), sheet.getCell(0, 1).getContents());
            assertEquals(Resource.getLabel("titre_projet") + " : Talus nord", sheet.getCell(0, 2).getContents());
            assertEquals(Resource.getLabel("affaire_projet") + " : AFF-7", sheet.getCell(0, 3).getContents());
            for (int i = 0; i < xy.length; i++) {
                assertEquals("P" + (i + 1), sheet.getCell(0, 9 + i).getContents());
                assertEquals(xy[i][0], ((NumberCell) sheet.getCell(1, 9 + i)).getValue(), 0);
                assertEquals(xy[i][1], ((NumberCell) sheet.getCell(2, 9 + i)).getValue(), 0);
            }
            assertEquals(9 + xy.length, sheet.getRows());
        } finally {
            workbook.close();
        }
    }
}
