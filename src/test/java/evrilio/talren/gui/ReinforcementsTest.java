/*
 * GUI tests of reinforcements in the main window, each starting from a new project in the test
 * folder, with a triangle drawn before any reinforcement is placed. They draw nails and anchors
 * with the creation tools, then check the project's lists and what the property panel shows: tab
 * titles, fields, the summary table, a nail family, the database export and import, and the
 * Eurocode wizard with its undo. The shared MainFrame is read and changed on the event thread
 * through onEdt, which returns the lambda's value. The reinforcement database file is set aside
 * before each test and put back after it, so an export writes a fresh file.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.awaitButton;
import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.NailWizardable;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SafetyFactorSetType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.SafetyFactorSetItem;
import evrilio.talren.gui.tablemodel.NailTableModel;
import evrilio.talren.gui.tool.AnchorCreationTool;
import evrilio.talren.gui.tool.NailCreationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.wizard.EurocodeNailWizard;

/**
 * Reinforcements drawn in the main window and edited in their panel: its tabs, a family, and the
 * reinforcement database.
 */
public class ReinforcementsTest extends MainWindowTest {

    /** The database file of reinforcements, put aside while a test writes it. */
    private static final File DATABASE = new File("database3.xml");
    /**
     * Name under which the user's database is kept during a test.
     */
    private static final File DATABASE_BACKUP = new File("database3.xml.test-backup");

    @Before
    public void setDatabaseAside() {
        // The result of renameTo is not checked: with no database file present, nothing is set
        // aside.
        DATABASE.renameTo(DATABASE_BACKUP);
    }

    @After
    public void restoreDatabase() {
        // The file a test may have written is deleted first, because renameTo can fail on some
        // platforms when the target already exists.
        DATABASE.delete();
        DATABASE_BACKUP.renameTo(DATABASE);
    }

    /** Double-clicks on the drawing with a reinforcement tool, inside the triangle. */
    private static void draw(Class<? extends Tool<?>> toolClass, int count) throws Exception {
        // The reinforcement node and the tool are chosen before any click, so the clicks create
        // reinforcements of that tool.
        onEdt(() -> {
            MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(toolClass);
            return null;
        });
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        for (int i = 1; i <= count; i++) {
            // The i-th reinforcement goes at (3 + i)/10 of the width, e.g. 4/10 and then 5/10 for
            // two nails, all at 3/8 of the height, so no two are placed on the same point; a click
            // of count 1 and then one of count 2 make the double click.
            click(paintPanel, (3 + i) * paintPanel.getWidth() / 10, 3 * paintPanel.getHeight() / 8, 1);
            click(paintPanel, (3 + i) * paintPanel.getWidth() / 10, 3 * paintPanel.getHeight() / 8, 2);
        }
    }

    private static void clickButton(String tooltipOrText) throws Exception {
        onEdt(() -> {
            // The tooltip is compared before the text, so icon buttons are found by their tooltip;
            // equals on a null tooltip is false, and the first matching button is clicked.
            find(MainFrame.getMainFrame(), AbstractButton.class,
                 b -> tooltipOrText.equals(b.getToolTipText()) || tooltipOrText.equals(b.getText())).doClick();
            return null;
        });
    }

    private static String tabTitle(int index) throws Exception {
        // The property panel is cast to Component for find; in these tests tab 0 holds the nails
        // and tab 1 the anchors.
        return onEdt(() -> find((java.awt.Component) MainFrame.getMainFrame().getPropertyPanel(), JTabbedPane.class).getTitleAt(index));
    }

    @Test
    public void drawnReinforcementsAreShownInTheirTabs() throws Exception {
        newProject(folder.getRoot(), "nails");
        drawTriangle();
        // The panel is refilled after each one, and shows the fields of the last one drawn
        draw(NailCreationTool.class, 2);
        assertEquals(2, ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).size());
        // The nail tool stays selected after drawing, so a second double click adds another nail.
        assertTrue(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof NailCreationTool);
        String name = ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(1).getName();
        // A text field holding the name of the second nail shows that the panel was refilled for
        // the last one drawn.
        assertNotNull(onEdt(() -> find(MainFrame.getMainFrame(), JTextField.class, f -> name.equals(f.getText()))));

        // An anchor updates the other tabs too
        draw(AnchorCreationTool.class, 1);
        // Each tab title gives its count in parentheses after the label, e.g. two nails as "(2)".
        assertTrue(tabTitle(0).contains(Resource.getLabel("clous") + " (2)"));
        assertTrue(tabTitle(1).contains(Resource.getLabel("tirants") + " (1)"));
    }

    @Test
    public void theNailSummaryGivesTheBarDiameterItsThreeDecimals() throws Exception {
        newProject(folder.getRoot(), "summary");
        drawTriangle();
        draw(NailCreationTool.class, 1);
        String text = onEdt(() -> {
            ((RealNail) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(0)).setBarDiameter(0.032);
            NailTableModel model = new NailTableModel();
            int column = 0;
            // The bar diameter column is found by its header label, not by a fixed index.
            while (!Resource.getLabel("theta_barre").equals(model.getColumnName(column))) {
                column++;
            }
            return model.getFormatterFor(model.getColumnName(column)).valueToString(model.getValueAt(0, column));
        });
        // With the three-decimal formatter, 0.032 keeps its last digit, which a formatter with
        // fewer decimals would drop.
        assertEquals(GUIFactory.DECIMAL_FORMATTER_000.valueToString(0.032), text);
    }

    @Test
    public void aNailTurnedIntoAFamilyGivesItsMembers() throws Exception {
        newProject(folder.getRoot(), "family");
        drawTriangle();
        draw(NailCreationTool.class, 1);
        clickButton(Resource.getLabel("transformer_famille"));
        onEdt(() -> {
            ((NailFamily) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(0)).setSize(3);
            MainFrame.getMainFrame().updateAll();
            return null;
        });
        assertEquals(1, ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).size());
        // The family counts as one concrete reinforcement but compiles to three single nails.
        assertEquals(3, ProjectUtils.getProject().getCompiledReinforcements(SingleNail.class).size());
        // The title gives the concrete count and the compiled count, joined by the HTML arrow
        // entity.
        assertTrue(tabTitle(0).contains("(1 &rArr; 3)"));
    }

    @Test
    public void aNailExportedToTheDatabaseIsImportedBack() throws Exception {
        newProject(folder.getRoot(), "database");
        drawTriangle();
        draw(NailCreationTool.class, 1);
        onEdt(() -> {
            ((RealNail) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(0)).setHorizontalSpacing(1.5);
            return null;
        });
        int count = ReinforcementDatabase.getDatabase().getNailCount();
        clickButton(Resource.getLabel("exporter_bouton"));
        assertEquals(count + 1, ReinforcementDatabase.getDatabase().getNailCount());
        // The export writes database3.xml, which the set-aside left absent before the test.
        assertTrue(DATABASE.exists());

        // Imported under its name, once the project's nail is named otherwise
        String name = onEdt(() -> {
            RealNail nail = (RealNail) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(0);
            String exportedName = nail.getName();
            nail.setName(exportedName + " bis");
            MainFrame.getMainFrame().updateAll();
            return exportedName;
        });
        // The database side of the panel, chosen as the user presses its button
        click(onEdt(() -> find(MainFrame.getMainFrame(), AbstractButton.class, b -> b.getText().startsWith(Resource.getLabel("clou_de_base_donnee")))), 1, 1, 1);
        clickButton(Resource.getLabel("importer_bouton"));
        // The imported nail is added after the project's renamed one, hence at index 1.
        assertEquals(2, ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).size());
        RealNail imported = (RealNail) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(1);
        assertEquals(name, imported.getName());
        assertEquals(1.5, imported.getHorizontalSpacing(), 1e-9);
        assertTrue(MainFrame.getMainFrame().getPropertyPanel() instanceof ReinforcementPropertyPanel);
    }

    @Test
    public void theEurocodeWizardGivesTrFromTheProjectValuesTheNailAndTheDatabaseSet() throws Exception {
        newProject(folder.getRoot(), "eurocode");
        drawTriangle();
        draw(NailCreationTool.class, 1);
        RealNail nail = (RealNail) ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class).get(0);
        // The first set of the shipped database, imported in the panel of the sets and made the
        // project's default, as a user does
        onEdt(() -> {
            MainFrame.getMainFrame().getStagingPanel().setProjectNodeSelected();
            return null;
        });
        clickButton(Resource.getLabel("assistant_coeff"));
        // The set is imported and then the panel goes back to the project's values.
        clickButton(Resource.getLabel("importer_bouton"));
        clickButton(Resource.getLabel("retour"));
        onEdt(() -> {
            find((java.awt.Component) MainFrame.getMainFrame().getPropertyPanel(), UndoableComboBox.class,
                 c -> c.getItemAt(0) instanceof SafetyFactorSetItem).setSelectedIndex(1);
            nail.setBarDiameter(0.032);
            nail.setTrPrecalculated(true);
            MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
            return null;
        });
        SafetyFactorSet safetyFactorSet = ProjectUtils.getProject().getDefaultSafetyFactorSet();
        assertEquals(SafetyFactorSetType.EUROCODE_FUNDAMENTAL_COMMON, safetyFactorSet.getSafetyFactorSetType());
        assertEquals(1.15, safetyFactorSet.getGammaAclo(), 1e-9);
        // The wizard's button of the nail tab, shown for a Eurocode default set
        AbstractButton wizardButton = onEdt(() -> find(MainFrame.getMainFrame(), AbstractButton.class, b -> b.getIcon() instanceof ImageIcon
                && ((ImageIcon) b.getIcon()).getImage() == Image.getImage("question_mark_special_icon.png")));
        GuiTestSupport.click(wizardButton);
        // fy is the first value of the wizard
        IntegerField fy = await(IntegerField.class, f -> true);
        onEdt(() -> {
            fy.setTextAndCommit("500");
            return null;
        });
        GuiTestSupport.click(awaitButton(Resource.getLabel("ok")));
        // The wizard writes Tr after OK; this waits up to 100 × 50 ms, that is 5 s.
        for (int i = 0; i < 100 && nail.getTr() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(500, ProjectUtils.getProject().getEurocodeNailFY());
        // π·d²/4 × fy in kN, as computed: the calculation divides it by γ a,clo
        assertEquals(Math.PI * 0.032 * 0.032 / 4 * 500000, nail.getTr(), 1e-9);
        // Both undone as the other fields are
        onEdt(() -> {
            // One undo takes back Tr and the other fy, in either order.
            MainFrame.getMainFrame().getUndoManager().undo();
            MainFrame.getMainFrame().getUndoManager().undo();
            return null;
        });
        assertEquals(0, nail.getTr(), 1e-9);
        assertEquals(0, ProjectUtils.getProject().getEurocodeNailFY());
    }

    @Test
    public void theEurocodeWizardWritesTheElasticLimitInTheProjectsTonnes() throws Exception {
        newProject(folder.getRoot(), "tonnes");
        // An array, so that the anonymous source can store the value the wizard writes.
        double[] written = {0};
        DoubleField field = onEdt(() -> {
            ProjectUtils.getProject().setUnitSystem(UnitSystem.T);
            // The wizard writes into this DoubleField, bounded from 0 to 1e10, with no nail behind
            // it.
            return new DoubleField(new DoubleField.DoubleSource() {
                public double getValue() { return written[0]; }
                public void setValue(double value) { written[0] = value; }
            }, 0, 1e10, 1, GUIFactory.DECIMAL_FORMATTER_00, "fy");
        });
        // The wizard is built later on the event thread, so this thread goes on to wait for its
        // fields while it is open.
        SwingUtilities.invokeLater(() -> new EurocodeNailWizard(new NailWizardable() {}, field));
        IntegerField fy = await(IntegerField.class, f -> true);
        onEdt(() -> {
            fy.setTextAndCommit("500");
            return null;
        });
        GuiTestSupport.click(awaitButton(Resource.getLabel("ok")));
        // The same 5 s wait, until the wizard has written a non-zero value into the field.
        for (int i = 0; i < 100 && written[0] == 0; i++) {
            Thread.sleep(50);
        }
        // 500 MPa is 500000 kPa, and 1 t is about 10 kN: 50000 t/m2
        assertEquals(50000, written[0], 1e-9);
    }
}
