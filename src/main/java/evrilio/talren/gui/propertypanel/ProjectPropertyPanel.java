/*
 * Builds the project property form: a scrolling grid of labelled inputs bound to the current
 * project, where each undoable widget reads and writes through a small source object that calls
 * the project's getters and setters. An edit flows from a widget into its source's setText or
 * setValue, which may clamp the value, flash a fading red shadow, refresh other widgets or the
 * graphical view, and then store it; update pulls every value back from the project. At the end of
 * construction, in update and after each water volumic weight edit, the project's controls are
 * run, and the warnings and errors they report mark wrapper borders and tooltips. A key
 * dispatcher, registered only while the panel is displayable, wraps Tab from the last button back
 * to the first field. Other buttons replace this panel with another property panel or select a
 * node in the staging tree.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.ProjectEmptyBusinessNumberWarning;
import evrilio.talren.business.control.ProjectEmptyCalculationTitleWarning;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.business.control.ProjectNullWaterVolumicWeightWarning;
import evrilio.talren.business.control.SafetyFactorSetEmptyNameError;
import evrilio.talren.business.control.SafetyFactorSetEurocodeGammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAbanError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAcloError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAtirError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaBuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCPrimeError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaMinError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPhiError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPlError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPrimeS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsbaError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS3Error;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;
import evrilio.talren.gui.undo.component.UndoableTextArea;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * Widgets are kept in final fields so update and updateBordersAndTooltips can reach them after
 * construction. The jPanel_ wrappers carry the borders that flag errors, while the input stays
 * inside them.
 */
public class ProjectPropertyPanel extends AbstractPropertyPanel {

    private final JLabel tgAlphaLabel;
    private final DoubleField xMinField;
    private final DoubleField xMaxField;
    private final VariabilityDoubleField volumicWeightField;
    private final UndoableEnumComboBox<UnitSystem> unitSystemComboBox;
    private final UndoableEnumComboBox<CalculationMethod> calculationMethodComboBox;
    private final UndoableComboBox<SafetyFactorSetItem> safetyFactorSetComboBox;
    private final UndoableTextField numeroAffaireTextField;
    private final UndoableTextField titreCalculTextField;
    private final UndoableTextField lieuTextField;
    private final UndoableTextArea commentaireTextArea;
    private final JButton assistantJeuCoefButton;
    private final GUIFactory.PJLabel volumicWeightLabel;
    private final UndoableRadioButton<TgAlphaExponent> tgAlphaExpo1RadioButton;
    private final UndoableRadioButton<TgAlphaExponent> tgAlphaExpo2RadioButton;
    private final JButton geometryBt;
    private final JButton loadsBt;
    private final JButton reinforcementsBt;
    private final JButton soilCharactsBt;
    private final JPanel  jPanel_xMinField;
    private final JPanel  jPanel_xMaxField;
    private final JPanel  jPanel_poidsVolSpinner;
    private final JPanel  jPanel_numeroAffaireTextField;
    private final JPanel  jPanel_titreCalculTextField;
    private final JPanel assistantJeuCoefPanel;
    /**
     * Created at the very end of the constructor. It is added to the global KeyboardFocusManager
     * in addNotify and removed in removeNotify, so it acts only while this panel is in a
     * displayable hierarchy.
     */
    private final KeyEventDispatcher tabKeyDispatcher;

    public ProjectPropertyPanel() {
        JPanel projectPropPanel = new JPanel(new BorderLayout());

        //create the main layout panel
        final int layout_x_max = 8;
        // The grid is 8 cells wide, and rows up to 24 are used below, matching the 25 passed here.
        // Each MeshZone reads as column, row, width and height, so labels take columns 0 to 3 and
        // inputs start at column 4; separators span the full width.
        MeshLayout meshLayout = new MeshLayout(layout_x_max, 25);
        JPanel meshLayoutMainPanel = new JPanel(meshLayout);
        projectPropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
        ////create all of the labels
        JPanel jPanel_numAffaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_numAffaire.add(GUIFactory.createLabel2(Resource.getLabel("numero_affaire"),Resource.getLabel("numero_affaire")));

        JPanel jPanel_titreCalcul = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_titreCalcul.add(GUIFactory.createLabel2(Resource.getLabel("titre_calcul"),Resource.getLabel("titre_calcul")));

        JPanel jPanel_lieu = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_lieu.add(GUIFactory.createLabel2(Resource.getLabel("lieu"),Resource.getLabel("lieu")));

        JPanel jPanel_commentaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_commentaire.add(GUIFactory.createLabel2(Resource.getLabel("commentaire"),Resource.getLabel("commentaire")));

        JPanel jPanel_x_min = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label text is built once from the project's length unit. When the unit system
        // changes, only the water volumic weight label is refreshed, so this label keeps the unit
        // read here.
        jPanel_x_min.add(GUIFactory.createLabel2(Resource.getLabel("x_min",new String[]{"%s",ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),Resource.getLabel("x_min_tip")));

        JPanel jPanel_x_max = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_x_max.add(GUIFactory.createLabel2(Resource.getLabel("x_max",new String[]{"%s",ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),Resource.getLabel("x_max_tip")));

        JPanel jPanel_systemeUnite = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_systemeUnite.add(GUIFactory.createLabel2(Resource.getLabel("systeme_unite"),Resource.getLabel("systeme_unite")));

        JPanel volumicWeightPanel = new JPanel(new BorderLayout());
        volumicWeightPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // GUIFactory.createLabel is given a resource key here, not text, as with the tg alpha
        // label further down. The label is kept as a field so the unit system setter can swap its
        // text when the unit changes.
        volumicWeightLabel = GUIFactory.createLabel(getWaterVolumicWeightUnitLabel(), "poids_volumique_eau_tip");
        volumicWeightPanel.add(volumicWeightLabel, BorderLayout.NORTH);

        JPanel jPanel_methodeCal = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_methodeCal.add(GUIFactory.createLabel2(Resource.getLabel("methode_calcul"),Resource.getLabel("methode_calcul_tip")));

        JPanel jPanel_ponderation = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_ponderation.add(GUIFactory.createLabel2(Resource.getLabel("ponderation_defaut"),Resource.getLabel("ponderation_defaut_tip")));

        JPanel jPanel_etoile_par_defaut = new JPanel(new FlowLayout(FlowLayout.LEFT));
        GUIFactory.PJLabel pJLabel = GUIFactory.createLabel2(Resource.getLabel("etoile_par_defaut"), Resource.getLabel("etoile_par_defaut_tip"));
        jPanel_etoile_par_defaut.add(pJLabel);
        // The default-star hint is shown in grey to set it apart from the input labels.
        pJLabel.setForeground(Color.GRAY);

        //all labels created

        ///i have to declare JPanels for some object so it can handle border changes if the inputted value is wrong

        //add the labels
        meshLayoutMainPanel.add(jPanel_numAffaire,new MeshLayout.MeshZone(0,0,4,1));
        meshLayoutMainPanel.add(jPanel_titreCalcul,new MeshLayout.MeshZone(0,1,4,1));
        meshLayoutMainPanel.add(jPanel_lieu,new MeshLayout.MeshZone(0,2,4,1));
        // The comments label spans rows 3 to 5, while the text area placed next to it spans rows 3
        // to 6.
        meshLayoutMainPanel.add(jPanel_commentaire,new MeshLayout.MeshZone(0,3,4,3));
        meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),new MeshLayout.MeshZone(0,7,layout_x_max,1));

        meshLayoutMainPanel.add(jPanel_x_min,new MeshLayout.MeshZone(0,8,4,1));
        meshLayoutMainPanel.add(jPanel_x_max,new MeshLayout.MeshZone(0,9,4,1));
        meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),new MeshLayout.MeshZone(0,10,layout_x_max,1));
        meshLayoutMainPanel.add(jPanel_systemeUnite,new MeshLayout.MeshZone(0,11,4,1));
        meshLayoutMainPanel.add(volumicWeightPanel,new MeshLayout.MeshZone(0,12,4,1));
        meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),new MeshLayout.MeshZone(0,13,layout_x_max,1));
        meshLayoutMainPanel.add(jPanel_methodeCal,new MeshLayout.MeshZone(0,14,4,1));
        meshLayoutMainPanel.add(jPanel_ponderation,new MeshLayout.MeshZone(0,16,4,1));

        ////add the TextBoxes, combo boxes, dropdowns etc
        //start with numero d'affaire
        numeroAffaireTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

            public String getText() {
                return ProjectUtils.getProject().getBusinessNumber();
            }

            public void setText(String text) {
                ProjectUtils.getProject().setBusinessNumber(text);
            }
        },
                                                       Resource.getLabel("modification_numero_affaire"));
        // The same VISIBILITY_FOCUS_LISTENER is attached to every focusable widget in the panel.
        numeroAffaireTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Kept as a field because updateBordersAndTooltips marks this wrapper when
        // ProjectEmptyBusinessNumberWarning is present.
        jPanel_numeroAffaireTextField = new JPanel(new BorderLayout());

        numeroAffaireTextField.setPreferredSize(new Dimension(jPanel_numeroAffaireTextField.getWidth(),jPanel_numeroAffaireTextField.getHeight()));
        jPanel_numeroAffaireTextField.add(numeroAffaireTextField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_numeroAffaireTextField,new MeshLayout.MeshZone(4,0, layout_x_max-4,1));

        //next comes the calcul title
        titreCalculTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

            public String getText() {
                return ProjectUtils.getProject().getCalculationTitle();
            }

            public void setText(String text) {
                ProjectUtils.getProject().setCalculationTitle(text);
            }
        },
                                                         Resource.getLabel("modification_titre_calcul"));
        titreCalculTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Kept as a field for the same reason, with ProjectEmptyCalculationTitleWarning.
        jPanel_titreCalculTextField = new JPanel(new BorderLayout());

        titreCalculTextField.setPreferredSize(new Dimension(jPanel_titreCalculTextField.getWidth(),jPanel_titreCalculTextField.getHeight()));
        jPanel_titreCalculTextField.add(titreCalculTextField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_titreCalculTextField,new MeshLayout.MeshZone(4,1,layout_x_max-4,1));

        //next comes lieu
        lieuTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {

            public String getText() {
                return ProjectUtils.getProject().getLocation();
            }

            public void setText(String text) {
                ProjectUtils.getProject().setLocation(text);
            }
        },
                                              Resource.getLabel("modification_lieu"));
        lieuTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jpanel_lieuTextField = new JPanel(new BorderLayout());
        // A one-pixel line border in the panel's own background colour, invisible against the
        // panel, so this wrapper matches the framed wrappers around the other inputs.
        jpanel_lieuTextField.setBorder(BorderFactory.createLineBorder(this.getBackground()));

        lieuTextField.setPreferredSize(new Dimension(jpanel_lieuTextField.getWidth(),jpanel_lieuTextField.getHeight()));
        jpanel_lieuTextField.add(lieuTextField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jpanel_lieuTextField,new MeshLayout.MeshZone(4,2,layout_x_max-4,1));

        //next commentaires
        commentaireTextArea = new UndoableTextArea(new UndoableTextComponent.TextSource() {

            public String getText() {
                // Each backslash in the stored comments is shown as a line break. The conversion
                // applies only when reading; setText stores the area's text as given.
                return ProjectUtils.getProject().getUserComments().replace("\\","\n");
            }

            public void setText(String text) {
                ProjectUtils.getProject().setUserComments(text);
            }
        },
                                                   Resource.getLabel("modification_commentaires_projet"));
        commentaireTextArea.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        //allows the use of the shift + tab key combination to move the focus off the text area
        commentaireTextArea.getInputMap().put(KeyStroke.getKeyStroke("shift TAB"), "shiftTab");
        commentaireTextArea.getActionMap().put("shiftTab", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }});


        // Tab and Shift+Tab in the comments area are handed to TabToBypassTextAreaAction for this
        // area.
        new TabToBypassTextAreaAction(commentaireTextArea, KeyStroke.getKeyStroke("TAB"));
        new TabToBypassTextAreaAction(commentaireTextArea, KeyStroke.getKeyStroke("shift TAB"));

        JScrollPane commentJScrollPane = new JScrollPane(commentaireTextArea);
        commentJScrollPane.setPreferredSize(new Dimension(this.getWidth(),20));
        JPanel jpanel_commentJScrollPane = new JPanel(new BorderLayout());
        jpanel_commentJScrollPane.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jpanel_commentJScrollPane.add(commentJScrollPane, BorderLayout.CENTER);
        // Four rows tall, rows 3 to 6, so the scroll pane gets more room than the 20-pixel
        // preferred height set on it above.
        meshLayoutMainPanel.add(jpanel_commentJScrollPane,new MeshLayout.MeshZone(4,3,layout_x_max-4,4));

        //next add xMin
        xMinField = new DoubleField(new DoubleField.DoubleSource() {

            // One timer per source, kept across calls, so a new invalid entry can stop a fade that
            // is still running before it starts its own.
            private Timer timer;
            
            public double getValue() {
                return ProjectUtils.getProject().getXMin();
            }

            // Clamps a value at or above xMax to one unit below it. For example, with xMax = 50,
            // typing 60 stores 49 and flashes the wrapper border. Valid values skip the flash and
            // are stored unchanged.
            public void setValue(double value) {
                //clamp an invalid value and flash a fading red shadow around the field
                if(value>= ProjectUtils.getProject().getXMax())
                {
                    value = ProjectUtils.getProject().getXMax()-1;
                    // Stops a previous fade so that two timers never set the same wrapper's border
                    // in turn.
                    if(timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    // Fires every 200 ms on the Swing event thread. Each tick redraws a red drop
                    // shadow at the current opacity, then lowers it.
                    timer = new Timer(200, new ActionListener() {

                        // Opacity belongs to this listener instance, so each new flash starts
                        // again at full strength.
                        private float opacity = 1.0f;

                        public void actionPerformed(ActionEvent evt) {
                            // The wrapper field is assigned only after the DoubleField constructor
                            // returns, so the callback checks it before use.
                            if(jPanel_xMinField != null)
                            {
                                    DropShadowBorder errorNotificationBorder = new
                                            DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    jPanel_xMinField.setBorder(errorNotificationBorder);
                            }

                            // Opacity falls by 0.1 a tick, from 1.0 to about zero in ten ticks,
                            // roughly two seconds. The tick that finds it at or below zero stops
                            // the timer and restores the plain background-coloured line border.
                            if (opacity > 0f) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                jPanel_xMinField.setBorder(BorderFactory.createLineBorder(getBackground()));
                            }
                        }
                    });
                    // Shows the error border at once, because the first timer tick comes only 200
                    // ms later.
                    jPanel_xMinField.setBorder(ERROR_NOTIFICATION_BORDER);
                    timer.start();

                }
                // The value is stored even after clamping. The graphical panel is then refreshed
                // so the drawing follows the new bound.
                ProjectUtils.getProject().setXMin(value);
                MainFrame.getMainFrame().getGraphicalPanel().update(true);
            }
        },
                                         -1e10,
                                         1e10,
                                         1,
                                         METER_DECIMAL_FORMATTER,
                                         Resource.getLabel("modification_xmin"));
        xMinField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        jPanel_xMinField = new JPanel(new BorderLayout());
        jPanel_xMinField.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_xMinField.add(xMinField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_xMinField,new MeshLayout.MeshZone(4,8,2,1));

        //next comes xMax
        xMaxField = new DoubleField(new DoubleField.DoubleSource() {

            private Timer timer;

            public double getValue() {
                return ProjectUtils.getProject().getXMax();
            }

            // Mirror of the xMin setter: a value at or below xMin becomes xMin + 1. For example,
            // with xMin = 10, typing 5 stores 11 and flashes this field's wrapper.
            public void setValue(double value) {

                //clamp an invalid value and flash a fading red shadow around the field
                if(value<= ProjectUtils.getProject().getXMin())
                {
                    value = ProjectUtils.getProject().getXMin()+1;
                    if(timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {

                        private float opacity = 1.0f;

                        public void actionPerformed(ActionEvent evt) {
                            if(jPanel_xMaxField != null)
                            {
                                    DropShadowBorder errorNotificationBorder =
                                            new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    jPanel_xMaxField.setBorder(errorNotificationBorder);
                            }

                            if (opacity > 0f) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                // Ends the fade with the same plain border as xMin, not with a
                                // control-driven border.
                                jPanel_xMaxField.setBorder(BorderFactory.createLineBorder(getBackground()));
                            }
                        }
                    });
                    jPanel_xMaxField.setBorder(ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Stored after the clamp, followed by a redraw of the graphical panel.
                ProjectUtils.getProject().setXMax(value);
                MainFrame.getMainFrame().getGraphicalPanel().update(true);
            }
        },
                                         -1e10,
                                         1e10,
                                         1,
                                         METER_DECIMAL_FORMATTER,
                                         Resource.getLabel("modification_xmax"));
        // Chains the next-component links xMin, xMax, unit system, and later volumic weight to
        // calculation method; these links are set through the fields' own setNextComponent.
        xMinField.setNextComponent(xMaxField);
        xMaxField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        jPanel_xMaxField = new JPanel(new BorderLayout());
        jPanel_xMaxField.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_xMaxField.add(xMaxField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_xMaxField,new MeshLayout.MeshZone(4,9,2,1));

        //next add the unit system
        unitSystemComboBox = new UndoableEnumComboBox<UnitSystem>(new UndoableEnumComponent.EnumSource<UnitSystem>() {

            public UnitSystem getValue() {
                return ProjectUtils.getProject().getUnitSystem();
            }

            // After storing the new unit system, refreshes the widgets that show volumic weight
            // units. The label key comes from getWaterVolumicWeightUnitLabel and goes through
            // Resource.getLabel here, and the field gets a formatter chosen from the unit system.
            public void setValue(UnitSystem value) {
                ProjectUtils.getProject().setUnitSystem(value);
                volumicWeightLabel.setText(Resource.getLabel(ProjectPropertyPanel.getWaterVolumicWeightUnitLabel()));
                // volumicWeightField is assigned later in the constructor. This setter reads it
                // only when the user changes the unit system, by which time the field exists.
                volumicWeightField.setFormatter(PropertyPanelUtils.getSystemUnitDependantFormatter());
            }
        },
        UnitSystem.class, Resource.getLabel("modification_systeme_unite"));
        xMaxField.setNextComponent(unitSystemComboBox);
        unitSystemComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Wraps the combo box's current renderer so each UnitSystem shows its three unit strings
        // instead of its default text.
        unitSystemComboBox.setRenderer(new UnitSystemCellRenderer(unitSystemComboBox.getRenderer()));
        JPanel jPanel_unitsComboBox = new JPanel(new BorderLayout());
        jPanel_unitsComboBox.setPreferredSize(new Dimension(40,getHeight()));
        jPanel_unitsComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_unitsComboBox.add(unitSystemComboBox, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_unitsComboBox,new MeshLayout.MeshZone(4,11,4,1));

        //next add the volumic weight (of water)
        volumicWeightField = new VariabilityDoubleField(new DoubleField.DoubleSource() {

            private Timer timer;
            public double getValue() {
                return ProjectUtils.getProject().getWaterVolumicWeight();
            }

            // Negative weights are clamped to 0 with the same fading flash. Zero itself is
            // accepted, so typing -3 stores 0.
            public void setValue(double value) {
                //clamp an invalid value and flash a fading red shadow around the field
                if(value<0)
                {
                    value = 0;
                    if(timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {

                        private float opacity = 1.0f;

                        public void actionPerformed(ActionEvent evt) {
                            if(jPanel_poidsVolSpinner != null)
                            {
                                    DropShadowBorder errorNotificationBorder =
                                            new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    jPanel_poidsVolSpinner.setBorder(errorNotificationBorder);
                            }

                            if (opacity > 0f) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                // The fade ends by re-running the controls rather than by setting
                                // a plain border, so a border set by updateBorder from the
                                // controls replaces the flash.
                                updateBordersAndTooltips();

                            }
                        }
                    });
                    jPanel_poidsVolSpinner.setBorder(ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                ProjectUtils.getProject().setWaterVolumicWeight(value);
                // Controls are re-run after every store, because the water volumic weight is
                // checked by ProjectNullWaterVolumicWeightWarning.
                updateBordersAndTooltips();

            }
        },
                                                                   AvailableParameter.findAvailableParameter(ProjectUtils.getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
        jPanel_poidsVolSpinner = new JPanel(new BorderLayout());
        jPanel_poidsVolSpinner.setPreferredSize(new Dimension(40,getHeight()));
        volumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        jPanel_poidsVolSpinner.add(volumicWeightField, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_poidsVolSpinner,new MeshLayout.MeshZone(4,12,2,1));

        //next add the calculation method combo box
        calculationMethodComboBox = new UndoableEnumComboBox<CalculationMethod>(new UndoableEnumComponent.EnumSource<CalculationMethod>() {

            public CalculationMethod getValue() {
                return ProjectUtils.getProject().getDefaultCalculationMethod();
            }

            // Toggles the tg alpha row and updates the tooltip before storing the method. The
            // tooltip shows the method's toString, so a long name stays readable when the combo is
            // narrow.
            public void setValue(CalculationMethod value) {
                setTgAlphaInputDisplay(value);
                calculationMethodComboBox.setToolTipText(value.toString());
                ProjectUtils.getProject().setDefaultCalculationMethod(value);
            }},
        CalculationMethod.class, Resource.getLabel("modification_methode_calcul_defaut"));
        // Tab order continues from volumic weight to the calculation method.
        volumicWeightField.setNextComponent(calculationMethodComboBox);
        calculationMethodComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // The wrapping renderer comes from ComboBoxToolTipRenderer, applied to this combo box's
        // current renderer.
        calculationMethodComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMethod>(calculationMethodComboBox.getRenderer()));
        // Sets the initial tooltip from the project, because the setter above updates it only on a
        // change.
        calculationMethodComboBox.setToolTipText(ProjectUtils.getProject().getDefaultCalculationMethod().toString());
        JPanel jPanel_methodComboBox = new JPanel(new BorderLayout());
        jPanel_methodComboBox.setPreferredSize(new Dimension(40,getHeight()));
        jPanel_methodComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_methodComboBox.add(calculationMethodComboBox, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_methodComboBox,new MeshLayout.MeshZone(4,14,4,1));

        //next add the default safety set combo box

        safetyFactorSetComboBox = createSafetyFactorSetComboBox(null, Resource.getLabel("modification_ponderations_defaut"));
        safetyFactorSetComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jPanel_ponderationComboBox = new JPanel(new BorderLayout());
        jPanel_ponderationComboBox.setPreferredSize(new Dimension(40,getHeight()));
        jPanel_ponderationComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        jPanel_ponderationComboBox.add(safetyFactorSetComboBox, BorderLayout.CENTER);
        meshLayoutMainPanel.add(jPanel_ponderationComboBox,new MeshLayout.MeshZone(4,16,4,1));

        //next add the "assistant jeu de coefficients" button
        assistantJeuCoefButton = GUIFactory.createButton(Resource.getLabel("assistant_coeff"),
                                                         Image.getIcon("go_icon.png"),
                                                         Resource.getLabel("assistant_coeff_tip"),
                                                         new Dimension(80, getHeight()));
        assistantJeuCoefButton.setHorizontalTextPosition(SwingConstants.LEFT);
        assistantJeuCoefPanel = new JPanel(new BorderLayout());
        assistantJeuCoefPanel.add(assistantJeuCoefButton, BorderLayout.WEST);
        assistantJeuCoefButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        meshLayoutMainPanel.add(assistantJeuCoefPanel,new MeshLayout.MeshZone(4,17,layout_x_max-4,1));

        JPanel tgAlphaLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tgAlphaLabel = GUIFactory.createLabel("exposant_tangeant_alpha", "exposant_tangeant_alpha_tip");
        tgAlphaLabelPanel.add(tgAlphaLabel);


        JPanel jPanel_RadioButtons = new JPanel(new GridLayout(1,2));
        // Both buttons are built from one source bound to the project's default TgAlphaExponent,
        // and the first two entries of the returned array are kept.
        UndoableRadioButton<TgAlphaExponent>[] radioButtons=
                    UndoableRadioButton.createRadioButtons(new UndoableEnumComponent.EnumSource<TgAlphaExponent>() {

            public TgAlphaExponent getValue() {
                return ProjectUtils.getProject().getDefaultTgAlphaExponent();
            }

            public void setValue(TgAlphaExponent value) {
                ProjectUtils.getProject().setDefaultTgAlphaExponent(value);
            }
        }, TgAlphaExponent.class, Resource.getLabel("modification_tg_alpha_defaut"));
        tgAlphaExpo1RadioButton = radioButtons[0];
        tgAlphaExpo2RadioButton = radioButtons[1];

        tgAlphaExpo1RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        tgAlphaExpo2RadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
        JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());
        tgAlphaExpo1_radioButton_panel.add(tgAlphaExpo1RadioButton, BorderLayout.WEST);
        tgAlphaExpo2_radioButton_panel.add(tgAlphaExpo2RadioButton, BorderLayout.WEST);

        jPanel_RadioButtons.add(tgAlphaExpo1_radioButton_panel);
        jPanel_RadioButtons.add(tgAlphaExpo2_radioButton_panel);

        meshLayoutMainPanel.add(tgAlphaLabelPanel,new MeshLayout.MeshZone(0,15,4,1));
        // The exponent row sits at row 15, between the calculation method (row 14) and the default
        // set (row 16). setTgAlphaInputDisplay hides its label and buttons when the method is not
        // PERTURBATIONS.
        meshLayoutMainPanel.add(jPanel_RadioButtons,new MeshLayout.MeshZone(4,15,4,1));

        // Applies the visibility for the method shown at construction. The setter runs only when
        // the value changes, so without this call the row would keep its default visibility.
        CalculationMethod method = (CalculationMethod) calculationMethodComboBox.getSelectedItem2();
        setTgAlphaInputDisplay(method);

        meshLayoutMainPanel.add(jPanel_etoile_par_defaut,new MeshLayout.MeshZone(0,17,4,1));


        
        meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),new MeshLayout.MeshZone(0,18,layout_x_max,1));
        
        //next, add the background panel
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(Resource.getLabel("fond_plan")));
        meshLayoutMainPanel.add(panel,new MeshLayout.MeshZone(0,19,4,1));

        // Unlike the other buttons, this one is kept only in a local variable; its listener below
        // is its only other use.
        final JButton backgroundButton = new JButton(Resource.getLabel("definir"), Image.getIcon("go_icon.png"));
        backgroundButton.setHorizontalTextPosition(SwingConstants.LEFT);
        backgroundButton.setPreferredSize(new Dimension(80, getHeight()));
        backgroundButton.setMaximumSize(new Dimension(80, getHeight()));
        panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        panel.add(backgroundButton, BorderLayout.WEST);
        backgroundButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        meshLayoutMainPanel.add(panel,new MeshLayout.MeshZone(4,19,layout_x_max-4,1));


        /////////////and finally the Geometry, Loads, Reinforcements and Soil Characteristics

        //add a separator
        meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),new MeshLayout.MeshZone(0,20,layout_x_max,1));


        JPanel geometryLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        geometryLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("geometrie"),Resource.getLabel("geometrie_tip")));
        geometryBt = GUIFactory.createButton(Resource.getLabel("geometrie_bouton"),
                                             Image.getIcon("go_icon.png"),Resource.getLabel("geometrie_bouton_tip"),
                                             new Dimension(80, getHeight()));
        geometryBt.setHorizontalTextPosition(SwingConstants.LEFT);
        geometryBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel geometryBtPanel = new JPanel(new BorderLayout());
        geometryBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        geometryBtPanel.add(geometryBt, BorderLayout.WEST);
        meshLayoutMainPanel.add(geometryLabelPanel,new MeshLayout.MeshZone(0,21,4,1));
        meshLayoutMainPanel.add(geometryBtPanel,new MeshLayout.MeshZone(4,21,4,1));

        JPanel soilCharactsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        soilCharactsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("caracteristiques_sol"),
                                                          Resource.getLabel("caracteristiques_sol_tip")));
        soilCharactsBt = GUIFactory.createButton(Resource.getLabel("caracteristiques_sol_bouton"),
                                                 Image.getIcon("go_icon.png"),
                                                 Resource.getLabel("caracteristiques_sol_bouton_tip"),
                                                 new Dimension(80, getHeight()));
        soilCharactsBt.setHorizontalTextPosition(SwingConstants.LEFT);
        soilCharactsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel soilCharactsBtPanel = new JPanel(new BorderLayout());
        soilCharactsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        soilCharactsBtPanel.add(soilCharactsBt, BorderLayout.WEST);
        meshLayoutMainPanel.add(soilCharactsLabelPanel,new MeshLayout.MeshZone(0,22,4,1));
        meshLayoutMainPanel.add(soilCharactsBtPanel,new MeshLayout.MeshZone(4,22,4,1));

        JPanel loadsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        loadsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surcharges"),Resource.getLabel("surcharges_tip")));
        loadsBt = GUIFactory.createButton(Resource.getLabel("surcharges_bouton"),
                                          Image.getIcon("go_icon.png"),Resource.getLabel("surcharges_bouton_tip"),
                                          new Dimension(80, getHeight()));
        loadsBt.setHorizontalTextPosition(SwingConstants.LEFT);
        loadsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel loadsBtPanel = new JPanel(new BorderLayout());
        loadsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        loadsBtPanel.add(loadsBt, BorderLayout.WEST);
        meshLayoutMainPanel.add(loadsLabelPanel,new MeshLayout.MeshZone(0,23,4,1));
        meshLayoutMainPanel.add(loadsBtPanel,new MeshLayout.MeshZone(4,23,4,1));

        JPanel reinforcementsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        reinforcementsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("renforcements"),Resource.getLabel("renforcements_tip")));
        reinforcementsBt = GUIFactory.createButton(Resource.getLabel("renforcements_bouton"),
                                                   Image.getIcon("go_icon.png"),
                                                   Resource.getLabel("renforcements_bouton_tip"),
                                                   new Dimension(80, getHeight()));
        reinforcementsBt.setHorizontalTextPosition(SwingConstants.LEFT);
        reinforcementsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel reinforcementsBtPanel = new JPanel(new BorderLayout());
        reinforcementsBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        reinforcementsBtPanel.add(reinforcementsBt, BorderLayout.WEST);
        meshLayoutMainPanel.add(reinforcementsLabelPanel,new MeshLayout.MeshZone(0,24,4,1));
        meshLayoutMainPanel.add(reinforcementsBtPanel,new MeshLayout.MeshZone(4,24,4,1));


        // The whole form goes into a scroll pane with a grey titled border, and that scroll pane
        // is the only child this constructor adds to the panel.
        JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(projectPropPanel,20,30);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                               Resource.getLabel("propriete_projet")));
        add(jScrollPane);

        
        // Shows the wait cursor while the safety factor set panel is built and installed, then
        // restores the normal cursor. This panel is passed to the new panel's constructor.
        assistantJeuCoefButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(ProjectPropertyPanel.this));
                MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            }
        });

        // Same pattern for the background panel.
        backgroundButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                MainFrame.getMainFrame().setPropertyPanel(new BackgroundPropertyPanel(ProjectPropertyPanel.this));
                MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            }
        });
        
        // These four buttons do not change the project; each asks the staging panel to select its
        // matching node.
        geometryBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
            }
        });

        loadsBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected();
            }
        });

        reinforcementsBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
            }
        });
        
        soilCharactsBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getStagingPanel().setSoilLayerNodeSelected();
            }
        });
        
        // Applies the initial warning borders and tooltips once every wrapper and field exists.
        updateBordersAndTooltips();


        // Created last, once every field it refers to is assigned. It is registered while the
        // panel is displayed.
        tabKeyDispatcher = new KeyEventDispatcher() {
            /**
             * Returns true if this dispatcher has dealt with the event.
             */
            public boolean dispatchKeyEvent(KeyEvent e) 
            {
                //unregister once another project is loaded
                if(project!=ProjectUtils.getProject())
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }

                // Shift is left alone, so Shift+Tab keeps its normal backward traversal.
                if(e.isShiftDown()) return false;

                //tab on the last button cycles the focus back to the first field
                if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
                   && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == reinforcementsBt)
                {
                    numeroAffaireTextField.requestFocusInWindow();
                    // Returning true tells the KeyboardFocusManager that the event was handled, so
                    // no other dispatching happens for it and only the wrap to the first field
                    // takes place.
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Registers the Tab dispatcher when the panel becomes displayable; removeNotify undoes this,
     * so the two calls stay paired.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
    }

    @Override
    public void removeNotify() {
        // Removes the dispatcher before the superclass detaches the panel, so no Tab event reaches
        // a panel that is being removed.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
        super.removeNotify();
    }

    /**
     * Reloads every widget from the current project, for example after an undo or after another
     * project is loaded, then re-applies the derived state: tg alpha visibility, method tooltip,
     * control borders and a repaint.
     */
    @Override
    public void update() {
        numeroAffaireTextField.updateTextFromSource();
        titreCalculTextField.updateTextFromSource();
        lieuTextField.updateTextFromSource();
        commentaireTextArea.updateTextFromSource();
        xMinField.updateValueFromSource();
        xMaxField.updateValueFromSource();
        volumicWeightField.updateValueFromSource();
        unitSystemComboBox.updateValueFromSource();
        calculationMethodComboBox.updateValueFromSource();
        // The radio buttons share one source; of the two, only the first is asked to reload here.
        tgAlphaExpo1RadioButton.updateValueFromSource();
        // The set list may have grown or shrunk, so a throwaway combo box is built with the same
        // factory only to get a fresh item list. Those items replace this combo box's content, and
        // its value is re-read from its own source.
        safetyFactorSetComboBox.updateContentAndValueFromSource(createSafetyFactorSetComboBox(null, Resource.getLabel("modification_ponderations_defaut")).getValues(SafetyFactorSetItem.class));
        setTgAlphaInputDisplay(ProjectUtils.getProject().getDefaultCalculationMethod());
        calculationMethodComboBox.setToolTipText(ProjectUtils.getProject().getDefaultCalculationMethod().toString());
        updateBordersAndTooltips();
        repaint();
    }

    /**
     * Maps the project's volumic weight unit string to a resource key, not to display text. For
     * example, "kN/m3" gives "poids_volumique_eau_kn". Any other string gives an empty key.
     */
    public static String getWaterVolumicWeightUnitLabel() {
        String unit=ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
        if(unit.equals("t/m3"))
        {
            return "poids_volumique_eau_t";
        }
        else if(unit.equals("kN/m3"))
        {
            return "poids_volumique_eau_kn";
        }
        else if(unit.equals("MN/m3"))
        {
            return "poids_volumique_eau_mn";
        }
        return "";
    }

        /**
         * Same mapping for the general volumic weight label keys; it has the same "t/m3", "kN/m3"
         * and "MN/m3" cases and the same empty result otherwise.
         */
        public static String getVolumicWeightUnitLabel() {
        String unit=ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
        if(unit.equals("t/m3"))
        {
            return "poids_volumique_t";
        }
        else if(unit.equals("kN/m3"))
        {
            return "poids_volumique_kn";
        }
        else if(unit.equals("MN/m3"))
        {
            return "poids_volumique_mn";
        }
        return "";
    }

    /**
     * Index 0 is an item wrapping null, meaning no set chosen, and set i of the project sits at
     * index i + 1. For example, a project with three sets gives an array of length 4.
     */
    private static SafetyFactorSetItem[] getSafetyFactorSetItems()
    {
        SafetyFactorSetItem[] items = new SafetyFactorSetItem[ProjectUtils.getProject().getSafetyFactorSetCount() + 1];
        items[0] = new SafetyFactorSetItem(null);
        for(int i = 0; i < ProjectUtils.getProject().getSafetyFactorSetCount(); i++) {
            items[i+1] = new SafetyFactorSetItem(ProjectUtils.getProject().getSafetyFactorSet(i));
        }
        return items;
    }

    /**
     * Builds a safety factor set combo box bound either to the given situation or, when situation
     * is null, to the project's default set. Each call reads the project's current sets.
     */
    public static UndoableComboBox<SafetyFactorSetItem> createSafetyFactorSetComboBox(final Situation situation, String modificationText)
    {
        UndoableComboBox<SafetyFactorSetItem> safetyFactorSetItemComboBox = new UndoableComboBox<SafetyFactorSetItem>(getSafetyFactorSetItems(),
                                                                                                                      modificationText);
        // A local class, so each instance holds the combo box it serves and can set that box's
        // tooltip from setValue.
        class SafetyFactorSetItemSource implements UndoableComboBox.ObjectSource<SafetyFactorSetItem>
        {
            private final UndoableComboBox<SafetyFactorSetItem> comboBox;
            private final Situation situation;

            public SafetyFactorSetItemSource(UndoableComboBox<SafetyFactorSetItem> comboBox, Situation situation) {
                this.comboBox = comboBox;
                this.situation = situation;
            }

            /**
             * Rebuilds the item array on every call and picks the entry for the bound set. The + 1
             * skips the leading null item, so the set at list index 2 maps to array index 3.
             */
            public SafetyFactorSetItem getValue() {
                if(situation!=null) {
                    return getSafetyFactorSetItems()[ProjectUtils.getProject().getSafetyFactorSets().indexOf2(situation.getSafetyFactorSet())+1];
                } else {
                    return getSafetyFactorSetItems()[ProjectUtils.getProject().getSafetyFactorSets().indexOf2(ProjectUtils.getProject().getDefaultSafetyFactorSet())+1];
                }
            }

            /**
             * The leading item yields a null set, which is stored as is. The tooltip then shows
             * the ponderation_item_null label instead of a set name.
             */
            public void setValue(SafetyFactorSetItem value) {
                SafetyFactorSet ponderation = value.getSafetyFactorSet();
                if(situation!=null)
                {
                    situation.setSafetyFactorSet(ponderation);
                }
                else
                {
                    ProjectUtils.getProject().setDefaultSafetyFactorSet(ponderation);
                }
                if(ponderation!=null)
                {
                    comboBox.setToolTipText(ponderation.getName());
                }
                else
                {
                    comboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));
                }
            }
        }

        safetyFactorSetItemComboBox.setSource(new SafetyFactorSetItemSource(safetyFactorSetItemComboBox, situation));
        // The tooltip is set here only when a real set is selected. When the null item is
        // selected, no tooltip is set until the first setValue.
        SafetyFactorSet safetyFactorSet = ((SafetyFactorSetItem)safetyFactorSetItemComboBox.getSelectedItem2()).getSafetyFactorSet();
        if(safetyFactorSet!=null)
        {
            safetyFactorSetItemComboBox.setToolTipText(safetyFactorSet.getName());
        }

        safetyFactorSetItemComboBox.setRenderer(new ComboBoxToolTipRenderer<SafetyFactorSetItem>(safetyFactorSetItemComboBox.getRenderer()));
        return safetyFactorSetItemComboBox;
    }

    /**
     * The exponent label and both buttons are shown only for PERTURBATIONS. Any other method hides
     * all three, and the stored exponent is left unchanged.
     */
    private void setTgAlphaInputDisplay(CalculationMethod method)
    {
        if(method.equals(CalculationMethod.PERTURBATIONS))
        {
            tgAlphaLabel.setVisible(true);
            tgAlphaExpo1RadioButton.setVisible(true);
            tgAlphaExpo2RadioButton.setVisible(true);
        }
        else
        {
            tgAlphaLabel.setVisible(false);
            tgAlphaExpo1RadioButton.setVisible(false);
            tgAlphaExpo2RadioButton.setVisible(false);
        }

    }

    private void updateBordersAndTooltips() {

        // Runs the project's controls once into a new DefaultControlSet. Every border and tooltip
        // below is then read from that one result.
        ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());
        // Each wrapper's border and each field's tooltip are checked against one control class.
        // The panel background colour is passed along with each wrapper.
        PropertyPanelUtils.updateBorder(jPanel_titreCalculTextField,
                                        this.getBackground(),
                                        controlSet,
                                        ProjectEmptyCalculationTitleWarning.class);
        PropertyPanelUtils.updateTooltip(titreCalculTextField,
                                         controlSet,
                                         ProjectEmptyCalculationTitleWarning.class);

        PropertyPanelUtils.updateBorder(jPanel_numeroAffaireTextField,
                                        this.getBackground(),
                                        controlSet,
                                        ProjectEmptyBusinessNumberWarning.class);
        PropertyPanelUtils.updateTooltip(numeroAffaireTextField,
                                         controlSet,
                                         ProjectEmptyBusinessNumberWarning.class);

        PropertyPanelUtils.updateBorder(jPanel_poidsVolSpinner,
                                        this.getBackground(),
                                        controlSet,
                                        ProjectNullWaterVolumicWeightWarning.class);
        PropertyPanelUtils.updateTooltip(volumicWeightField,
                                         controlSet,
                                         ProjectNullWaterVolumicWeightWarning.class);

        // The assistant button gathers the project's no-set error with every safety factor set
        // error class and the Eurocode gamma S3 warning. If any of these is in the control set,
        // the button that opens the assistant is marked.
        PropertyPanelUtils.updateBorder(assistantJeuCoefButton,
                                        controlSet,
                                        ProjectNoSafetyFactorSetDefinedError.class,
                                        SafetyFactorSetEmptyNameError.class,
                                        SafetyFactorSetInvalidGammaMinError.class,
                                        SafetyFactorSetInvalidGammaS1Error.class,
                                        SafetyFactorSetInvalidGammaPrimeS1Error.class,
                                        SafetyFactorSetInvalidGammaPhiError.class,
                                        SafetyFactorSetInvalidGammaCPrimeError.class,
                                        SafetyFactorSetInvalidGammaCuError.class,
                                        SafetyFactorSetInvalidGammaQError.class,
                                        SafetyFactorSetInvalidGammaQsclAbError.class,
                                        SafetyFactorSetInvalidGammaQsclEsError.class,
                                        SafetyFactorSetInvalidGammaQstiAbError.class,
                                        SafetyFactorSetInvalidGammaQstiEsError.class,
                                        SafetyFactorSetInvalidGammaQsbaError.class,
                                        SafetyFactorSetInvalidGammaPlError.class,
                                        SafetyFactorSetInvalidGammaAcloError.class,
                                        SafetyFactorSetInvalidGammaAtirError.class,
                                        SafetyFactorSetInvalidGammaAbanError.class,
                                        SafetyFactorSetInvalidGammaBuError.class,
                                        SafetyFactorSetInvalidGammaS3Error.class,
                                        SafetyFactorSetEurocodeGammaS3Warning.class);
    }

    /**
     * Always reports true. Bad input is clamped in the source setters or marked by control borders
     * rather than reported here.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    /**
     * Decorates another renderer: the delegate supplies colours and selection look, and only the
     * label text is replaced.
     */
    private static class UnitSystemCellRenderer implements ListCellRenderer
    {
        private final ListCellRenderer listCellRenderer;

        private UnitSystemCellRenderer(ListCellRenderer listCellRenderer) {
            this.listCellRenderer = listCellRenderer;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Relies on the wrapped renderer returning a JLabel; any other component would fail
            // this cast.
            JLabel label = (JLabel) listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            UnitSystem unitSystem = (UnitSystem) value;
            // Joins the force, pressure and volumic weight unit strings with ", ". For instance, a
            // system whose volumic weight unit is "kN/m3" ends its entry with "kN/m3".
            label.setText(unitSystem.getForceUnitString() + ", " + unitSystem.getPressureUnitString() + ", " + unitSystem.getVolumicWeightUnitString());
            return label;
        }
    }
}
