package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.file.Config;
import evrilio.talren.file.Language;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.AbstractImportWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private final JTabbedPane tabbedPane;
    private static final Color REINFORCEMENT_PROJECT_COLOR = ReinforcementPropertyPanel.OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = ReinforcementPropertyPanel.OBJECT_DATABASE_COLOR;

    /**
     * Common tab for one reinforcement kind, typed by its concrete project class and its real
     * database class.
     */
    private abstract class ReinforcementTab<CR extends ConcreteReinforcement, RR extends RealReinforcement> extends JPanel {

        /**
         * Field editor for one reinforcement; a null reinforcement turns it into a placeholder
         * with a prompt message.
         */
        protected abstract class ReinforcementFields extends JPanel {
            
            protected final JPanel meshPanel;
            protected final CR reinforcement;
    
            protected final JButton helpButton_spread;
            protected final JPanel spreadLabel;

            protected final JPanel helpButtonsPanel;

            // Editable.
            protected final boolean editable;

            public ReinforcementFields(CR reinforcement,
                                       boolean editable,
                                       Color background) {
                // A single-cell grid makes the scroll pane fill the whole panel.
                super(new GridLayout(1, 1));

                this.reinforcement = reinforcement;
                this.editable = editable;

                // Spread.
                spreadLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
                helpButton_spread = GUIFactory.createButton(
                        "",
                        Image.getIcon("help_menu_icon.png"),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
                helpButton_spread.addActionListener(
                        new HelpButtonAction(MainFrame.getMainFrame(), 
                        "aide_sur_la_diffusion", 
                        false, 
                        Image.getImage(((Config.getConfig().getLanguage() == Language.FRENCH) ? "butons_angle_diffusion.jpg" : "butons_angle_diffusion_en.jpg"))));
                // Shares the property panel's focus listener so the button takes part in the same
                // visibility handling as other fields.
                helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                // Fin de spread.
                JPanel mainPanel = new JPanel(new BorderLayout());
                // A null layout means children placed here need explicit bounds.
                meshPanel = new JPanel(null); // Maillage en haut du panneau.
                mainPanel.add(meshPanel, BorderLayout.NORTH);
                JPanel bottomPanel = new JPanel(new BorderLayout());

                helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                helpButtonsPanel.add(helpButton_spread);

                bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
                bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);
                // Nine pixels of top padding separate the help bar from the mesh area.
                bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
                mainPanel.add(bottomPanel, BorderLayout.CENTER);

                JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                // Border removed because the panel draws its own titled border.
                scrollPane.setBorder(null);
                add(scrollPane);

                // The panel colour alone decides project versus database styling, so the two
                // colour constants must stay distinct; if they were equal, database panels would
                // be drawn as project panels and show the bottom help bar.
                if (background.equals(REINFORCEMENT_PROJECT_COLOR)) {
                    bottomPanel.setVisible(true);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, background), BorderFactory.createRaisedBevelBorder())));
                    
                    // With no reinforcement, the project panel asks the user to create one.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", "%s", getReinforcementString())));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                } else {
                    bottomPanel.setVisible(false);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, background), BorderFactory.createRaisedBevelBorder())));
                    // With no reinforcement, the database panel asks the user to import one from
                    // the project instead of creating it.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", "%s", getReinforcementString())));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                }
            }

            public CR getReinforcement() {
                return reinforcement;
            }

            protected abstract void update();
            
            public abstract String getReinforcementString();
        }
    }
    
    private class NailTab extends ReinforcementTab<ConcreteNail, RealNail> {

        private NailTab() {
        }
        
        @Override
        protected AbstractImportWizard.ImportWorker<ConcreteNail> getImportWorker() {
            return NAIL_IMPORT_WORKER;
        }

        @Override
        protected Sequence<ConcreteNail> getConcreteReinforcementsFromProject() {
            return ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class);
        }

        @Override
        protected Class<ConcreteNail> getConcreteReinforcementClass() {
            return ConcreteNail.class;
        }

        @Override
        protected int getCompiledReinforcementCountFromProject() {
            return ProjectUtils.getProject().getCompiledReinforcementCount(SingleNail.class);
        }

        @Override
        protected RealNail[] getReinforcementsFromDatabase() {
            return ReinforcementDatabase.getDatabase().getNails();
        }
        
        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // Name match is exact and case sensitive; the first hit returns.
            for (RealNail nail : ReinforcementDatabase.getDatabase().getNails()) {
                if (nail.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            // Same exact-name check against the project's concrete nails, families included.
            for (ConcreteNail nail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class)) {
                if (nail.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        protected int getDatabaseReinforcementCount() {
            return ReinforcementDatabase.getDatabase().getNailCount();
        }

        @Override
        protected RealNail getNewReinforcementInstance(String name) {
            RealNail nail = new RealNail(ProjectUtils.getProject(), name);
            // New objects start at the panel's suggested point rather than the origin.
            nail.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return nail;
        }

        @Override
        protected NailFamily getNewReinforcementFamilyInstance(String name) {
            NailFamily nailFamily = new NailFamily(ProjectUtils.getProject());
            nailFamily.getNameOperator().setSchema(name);
            // A family places its first nail at the suggested point; the name is a schema, not a
            // final name.
            nailFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return nailFamily;
        }

        /**
         * Two removal overloads exist: by position in the database list, or by the nail object
         * itself.
         */
        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeNail(index);
        }

        @Override
        protected void removeDatabaseReinforcement(RealNail reinforcement) {
            ReinforcementDatabase.getDatabase().removeNail(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(RealNail reinforcement) {
            ReinforcementDatabase.getDatabase().addNail(reinforcement);
        }

        @Override
        protected RealNail cloneReinforcement(RealNail reinforcement, Reinforceable newReinforceable, boolean keepComments) {
            return reinforcement.cloneNail(newReinforceable, keepComments);
        }

        @Override
        protected ReinforcementFields createFields(ConcreteNail reinforcement, boolean editable, Color background) {
            return new NailFields(reinforcement, editable, background);
        }

        @Override
        protected String[] createReinforcementLabels() {
            // Index order is a contract with the base tab: update() reads indices 8 and 10 for the
            // project and database button texts, so entries must not be reordered, and the array
            // length must stay 22.
            String[] tab = new String[22];
            tab[0] = "add_new_nail";
            tab[1] = "add_new_nail_tip";
            tab[2] = "delete_project_nail";
            tab[3] = "delete_project_nail_tip";
            tab[4] = "export_2_project_nail";
            tab[5] = "export_2_project_nail_tip";
            tab[6] = "import_2_database_nail";
            tab[7] = "import_2_database_nail_tip";
            tab[8] = "clou_de_projet";
            tab[9] = "clou_de_projet_tip";
            tab[10] = "clou_de_base_donnee";
            tab[11] = "clou_de_base_donnee_tip";
            tab[12] = "delete_database_nail";
            tab[13] = "delete_database_nail_tip";
            tab[14] = "nouveau_clou";
            tab[15] = "dupliquer_clou";
            tab[16] = "supprimer_tous_clous";
            tab[17] = "ajouter_clou_seul";
            tab[18] = "ajouter_famille_clous";
            tab[19] = "importer_clous_depuis";
            tab[20] = "importer_clous_depuis_presse_papiers";
            tab[21] = "importer_clous_depuis_txt";
            
            return tab;
        }
        
        @Override
        protected void update() {
            // Clous.
            Sequence<ConcreteNail> reinforcements = getConcreteReinforcementsFromProject();        
            // An empty sequence clears the combo box rather than passing a zero-length array to
            // setNewValues.
            if (reinforcements.isEmpty()) {
                getReinforcementsFromProjectComboBox().removeAllItems();
            }
            else {
                getReinforcementsFromProjectComboBox().setNewValues(reinforcements.toArray(new ConcreteNail[reinforcements.size()]));
            }
            getReinforcementsFromProjectComboBox().revalidate();

            // Configure le layout en fonction du clou sélectionné.
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());
            
            // Update les NailFields affichés.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                // The card layout also holds the empty placeholder fields, which are not
                // NailFields and are skipped here.
                if (component instanceof NailFields) {
                    ((NailFields) component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();

            // Compte le nombre de clous du projet et de réseaux de clous.
            int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteNail.class);
            // Compiled count is of SingleNail instances, so a nail family contributes every nail
            // it generates; this is what makes it differ from count1.
            int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleNail.class);
            
            // Update les titres.
            tabbedPane.setTitleAt(0, "<html>" + Resource.getLabel("clous") + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");
            getProjectReinforcementButton().setText("<html>" + Resource.getLabel(getLabels()[8]) + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");
            getProjectReinforcementLabel().setText("<html>" + Resource.getLabel(getLabels()[8]) + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");

            // Database count is the raw nail array length, with no compilation, so it has a single
            // number.
            int count =  getReinforcementsFromDatabase().length;

            getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + ((count > 0) ? (" (" + count +")") : ("")));
            getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + ((count > 0) ? (" (" + count + ")") : ("")));
        }
        
        @Override
        protected ReinforcementFields createEmptyProjectReinforcementFields() {
            // Placeholder shown when the project has no nails; update has nothing to refresh.
            return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {}
                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }
        
        @Override
        protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // Database placeholder, styled with the database colour so its help bar stays hidden.
            return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {}
                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }

        @Override
        protected Class<? extends Tool<? super RealNail>> getReinforcementModificationToolClass(ConcreteNail reinforcement) {
            // Only a RealNail can be edited with the nail tool; any other concrete nail, such as a
            // family, falls back to the general selection tool.
            return (reinforcement instanceof RealNail) ? NailModificationTool.class : CompleteSelectionTool.class;
        }

        private class NailFields extends ReinforcementFields {

            // Cached components.
            private final IntegerField familySizeField;
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;
            private final DoubleField diameterField;
            private final DoubleField elasticLimitField;
            private final JButton sigmaLimOrTRWizardButton;
            private final DoubleField equivalentRadiusField;
            private final DoubleField rscField;
            private final DoubleField rcisField;            
            private final DoubleField momentField;
            private final DoubleField eiField;
            private final DoubleField criticalAngleField;

            private final UndoableCheckBox tr_checkbox;
            private final UndoableCheckBox rsc_checkbox;
            private final UndoableCheckBox shearForce_checkbox;

            private final UndoableEnumComboBox<QsOrigin> qsComboBox;
            private final UndoableEnumComboBox<NailCalculationRule> calculationRuleComboBox;
            private final UndoableEnumComboBox<CalculationMode> tensileCalculationModeComboBox;
            private final UndoableEnumComboBox<CalculationMode> shearCalculationModeComboBox;

            private final JButton assistantCisVariableBt;            
            private final JPanel  assistantCisVariableBtPanel;
            private final GUIFactory.PJLabel dynamic_DiameterLabel;
            private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
            
            private final JPanel trLabel;
            private final JPanel trSpinnerPanel;
            private final JPanel diameterLabel;
            private final JPanel diameterSpinnerPanel;
            private final JPanel elasticLimitLabel;
            private final JPanel elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel;
            private final JPanel equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label;
            private final JPanel rscSpinnerPanel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel tensileCalculationModeLabel;
            private final JPanel tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel;
            private final JPanel eiSpinnerPanel;
            private final JPanel resistanceLabel;
            private final JPanel plastificationMomentLabel;
            private final JPanel momentSpinnerPanel;
            private final JPanel eiLabel;
            private final JPanel shearCalculationModePanel;
            private final JPanel shearCalculationModeComboBox_panel;
            private final JPanel criticalAngleLabel;
            private final JPanel criticalAngleSpinnerPanel;
            private final JPanel rcisSpinnerPanel;
            private final JPanel lengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;

            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel lengthLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel qsClousLabel;
            private final JPanel calculationRuleLabel;

            private final JPanel nameFieldPanel;
            
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            private final JPanel angleSpinnerPanel;

            private final JButton helpButton_shearRule_TnulCcal;
            private final JButton helpButton_shearRule_TcalCcal;
            private final JButton helpButton_angle;
        }
    }
}
