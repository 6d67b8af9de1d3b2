package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.StripFamily;
import evrilio.talren.business.soilaction.WeightingType;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.AbstractImportWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel
    {
    // Fields
        // General
        private final JTabbedPane tabbedPane;
        
    // Colors
        private static final Color REINFORCEMENT_PROJECT_COLOR = ReinforcementPropertyPanel.OBJECT_PROJECT_COLOR;
        private static final Color REINFORCEMENT_DATABASE_COLOR = ReinforcementPropertyPanel.OBJECT_DATABASE_COLOR;
        
    
//**************************************************************************************
//                                                                               ANCHORS
//**************************************************************************************
    private class AnchorTab extends ReinforcementTab<ConcreteAnchor, RealAnchor>
        {
        //*******************************************************************
        //                                                     ANCHOR FIELDS
        //*******************************************************************
            private class AnchorFields extends ReinforcementTab<ConcreteAnchor, RealAnchor>.ReinforcementFields
                {
                // Fields
                    // Fields
                        private final UndoableTextField nameField;
                        private final BlankableDoubleField xField;
                        private final BlankableDoubleField yField;
                        private final DoubleField ungroutedLengthField;
                        private final DoubleField groutedLengthField;
                        private final DoubleField spacingField;
                        private final DoubleField angleField;
                        private final DoubleField spreadWidthField;
                        private final DoubleField spreadAngleField;
                        private final DoubleField rqsField;
                        private final DoubleField trField;
                    
                    // Buttons
                        private final JButton trWizardButton;
                    
                    // Enums
                        private final UndoableEnumComboBox<QsOrigin> qsComboBox;
                        private final UndoableEnumComboBox<AnchorCalculationRule> calculationRuleComboBox;
                    
                    // Components corresponding to fields
                        private final JPanel ungroutedLengthSpinnerPanel;
                        private final JPanel groutedLengthSpinnerPanel;
                        private final JPanel spacingSpinnerPanel;
                        private final JPanel angleSpinnerPanel;
                        private final JPanel trSpinnerPanel;
                        private final JPanel nameFieldPanel;
                        private final JPanel xSpinnerPanel;
                        private final JPanel ySpinnerPanel;
                    
                    // Help buttons
                        private final JButton helpButton_shearRuleProrata;
                        private final JButton helpButton_shearRuleAllOrNothing;

                
                //***********************************************************
                //                                                      UPDATE
                //***********************************************************
                    @Override
                    protected void update()
                        {
                        // Show the tr wizard button only for a Eurocode safety factor set
                            trWizardButton.setVisible
                                (
                                ProjectUtils.getProject().getDefaultSafetyFactorSet() != null &&
                                ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode()
                                );
                            
                        // Update fields
                            // Text
                                nameField.updateTextFromSource();
                            
                            // Values
                                xField.updateValueFromSource();
                                // Each field reloads its value from the selected reinforcement, so
                                // edits made elsewhere, such as undo or a graphical tool, show up
                                // here.
                                yField.updateValueFromSource();
                                ungroutedLengthField.updateValueFromSource();
                                groutedLengthField.updateValueFromSource();
                                spacingField.updateValueFromSource();
                                angleField.updateValueFromSource();
                                spreadWidthField.updateValueFromSource();
                                spreadAngleField.updateValueFromSource();
                            
                            // ComboBox values
                                qsComboBox.updateValueFromSource();
                                calculationRuleComboBox.updateValueFromSource();
                            
                        // Update rqs and tr values
                            rqsField.updateValueFromSource();
                            trField.updateValueFromSource();
                            
                        // Update borders and tooltips
                            updateBordersAndTooltips();
                        
                        // Configure help button
                            configureHelpButtonForCalculationRule
                                (
                                getReinforcement() instanceof RealAnchor
                                ? ((RealAnchor) getReinforcement()).getCalculationRule()
                                : null
                                );
                        }
                    
                    /**
                     * Refreshes the error and warning borders and tooltips of the anchor fields
                     * from the current reinforcement's controls. Each border call is paired with a
                     * tooltip call that takes the same control classes, so the two must be edited
                     * together.
                     */
                    private void updateBordersAndTooltips()
                        {
                        // All controls are evaluated once into a fresh DefaultControlSet. Every
                        // border and tooltip below reads from this same snapshot, so they stay
                        // consistent with each other.
                        ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());

                        // Each field accepts both the real-reinforcement and the family variant of
                        // a control, because the selected anchor may be either a single anchor or
                        // a family.
                        PropertyPanelUtils.updateBorder(nameFieldPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementEmptyNameError.class,
                                                        ReinforcementFamilyEmptyNameError.class);

                        PropertyPanelUtils.updateTooltip(nameField,
                                                         controlSet,
                                                         RealReinforcementEmptyNameError.class,
                                                         ReinforcementFamilyEmptyNameError.class);

                        // The X panel collects five controls: out-of-range on either side, for
                        // single or family, plus an empty X coordinate. Adding a new X control
                        // means listing it in both this border call and the tooltip call below.
                        PropertyPanelUtils.updateBorder(xSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementPointXOutsideXMinError.class,
                                                        ReinforcementFamilyPointXOutsideXMinError.class,
                                                        RealReinforcementPointXOutsideXMaxError.class,
                                                        ReinforcementFamilyPointXOutsideXMaxError.class,
                                                        ConcreteReinforcementEmptyPointXError.class);

                        PropertyPanelUtils.updateTooltip(xField,
                                                         controlSet,
                                                         RealReinforcementPointXOutsideXMinError.class,
                                                         ReinforcementFamilyPointXOutsideXMinError.class,
                                                         RealReinforcementPointXOutsideXMaxError.class,
                                                         ReinforcementFamilyPointXOutsideXMaxError.class,
                                                         ConcreteReinforcementEmptyPointXError.class);

                        // Y has only the empty-coordinate check. No min/max range error applies to
                        // it here.
                        PropertyPanelUtils.updateBorder(ySpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        ConcreteReinforcementEmptyPointYError.class);

                        PropertyPanelUtils.updateTooltip(yField,
                                                         controlSet,
                                                         ConcreteReinforcementEmptyPointYError.class);

                        PropertyPanelUtils.updateBorder(angleSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullAngleWarning.class,
                                                        AnchorFamilyNullAngleWarning.class);

                        PropertyPanelUtils.updateTooltip(angleField,
                                                         controlSet,
                                                         RealAnchorNullAngleWarning.class,
                                                         AnchorFamilyNullAngleWarning.class);

                        PropertyPanelUtils.updateBorder(spacingSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementNullHorizontalSpacingWarning.class,
                                                        ReinforcementFamilyNullHorizontalSpacingWarning.class);

                        PropertyPanelUtils.updateTooltip(spacingField,
                                                         controlSet,
                                                         RealReinforcementNullHorizontalSpacingWarning.class,
                                                         ReinforcementFamilyNullHorizontalSpacingWarning.class);

                        // The ungrouted and grouted length panels share the same null-length
                        // controls. A null length therefore marks both fields at once, not only
                        // the one that is zero.
                        PropertyPanelUtils.updateBorder(ungroutedLengthSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullLengthError.class,
                                                        AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateTooltip(ungroutedLengthField,
                                                         controlSet,
                                                         RealAnchorNullLengthError.class,
                                                         AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateBorder(groutedLengthSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullLengthError.class,
                                                        AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateTooltip(groutedLengthField,
                                                         controlSet,
                                                         RealAnchorNullLengthError.class,
                                                         AnchorFamilyNullLengthError.class);

                        // The tr controls are warnings rather than errors, like the angle and
                        // spacing ones above.
                        PropertyPanelUtils.updateBorder(trSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullTrWarning.class,
                                                        AnchorFamilyNullTrWarning.class);

                        PropertyPanelUtils.updateTooltip(trField,
                                                         controlSet,
                                                         RealAnchorNullTrWarning.class,
                                                         AnchorFamilyNullTrWarning.class);
                        }

                    
                //***********************************************************
                //                                  GET REINFORCEMENT STRING
                //*********************************************************** 
                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("un_tirant");
                        }
                
                
                //***********************************************************
                //    CONFIGURE HELP BUTTON FOR CALCULATION RULE
                //***********************************************************
                    private void configureHelpButtonForCalculationRule
                            (AnchorCalculationRule calculationRule)
                        {
                        // With no real anchor selected (a family or nothing), both shear rule help
                        // buttons stay enabled, since no single rule applies.
                        if(calculationRule == null)
                            {
                            helpButton_shearRuleAllOrNothing.setEnabled(true);
                            helpButton_shearRuleProrata.setEnabled(true);
                            return;
                            }
                        
                        // Each rule enables only its own help button. A rule value not listed here
                        // leaves both buttons as they were from the previous update.
                        switch(calculationRule)
                            {
                            case ALL_OR_NOTHING:
                                helpButton_shearRuleAllOrNothing.setEnabled(true);
                                helpButton_shearRuleProrata.setEnabled(false);
                                break;
                            case LENGTH_GROUT_PRORATA:
                                helpButton_shearRuleAllOrNothing.setEnabled(false);
                                helpButton_shearRuleProrata.setEnabled(true);
                                break;
                            }
                        }
                }
        }
        
//**************************************************************************************
//                                                                                 STRIPS
//**************************************************************************************
    private class StripTab extends ReinforcementTab<ConcreteStrip, RealStrip>
        {
        //*******************************************************************
        //                                                       CONSTRUCTOR
        //*******************************************************************
            private StripTab()
                {
                super();
                }
          
        
        //*******************************************************************
        //                                                 GET IMPORT WORKER
        //*******************************************************************
            @Override
            protected AbstractImportWizard.ImportWorker<ConcreteStrip> getImportWorker()
                {
                return ReinforcementPropertyPanel.STRIP_IMPORT_WORKER;
                }
        
        
        //*******************************************************************
        //                               GET REINFORCEMENTS FROM PROJECT LIST
        //*******************************************************************
            @Override
            protected Sequence<ConcreteStrip> getConcreteReinforcementsFromProject()
                {
                return ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class);
                }
        
        
        //*******************************************************************
        //                                       GET CONCRETE REINFORCEMENT CLASS
        //*******************************************************************
            @Override
            protected Class<ConcreteStrip> getConcreteReinforcementClass()
                {
                return ConcreteStrip.class;
                }
        
        
        //*******************************************************************
        //                        GET COMPILED REINFORCEMENT COUNT FROM PROJECT LIST
        //*******************************************************************
            @Override
            protected int getCompiledReinforcementCountFromProject()
                {
                return ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrip.class);
                }
        
        
        //*******************************************************************
        //                              GET REINFORCEMENTS FROM DATABASE LIST
        //*******************************************************************
            @Override
            protected RealStrip[] getReinforcementsFromDatabase()
                {
                return ReinforcementDatabase.getDatabase().getStrips();
                }
        
        
        //*******************************************************************
        //                             DATABASE REINFORCEMENT ALREADY EXISTED
        //*******************************************************************
            @Override
            protected boolean databaseReinforcementAlreadyExisted(String name)
                {
                // Names are compared exactly and case-sensitively. The first match returns true,
                // and an empty database returns false.
                for(RealStrip strip : ReinforcementDatabase.getDatabase().getStrips())
                    {
                    if(strip.getName().equals(name)) return true;
                    }
                
                return false;
                }
        
        
        //*******************************************************************
        //                             PROJECT REINFORCEMENT ALREADY EXISTED
        //*******************************************************************
            @Override
            protected boolean projectReinforcementAlreadyExisted(String name)
                {
                // The same exact name check is run against the project's concrete strips, which
                // include both single strips and families.
                for(ConcreteStrip strip : getConcreteReinforcementsFromProject())
                    {
                    if(strip.getName().equals(name)) return true;
                    }
                
                return false;
                }
        
        
        //*******************************************************************
        //                                GET DATABASE REINFORCEMENT COUNT
        //*******************************************************************
            @Override
            protected int getDatabaseReinforcementCount()
                {
                return ReinforcementDatabase.getDatabase().getStripCount();
                }
        
        
        //*******************************************************************
        //                              GET NEW REINFORCEMENT INSTANCE
        //*******************************************************************
            @Override
            protected RealStrip getNewReinforcementInstance(String name)
                {
                // A new strip is placed at the point chosen for new objects, so it does not depend
                // on whatever was last selected.
                RealStrip strip = new RealStrip(ProjectUtils.getProject(),
                                                name);

                strip.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
                return strip;
                }
        
        
        //*******************************************************************
        //                              GET NEW REINFORCEMENT FAMILY INSTANCE
        //*******************************************************************
            @Override
            protected StripFamily getNewReinforcementFamilyInstance(String name)
                {
                // For a family, the name is set as a naming schema and the smart point becomes the
                // family's initial point, rather than a name and point set directly.
                StripFamily stripFamily = new StripFamily(ProjectUtils.getProject());
                stripFamily.getNameOperator().setSchema(name);
                stripFamily.getPointOperator().setInitialPoint
                    (
                    PropertyPanelUtils.getSmartPointForNewObjects()
                    );

                return stripFamily;
                }
        
        
        //*******************************************************************
        //                             REMOVE DATABASE REINFORCEMENT
        //*******************************************************************
            @Override
            protected void removeDatabaseReinforcement(int index)
                {
                ReinforcementDatabase.getDatabase().removeStrip(index);
                }
        
        
        //*******************************************************************
        //                     REMOVE DATABASE REINFORCEMENT (2)
        //*******************************************************************
            @Override
            protected void removeDatabaseReinforcement(RealStrip reinforcement)
                {
                ReinforcementDatabase.getDatabase().removeStrip(reinforcement);
                }
        
        
        //*******************************************************************
        //                                ADD DATABASE REINFORCEMENT
        //*******************************************************************
            @Override
            protected void addDatabaseReinforcement(RealStrip reinforcement)
                {
                ReinforcementDatabase.getDatabase().addStrip(reinforcement);
                }
        
        
        //*******************************************************************
        //                                        CLONE REINFORCEMENT
        //*******************************************************************
            @Override
            protected RealStrip cloneReinforcement
                    (RealStrip reinforcement,
                     Reinforceable newReinforceable,
                     boolean keepComments)
                {
                return reinforcement.cloneStrip(newReinforceable, keepComments);
                }
        
        
        //*******************************************************************
        //                                CREATE REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createFields
                    (ConcreteStrip reinforcement,
                     boolean editable,
                     Color background)
                {
                return new StripFields(reinforcement, editable, background);
                }
        
        
        //*******************************************************************
        //                                        CREATE REINFORCEMENT LABELS
        //*******************************************************************
            @Override
            protected String[] createReinforcementLabels()
                {
                // The index order of these keys is fixed: indices 8 and 10 are read back through
                // getLabels() in update. The other indices are presumably read by the base tab, so
                // the positions must not be shuffled.
                String[] tab = new String[22];
                    tab[0] = "add_new_strip";
                    tab[1] = "add_new_strip_tip";
                    tab[2] = "delete_project_strip";
                    tab[3] = "delete_project_strip_tip";
                    tab[4] = "export_2_project_strip";
                    tab[5] = "export_2_project_strip_tip";
                    tab[6] = "import_2_database_strip";
                    tab[7] = "import_2_database_strip_tip";
                    tab[8] = "bande_de_projet";
                    tab[9] = "bande_de_projet_tip";
                    tab[10] = "bande_de_base_donnee";
                    tab[11] = "bande_de_base_donnee_tip";
                    tab[12] = "delete_database_strip";
                    tab[13] = "delete_database_strip_tip";
                    tab[14] = "nouvelle_bande";
                    tab[15] = "dupliquer_bande";
                    tab[16] = "supprimer_tous_bandes";
                    tab[17] = "ajouter_bande_seule";
                    tab[18] = "ajouter_famille_bandes";
                    tab[19] = "importer_bandes_depuis";
                    tab[20] = "importer_bandes_depuis_presse_papiers";
                    tab[21] = "importer_bandes_depuis_txt";
                return tab;
                }
        
        
        //*******************************************************************
        //                                            UPDATE LIBRARY PANEL
        //*******************************************************************
            @Override
            protected void update()
                {
                // Update project reinforcements combo box
                    Sequence<ConcreteStrip> reinforcements = getConcreteReinforcementsFromProject();
                    // An empty project list clears the combo box rather than calling setNewValues
                    // with a zero-length array.
                    if(reinforcements.isEmpty())
                        {
                        getReinforcementsFromProjectComboBox().removeAllItems();
                        }
                    else
                        {
                        getReinforcementsFromProjectComboBox().setNewValues
                            (reinforcements.toArray
                                (new ConcreteStrip[reinforcements.size()]));
                        }
                
                getReinforcementsFromProjectComboBox().revalidate();
                
                // Configure for project reinforcement selection
                    configureLayoutForProjectReinforcement
                        ((ConcreteReinforcement) getReinforcementsFromProjectComboBox().getSelectedItem2());
                
                // Enable fields for first strip and update the strip fields
                    for(Component component : getReinforcementFieldsCardLayout().getComponents())
                        {
                        // The card layout can also hold the anonymous empty-field panels, so only
                        // StripFields cards are refreshed. The first-strip enabling is applied
                        // before update so that update sees the correct enabled state.
                        if(component instanceof StripFields)
                            {
                            ((StripFields) component).enableFieldsForFirstStrip
                                ((ConcreteStrip) ((StripFields) component).getReinforcement());

                            ((StripFields) component).update ();
                            }
                        }

                getReinforcementFieldsCardLayout().revalidate();
                
                // Update tabbed pane label
                    int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteStrip.class);
                    int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrip.class);
                
                    // Index 2 is assumed to be the strips tab in tabbedPane. Reordering the tabs
                    // requires changing this index.
                    tabbedPane.setTitleAt(2,
                                          "<html>" + Resource.getLabel("bandes") + 
                                          (count1 > 0
                                          ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                          : "") +
                                          "</html>");
                
                // Update project reinforcements button and label
                    getProjectReinforcementButton().setText("<html>" + Resource.getLabel(getLabels()[8]) + 
                                                            (count1 > 0
                                                            ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                                            : "") +
                                                            "</html>");
                    getProjectReinforcementLabel().setText("<html>" + Resource.getLabel(getLabels()[8]) + 
                                                           (count1 > 0
                                                           ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                                           : "") +
                                                           "</html>");
                
                // Update database reinforcements button and label
                    int count = getReinforcementsFromDatabase().length;
                    // Index 10 of the label table is the database strip label key.
                    getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
                    getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
                }
        
        
        //*******************************************************************
        //                                CREATE EMPTY PROJECT REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createEmptyProjectReinforcementFields()
                {
                // This placeholder card has a null reinforcement and an empty update, so it must
                // never be asked for controls or values.
                return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR)
                    {
                    @Override
                    protected void update()
                        {
                        }
                    
                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("une_bande");
                        }
                    };
                }
        
        
        //*******************************************************************
        //                                CREATE EMPTY DATABASE REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createEmptyDatabaseReinforcementFields()
                {
                // This is the database counterpart of the empty placeholder, differing only in the
                // database background color.
                return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR)
                    {
                    @Override
                    protected void update()
                        {
                        }

                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("une_bande");
                        }
                    };
                }
        
        
        //*******************************************************************
        //                      GET REINFORCEMENT MODIFICATION TOOL CLASS
        //*******************************************************************
            @Override
            protected Class<? extends Tool<? super RealStrip>> getReinforcementModificationToolClass(ConcreteStrip reinforcement)
                {
                // Single real strips get the dedicated modification tool. Families and other
                // concrete strips fall back to the complete selection tool.
                if(reinforcement instanceof RealStrip)
                    {
                    return StripModificationTool.class;
                    }
                else
                    {
                    return CompleteSelectionTool.class;
                    }
                }
        
        
        //*******************************************************************
        //                                STRIP FIELDS
        //*******************************************************************
            private class StripFields extends ReinforcementTab<ConcreteStrip, RealStrip>.ReinforcementFields
                {
                // Fields
                    // Fields
                        private final IntegerField familySizeField;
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
                            
                        // Components corresponding to fields
                            private final JPanel widthSpinnerPanel;
                            private final JPanel lengthSpinnerPanel;
                            private final JPanel spacingSpinnerPanel;
                            private final JPanel spreadWidthSpinnerPanel;
                            private final JPanel spreadAngleSpinnerPanel;
                            private final JPanel trSpinnerPanel;
                            private final JPanel backfillVolWeightSpinnerPanel;
                            private final JPanel mu0SpinnerPanel;
                            private final JPanel mu1SpinnerPanel;
                            private final JPanel xLabel;
                            private final JPanel yLabel;
                            private final JPanel widthLabel;
                            private final JPanel lengthLabel;
                            private final JPanel spacingLabel;
                            private final JPanel angleLabel;
                            private final JPanel spreadWidthLabel;
                            private final JPanel spreadAngleLabel;
                            private final JPanel trLabel;
                            private final JPanel backfillVolWeightLabel;
                            private final JPanel calculationModeLabel;
                            private final JPanel weightingTypeLabel;
                            private final JPanel mu0Label;
                            private final JPanel mu1Label;
                            private final JPanel nameFieldPanel;
                            private final JPanel xSpinnerPanel;
                            private final JPanel ySpinnerPanel;
                            private final JPanel angleSpinnerPanel;
                            
                        
                        // Enums
                            private final UndoableEnumComboBox<CalculationMode> calculationModeComboBox;
                            private final UndoableEnumComboBox<WeightingType> weightingTypeComboBox;
                    
                    
                    // Help buttons
                        private final JButton helpButton_traction =
                                GUIFactory.createButton
                                    (
                                    "",
                                    Image.getIcon("help_menu_icon.png"),
                                    Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction")
                                    );
                    
                }
        }
    }
