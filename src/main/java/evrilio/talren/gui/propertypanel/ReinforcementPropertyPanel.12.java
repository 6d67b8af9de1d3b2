package evrilio.talren.gui.propertypanel;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.soilaction.StrutFamily;
import evrilio.talren.business.soilaction.WeightingType;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.AbstractImportWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private final JTabbedPane tabbedPane;
    /**
     * Project cards and database cards take the base panel's project and database colors, so both
     * kinds of panel share one color scheme.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    private class StripTab extends ReinforcementTab<ConcreteStrip, RealStrip> {

        private class StripFields extends ReinforcementTab<ConcreteStrip, RealStrip>.ReinforcementFields {
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField widthField;
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;
            private final DoubleField backfillVolumicWeightField;
            private final DoubleField mu0Field;
            private final DoubleField mu1Field;
            private final UndoableEnumComboBox<CalculationMode> calculationModeComboBox;
            private final UndoableEnumComboBox<WeightingType> weightingTypeComboBox;
            private final JPanel widthSpinnerPanel;
            private final JPanel lengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel trSpinnerPanel;
            private final JPanel backfillVolWeightSpinnerPanel;
            private final JPanel mu0SpinnerPanel;
            private final JPanel mu1SpinnerPanel;
            private final JPanel nameFieldPanel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            private final JPanel angleSpinnerPanel;

            @Override
            protected void update() {
                // Every field is reloaded from its source before the borders and tooltips are
                // recomputed, so the warnings describe the values now on screen.
                nameField.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                widthField.updateValueFromSource();
                lengthField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                trField.updateValueFromSource();
                backfillVolumicWeightField.updateValueFromSource();
                mu0Field.updateValueFromSource();
                mu1Field.updateValueFromSource();
                calculationModeComboBox.updateValueFromSource();
                weightingTypeComboBox.updateValueFromSource();
                updateBordersAndTooltips();
            }

            // Only the first strip of the project can edit mu0, mu1, backfill weight and weighting type.
            private void enableFieldsForFirstStrip(ConcreteStrip reinforcement) {
                // Only the strip at index 0 of the project's strip sequence counts as first. Any
                // other result leaves these four fields disabled, and so does a strip missing from
                // the sequence.
                if (ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class).indexOf2(reinforcement)
                        == 0) {
                    mu0Field.setEnabled(true);
                    mu1Field.setEnabled(true);
                    backfillVolumicWeightField.setEnabled(true);
                    weightingTypeComboBox.setEnabled(true);
                } else {
                    mu0Field.setEnabled(false);
                    mu1Field.setEnabled(false);
                    backfillVolumicWeightField.setEnabled(false);
                    weightingTypeComboBox.setEnabled(false);
                }
            }

            private void updateBordersAndTooltips() {
                // A fresh DefaultControlSet is filled on every update, so the control results
                // always come from the strip's current values.
                ControlSet controlSet = ((ConcreteStrip) getReinforcement()).getControls(new DefaultControlSet());
                PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet,
                        RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class,
                        ReinforcementFamilyEmptyNameError.class);
                // Both the single-strip and the strip-family variants of each control are listed,
                // because the edited strip may be either kind. Only the variants that apply will
                // be present in the set.
                PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class,
                        RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class,
                        ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class,
                        ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class,
                        ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet,
                        ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateBorder(lengthSpinnerPanel, getBackground(), controlSet,
                        RealStripNullLengthError.class, StripFamilyNullLengthError.class);
                PropertyPanelUtils.updateTooltip(lengthField, controlSet, RealStripNullLengthError.class,
                        StripFamilyNullLengthError.class);
                PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet,
                        RealStripNegativeAngleWarning.class, StripFamilyNegativeAngleWarning.class);
                PropertyPanelUtils.updateTooltip(angleField, controlSet, RealStripNegativeAngleWarning.class,
                        StripFamilyNegativeAngleWarning.class);
                PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateTooltip(spacingField, controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateBorder(widthSpinnerPanel, getBackground(), controlSet,
                        RealStripNullWidthWarning.class, StripFamilyNullWidthWarning.class);
                PropertyPanelUtils.updateTooltip(widthField, controlSet, RealStripNullWidthWarning.class,
                        StripFamilyNullWidthWarning.class);
                PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet,
                        RealStripNullTrWarning.class, StripFamilyNullTrWarning.class);
                PropertyPanelUtils.updateTooltip(trField, controlSet, RealStripNullTrWarning.class,
                        StripFamilyNullTrWarning.class);
                // The mu0-below-mu1 warning is attached to both the mu0 and the mu1 field, so the
                // pair is flagged whichever one the user changes.
                PropertyPanelUtils.updateBorder(mu0SpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullMu0Warning.class, ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateTooltip(mu0Field, controlSet, ConcreteStripNullMu0Warning.class,
                        ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateBorder(mu1SpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullMu1Warning.class, ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateTooltip(mu1Field, controlSet, ConcreteStripNullMu1Warning.class,
                        ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateBorder(backfillVolWeightSpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullBackfillVolumicWeightWarning.class);
                PropertyPanelUtils.updateTooltip(backfillVolumicWeightField, controlSet,
                        ConcreteStripNullBackfillVolumicWeightWarning.class);
            }

            @Override
            public String getReinforcementString() {
                return Resource.getLabel("une_bande");
            }
        }

        // Label key matching the project's volumic weight unit, or empty when the unit is unknown.
        private String getVolumicWeightUnitLabel() {
            String unit = ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
            // The units are compared as exact strings. Any other spelling falls through to the
            // empty key.
            if (unit.equals("t/m3")) {
                return "poids_volumique_remblai_t";
            }
            if (unit.equals("kN/m3")) {
                return "poids_volumique_remblai_kn";
            }
            if (unit.equals("MN/m3")) {
                return "poids_volumique_remblai_mn";
            }
            return "";
        }
    }

    private class StrutTab extends ReinforcementTab<ConcreteStrut, RealStrut> {
        private StrutTab() {
            super();
        }

        @Override
        protected AbstractImportWizard.ImportWorker<ConcreteStrut> getImportWorker() {
            return STRUT_IMPORT_WORKER;
        }

        @Override
        protected Sequence<ConcreteStrut> getConcreteReinforcementsFromProject() {
            return ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrut.class);
        }

        @Override
        protected Class<ConcreteStrut> getConcreteReinforcementClass() {
            return ConcreteStrut.class;
        }

        @Override
        protected int getCompiledReinforcementCountFromProject() {
            return ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrut.class);
        }

        @Override
        protected RealStrut[] getReinforcementsFromDatabase() {
            return ReinforcementDatabase.getDatabase().getStruts();
        }

        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // The name check uses String.equals, so it is exact and case-sensitive. "B1" and "b1"
            // count as different struts.
            for (RealStrut strut : ReinforcementDatabase.getDatabase().getStruts()) {
                if (strut.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            for (ConcreteStrut strut : getConcreteReinforcementsFromProject()) {
                if (strut.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected int getDatabaseReinforcementCount() {
            return ReinforcementDatabase.getDatabase().getStrutCount();
        }

        @Override
        protected RealStrut getNewReinforcementInstance(String name) {
            // A new strut starts at the panel's smart point for new objects, not at the origin.
            RealStrut strut = new RealStrut(ProjectUtils.getProject(), name);
            strut.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return strut;
        }

        @Override
        protected StrutFamily getNewReinforcementFamilyInstance(String name) {
            StrutFamily strutFamily = new StrutFamily(ProjectUtils.getProject());
            // A family gets its name through the name operator's schema and its position through
            // the point operator's initial point, not through direct setters.
            strutFamily.getNameOperator().setSchema(name);
            strutFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return strutFamily;
        }

        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeStrut(index);
        }

        @Override
        protected void removeDatabaseReinforcement(RealStrut reinforcement) {
            ReinforcementDatabase.getDatabase().removeStrut(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(RealStrut reinforcement) {
            ReinforcementDatabase.getDatabase().addStrut(reinforcement);
        }

        @Override
        protected RealStrut cloneReinforcement(RealStrut reinforcement, Reinforceable newReinforceable,
                boolean keepComments) {
            return reinforcement.cloneStrut(newReinforceable, keepComments);
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createFields(ConcreteStrut reinforcement,
                boolean editable, Color background) {
            return new StrutFields(reinforcement, editable, background);
        }

        @Override
        protected String[] createReinforcementLabels() {
            // These label keys are looked up by position. update() reads index 8 for the project
            // button and index 10 for the database button, so the order must not change. The array
            // must keep all 22 entries.
            String[] tab = new String[22];
            tab[0] = "add_new_strut";
            tab[1] = "add_new_strut_tip";
            tab[2] = "delete_project_strut";
            tab[3] = "delete_project_strut_tip";
            tab[4] = "export_2_project_strut";
            tab[5] = "export_2_project_strut_tip";
            tab[6] = "import_2_database_strut";
            tab[7] = "import_2_database_strut_tip";
            tab[8] = "buton_de_projet";
            tab[9] = "buton_de_projet_tip";
            tab[10] = "buton_de_base_donnee";
            tab[11] = "buton_de_base_donnee_tip";
            tab[12] = "delete_database_strut";
            tab[13] = "delete_database_strut_tip";
            tab[14] = "nouveau_buton";
            tab[15] = "dupliquer_buton";
            tab[16] = "supprimer_tous_butons";
            tab[17] = "ajouter_buton_seul";
            tab[18] = "ajouter_famille_butons";
            tab[19] = "importer_butons_depuis";
            tab[20] = "importer_butons_depuis_presse_papiers";
            tab[21] = "importer_butons_depuis_txt";
            return tab;
        }

        @Override
        protected void update() {
            Sequence<ConcreteStrut> reinforcements = getConcreteReinforcementsFromProject();
            // An empty project clears the combo box with removeAllItems instead of calling
            // setNewValues.
            if (reinforcements.isEmpty()) {
                getReinforcementsFromProjectComboBox().removeAllItems();
            } else {
                getReinforcementsFromProjectComboBox()
                        .setNewValues(reinforcements.toArray(new ConcreteStrut[reinforcements.size()]));
            }
            getReinforcementsFromProjectComboBox().revalidate();
            // The layout is configured after the combo box is refilled, so it follows the
            // selection that remains after the refresh.
            configureLayoutForProjectReinforcement((ConcreteReinforcement) getReinforcementsFromProjectComboBox()
                    .getSelectedItem2());
            // Only StrutFields cards are refreshed here. The placeholder cards for an empty
            // selection have an update() that does nothing.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                if (component instanceof StrutFields) {
                    ((StrutFields) component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();
            // Titles show the strut count, followed by the compiled count when they differ
            int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteStrut.class);
            // The compiled count counts SingleStrut instances, so one family can add several to
            // it. For example, 4 project struts that compile to 10 single struts give " (4 ⇒ 10)".
            // Matching counts of 3 and 3 give " (3)", and a count of 0 leaves the bare label.
            int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrut.class);
            // The strut tab's title is set by fixed index 3, so the struts must stay the fourth
            // tab of tabbedPane. Moving the tabs would rename a different tab.
            tabbedPane.setTitleAt(3,
                    "<html>" + Resource.getLabel("butons") + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            // The project button and the project label carry the same count suffix as the tab
            // title, so these three expressions must change together.
            getProjectReinforcementButton()
                    .setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            getProjectReinforcementLabel()
                    .setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            // The database count comes from the length of the struts array, not from
            // getDatabaseReinforcementCount(). A count of 0 shows the label with no suffix.
            int count = getReinforcementsFromDatabase().length;
            getDatabaseReinforcementButton()
                    .setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
            getDatabaseReinforcementLabel()
                    .setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createEmptyProjectReinforcementFields() {
            // This placeholder card has no reinforcement (null) and is editable. It uses the
            // project color and only supplies the "un_buton" wording.
            return new ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields(null, true,
                    REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_buton");
                }
            };
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // This is the database-side placeholder. It matches the project one except that it
            // uses the database color.
            return new ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields(null, true,
                    REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_buton");
                }
            };
        }

        @Override
        protected Class<? extends Tool<? super RealStrut>> getReinforcementModificationToolClass(ConcreteStrut reinforcement) {
            // Only real struts open the strut modification tool. Any other ConcreteStrut, such as
            // a family, falls back to the complete selection tool.
            if (reinforcement instanceof RealStrut) {
                return StrutModificationTool.class;
            }
            return CompleteSelectionTool.class;
        }

        private class StrutFields extends ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields {
            private final IntegerField familySizeField;
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;
            private final JPanel trSpinnerPanel;
            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel trLabel;
            private final JPanel nameFieldPanel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
        }
    }
}
