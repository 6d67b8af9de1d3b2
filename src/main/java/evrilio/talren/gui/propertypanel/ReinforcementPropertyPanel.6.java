package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;
import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.NailWizardable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.file.Language;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.EurocodeNailWizard;

/**
 * Property panel for reinforcements. The nested tab edits one nail: either a single RealNail or a
 * NailFamily, which holds per-field operators rather than plain values.
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel
{
    /**
     * Nail tab of the panel. Its ConcreteNail type parameter covers both RealNail and NailFamily;
     * RealNail is the concrete single-nail type.
     */
    private class NailTab extends ReinforcementTab<ConcreteNail, RealNail>
    {
        /**
         * Builds and lays out every input of the nail tab. Each source below branches on the
         * runtime type. A RealNail is read and written directly. A NailFamily goes through the
         * matching operator, using its initial value or initial point.
         */
        private class NailFields extends ReinforcementTab<ConcreteNail, RealNail>.ReinforcementFields
        {
            /**
             * Stays null when the reinforcement is a single nail, so any use must be guarded by
             * the NailFamily check.
             */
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
            /**
             * While this box is ticked, the Eurocode wizard button targets trField instead of
             * elasticLimitField.
             */
            private final UndoableCheckBox tr_checkbox;
            private final UndoableCheckBox rsc_checkbox;
            private final UndoableCheckBox shearForce_checkbox;
            private final UndoableEnumComboBox<QsOrigin> qsComboBox;
            private final UndoableEnumComboBox<NailCalculationRule> calculationRuleComboBox;
            private final UndoableEnumComboBox<CalculationMode> tensileCalculationModeComboBox;
            /**
             * Combobox to list the methods to calculate the shear force.
             */
            private final UndoableEnumComboBox<CalculationMode> shearCalculationModeComboBox;
            private final JButton assistantCisVariableBt;
            private final JPanel assistantCisVariableBtPanel;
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
            /**
             * Button that opens a help figure on the shear force rule.
             */
            private final JButton helpButton_shearRule_TnulCcal;
            /**
             * Button that opens a help figure on the shear force rule.
             */
            private final JButton helpButton_shearRule_TcalCcal;
            /**
             * Button that opens a help figure on the critical angle.
             */
            private final JButton helpButton_angle;

            /**
             * Everything is built in a fixed order. A field must exist before an earlier field can
             * point to it with setNextComponent. The display helpers are called only once the
             * fields they toggle have been created.
             */
            public NailFields(ConcreteNail nail, final boolean editable, final Color background)
            {
                super(nail, editable, background);

                // The grid has 9 columns and 24 rows. Every separator below spans all 9 columns.
                meshPanel.setLayout(new MeshLayout(9, 24));

                // All three help buttons share one icon and differ only by tooltip, dialog key and
                // image.
                helpButton_shearRule_TnulCcal = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tnul_ccal"));
                helpButton_shearRule_TcalCcal = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tcal_ccal"));
                helpButton_angle = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_angle_critique"));
                // The image file is picked from the configured language when the panel is built.
                // Any language other than French gets the "_en" variant, and changing the language
                // later does not change these images.
                helpButton_shearRule_TnulCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_le_regle_de_calcul_tnul_ccal", false,
                        Image.getImage((Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage4.jpg"
                                : "renforcement_clouage4_en.jpg"))));
                helpButton_shearRule_TcalCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_le_regle_de_calcul_tcal_ccal", false,
                        Image.getImage((Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage_tractioncal+cisaillementcal.jpg"
                                : "renforcement_clouage_tractioncal+cisaillementcal_en.jpg"))));
                helpButton_angle.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_angle_critique", false,
                        Image.getImage((((Config.getConfig().getLanguage() == Language.FRENCH) ? "renforcement_clouage_3schemas.jpg"
                                : "renforcement_clouage_3schemas_en.jpg")))));

                // Focus on a help button goes through the same visibility listener as the inputs,
                // so the panel reacts the same way when tabbing through it.
                helpButton_shearRule_TnulCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRule_TcalCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_angle.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                helpButtonsPanel.add(helpButton_shearRule_TnulCcal);
                helpButtonsPanel.add(helpButton_shearRule_TcalCcal);
                helpButtonsPanel.add(helpButton_angle);

                // Shared by every PaintableSelectorFocusListener below. It allows selecting the
                // reinforcement on focus only while the fields are editable.
                final PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {

                    @Override
                    public boolean shouldAuthorizeSelection()
                    {
                        // This reads the outer editable flag each time it is called, so the answer
                        // follows that flag, not a copy taken at construction.
                        return NailFields.this.editable;
                    }
                };

                // Introduction label
                final JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                introductionLabelPanel.setOpaque(false);
                // The heading reads "single nail" for a RealNail. Any other ConcreteNail gets the
                // family heading.
                final JLabel label = new JLabel(
                        Resource.getLabel((getReinforcement() instanceof RealNail ? "clou_seul" : "famille_clous")));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                introductionLabelPanel.add(label);
                meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 5, 1));

                // Family size label
                if (getReinforcement() instanceof NailFamily)
                {
                    final JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    familySizeLabelPanel
                            .add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
                    familySizeLabelPanel.setOpaque(false);
                    // The 22-pixel right padding matches the y label on the coordinates row, so
                    // the two right-hand labels line up.
                    familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                    final JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
                    // The size is at least 1 and at most Integer.MAX_VALUE. Zero and negative
                    // counts are out of the field's range.
                    familySizeField = new IntegerField(new IntegerField.IntegerSource()
                    {

                        @Override
                        public int getValue()
                        {
                            return ((NailFamily) getReinforcement()).getSize();
                        }

                        @Override
                        public void setValue(final int value)
                        {
                            ((NailFamily) getReinforcement()).setSize(value);
                        }
                    }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new IntegerField.EditProvider()
                    {

                        // Size changes go through FamilySizeEdit instead of the default edit, so
                        // undoing a size change is handled by that edit class.
                        @Override
                        public TalrenEdit getEdit(final int oldValue, final int value, final IntegerField.IntegerSource source,
                                final String editPresentationName)
                        {
                            return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                        }
                    });
                    familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                    familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                    familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
                    familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    // The preferred width of 5 is only a minimum hint. The actual width comes from
                    // the mesh zone the panel is placed in.
                    familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
                    meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(5, 0, 2, 1));
                    meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(7, 0, 2, 1));
                }
                else
                {
                    // No family size for a single nail
                    familySizeField = null;
                }

                // Reinforcement name label and field
                final JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                nameLabelPanel.setOpaque(false);
                nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));

                // For a family the text is the naming schema from its name operator, not a literal
                // name. For a single nail it is the nail's own name.
                nameField = new UndoableTextField(new UndoableTextComponent.TextSource()
                {

                    @Override
                    public String getText()
                    {
                        // getText checks RealNail and casts to ConcreteNail, while setText casts
                        // to RealNail. Both reach the same object in the single-nail case.
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((ConcreteNail) getReinforcement()).getName();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getNameOperator().getSchema();
                        }
                    }

                    @Override
                    public void setText(final String text)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setName(text);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getNameOperator().setSchema(text);
                        }
                        // After every rename, the database export button is enabled only when no
                        // database reinforcement already uses that text. This holds for both the
                        // single-nail and the family case.
                        if (databaseReinforcementAlreadyExisted(text))
                        {
                            // On désactive l'export dans la base de donnée
                            getExport2DatabaseButton().setEnabled(false);
                        }
                        else
                        {
                            // On active l'export dans la base de donnée
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_clous"));
                // This runs only for a family because familySizeField is null for a single nail.
                // The input chain then starts at the size field and continues to the name.
                if (getReinforcement() instanceof NailFamily)
                {
                    // Input chaining
                    familySizeField.setNextComponent(nameField);
                }
                nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                nameField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                nameFieldPanel = new JPanel(new BorderLayout());
                nameFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                nameFieldPanel.add(nameField, BorderLayout.CENTER);

                // X input field
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel xNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("x_m", new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("abcisse_clou"));
                xLabel.add(xNailLabel);
                xLabel.setOpaque(false);

                xSpinnerPanel = new JPanel(new BorderLayout());

                // This one source serves both the plain field and the family field. For a family,
                // the value is the initial x of the point operator.
                BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPointX();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPointOperator().getInitialPointX();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPointX(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
                        }
                    }

                    // The entered flag is kept on ConcreteNail, so one cast serves both a single
                    // nail and the selected family.
                    @Override
                    public boolean isEntered()
                    {
                        // Fonctionne dans les deux cas, car le code est exécuté pour une RealNail ou la NailFamily
                        // sélectionnée
                        return ((ConcreteNail) getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(final boolean entered)
                    {
                        // Fonctionne dans les deux cas, car le code est exécuté pour une RealNail ou pour la
                        // NailFamily sélectionnée
                        ((ConcreteNail) getReinforcement()).setPointXEntered(entered);
                    }
                };

                // A single nail gets a plain blankable field. A family gets a field bound to its
                // point operator on the X coordinate.
                if (getReinforcement() instanceof RealNail)
                {

                    // The bounds of plus and minus 1E100 leave x effectively unbounded. The
                    // spinner step is 0.5 in the project length unit.
                    xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100,
                            0.5,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_clou"));

                }
                else
                {
                    xField = new FamilyBlankablePointField(
                            blankableDoubleSource,
                            -1E100, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_x_clou"),
                            ((NailFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.X);
                }

                xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Y input field
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                final JLabel yNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("y_m", new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("cote_clou"));
                yLabel.add(yNailLabel);
                yLabel.setOpaque(false);
                // The 22-pixel right padding lines up with the family size label on the first row.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                ySpinnerPanel = new JPanel(new BorderLayout());

                // The variable is reused for y. The x field already holds its own source, so
                // reassigning it here does not affect x.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPointY();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPointOperator().getInitialPointY();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPointY(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
                        }
                    }

                    @Override
                    public boolean isEntered()
                    {
                        return ((ConcreteNail) getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(final boolean entered)
                    {
                        ((ConcreteNail) getReinforcement()).setPointYEntered(entered);
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_clou"));
                }
                else
                {
                    yField = new FamilyBlankablePointField(
                            blankableDoubleSource,
                            -1E100, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_y_clou"),
                            ((NailFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                }
                // Tab order continues from x to y.
                xField.setNextComponent(yField);

                yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Length input field
                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel lengthNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("longueur_m",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("longueur_clou"));
                lengthLabel.add(lengthNailLabel);
                lengthLabel.setOpaque(false);

                // A length below zero is clamped to 0 and still written. The field then flashes
                // red instead of rejecting the input, so focus stays in the field.
                DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getLength();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getLengthOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        // The value is changed in place before the write below, so the model
                        // always gets a value of 0 or more. For example, -2.5 is stored as 0.
                        if (value < 0)
                        {
                            // La longeur du clou doit être supérieur ou égal à 0.
                            value = 0;

                            // Only one fade runs per field. Stopping a fade that is still running
                            // before creating a new one keeps two timers from fighting over the
                            // same border.
                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                // The opacity is kept per fade, so each new timer restarts the
                                // fade at full red.
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (lengthSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            lengthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();

                        }

                        // The write always happens, clamped or not. The border refresh below then
                        // reflects the new value.
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setLength(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getLengthOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                // Only an editable single nail gets a VariabilityDoubleField tied to its
                // NAIL_LENGTH parameter. A read-only nail gets a plain DoubleField. A family gets
                // a field tied to its length operator.
                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        lengthField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_LENGTH));
                    }
                    else
                    {
                        lengthField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_LENGTH);
                    }
                }
                else
                {
                    lengthField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_LENGTH,
                            ((NailFamily) getReinforcement()).getLengthOperator());
                }

                // Tab order continues from y to length.
                yField.setNextComponent(lengthField);

                lengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                lengthSpinnerPanel = new JPanel(new BorderLayout());
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Horizontal spacing input field
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel maring = GUIFactory.createLabel2(
                        Resource.getLabel("spacing_m",
                                new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("espace_horizontale_clou"));
                spacingLabel.add(maring);
                spacingLabel.setOpaque(false);

                // Spacing follows the same clamp-and-fade rule as length. A negative input becomes
                // 0 and the field flashes red.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getHorizontalSpacing();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spacingSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spacingSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setHorizontalSpacing(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    // The spacing field's own lower bound is 0, in addition to the clamp in the
                    // source.
                    spacingField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_espace_horizontal_clou"));
                }
                else
                {
                    spacingField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_espace_horizontal_clou"),
                            ((NailFamily) getReinforcement()).getHorizontalSpacingOperator());
                }

                // Tab order continues from length to spacing.
                lengthField.setNextComponent(spacingField);

                spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Angle input field
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                final JLabel angleNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("angle_degree",
                                new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_horizontale_clou"));
                angleLabel.add(angleNailLabel);
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                angleSpinnerPanel = new JPanel(new BorderLayout());

                // The angle has no clamp. Any value from -1E100 to 1E100 is accepted, with a step
                // of 1 in the project angle unit.
                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    angleField = new DoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"));
                }
                else
                {
                    angleField = new FamilyDoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"),
                            ((NailFamily) getReinforcement()).getAngleOperator());
                }

                // Tab order continues from spacing to angle.
                spacingField.setNextComponent(angleField);

                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // first line
                meshPanel.add(nameLabelPanel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshPanel.add(nameFieldPanel, new MeshLayout.MeshZone(3, 1, 6, 1));

                // second line
                meshPanel.add(xLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshPanel.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshPanel.add(yLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshPanel.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));

                // third line
                meshPanel.add(lengthLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshPanel.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));

                // fourth line
                meshPanel.add(spacingLabel, new MeshLayout.MeshZone(0, 4, 3, 1));
                meshPanel.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 4, 2, 1));
                meshPanel.add(angleLabel, new MeshLayout.MeshZone(5, 4, 2, 1));
                meshPanel.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 4, 2, 1));

                // Separator
                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 5, 9, 1));

                // spread label
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

                // "spread base width" input field
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("largeur_base_diffusion_m",
                                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                                Resource.getLabel("largeur_base_diffusion_m_tip")));

                // The spread width clamps negatives to 0 like the other fields. Unlike them, this
                // source does not call updateBordersAndTooltips after writing.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getSpreadBaseWidth();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spreadWidthSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on remet la bordure
                                        timer.stop();
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spreadWidthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setSpreadBaseWidth(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    spreadWidthField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_base_diffusion_clou"));
                }
                else
                {
                    spreadWidthField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_base_diffusion_clou"),
                            ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator());
                }

                // Tab order continues from angle to spread width.
                angleField.setNextComponent(spreadWidthField);

                spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // "spread angle" input field
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("angle_degree",
                                        new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                                Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                // The spread angle is clamped at 0, unlike the nail angle and the critical angle,
                // which accept negatives.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getSpreadAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spreadAngleSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on remet la bordure
                                        timer.stop();
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spreadAngleSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setSpreadAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    spreadAngleField = new DoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_clou"));
                }
                else
                {
                    spreadAngleField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_clou"),
                            ((NailFamily) getReinforcement()).getSpreadAngleOperator());
                }

                // Tab order continues from spread width to spread angle, then to the tr checkbox.
                spreadWidthField.setNextComponent(spreadAngleField);

                spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(spreadLabel, new MeshLayout.MeshZone(0, 6, 9, 1));
                meshPanel.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 7, 3, 1));
                meshPanel.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 7, 2, 1));
                meshPanel.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 7, 2, 1));
                meshPanel.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 7, 2, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 8, 9, 1));

                // "tr" input field
                final JPanel trPanel = new JPanel(new BorderLayout());
                // In setValue the fields are switched before the model flag is updated. The
                // display helper is passed the new value, so it does not depend on the model being
                // updated first.
                tr_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isTrPrecalculated();
                    }

                    @Override
                    public void setValue(final boolean value)
                    {
                        // On active/désactive la saisie des champs en fonction de la checkBox tr_calculated
                        displayTrPrecalculated(value, true);
                        ((ConcreteNail) getReinforcement()).setTrPrecalculated(value);
                    }
                }, Resource.getLabel("valeur_tr_donnee"), Resource.getLabel("modification_valeur_tr_donnee_checkbox"));
                // Tab order continues from spread angle to the tr checkbox.
                spreadAngleField.setNextComponent(tr_checkbox);
                tr_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                tr_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tr_checkbox.setToolTipText(Resource.getLabel("valeur_tr_donnee_tip"));
                trPanel.add(tr_checkbox, BorderLayout.WEST);

                // trLabel, trSpinnerPanel and the diameter and elastic limit panels are not added
                // to the grid here. Where they appear is left to displayTrPrecalculated.
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel trNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("tr_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("tr_unite_clou_tip"));
                trLabel.add(trNailLabel);

                trSpinnerPanel = new JPanel(new BorderLayout());

                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getTr();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getTrOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setTr(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getTrOperator().setInitialValue(value);
                        }
                    }
                };

                // The tr field uses the same three-way choice as length: a variability field for
                // an editable single nail, a plain field for a read-only nail, and an operator
                // field for a family.
                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        trField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
                    }
                    else
                    {
                        trField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE);
                    }
                }
                else
                {
                    trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE,
                            ((NailFamily) getReinforcement()).getTrOperator());
                }

                trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                diameterLabel = new JPanel(new BorderLayout());
                diameterLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

                // The label text is built by getBarDiameterLabel and is kept as a field so it can
                // be relabelled later.
                dynamic_DiameterLabel = GUIFactory.createLabel(getBarDiameterLabel(), "diametre_barre_tip");

                diameterLabel.add(dynamic_DiameterLabel, BorderLayout.NORTH);

                diameterSpinnerPanel = new JPanel(new BorderLayout());

                // A negative diameter is clamped to 0 and still written. The field flashes red and
                // the borders are refreshed.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getBarDiameter();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getBarDiameterOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // Le diamètre doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (diameterSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        diameterSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            diameterSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setBarDiameter(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getBarDiameterOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    // The diameter uses the three-decimal formatter and a step of 1, unlike the
                    // 0.5 step of the metric fields.
                    diameterField = new DoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_diametre_barre"));
                }
                else
                {
                    diameterField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_diametre_barre"),
                            ((NailFamily) getReinforcement()).getBarDiameterOperator());
                }

                diameterField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                diameterField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                diameterSpinnerPanel.add(diameterField, BorderLayout.CENTER);
                diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                diameterSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                elasticLimitLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Only the height of 10 matters here. getWidth() is still 0 while the panel is
                // being built.
                elasticLimitLabel.setPreferredSize(new Dimension(getWidth(), 10));
                elasticLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 6));

                // Like the diameter label, this text comes from a method so it can be changed
                // later.
                dynamic_ElasticLimitLabel = GUIFactory.createLabel(getElasticalLimitLabel(), "limite_elastique_tip");

                // The panel uses a FlowLayout, so the BorderLayout.NORTH constraint has no effect
                // on placement.
                elasticLimitLabel.add(dynamic_ElasticLimitLabel, BorderLayout.NORTH);

                elasticLimitSpinnerPanel = new JPanel(new BorderLayout());

                // A negative elastic limit becomes 0 before the write, with the same red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getElasticalLimit();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getElasticalLimitOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // La limite élastique doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (elasticLimitSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        elasticLimitSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            elasticLimitSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setElasticalLimit(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getElasticalLimitOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        elasticLimitField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT));
                    }
                    else
                    {
                        elasticLimitField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
                    }
                }
                else
                {
                    elasticLimitField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT,
                            ((NailFamily) getReinforcement()).getElasticalLimitOperator());
                }

                // Tab order goes from diameter to elastic limit. Tr and elastic limit both lead on
                // to the qs combo.
                diameterField.setNextComponent(elasticLimitField);

                elasticLimitField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                elasticLimitField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                elasticLimitSpinnerPanel.add(elasticLimitField, BorderLayout.CENTER);
                elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                elasticLimitSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // The Eurocode wizard is given whichever field is in use. That is trField when tr
                // is entered directly, otherwise elasticLimitField.
                sigmaLimOrTRWizardButton = new JButton(Image.getIcon(new String[] { "question_mark_special_icon.png" }));
                sigmaLimOrTRWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                sigmaLimOrTRWizardButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // The choice is made on each click, so it follows the current state of the
                        // tr checkbox rather than its state when the panel was built.
                        new EurocodeNailWizard((NailWizardable) reinforcement,
                                ((ConcreteNail) reinforcement).isTrPrecalculated() ? trField : elasticLimitField);
                    }
                });

                // Masque l'assistant si le jeu de coefficients par défaut n'est pas de type Eurocode
                sigmaLimOrTRWizardButton
                        .setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null
                                && ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
                meshPanel.add(trPanel, new MeshLayout.MeshZone(0, 9, 5, 1));

                // This is called once every field it may switch exists. The false argument marks
                // this as the initial layout and not a user change.
                displayTrPrecalculated(tr_checkbox.isSelected(), false);

                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
                tempPanel.setBorder(null);
                tempPanel.add(sigmaLimOrTRWizardButton);
                meshPanel.add(tempPanel, new MeshLayout.MeshZone(6, 9, 3, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 9, 1));

                qsClousLabel = new JPanel(new BorderLayout());
                qsClousLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
                qsClousLabel.add(GUIFactory.createLabel("qsclous_issue_de", "qsclous_issue_de_tip"), BorderLayout.NORTH);

                // QsOrigin is read from this nail but written to every ConcreteNail in the
                // project, so one change here changes all nails.
                qsComboBox = new UndoableEnumComboBox<QsOrigin>(new UndoableEnumComponent.EnumSource<QsOrigin>()
                {

                    @Override
                    public QsOrigin getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).getQsOrigin();
                    }

                    @Override
                    public void setValue(final QsOrigin value)
                    {
                        // A null value leaves the previous tooltip in place but is still written
                        // to every nail.
                        if (value != null)
                        {
                            NailFields.this.qsComboBox.setToolTipText(value.toString());
                        }

                        // On applique la modification à tous les clous du projet
                        for (ConcreteNail concreteNail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class))
                        {
                            concreteNail.setQsOrigin(value);
                        }
                    }
                }, QsOrigin.class, Resource.getLabel("modification_qsclous_issue_de"));
                // Both tr and elastic limit lead to the qs combo. Whichever of the two is shown,
                // the input chain reaches it.
                trField.setNextComponent(qsComboBox);
                elasticLimitField.setNextComponent(qsComboBox);

                qsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The wrapped renderer keeps the default look and adds a tooltip for each item.
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer<QsOrigin>(qsComboBox.getRenderer()));

                final JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);

                // The tooltip starts with the current selection only when one exists. Otherwise it
                // stays unset until a value is chosen.
                if (qsComboBox.getSelectedItem2() != null)
                {
                    qsComboBox.setToolTipText(((QsOrigin) qsComboBox.getSelectedItem2()).toString());
                }

                final JPanel frottementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                frottementPanel.add(new JLabel(Resource.getLabel("frottement")));

                meshPanel.add(frottementPanel, new MeshLayout.MeshZone(0, 12, 9, 1));
                meshPanel.add(qsClousLabel, new MeshLayout.MeshZone(0, 13, 3, 1));
                meshPanel.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 13, 4, 1));

                rsc_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isRscCalculatedWithQs();
                    }

                    // As with tr, the fields are switched before the model flag is written.
                    @Override
                    public void setValue(final boolean value)
                    {
                        // On active/désactive la saisie des champs en fonction de la checkBox rsc_calculated
                        displayRscPrecalculated(value, true);
                        ((ConcreteNail) getReinforcement()).setRscCalculatedWithQs(value);
                    }
                }, Resource.getLabel("rsc_calculee_a_partir_qs"),
                        Resource.getLabel("modification_rsc_calculee_a_partir_qs"));
                rsc_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rsc_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rsc_checkbox.setToolTipText(Resource.getLabel("rsc_calculee_a_partir_qs_tip"));
                final JPanel rsc_checkbox_panel = new JPanel(new BorderLayout());
                rsc_checkbox_panel.add(rsc_checkbox, BorderLayout.WEST);
                meshPanel.add(rsc_checkbox_panel, new MeshLayout.MeshZone(0, 14, 7, 1));

                // A negative equivalent radius becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getEquivalentRadius();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getEquivalentRadiusOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // Le rayon équivalent doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (equivalentRadiusSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        equivalentRadiusSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            equivalentRadiusSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setEquivalentRadius(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getEquivalentRadiusOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    equivalentRadiusField = new DoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_rayon_equivalent"));
                }
                else
                {
                    equivalentRadiusField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_rayon_equivalent"),
                            ((NailFamily) getReinforcement()).getEquivalentRadiusOperator());
                }

                equivalentRadiusField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                equivalentRadiusField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                equivalentRadiusSpinnerPanel = new JPanel(new BorderLayout());
                equivalentRadiusSpinnerPanel.add(equivalentRadiusField, BorderLayout.CENTER);
                equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                equivalentRadiusSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                equivalentRadiusLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel equivalentRadiusNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rayon_equivalent",
                                new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("rayon_equivalent_tip"));
                equivalentRadiusLabel.add(equivalentRadiusNailLabel);

                // The rsc label, its field and rsc_label are not placed in the grid here.
                // displayRscPrecalculated decides where they show.
                rsc_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel rsc_unitLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rsc_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceByLinearMeterUnitString() }),
                        Resource.getLabel("rsc_unite_tip"));
                rsc_label.add(rsc_unitLabel);

                rscSpinnerPanel = new JPanel(new BorderLayout());
                rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative rsc becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getRsc();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getRscOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (rscSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        rscSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            rscSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setRsc(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getRscOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        rscField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE));
                    }
                    else
                    {
                        rscField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
                    }
                }
                else
                {
                    rscField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE,
                            ((NailFamily) getReinforcement()).getRscOperator());
                }

                rscField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rscField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Tab order goes from rsc to the equivalent radius, then to the calculation rule.
                rscField.setNextComponent(equivalentRadiusField);
                rscSpinnerPanel.add(rscField, BorderLayout.CENTER);
                rscSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // On active/désactive la saisie des champs en fonction de la checkBox rsc_calculated
                displayRscPrecalculated(rsc_checkbox.isSelected(), false);

                meshPanel.add(equivalentRadiusLabel, new MeshLayout.MeshZone(0, 16, 3, 1));
                meshPanel.add(equivalentRadiusSpinnerPanel, new MeshLayout.MeshZone(3, 16, 2, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 17, 9, 1));

                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel calculationRuleNailLabel = GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tip"));
                calculationRuleLabel.add(calculationRuleNailLabel);

                // setValue writes the rule first, then shows the fields that match it. Changing
                // the rule can therefore hide or show the shear and moment inputs.
                calculationRuleComboBox = new UndoableEnumComboBox<NailCalculationRule>(new UndoableEnumComponent.EnumSource<NailCalculationRule>()
                {

                    @Override
                    public NailCalculationRule getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(final NailCalculationRule value)
                    {
                        if (value != null)
                        {
                            NailFields.this.calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((ConcreteNail) getReinforcement()).setCalculationRule(value);

                        // On met à jour l'affichage des champs selon la règle de calcul choisie
                        displayFieldsForCalculationRule(value, true);
                    }
                }, NailCalculationRule.class, Resource.getLabel("modification_regle_calcul_clou"));
                equivalentRadiusField.setNextComponent(calculationRuleComboBox);

                calculationRuleComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer<NailCalculationRule>(calculationRuleComboBox.getRenderer()));

                final JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);

                // Unlike the qs combo, this tooltip is set without a null check on the selection.
                calculationRuleComboBox.setToolTipText(((NailCalculationRule) calculationRuleComboBox.getSelectedItem2()).toString());

                meshPanel.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                meshPanel.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 18, 6, 1));

                shearForce_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isVariableShear();
                    }

                    // The variable-shear flag shows or hides the assistant before the model is
                    // updated.
                    @Override
                    public void setValue(final boolean value)
                    {
                        // On affiche/masque l'assistant en fonction de la checkBox de cisaillement variable
                        displayShearForceAssistant(value, true);
                        ((ConcreteNail) getReinforcement()).setVariableShear(value);
                    }
                }, Resource.getLabel("cisaillement_variable"),
                        Resource.getLabel("modification_cisaillement_variable_checkbox"));
                shearForce_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                shearForce_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearForce_checkbox.setToolTipText(Resource.getLabel("cisaillement_variable_tip"));
                shearForce_checkbox_panel = new JPanel(new BorderLayout());
                shearForce_checkbox_panel.add(shearForce_checkbox, BorderLayout.WEST);

                rcisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel cisaillementLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rcis_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("rcis_unite_tip"));
                rcisPanel.add(cisaillementLabel);

                rcisSpinnerPanel = new JPanel(new BorderLayout());
                rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative imposed shear becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getImposedShear();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getImposedShearOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (rcisSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        rcisSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            rcisSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setImposedShear(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getImposedShearOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        rcisField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR));
                    }
                    else
                    {
                        rcisField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_IMPOSED_SHEAR);
                    }
                }
                else
                {
                    rcisField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_IMPOSED_SHEAR,
                            ((NailFamily) getReinforcement()).getImposedShearOperator());
                }

                rcisField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rcisField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rcisSpinnerPanel.add(rcisField, BorderLayout.CENTER);
                rcisSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                tensileCalculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel tensileCalculationModeNailLabel = GUIFactory.createLabel2(Resource.getLabel("calcul_traction"),
                        Resource.getLabel("calcul_traction_tip"));
                tensileCalculationModeLabel.add(tensileCalculationModeNailLabel);

                // One enum source serves both the plain combo for a single nail and the operator
                // combo for a family. A family's value is cast from the operator's initial value.
                UndoableEnumComponent.EnumSource<CalculationMode> calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>()
                {

                    @Override
                    public CalculationMode getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getTensileCalculationMode();
                        }
                        else
                        {
                            return (CalculationMode) ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final CalculationMode value)
                    {
                        if (value != null)
                        {
                            NailFields.this.tensileCalculationModeComboBox.setToolTipText(value.toString());
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setTensileCalculationMode(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    tensileCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_traction"));
                }
                else
                {
                    tensileCalculationModeComboBox = new FamilyComboBox<CalculationMode>(
                            calculationModeEnumSource,
                            CalculationMode.class, Resource
                            .getLabel("modification_calcul_traction"),
                            ((NailFamily) getReinforcement()).getTensileCalculationModeOperator());
                }
                // Tab order goes from rcis to the tensile mode combo.
                rcisField.setNextComponent(tensileCalculationModeComboBox);

                tensileCalculationModeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                tensileCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tensileCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(tensileCalculationModeComboBox.getRenderer()));

                // The tooltip is read straight from the model, not from the combo selection. The
                // mode is expected to be non-null at this point.
                tensileCalculationModeComboBox.setToolTipText(
                        (getReinforcement() instanceof RealNail
                                ? ((RealNail) getReinforcement()).getTensileCalculationMode().toString()
                                : ((CalculationMode) ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().getInitialValue())
                                .toString()));

                tensileCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                tensileCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                tensileCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                tensileCalculationModeComboBox_panel.add(tensileCalculationModeComboBox, BorderLayout.CENTER);

                resistanceLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel resistanceNailLabel = GUIFactory.createLabel2(Resource.getLabel("resistance_cisailement_variable"),
                        Resource.getLabel("resistance_cisailement_variable_tip"));
                resistanceLabel.add(resistanceNailLabel);

                // The button is 80 pixels wide. It opens a separate panel instead of editing a
                // value here.
                assistantCisVariableBt = GUIFactory.createButton(Resource.getLabel("assistant_cis_variable"), null,
                        Resource.getLabel("assistant_cis_variable_tip"),
                        new Dimension(80, getHeight()));
                assistantCisVariableBt.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                assistantCisVariableBt.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                assistantCisVariableBtPanel = new JPanel(new BorderLayout());
                assistantCisVariableBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                assistantCisVariableBtPanel.add(assistantCisVariableBt, BorderLayout.WEST);

                // "plasticization moment" input field
                plastificationMomentLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                plastificationMomentLabel.add(GUIFactory.createLabel2(Resource.getLabel("moment_plastification",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getMomentUnitString() }),
                        Resource.getLabel("moment_plastification_tip")));

                momentSpinnerPanel = new JPanel(new BorderLayout());
                momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative plasticization moment becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPlasticizationMoment();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPlasticizationMomentOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (momentSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        momentSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            momentSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPlasticizationMoment(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPlasticizationMomentOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        momentField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail,
                                        ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
                    }
                    else
                    {
                        momentField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT);
                    }
                }
                else
                {
                    momentField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT,
                            ((NailFamily) getReinforcement()).getPlasticizationMomentOperator());
                }

                momentField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                momentField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                momentSpinnerPanel.add(momentField, BorderLayout.CENTER);
                momentSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                eiLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                eiLabel.add(GUIFactory.createLabel2(Resource.getLabel("ei",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString() }),
                        Resource.getLabel("ei_tip")));

                eiSpinnerPanel = new JPanel(new BorderLayout());
                eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative EI becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getEi();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getEiOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (eiSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        eiSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            eiSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setEi(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getEiOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        eiField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_RIGIDITY));
                    }
                    else
                    {
                        eiField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_RIGIDITY);
                    }
                }
                else
                {
                    eiField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_RIGIDITY,
                            ((NailFamily) getReinforcement()).getEiOperator());
                }

                // Tab order goes from moment to EI, then to the shear mode combo.
                momentField.setNextComponent(eiField);

                eiField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                eiField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                eiSpinnerPanel.add(eiField, BorderLayout.CENTER);
                eiSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                shearCalculationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel shearCalculationModeNailLabel = GUIFactory.createLabel2(Resource.getLabel("calcul_cisaillement"),
                        Resource.getLabel("calcul_cisaillement_tip"));
                shearCalculationModePanel.add(shearCalculationModeNailLabel);

                // The variable is reused for shear. The tensile combo keeps its own source.
                calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>()
                {

                    @Override
                    public CalculationMode getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getShearCalculationMode();
                        }
                        else
                        {
                            return (CalculationMode) ((NailFamily) getReinforcement()).getShearCalculationModeOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final CalculationMode value)
                    {
                        if (value != null)
                        {
                            NailFields.this.shearCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setShearCalculationMode(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getShearCalculationModeOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    shearCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_cisaillement"));
                }
                else
                {
                    shearCalculationModeComboBox = new FamilyComboBox<CalculationMode>(
                            calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_cisaillement"),
                            ((NailFamily) getReinforcement()).getShearCalculationModeOperator());
                }
                eiField.setNextComponent(shearCalculationModeComboBox);

                shearCalculationModeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                shearCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(shearCalculationModeComboBox.getRenderer()));

                shearCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                shearCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                shearCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                shearCalculationModeComboBox_panel.add(shearCalculationModeComboBox, BorderLayout.CENTER);

                if (shearCalculationModeComboBox.getSelectedItem2() != null)
                {
                    shearCalculationModeComboBox.setToolTipText(((CalculationMode) shearCalculationModeComboBox.getSelectedItem2()).toString());
                }

                // "critical angle" input field
                criticalAngleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                criticalAngleLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("angle_critique",
                                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                                Resource.getLabel("angle_critique_tip")));

                criticalAngleSpinnerPanel = new JPanel(new BorderLayout());
                criticalAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // The critical angle is not clamped and accepts negatives, like the nail angle.
                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getCriticalAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getCriticalAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setCriticalAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getCriticalAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    criticalAngleField = new DoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_critique"));
                }
                else
                {
                    criticalAngleField = new FamilyDoubleField(
                            doubleSource,
                            -1E100, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_critique"),
                            ((NailFamily) getReinforcement()).getCriticalAngleOperator());
                }
                // The input chain loops from the last field back to the name field.
                criticalAngleField.setNextComponent(nameField);

                criticalAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                criticalAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                criticalAngleSpinnerPanel.add(criticalAngleField, BorderLayout.CENTER);
                criticalAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // The fields for the current rule are shown only after all shear, moment and angle
                // widgets exist. The false argument marks this as the initial setup.
                displayFieldsForCalculationRule((NailCalculationRule) calculationRuleComboBox.getSelectedItem2(), false);

                // On ajoute l'action sur le bouton d'assistant
                assistantCisVariableBt.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // On ouvre le panneau pour le calcul de la résistance lors de cisaillement variable
                        MainFrame.getMainFrame().setPropertyPanel(new VariableShearPropertyPanel((ConcreteNail) getReinforcement()));
                    }
                });

                // Editing permission
                nameField.setEditable(editable);
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                tr_checkbox.setEnabled(editable);
                trField.setEnabled(editable);
                diameterField.setEnabled(editable);
                dynamic_DiameterLabel.setEnabled(editable);
                dynamic_ElasticLimitLabel.setEnabled(editable);
                elasticLimitField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                rsc_checkbox.setEnabled(editable);
                equivalentRadiusField.setEnabled(editable);
                rscField.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                shearForce_checkbox.setEnabled(editable);
                rcisField.setEnabled(editable);
                tensileCalculationModeComboBox.setEnabled(editable);
                assistantCisVariableBt.setEnabled(editable);
                momentField.setEnabled(editable);
                eiField.setEnabled(editable);
                shearCalculationModeComboBox.setEnabled(editable);
                criticalAngleField.setEnabled(editable);

                // In a read-only reference only the name, diameter, elastic limit, equivalent
                // radius, moment and EI stay visible. All other rows are hidden.
                if (!editable)
                {
                    // Référence à sélectionner
                    // Mise en place des labels
                    nameField.setVisible(true);
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    tr_checkbox.setVisible(false);
                    trLabel.setVisible(false);
                    trField.setVisible(false);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    rsc_checkbox.setVisible(false);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(false);
                    rscField.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    shearForce_checkbox.setVisible(false);
                    rcisPanel.setVisible(false);
                    rcisField.setVisible(false);
                    tensileCalculationModeLabel.setVisible(false);
                    tensileCalculationModeComboBox.setVisible(false);
                    resistanceLabel.setVisible(false);
                    assistantCisVariableBt.setVisible(false);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(false);
                    shearCalculationModeComboBox.setVisible(false);
                    criticalAngleLabel.setVisible(false);
                    criticalAngleField.setVisible(false);
                }
                else
                {
                    // Référence éditable
                    // Mise en place des labels
                    nameField.setVisible(true);
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    tr_checkbox.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    rsc_checkbox.setVisible(true);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(true);
                    rscField.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    shearForce_checkbox.setVisible(true);
                    rcisPanel.setVisible(true);
                    rcisField.setVisible(true);
                    tensileCalculationModeLabel.setVisible(true);
                    tensileCalculationModeComboBox.setVisible(true);
                    resistanceLabel.setVisible(true);
                    assistantCisVariableBt.setVisible(true);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(true);
                    shearCalculationModeComboBox.setVisible(true);
                    criticalAngleLabel.setVisible(true);
                    criticalAngleField.setVisible(true);
                }

                // This runs last, so every border and tooltip matches the final visibility and
                // values.
                updateBordersAndTooltips();
            }
        }
    }
}
