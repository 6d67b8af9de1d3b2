/*
 * Builds the Swing property panel that edits a single Situation: its name, calculation method,
 * tangent alpha exponent, safety factor set, failure surface type, seismic coefficients, slice
 * count or discretization, and xf. It also holds buttons that open sub-panels, run calculations,
 * and show or delete results. Each editor is an undoable component built on an anonymous source
 * whose getter and setter read and write the situation directly, so an edit reaches the model at
 * once. The chosen calculation method drives configureDisplayForCalculationMethod, which swaps the
 * rows that differ between YIELD_DESIGN and the other methods. update() reloads every value from
 * the situation, recomputes control-driven borders and which buttons are enabled, and a global Tab
 * key dispatcher, active only between addNotify and removeNotify, wraps focus from the last
 * enabled action button back to the name field.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJLabel;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooHighWarning;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooLowError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.business.control.SituationDiscretizationTooHighWarning;
import evrilio.talren.business.control.SituationDiscretizationTooLowError;
import evrilio.talren.business.control.SituationEurocodeGammaS3Warning;
import evrilio.talren.business.control.SituationInterstitialPressureNotDefinedWarning;
import evrilio.talren.business.control.SituationManualCircularIncrementOnRadiusCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularNullIncrementOnRadiusCountError;
import evrilio.talren.business.control.SituationManualCircularNullXCenterCountError;
import evrilio.talren.business.control.SituationManualCircularNullYCenterCountError;
import evrilio.talren.business.control.SituationManualCircularStartPointNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXIncrementNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYIncrementNotDefinedError;
import evrilio.talren.business.control.SituationNotEnoughPolygonalSurfacePointError;
import evrilio.talren.business.control.SituationNullInterstitialPressureInformation;
import evrilio.talren.business.control.SituationNullSafetyFactorSetError;
import evrilio.talren.business.control.SituationPlanePolygonalSurfaceIncompatibilityError;
import evrilio.talren.business.control.SituationSeismicCharacteristicsIncompatibilityError;
import evrilio.talren.business.control.SituationSliceCountTooHighWarning;
import evrilio.talren.business.control.SituationSliceCountTooLowError;
import evrilio.talren.business.control.SituationYieldDesignEmptyCenterAngleError;
import evrilio.talren.business.control.SituationYieldDesignEmptyInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityDialog;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.file.Config;
import evrilio.talren.file.Language;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * One instance stays bound for its whole lifetime to the Situation given to the constructor; every
 * anonymous source below reads and writes that same object through getSituation().
 */
public class SituationPropertyPanel extends AbstractPropertyPanel
{
 /**
  * Choosing a method here first rearranges the layout through configureDisplayForCalculationMethod
  * and only then stores the method on the situation.
  */
 private final UndoableEnumComboBox<CalculationMethod>          methodComboBox;
 /**
  * Items wrap a SafetyFactorSet that may be null; the item listener registered at the end of the
  * constructor copies the selection to the situation.
  */
 private final UndoableComboBox<SafetyFactorSetItem>            safetyFactorSetComboBox;
 /**
  * Shown only for methods other than YIELD_DESIGN, which put the spiral label in its place; its
  * items are filtered by the Selector given in the constructor.
  */
 private final UndoableEnumComboBox<FailureSurfaceType>         failureSurfaceComboBox;
 private final DoubleField                                      seismicHorizontalField;
 private final DoubleField                                      seismicVerticalField;
 private final DoubleField                                      xfField;
 /**
  * Slice count editor for methods other than YIELD_DESIGN; discretizationField is its YIELD_DESIGN
  * counterpart and takes the same mesh row.
  */
 private final IntegerField                                     sliceCountField;
 private final IntegerField                                     discretizationField;
 /**
  * Toggling it writes the flag to the situation and enables or disables the six seismic inputs
  * through setSeismicChracteristicsInputDisplay.
  */
 private final UndoableCheckBox                                 seismic_Checkbox;
 private final PJLabel                                          horizontal_coeff_label;
 private final PJLabel                                          vertical_coeff_label;
 private final PJLabel                                          tgAlphaLabel;
 private final JButton                                          failureSurfaceBt;
 private final JButton                                          conditionPassageBt;
 private final JButton                                          assistantJeuCoefButton;
 /**
  * jPanel_xf, jPanel_discretisation, jPanel_spiralAlgorithm, jPanel_sliceNumber,
  * jPanel_sliceResult and jPanel_failureSurfaceComboBox, plus the three spinner panels declared
  * further down, form the method-dependent set that displayClearOut removes and the two
  * set...Display methods re-add; that is why they are kept as fields.
  */
 private final JPanel                                           jPanel_xf;
 private final JPanel                                           failureSurfaceBtPanel;
 /**
  * Holds every row of the panel; because rows are removed and added after construction, each such
  * change ends with revalidate() on this panel.
  */
 private final JPanel                                           meshLayoutMainPanel;
 private final JPanel                                           jPanel_discretisation;
 private final JPanel                                           jPanel_spiralAlgorithm;
 private final JPanel                                           jPanel_sliceNumber;
 private final JPanel                                           jPanel_sliceResult;
 private final JPanel                                           jPanel_failureSurfaceComboBox;
 /**
  * Wrapper panels such as this one and jPanel_safeFactor are kept so updateBordersAndTooltips can
  * pass them to PropertyPanelUtils.updateBorder.
  */
 private final JPanel                                           jPanel_methodComboBox;
 /**
  * Both buttons come from a single createRadioButtons call and share one source; they are visible
  * only when the method is PERTURBATIONS.
  */
 private final UndoableRadioButton<TgAlphaExponent>             tgAlphaExpo1RadioButton;
 private final UndoableRadioButton<TgAlphaExponent>             tgAlphaExpo2RadioButton;
 /**
  * The model object this panel edits; isCorrect checks by identity that it is still part of the
  * current project.
  */
 private final Situation                                        situation;
 private final JPanel                                           jPanel_sliceNumberSpinner;
 private final JPanel                                           jPanel_discretisationSpinner;
 private final JPanel                                           jPanel_xfSpinner;
 private final UndoableTextField                                name;
 private final JPanel                                           jPanel_safeFactor;
 private final JButton                                          variabilityButton;
 private final JButton                                          calculateButton;
 private final JButton                                          calculateAllSituationsButton;
 private final JButton                                          calculateAllStagesButton;
 private final JButton                                          goToResultsButton;
 private final JButton                                          deleteResultsButton;
 private final JButton                                          help_seismicButton1;
 private final JButton                                          help_seismicButton2;
 /**
  * Container around the seismic checkbox, passed to updateBorder for
  * SituationSeismicCharacteristicsIncompatibilityError instead of the checkbox itself.
  */
 private final JPanel                                           seismic_CheckboxRectanglePanel;
 /**
  * Its text is computed from the situation's VariabilityManager every time the label model is
  * read, so it can be empty.
  */
 private final PJLabel                                          nombreParametersLabel;
 /**
  * Created at the end of the constructor and registered with the KeyboardFocusManager only between
  * addNotify and removeNotify.
  */
 private final KeyEventDispatcher                               tabKeyDispatcher;

 /**
  * Builds every control, places it on the mesh, wires listeners, then sets the method-dependent
  * layout and the borders. The order matters: setSeismicChracteristicsInputDisplay and
  * configureDisplayForCalculationMethod touch fields that must already be assigned, so they run
  * only after all editors and panels exist.
  */
 public SituationPropertyPanel(Situation situation)
 {
  this.situation = situation;

  // getHeight() is still 0 while the constructor runs, because the panel has no bounds yet, so
  // these Dimension values set only a width.
  variabilityButton = GUIFactory.createButton(Resource.getLabel("definir"), Image.getIcon("go_icon.png"), Resource.getLabel("etude_sensibilite_ou_risque_tip"), new Dimension(80, getHeight()));
  variabilityButton.setHorizontalTextPosition(SwingConstants.LEFT);
  // The button's enabled state comes from the ParameterDescriptor.VARIABILITY_ENABLED constant and
  // is not changed again in this panel.
  variabilityButton.setEnabled(ParameterDescriptor.VARIABILITY_ENABLED);
  calculateButton = GUIFactory.createButton(Resource.getLabel("calculer"), Image.getIcon("calculate_icon.png"), Resource.getLabel("calcule_situation_courante"), new Dimension(100, getHeight()));
  calculateButton.setHorizontalTextPosition(SwingConstants.LEFT);
  calculateAllSituationsButton = GUIFactory.createButton(Resource.getLabel("calculer"), Image.getIcon("calculate_all_situations_icon.png"), Resource.getLabel("calcule_toutes_situations"), new Dimension(100, getHeight()));
  calculateAllSituationsButton.setHorizontalTextPosition(SwingConstants.LEFT);
  calculateAllStagesButton = GUIFactory.createButton(Resource.getLabel("calculer"), Image.getIcon("calculate_all_stages_icon.png"), Resource.getLabel("calcule_toutes_phases"), new Dimension(100, getHeight()));
  calculateAllStagesButton.setHorizontalTextPosition(SwingConstants.LEFT);
  goToResultsButton = GUIFactory.createButton(Resource.getLabel("acceder"), Image.getIcon("results_icon.png"), Resource.getLabel("accede_resultats"), new Dimension(100, getHeight()));
  goToResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);
  deleteResultsButton = GUIFactory.createButton(Resource.getLabel("supprimer"), Image.getIcon("results_icon.png", "delete_cross_icon.png"), Resource.getLabel("supprime_resultats"), new Dimension(100, getHeight()));
  deleteResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);
  help_seismicButton1 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme1"));
  help_seismicButton2 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme2"));
  // The help figure is chosen from the configured language: the plain image name for FRENCH and
  // the "_en" variant for any other language.
  help_seismicButton1.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_seisme1", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "sismique_pseudostatique1.jpg" : "sismique_pseudostatique1_en.jpg")));
  help_seismicButton2.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_seisme2", false, Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "sismique_pseudostatique2.jpg" : "sismique_pseudostatique2_en.jpg")));
  help_seismicButton1.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  help_seismicButton2.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  // Created ahead of the checkbox it wraps because the seismic block and updateBordersAndTooltips
  // both refer to it.
  seismic_CheckboxRectanglePanel = new JPanel(new BorderLayout());

  // Situation properties
  final int xLayout = 8;
  JPanel situationPropPanel = new JPanel(new BorderLayout());

  // Each MeshZone below reads as column, row, column span, row span on this 8 by 27 mesh. Labels
  // take columns 0–3 and editors start at column 4 or 5. Full-width separators sit on rows 6, 9,
  // 11, 14, 16, 18 and 23, and the serial label is on row 26. Rows 5, 7 and 10 change with the
  // calculation method.
  MeshLayout meshLayout = new MeshLayout(xLayout, 27);
  meshLayoutMainPanel = new JPanel(meshLayout);
  situationPropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

  // common properties panel : method of calculation, safety factor set
  JPanel jPanel_methodeCal = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_methodeCal.add(GUIFactory.createLabel2(Resource.getLabel("methode_calcul_situation"), Resource.getLabel("methode_calcul_situation_tip")));
  JPanel jPanel_ponderation = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_ponderation.add(GUIFactory.createLabel2(Resource.getLabel("ponderation_situation"), Resource.getLabel("ponderation_situation_tip")));
  JPanel jPanel_tgAlphaLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  tgAlphaLabel = GUIFactory.createLabel("exposant_tangeant_alpha_situation", "exposant_tangeant_alpha_situation_tip");
  jPanel_tgAlphaLabel.add(tgAlphaLabel);

  JPanel jPanel_situationName = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_situationName.add(GUIFactory.createLabel2(Resource.getLabel("nom_situation"), Resource.getLabel("nom_situation_tip")));
  // Row 0: the name label spans columns 0–3 and the name field, added just below, spans columns
  // 4–7.
  meshLayoutMainPanel.add(jPanel_situationName, new MeshLayout.MeshZone(0, 0, 4, 1));
  // Reads and writes the situation's name; the last argument is the undo label shown for a rename.
  name = new UndoableTextField(new UndoableTextComponent.TextSource()
  {
   public String getText()
   {
    return getSituation().getName();
   }

   public void setText(String text)
   {
    getSituation().setName(text);
   }
  },
  Resource.getLabel("modification_nom_situation"));
  name.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  JPanel namePanel = new JPanel(new BorderLayout());
  // The line border uses the background colour, the same colour the wrappers pass to
  // PropertyPanelUtils.updateBorder, so it draws nothing visible by default.
  namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
  namePanel.add(name, BorderLayout.CENTER);
  namePanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
  meshLayoutMainPanel.add(namePanel, new MeshLayout.MeshZone(4, 0, 4, 1));

  jPanel_xf = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_xf.add(GUIFactory.createLabel2(Resource.getLabel("xf"), Resource.getLabel("xf_tip")));

  // separators
  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 6, xLayout, 1));
  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 9, xLayout, 1));

  // seismic controls
  JPanel jPanel_seismic = new JPanel(new BorderLayout(0, 0));
  seismic_Checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
  {
   public boolean getValue()
   {
    // The checkbox state mirrors isSeismicCharacteristicsDefined on the situation.
    return getSituation().isSeismicCharacteristicsDefined();
   }

   public void setValue(boolean value)
   {
    getSituation().setSeismicCharacteristicsDefined(value);
    // Runs after the model update so the six seismic inputs follow the new flag; the constructor
    // calls the same method once for the initial state.
    setSeismicChracteristicsInputDisplay(value);
   }
  },
                                          Resource.getLabel("seismic"),
                                          Resource.getLabel("modification_seisme"));
  seismic_Checkbox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  seismic_Checkbox.setToolTipText(Resource.getLabel("seismic_tip"));
  help_seismicButton1.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  help_seismicButton2.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  // alignment of the check box
  JPanel seismicCheckboxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  // The checkbox sits in seismic_CheckboxRectanglePanel, which sits in a left-aligned FlowLayout
  // with no gaps; the help buttons are added to the south of jPanel_seismic later.
  seismic_CheckboxRectanglePanel.add(seismic_Checkbox, BorderLayout.CENTER);
  seismic_Checkbox.setBorder(BorderFactory.createLineBorder(getBackground()));
  seismicCheckboxPanel.add(seismic_CheckboxRectanglePanel);
  jPanel_seismic.add(seismicCheckboxPanel, BorderLayout.NORTH);

  JPanel jPanel_failureSurface = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_failureSurface.add(GUIFactory.createLabel2(Resource.getLabel("surface_rupture"), Resource.getLabel("surface_rupture_tip")));

  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 11, xLayout, 1));

  jPanel_sliceNumber = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_sliceNumber.add(GUIFactory.createLabel2(Resource.getLabel("nombre_tranche"), Resource.getLabel("nombre_tranche_tip")));

  jPanel_discretisation = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_discretisation.add(GUIFactory.createLabel2(Resource.getLabel("discretisation"), Resource.getLabel("discretisation_tip")));

  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 14, xLayout, 1));

  JPanel jPanel_passageCondition = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_passageCondition.add(GUIFactory.createLabel2(Resource.getLabel("condition_passage"), Resource.getLabel("condition_passage_tip")));

  // Built from a ReadOnlyLabelModel, so the text is recomputed from the situation's soil layer
  // condition count, given as the value for "%n" in the resource label.
  PJLabel nombreConditionLabel = GUIFactory.createLabel2("", Resource.getLabel("nombre_condition_passage_tip"), new ReadOnlyLabelModel()
  {
   public String getText()
   {
    return Resource.getLabel("nombre_condition_passage", "%n", String.valueOf(getSituation().getSoilLayerConditionCount()));
   }
  });
  JPanel jPanel_nombreCondition = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_nombreCondition.add(nombreConditionLabel);

  // Rows 1, 2, 3, 7, 12–13 and 15 get their left-hand labels here; the matching editors are placed
  // after they are created.
  meshLayoutMainPanel.add(jPanel_methodeCal, new MeshLayout.MeshZone(0, 1, 4, 1));
  meshLayoutMainPanel.add(jPanel_tgAlphaLabel, new MeshLayout.MeshZone(0, 2, 4, 1));
  meshLayoutMainPanel.add(jPanel_ponderation, new MeshLayout.MeshZone(0, 3, 4, 1));
  meshLayoutMainPanel.add(jPanel_failureSurface, new MeshLayout.MeshZone(0, 7, 4, 1));
  // The seismic block spans two rows (12 and 13), matching the horizontal and vertical coefficient
  // rows to its right.
  meshLayoutMainPanel.add(jPanel_seismic, new MeshLayout.MeshZone(0, 12, 4, 2));

  // help buttons for seismic displays
  JPanel seismicHelpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
  seismicHelpButtonsPanel.add(help_seismicButton1);
  seismicHelpButtonsPanel.add(help_seismicButton2);
  jPanel_seismic.add(seismicHelpButtonsPanel, BorderLayout.SOUTH);

  meshLayoutMainPanel.add(jPanel_passageCondition, new MeshLayout.MeshZone(0, 15, 4, 1));
  meshLayoutMainPanel.add(jPanel_nombreCondition, new MeshLayout.MeshZone(4, 15, 1, 1));

  // controls

  methodComboBox = new UndoableEnumComboBox<CalculationMethod>(new UndoableEnumComponent.EnumSource<CalculationMethod>()
  {
   public CalculationMethod getValue()
   {
    return getSituation().getCalculationMethod();
   }

   // The layout is switched before the method is stored, so the method-dependent rows already
   // match the new choice when the situation changes.
   public void setValue(CalculationMethod value)
   {
    configureDisplayForCalculationMethod(value);
    getSituation().setCalculationMethod(value);
   }
  },
                                                                                  CalculationMethod.class,
                                                                                  Resource.getLabel("modification_methode_calcul_situation"));
  methodComboBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  // Wraps the default renderer in ComboBoxToolTipRenderer; the failure surface combo gets the same
  // wrapper.
  methodComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMethod>(methodComboBox.getRenderer()));
  jPanel_methodComboBox = new JPanel(new BorderLayout());
  jPanel_methodComboBox.setPreferredSize(new Dimension(40, getHeight()));
  jPanel_methodComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_methodComboBox.add(methodComboBox, BorderLayout.CENTER);

  JPanel jPanel_RadioButtons = new JPanel(new GridLayout(1, 2));

  // One source serves both buttons; the constructor keeps the first two entries of the returned
  // array as the exponent 1 and exponent 2 buttons.
  UndoableRadioButton<TgAlphaExponent> radioButtons[] = UndoableRadioButton.<TgAlphaExponent> createRadioButtons(new UndoableEnumComponent.EnumSource<TgAlphaExponent>()
  {
   public TgAlphaExponent getValue()
   {
    return getSituation().getTgAlphaExponent();
   }

   public void setValue(TgAlphaExponent value)
   {
    getSituation().setTgAlphaExponent(value);
   }
  },
                                                                                                          TgAlphaExponent.class,
                                                                                                          Resource.getLabel("modification_tg_alpha_situation"));

  tgAlphaExpo1RadioButton = radioButtons[0];
  tgAlphaExpo2RadioButton = radioButtons[1];
  tgAlphaExpo1RadioButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  tgAlphaExpo2RadioButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
  JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());
  tgAlphaExpo1_radioButton_panel.add(tgAlphaExpo1RadioButton, BorderLayout.WEST);
  tgAlphaExpo2_radioButton_panel.add(tgAlphaExpo2RadioButton, BorderLayout.WEST);
  jPanel_RadioButtons.add(tgAlphaExpo1_radioButton_panel);
  jPanel_RadioButtons.add(tgAlphaExpo2_radioButton_panel);

  // The combo is built by ProjectPropertyPanel's factory; update() calls the same factory again
  // only to read a fresh list of items.
  safetyFactorSetComboBox = ProjectPropertyPanel.createSafetyFactorSetComboBox(situation, Resource.getLabel("modification_ponderations_situation"));
  safetyFactorSetComboBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  jPanel_safeFactor = new JPanel(new BorderLayout());
  jPanel_safeFactor.setPreferredSize(new Dimension(40, getHeight()));
  jPanel_safeFactor.add(safetyFactorSetComboBox, BorderLayout.CENTER);

  // Sets the initial tooltip: the selected set's name, or the "ponderation_item_null" label when
  // the selected item carries no set.
  SafetyFactorSet ponderation = ((SafetyFactorSetItem)safetyFactorSetComboBox.getSelectedItem2()).getSafetyFactorSet();

  if (ponderation != null)
   safetyFactorSetComboBox.setToolTipText(ponderation.getName());
  else
   safetyFactorSetComboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));

  // horizontal seismic coefficient
  JPanel jPanel_horizontal_coeff_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
  // Edits the situation's Ahg coefficient, shown with three decimals; the ±1e100 arguments are the
  // values given to the field as its limits.
  seismicHorizontalField = new DoubleField(new DoubleField.DoubleSource()
  {
   public double getValue()
   {
    return getSituation().getAhgCoefficient();
   }

   public void setValue(double value)
   {
    getSituation().setAhgCoefficient(value);
   }
  },
  -1e100,
  1e100,
  1,
  GUIFactory.DECIMAL_FORMATTER_000,
  Resource.getLabel("modification_coefficient_ah"));
  seismicHorizontalField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel jPanel_seismic_horizontal_spinner = new JPanel(new BorderLayout());
  jPanel_seismic_horizontal_spinner.setPreferredSize(new Dimension(5, getHeight()));
  jPanel_seismic_horizontal_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_seismic_horizontal_spinner.add(seismicHorizontalField, BorderLayout.CENTER);

  horizontal_coeff_label = GUIFactory.createLabel2(Resource.getLabel("coeff_accel_horizontal"), Resource.getLabel("coeff_accel_horizontal_tip"));
  jPanel_horizontal_coeff_label.add(horizontal_coeff_label);

  jPanel_sliceResult = new JPanel(new BorderLayout());
  jPanel_sliceResult.setPreferredSize(new Dimension(40, getHeight()));
  jPanel_sliceResult.setBorder(BorderFactory.createLineBorder(getBackground()));

  JPanel jPanel_vertical_coeff_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
  vertical_coeff_label = GUIFactory.createLabel2(Resource.getLabel("coeff_accel_vertical"), Resource.getLabel("coeff_accel_vertical_tip"));
  jPanel_vertical_coeff_label.add(vertical_coeff_label);
  // vertical seismic coefficient
  seismicVerticalField = new DoubleField(new DoubleField.DoubleSource()
  {
   public double getValue()
   {
    // The vertical field mirrors the horizontal one but edits the Avg coefficient.
    return getSituation().getAvgCoefficient();
   }

   public void setValue(double value)
   {
    getSituation().setAvgCoefficient(value);
   }
  },
  -1e100,
  1e100,
  1.,
  GUIFactory.DECIMAL_FORMATTER_000,
  Resource.getLabel("modification_coefficient_av"));
  seismicVerticalField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel jPanel_seismic_vertical_spinner = new JPanel(new BorderLayout());
  jPanel_seismic_vertical_spinner.setPreferredSize(new Dimension(5, getHeight()));
  jPanel_seismic_vertical_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_seismic_vertical_spinner.add(seismicVerticalField, BorderLayout.CENTER);

  // failure surface type
  failureSurfaceComboBox = new UndoableEnumComboBox<FailureSurfaceType>(new UndoableEnumComponent.EnumSource<FailureSurfaceType>()
  {
   public FailureSurfaceType getValue()
   {
    return getSituation().getFailureSurfaceType();
   }

   // Stores the type first, then refreshes the tooltip; a null value skips both the tooltip and
   // the search-type adjustment.
   public void setValue(FailureSurfaceType value)
   {
    getSituation().setFailureSurfaceType(value);
    if (value != null)
    {
     failureSurfaceComboBox.setToolTipText(value.toString());
     // Switching to AUTOMATIC_CIRCULAR_SURFACE while the circular search type is
     // FIRST_CIRCLE_INTERCEPTING_THE_SLOPE also resets the search type to IMPOSED_PASSAGE_POINT.
     // For example, a situation on MANUAL_CIRCULAR_SURFACE with
     // FIRST_CIRCLE_INTERCEPTING_THE_SLOPE ends up with IMPOSED_PASSAGE_POINT after this change.
     if (value.equals(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) && getSituation().getCircularSearchType().equals(CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE))
      getSituation().setCircularSearchType(CircularSearchType.IMPOSED_PASSAGE_POINT);
    }
   }
  },
                                                                                                   FailureSurfaceType.class,
                                                                                                   new Selector<FailureSurfaceType>()
                                                                                                   {
                                                                                                    public boolean shouldSelect(FailureSurfaceType t)
                                                                                                    {
                                                                                                     // Non-genetic types are always offered; among
                                                                                                     // genetic types only GENETIC_POLYGONAL_SURFACE is,
                                                                                                     // and only when a file or directory named "pj"
                                                                                                     // exists relative to the working directory.
                                                                                                     return !t.isGenetic() || (t == FailureSurfaceType.GENETIC_POLYGONAL_SURFACE && new File("pj").exists());
                                                                                                    }
                                                                                                   },
                                                                                                   Resource.getLabel("modification_surface_rupture"));
  failureSurfaceComboBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  failureSurfaceComboBox.setRenderer(new ComboBoxToolTipRenderer<FailureSurfaceType>(failureSurfaceComboBox.getRenderer()));
  // Initial tooltip from the stored type; this dereferences getFailureSurfaceType() directly,
  // unlike the null-guarded setter.
  failureSurfaceComboBox.setToolTipText(getSituation().getFailureSurfaceType().toString());

  jPanel_failureSurfaceComboBox = new JPanel(new BorderLayout());
  jPanel_failureSurfaceComboBox.setPreferredSize(new Dimension(40, getHeight()));
  jPanel_failureSurfaceComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_failureSurfaceComboBox.add(failureSurfaceComboBox, BorderLayout.CENTER);

  jPanel_spiralAlgorithm = new JPanel(new FlowLayout(FlowLayout.LEFT));
  // Grey panel with a dark grey label shown in row 7, column 4, in place of the failure surface
  // combo when the method is YIELD_DESIGN.
  jPanel_spiralAlgorithm.setBackground(Color.GRAY);
  PJLabel spiraleLabel = GUIFactory.createLabel2(Resource.getLabel("spirale_logarithm"), Resource.getLabel("spirale_logarithm"));
  spiraleLabel.setForeground(Color.DARK_GRAY);
  jPanel_spiralAlgorithm.add(spiraleLabel);

  // Opens the sub-panel matching the method and surface type; see its action listener further
  // down.
  failureSurfaceBt = GUIFactory.createButton(Resource.getLabel("failure_surface_button"), Image.getIcon("go_icon.png"), Resource.getLabel("failure_surface_button_tip"), new Dimension(80,
                                                                                                                                                                                    getHeight()));
  failureSurfaceBt.setHorizontalTextPosition(SwingConstants.LEFT);
  failureSurfaceBt.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  failureSurfaceBtPanel = new JPanel(new BorderLayout());
  failureSurfaceBtPanel.add(failureSurfaceBt, BorderLayout.WEST);

  // The full int range is accepted here; slice counts that are too high or too low are reported by
  // the slice count controls in updateBordersAndTooltips rather than rejected by the field.
  sliceCountField = new IntegerField(new IntegerField.IntegerSource()
  {
   public int getValue()
   {
    return getSituation().getSliceCount();
   }

   public void setValue(int value)
   {
    getSituation().setSliceCount(value);
   }
  }, Integer.MIN_VALUE, Integer.MAX_VALUE,
  Resource.getLabel("modification_nombre_tranche"));
  sliceCountField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  jPanel_sliceNumberSpinner = new JPanel(new BorderLayout());
  jPanel_sliceNumberSpinner.setPreferredSize(new Dimension(5, getHeight()));
  jPanel_sliceNumberSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_sliceNumberSpinner.add(sliceCountField, BorderLayout.CENTER);

  // Same full int range as the slice count; bad values show up through the discretization controls
  // instead.
  discretizationField = new IntegerField(new IntegerField.IntegerSource()
  {
   public int getValue()
   {
    return getSituation().getDiscretization();
   }

   public void setValue(int value)
   {
    getSituation().setDiscretization(value);
   }
  }, Integer.MIN_VALUE, Integer.MAX_VALUE,
  Resource.getLabel("modification_discretisation"));
  discretizationField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  jPanel_discretisationSpinner = new JPanel(new BorderLayout());
  jPanel_discretisationSpinner.setPreferredSize(new Dimension(5, getHeight()));
  jPanel_discretisationSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_discretisationSpinner.add(discretizationField, BorderLayout.CENTER);

  JPanel conditionPassageBtPanel = new JPanel(new BorderLayout());
  conditionPassageBt = GUIFactory.createButton(Resource.getLabel("condition_passage_button"), Image.getIcon("go_icon.png"), Resource.getLabel("condition_passage_button_tip"), new Dimension(80,
                                                                                                                                                                                 getHeight()));
  conditionPassageBt.setHorizontalTextPosition(SwingConstants.LEFT);
  conditionPassageBt.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  conditionPassageBtPanel.add(conditionPassageBt, BorderLayout.WEST);

  // Edits xf with four decimals; shown only under YIELD_DESIGN, on row 5.
  xfField = new DoubleField(new DoubleField.DoubleSource()
  {
   public double getValue()
   {
    return getSituation().getXf();
   }

   public void setValue(double value)
   {
    getSituation().setXf(value);
   }
  },
  -1e100,
  1e100,
  1,
  GUIFactory.DECIMAL_FORMATTER_0000,
  Resource.getLabel("modification_xf"));
  xfField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  jPanel_xfSpinner = new JPanel(new BorderLayout());
  jPanel_xfSpinner.setPreferredSize(new Dimension(5, getHeight()));
  jPanel_xfSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
  jPanel_xfSpinner.add(xfField, BorderLayout.CENTER);

  // Right-hand editors for rows 1–3: method combo, tangent alpha radio buttons and safety factor
  // set combo, each spanning columns 4–7.
  meshLayoutMainPanel.add(jPanel_methodComboBox, new MeshLayout.MeshZone(4, 1, 4, 1));
  meshLayoutMainPanel.add(jPanel_RadioButtons, new MeshLayout.MeshZone(4, 2, 4, 1));
  meshLayoutMainPanel.add(jPanel_safeFactor, new MeshLayout.MeshZone(4, 3, 4, 1));
  // The surface button sits alone on row 8, from column 5 to the last column (xLayout - 5 = 3
  // columns).
  meshLayoutMainPanel.add(failureSurfaceBtPanel, new MeshLayout.MeshZone(5, 8, xLayout - 5, 1));
  meshLayoutMainPanel.add(jPanel_horizontal_coeff_label, new MeshLayout.MeshZone(4, 12, 1, 1));
  // Seismic coefficient labels go in column 4 and their fields in columns 5–6, on rows 12 and 13.
  meshLayoutMainPanel.add(jPanel_seismic_horizontal_spinner, new MeshLayout.MeshZone(5, 12, 2, 1));

  meshLayoutMainPanel.add(jPanel_vertical_coeff_label, new MeshLayout.MeshZone(4, 13, 1, 1));
  meshLayoutMainPanel.add(jPanel_seismic_vertical_spinner, new MeshLayout.MeshZone(5, 13, 2, 1));

  meshLayoutMainPanel.add(conditionPassageBtPanel, new MeshLayout.MeshZone(5, 15, xLayout - 5, 1));

  JPanel assistantJeuCoefPanel = new JPanel(new BorderLayout());
  assistantJeuCoefButton = GUIFactory.createButton("voir_assistant_coeff", Image.getIcon("go_icon.png"), Resource.getLabel("voir_assistant_coeff_tip"), new Dimension(80, getHeight()));
  assistantJeuCoefButton.setHorizontalTextPosition(SwingConstants.LEFT);
  assistantJeuCoefButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  assistantJeuCoefPanel.add(assistantJeuCoefButton, BorderLayout.WEST);
  // Row 4 holds the safety factor set assistant button, under the safety factor combo.
  meshLayoutMainPanel.add(assistantJeuCoefPanel, new MeshLayout.MeshZone(5, 4, xLayout - 5, 1));

  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 16, xLayout, 1));

  // Initial enabling of the seismic inputs from the stored flag, since the checkbox setter only
  // runs on user changes.
  setSeismicChracteristicsInputDisplay(situation.isSeismicCharacteristicsDefined());
  // Adds the method-dependent rows for the first time; before this call rows 5, 7 and 10 are empty
  // on the right and left.
  configureDisplayForCalculationMethod((CalculationMethod)methodComboBox.getSelectedItem2());

  JPanel variabilityPanel = new JPanel(new BorderLayout());
  variabilityPanel.add(variabilityButton, BorderLayout.WEST);
  JPanel jPanel_variabilityLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_variabilityLabel.add(GUIFactory.createLabel("etude_sensibilite_ou_risque", "etude_sensibilite_ou_risque_tip"));
  nombreParametersLabel = GUIFactory.createLabel2("", Resource.getLabel("type_etude_et_nombre_parametres_tip"), new ReadOnlyLabelModel()
  {
   public String getText()
   {
    // With a SENSIBILITY_STUDY and 3 variable parameters the label reads "(Sen./3)", with a
    // RESPONSE_SURFACE_METHODOLOGY_STUDY it reads "(RSM/3)", and NONE or any other study type
    // gives an empty string.
    if (getSituation().getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE)
     return "";
    else if (getSituation().getVariabilityManager().getStudyType() == VariabilityManager.StudyType.SENSIBILITY_STUDY)
     return "(Sen./" + getSituation().getVariabilityManager().getVariableParameterCount() + ")";
    else if (getSituation().getVariabilityManager().getStudyType() == VariabilityManager.StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY)
     return "(RSM/" + getSituation().getVariabilityManager().getVariableParameterCount() + ")";
    return "";
   }
  });  
  JPanel jPanel_nombreParameters = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_nombreParameters.add(nombreParametersLabel);  
  meshLayoutMainPanel.add(jPanel_variabilityLabel, new MeshLayout.MeshZone(0, 17, 4, 1));
  meshLayoutMainPanel.add(jPanel_nombreParameters, new MeshLayout.MeshZone(4, 17, 1, 1));
  meshLayoutMainPanel.add(variabilityPanel, new MeshLayout.MeshZone(5, 17, xLayout - 5, 1));
  variabilityPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
  variabilityButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Does nothing unless the project has a current stage with a current situation; the dialog is
    // then opened on this panel's situation.
    Stage currentStage = ProjectUtils.getProject().getCurrentStage();

    if (currentStage == null)
    {
     return;
    }

    Situation currentSituation = currentStage.getCurrentSituation();

    if (currentSituation == null)
    {
     return;
    }
    new VariabilityDialog(getSituation());
   }
  });
  variabilityButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 18, xLayout, 1));

  JPanel calculationPanel = new JPanel(new BorderLayout());
  calculationPanel.add(calculateButton, BorderLayout.WEST);
  JPanel jPanel_calculLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_calculLabel.add(GUIFactory.createLabel("calculer_la_situation", "calculer_la_situation"));
  meshLayoutMainPanel.add(jPanel_calculLabel, new MeshLayout.MeshZone(0, 19, 4, 1));
  meshLayoutMainPanel.add(calculationPanel, new MeshLayout.MeshZone(5, 19, xLayout - 5, 1));
  calculationPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

  calculateButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Guards, in order: a non-null project, a current stage and a current situation; the
    // calculation runs on the project's current situation, not on this panel's field.
    if (ProjectUtils.getProject().isNull())
     return;

    Stage currentStage = ProjectUtils.getProject().getCurrentStage();

    if (currentStage == null)
     return;

    Situation currentSituation = currentStage.getCurrentSituation();

    if (currentSituation == null)
     return;
    MenuPanel.calculateAction(currentSituation);

   }
  });
  calculateButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel calculationAllSituationsPanel = new JPanel(new BorderLayout());
  calculationAllSituationsPanel.add(calculateAllSituationsButton, BorderLayout.WEST);
  JPanel jPanel_calculAllSituationsLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_calculAllSituationsLabel.add(GUIFactory.createLabel("calculer_toutes_situations", "calculer_toutes_situations_tip"));
  meshLayoutMainPanel.add(jPanel_calculAllSituationsLabel, new MeshLayout.MeshZone(0, 20, 4, 1));
  meshLayoutMainPanel.add(calculationAllSituationsPanel, new MeshLayout.MeshZone(5, 20, xLayout - 5, 1));
  calculationAllSituationsPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

  calculateAllSituationsButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    if (ProjectUtils.getProject().isNull())
     return;

    Stage currentStage = ProjectUtils.getProject().getCurrentStage();

    if (currentStage == null)
     return;
    // Needs only a non-null project and a current stage; every situation of that stage is handed
    // to calculateAllSituationsAction.
    MenuPanel.calculateAllSituationsAction(currentStage);

   }
  });
  calculateAllSituationsButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel calculationAllStagesPanel = new JPanel(new BorderLayout());
  calculationAllStagesPanel.add(calculateAllStagesButton, BorderLayout.WEST);
  JPanel jPanel_calculAllStagesLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_calculAllStagesLabel.add(GUIFactory.createLabel("calculer_toutes_phases", "calculer_toutes_phases_tip"));
  meshLayoutMainPanel.add(jPanel_calculAllStagesLabel, new MeshLayout.MeshZone(0, 21, 4, 1));
  meshLayoutMainPanel.add(calculationAllStagesPanel, new MeshLayout.MeshZone(5, 21, xLayout - 5, 1));
  calculationAllStagesPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
  calculateAllStagesButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    if (ProjectUtils.getProject().isNull())
     return;
    // Needs only a non-null project; the calculation covers all stages.
    MenuPanel.calculateAllStagesAction();
   }
  });
  calculateAllStagesButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  JPanel resultPanel = new JPanel(new BorderLayout());
  resultPanel.add(goToResultsButton, BorderLayout.WEST);
  JPanel jPanel_resultLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  jPanel_resultLabel.add(GUIFactory.createLabel("acceder_au_resultat", "acceder_au_resultat"));
  meshLayoutMainPanel.add(jPanel_resultLabel, new MeshLayout.MeshZone(0, 22, 4, 1));
  meshLayoutMainPanel.add(resultPanel, new MeshLayout.MeshZone(5, 22, xLayout - 5, 1));
  resultPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
  goToResultsButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Same three guards as the calculate button, then opens results for the project's current
    // situation.
    if (ProjectUtils.getProject().isNull())
     return;

    Stage currentStage = ProjectUtils.getProject().getCurrentStage();

    if (currentStage == null)
     return;

    Situation currentSituation = currentStage.getCurrentSituation();

    if (currentSituation == null)
     return;

    MenuPanel.goToResultsAction(currentSituation);
   }
  });
  goToResultsButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

  meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 23, xLayout, 1));

  JPanel deleteResultsPanel = new JPanel(new BorderLayout());
  deleteResultsPanel.add(deleteResultsButton, BorderLayout.WEST);
  JPanel deleteResultsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  deleteResultsLabelPanel.add(GUIFactory.createLabel("supprimer_resultats", "supprimer_resultats"));
  meshLayoutMainPanel.add(deleteResultsLabelPanel, new MeshLayout.MeshZone(0, 24, 4, 1));
  meshLayoutMainPanel.add(deleteResultsPanel, new MeshLayout.MeshZone(5, 24, xLayout - 5, 1));
  deleteResultsPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
  deleteResultsButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Deletes this situation's result files, then refreshes the whole main frame so every panel,
    // including this button's enabled state, reflects the change.
    getSituation().removeResultFiles();
    MainFrame.getMainFrame().updateAll();
   }
  });
  deleteResultsButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
  // Enabled only while result files exist; update() reapplies this after each refresh.
  deleteResultsButton.setEnabled(situation.resultFilesExist());

  // Small italic label with the situation's serial number in the bottom-right corner (columns 6–7,
  // row 26).
  JLabel specialLabel = new JLabel("[ serial = " + situation.getSerial() + " ]  ", SwingConstants.RIGHT);
  specialLabel.setFont(specialLabel.getFont().deriveFont(Font.ITALIC, 9.0f));
  meshLayoutMainPanel.add(specialLabel, new MeshLayout.MeshZone(6, 26, 2, 1));

  failureSurfaceBt.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // The method is read from the combo rather than from the situation, so the button follows the
    // displayed selection.
    CalculationMethod method = (CalculationMethod)methodComboBox.getSelectedItem2();

    if (method.equals(CalculationMethod.YIELD_DESIGN))
    {
     // YIELD_DESIGN opens the logarithmic surface panel, except in LT mode, where a message dialog
     // is shown instead.
     if (Launcher.isLtMode())
      JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("calcul_rupture_lt_mode_erreur") + ".");
     else
      MainFrame.getMainFrame().setPropertyPanel(new LogarithmicSurfacePropertyPanel(getSituation()));
    }
    else
    {
     // For other methods the surface type picks the panel: automatic circular, manual circular or
     // polygonal; any other type reaches default and opens nothing.
     FailureSurfaceType surfaceType = (FailureSurfaceType)failureSurfaceComboBox.getSelectedItem2();
     switch (surfaceType)
     {
      case AUTOMATIC_CIRCULAR_SURFACE :
       MainFrame.getMainFrame().setPropertyPanel(new AutomaticCircularSurfacePropertyPanel(getSituation()));
       break;
      case MANUAL_CIRCULAR_SURFACE :
       MainFrame.getMainFrame().setPropertyPanel(new ManualCircularSurfacePropertyPanel(getSituation()));
       break;
      case POLYGONAL_SURFACE :
       MainFrame.getMainFrame().setPropertyPanel(new PolygonalSurfacePropertyPanel(getSituation()));
       break;
      default :
       break;
     }
    }
   }
  });
  conditionPassageBt.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Replaces the property panel with the soil layer condition panel for this situation.
    MainFrame.getMainFrame().setPropertyPanel(new SoilLayerConditionPropertyPanel(getSituation()));
   }
  });
  assistantJeuCoefButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent e)
   {
    // Passes this panel itself, not the situation, to the safety factor set panel.
    MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(SituationPropertyPanel.this));
   }
  });
  safetyFactorSetComboBox.addItemListener(new ItemListener()
  {
   public void itemStateChanged(ItemEvent e)
   {
    // Copies the newly selected set, possibly null, to the situation; the tooltip changes only for
    // a non-null set and otherwise keeps its previous text.
    SafetyFactorSet ponderation = ((SafetyFactorSetItem)safetyFactorSetComboBox.getSelectedItem2()).getSafetyFactorSet();
    getSituation().setSafetyFactorSet(ponderation);

    if (ponderation != null)
     safetyFactorSetComboBox.setToolTipText(ponderation.getName());
   }
  });
  // The scroll pane wraps the whole situation panel and carries the titled grey border for the
  // panel.
  JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(situationPropPanel, 20, 30);
  jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
  setLayout(new BorderLayout());
  add(jScrollPane, BorderLayout.CENTER);
  // Handling of tab :
  seismicHorizontalField.setNextComponent(seismicVerticalField);
  seismicVerticalField.setNextComponent(conditionPassageBt);
  xfField.setNextComponent(failureSurfaceBt);
  sliceCountField.setNextComponent(seismic_Checkbox);
  // Slice count and discretization are never shown together, so both can point to the checkbox.
  discretizationField.setNextComponent(seismic_Checkbox);

  // Initial control-driven borders and tooltips; update() repeats this after each refresh.
  updateBordersAndTooltips();
  // Makes Tab wrap to the name field from the last enabled button in the order variability,
  // calculate, all situations, all stages, results, delete. For example, with results and delete
  // disabled and focus on the all-stages button, Tab moves focus to the name field and the event
  // is consumed.
  tabKeyDispatcher = new KeyEventDispatcher()
  {
   public boolean dispatchKeyEvent(KeyEvent e)
   {
    // The dispatcher is registered globally while the panel is displayed. It also removes itself
    // the first time a key event arrives after the project has changed. Returning false lets that
    // event go on to normal processing.
    if (project != ProjectUtils.getProject())
    {
     KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
     return false;
    }
    // Any key event with Shift held, including Shift+Tab, is left to normal processing.
    if (e.isShiftDown()) // shift + TAB can be used for backward navigation
     return false;

    // Only the KEY_PRESSED event of Tab is handled; released and typed events fall through to
    // false.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
    {
     // Each branch checks that the focused button is followed only by disabled buttons; returning
     // true tells the KeyboardFocusManager the event is consumed, so normal Tab traversal does not
     // also run.
     if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == variabilityButton &&
         !calculateButton.isEnabled() && !calculateAllSituationsButton.isEnabled() && !calculateAllStagesButton.isEnabled() && !goToResultsButton.isEnabled() &&
         !deleteResultsButton.isEnabled())
     {
      name.requestFocusInWindow();
      return true;
     }
     else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateButton && !calculateAllSituationsButton.isEnabled() &&
              !calculateAllStagesButton.isEnabled() && !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled())
     {
      name.requestFocusInWindow();
      return true;
     }
     else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllSituationsButton && !calculateAllStagesButton.isEnabled() &&
              !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled())
     {
      name.requestFocusInWindow();
      return true;
     }
     else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllStagesButton && !goToResultsButton.isEnabled() && !deleteResultsButton.isEnabled())
     {
      name.requestFocusInWindow();
      return true;
     }
     else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == goToResultsButton && !deleteResultsButton.isEnabled())
     {
      name.requestFocusInWindow();
      return true;
     }
     else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteResultsButton)
     {
      name.requestFocusInWindow();
      return true;
     }
    }
    // Every other key and focus owner goes on to normal dispatching.
    return false;
   }
  };
 }

 /**
  * Registers the Tab dispatcher when the panel joins a displayable hierarchy; the superclass call
  * comes first.
  */
 @Override
 public void addNotify()
 {
  super.addNotify();
  KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
 }

 /**
  * Unregisters the dispatcher before the superclass removes the peer, so it does not outlive the
  * displayed panel.
  */
 @Override
 public void removeNotify()
 {
  KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
  super.removeNotify();
 }

 public Situation getSituation()
 {
  return situation;
 }

 /**
  * Enables or disables both coefficient labels, both coefficient fields and both help buttons
  * together; the checkbox itself stays enabled.
  */
 private void setSeismicChracteristicsInputDisplay(boolean b)
 {
  horizontal_coeff_label.setEnabled(b);
  vertical_coeff_label.setEnabled(b);
  seismicHorizontalField.setEnabled(b);
  seismicVerticalField.setEnabled(b);
  help_seismicButton1.setEnabled(b);
  help_seismicButton2.setEnabled(b);
 }

 /**
  * The tangent alpha label and both radio buttons are shown only for PERTURBATIONS and hidden for
  * every other method.
  */
 private void setTgAlphaInputDisplay(CalculationMethod method)
 {
  if (method.equals(CalculationMethod.PERTURBATIONS))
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

 /**
  * Always clears the method-dependent rows first, then adds the YIELD_DESIGN or the other set, so
  * repeated calls never leave both sets on the mesh.
  */
 private void configureDisplayForCalculationMethod(CalculationMethod method)
 {
  displayClearOut();
  setTgAlphaInputDisplay(method);
  if (method.equals(CalculationMethod.YIELD_DESIGN))
  {
   setYieldDesignDisplay();
  }
  else
  {
   setNonYieldDesignDisplay();
  }
 }

 /**
  * Removes all nine method-dependent panels whether or not they are present; any new
  * method-dependent row must be removed here too, or it will stay after a method switch.
  */
 private void displayClearOut()
 {
  meshLayoutMainPanel.remove(jPanel_xf);
  meshLayoutMainPanel.remove(jPanel_discretisation);
  meshLayoutMainPanel.remove(jPanel_xfSpinner);
  meshLayoutMainPanel.remove(jPanel_spiralAlgorithm);
  meshLayoutMainPanel.remove(jPanel_discretisationSpinner);
  meshLayoutMainPanel.remove(jPanel_sliceNumber);
  meshLayoutMainPanel.remove(jPanel_sliceResult);
  meshLayoutMainPanel.remove(jPanel_sliceNumberSpinner);
  meshLayoutMainPanel.remove(jPanel_failureSurfaceComboBox);
  meshLayoutMainPanel.revalidate();
 }

 /**
  * YIELD_DESIGN rows: xf on row 5, discretization on row 10 and the spiral label in place of the
  * surface combo on row 7.
  */
 private void setYieldDesignDisplay()
 {
  meshLayoutMainPanel.add(jPanel_xf, new MeshLayout.MeshZone(0, 5, 4, 1));
  meshLayoutMainPanel.add(jPanel_discretisation, new MeshLayout.MeshZone(0, 10, 4, 1));
  meshLayoutMainPanel.add(jPanel_xfSpinner, new MeshLayout.MeshZone(5, 5, 2, 1));
  meshLayoutMainPanel.add(jPanel_spiralAlgorithm, new MeshLayout.MeshZone(4, 7, 4, 1));
  meshLayoutMainPanel.add(jPanel_discretisationSpinner, new MeshLayout.MeshZone(5, 10, 2, 1));
  meshLayoutMainPanel.revalidate();
 }

 /**
  * Other methods: slice count on row 10, the empty jPanel_sliceResult on row 5 and the failure
  * surface combo on row 7.
  */
 private void setNonYieldDesignDisplay()
 {
  meshLayoutMainPanel.add(jPanel_sliceNumber, new MeshLayout.MeshZone(0, 10, 4, 1));
  meshLayoutMainPanel.add(jPanel_sliceResult, new MeshLayout.MeshZone(4, 5, 4, 1));
  meshLayoutMainPanel.add(jPanel_failureSurfaceComboBox, new MeshLayout.MeshZone(4, 7, 4, 1));
  meshLayoutMainPanel.add(jPanel_sliceNumberSpinner, new MeshLayout.MeshZone(5, 10, 2, 1));
  meshLayoutMainPanel.revalidate();
 }

 /**
  * Reloads every editor from the situation, refreshes borders and layout, then recomputes which
  * action buttons are enabled from the project, the situation's examinable and all stages.
  */
 public void update()
 {
  name.updateTextFromSource();
  methodComboBox.updateValueFromSource();
  tgAlphaExpo1RadioButton.updateValueFromSource();
  // A throwaway combo is built with the same factory only to take its item list, which then
  // replaces the content of the existing combo, so sets added or removed elsewhere appear here.
  safetyFactorSetComboBox.updateContentAndValueFromSource(ProjectPropertyPanel.createSafetyFactorSetComboBox(situation,
                                                                                                              Resource.getLabel("modification_ponderations_situation")).getValues(SafetyFactorSetItem.class));
  methodComboBox.setToolTipText(situation.getCalculationMethod().toString());
  failureSurfaceComboBox.updateValueFromSource();
  seismicHorizontalField.updateValueFromSource();
  seismicVerticalField.updateValueFromSource();
  // A NumberFormatException while reloading xf is caught and ignored, so the remaining fields are
  // still refreshed.
  try
  {
   xfField.updateValueFromSource();
  }
  catch (NumberFormatException e)
  {
  }
  sliceCountField.updateValueFromSource();
  discretizationField.updateValueFromSource();
  seismic_Checkbox.updateValueFromSource();
  updateBordersAndTooltips();
  // Rebuilds the method-dependent rows from the stored method, which also covers method changes
  // made outside this panel, for example through undo.
  configureDisplayForCalculationMethod(situation.getCalculationMethod());
  ((JPanel)nombreParametersLabel.getParent()).revalidate();
  // With a null project the calculate, all-situations, all-stages and results buttons are all
  // disabled; the delete button is handled separately below.
  if (ProjectUtils.getProject().isNull())
  {
   calculateButton.setEnabled(false);
   calculateAllSituationsButton.setEnabled(false);
   calculateAllStagesButton.setEnabled(false);
   goToResultsButton.setEnabled(false);
  }
  else
  {
   // The examinable owning this situation decides the calculate, results and all-situations
   // buttons; without one all three are disabled.
   Examinable currentExaminable = getSituation().getExaminable();
   if (currentExaminable != null)
   {
    Situation currentSituation = getSituation();
    if (currentSituation != null)
    {
     calculateButton.setEnabled(currentSituation.isValidForCalculation());
     // Results can be opened when result files exist on disk or are already loaded.
     goToResultsButton.setEnabled(currentSituation.resultFilesExist() || (currentSituation.areResultFilesLoaded()));
    }
    else
    {
     calculateButton.setEnabled(false);
     goToResultsButton.setEnabled(false);
    }
    // All-situations is enabled only if the examinable has at least one situation and each is
    // valid. For example, with three situations where the second is invalid, the loop stops at the
    // second and the button is disabled.
    boolean situationsValidForCalculation = true;
    for (Situation aSituation : currentExaminable.getSituations())
    {
     if (!aSituation.isValidForCalculation())
     {
      situationsValidForCalculation = false;
      break;
     }
    }
    // An examinable with no situations would pass the loop above, so it is disabled explicitly
    // here.
    if (currentExaminable.getSituationCount() == 0)
    {
     situationsValidForCalculation = false;
    }
    calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
   }
   else
   {
    calculateButton.setEnabled(false);
    calculateAllSituationsButton.setEnabled(false);
    goToResultsButton.setEnabled(false);
   }
   // All-stages uses the same rule across every situation of every stage; the labelled break
   // leaves both loops at the first invalid situation.
   boolean situationsValidForCalculation = true;
   stageLoop:
   for (Stage stage : ProjectUtils.getProject().getStages())
   {
    for (Situation aSituation : stage.getSituations())
     if (!aSituation.isValidForCalculation())
     {
      situationsValidForCalculation = false;
      break stageLoop;
     }
   }
   // Only an empty stage list disables the button here; a stage with no situations does not. For
   // example, one stage with two valid situations plus one empty stage leaves the button enabled.
   if (ProjectUtils.getProject().getStageCount() == 0)
   {
    situationsValidForCalculation = false;
   }
   calculateAllStagesButton.setEnabled(situationsValidForCalculation);
  }
  // Runs even with a null project, and depends only on result files existing for this situation.
  deleteResultsButton.setEnabled(situation.resultFilesExist());
  repaint();
 }

 /**
  * Computes the situation's controls once and hands each component the control classes that
  * concern it, so PropertyPanelUtils can update its border and tooltip from the same ControlSet.
  */
 private void updateBordersAndTooltips()
 {
  // A fresh DefaultControlSet is filled on every call, so border and tooltip state always reflects
  // the situation as it is now.
  ControlSet controlSet = getSituation().getControls(new DefaultControlSet());

  // The safety factor combo's base tooltip is the set's name, or null when no set is assigned.
  PropertyPanelUtils.updateBorder(jPanel_safeFactor, getBackground(), controlSet, SituationNullSafetyFactorSetError.class);
  PropertyPanelUtils.updateTooltip(safetyFactorSetComboBox, situation.getSafetyFactorSet() != null ? situation.getSafetyFactorSet().getName() : null, controlSet,
                                   SituationNullSafetyFactorSetError.class);
  // The failure surface button gathers every surface-related control, circular, polygonal,
  // pressure and yield design alike, because the parameters they check are edited in the
  // sub-panels this button opens.
  PropertyPanelUtils.updateBorder(failureSurfaceBt, controlSet, SituationNotEnoughPolygonalSurfacePointError.class, SituationInterstitialPressureNotDefinedWarning.class,
                                  SituationNullInterstitialPressureInformation.class, SituationAutomaticCircularIntervalCountTooHighWarning.class,
                                  SituationAutomaticCircularIntervalCountTooLowError.class, SituationManualCircularStartPointNotDefinedError.class,
                                  SituationManualCircularXIncrementNotDefinedError.class, SituationManualCircularYIncrementNotDefinedError.class,
                                  SituationManualCircularXCenterCountNotDefinedError.class, SituationManualCircularYCenterCountNotDefinedError.class,
                                  SituationManualCircularIncrementOnRadiusCountNotDefinedError.class, SituationManualCircularNullXCenterCountError.class,
                                  SituationManualCircularNullYCenterCountError.class, SituationManualCircularNullIncrementOnRadiusCountError.class,
                                  SituationCircularIncrementOnRadiusNotDefinedError.class, SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
                                  SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class, SituationCircularImposedPassagePointNotDefinedError.class,
                                  SituationCircularImposedPassagePointXOutsideXMinError.class, SituationCircularImposedPassagePointXOutsideXMaxError.class,
                                  SituationCircularTangentModeSoilLayerNotDefinedError.class, SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
                                  SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class, SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
                                  SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class, SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
                                  SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class, SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
                                  SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class, SituationYieldDesignEmptyLeftInputIntervalPointError.class,
                                  SituationYieldDesignEmptyRightInputIntervalPointError.class, SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
                                  SituationYieldDesignEmptyRightOutputIntervalPointError.class, SituationYieldDesignEmptyInputIntervalDivisionCountError.class,
                                  SituationYieldDesignEmptyOutputIntervalDivisionCountError.class, SituationYieldDesignEmptyCenterAngleError.class,
                                  SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class, SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class,
                                  SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class, SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
  // The seismic incompatibility error is shown on the wrapper panel and in the checkbox tooltip,
  // whose base text is the "seismic_tip" label.
  PropertyPanelUtils.updateBorder(seismic_CheckboxRectanglePanel, controlSet, SituationSeismicCharacteristicsIncompatibilityError.class);

  PropertyPanelUtils.updateTooltip(seismic_Checkbox, Resource.getLabel("seismic_tip"), controlSet, SituationSeismicCharacteristicsIncompatibilityError.class);
  // The method combo's base tooltip is the selected method's text, or null when nothing is
  // selected.
  PropertyPanelUtils.updateBorder(jPanel_methodComboBox, getBackground(), controlSet, SituationPlanePolygonalSurfaceIncompatibilityError.class);
  PropertyPanelUtils.updateTooltip(methodComboBox, methodComboBox.getSelectedItem2() == null ? null : ((CalculationMethod)methodComboBox.getSelectedItem2()).toString(), controlSet,
                                   SituationPlanePolygonalSurfaceIncompatibilityError.class);
  // The xf spinner and field report SituationEurocodeGammaS3Warning; the slice count and
  // discretization pairs report their too-high warnings and too-low errors.
  PropertyPanelUtils.updateBorder(jPanel_xfSpinner, getBackground(), controlSet, SituationEurocodeGammaS3Warning.class);
  PropertyPanelUtils.updateTooltip(xfField, controlSet, SituationEurocodeGammaS3Warning.class);
  PropertyPanelUtils.updateBorder(jPanel_sliceNumberSpinner, getBackground(), controlSet, SituationSliceCountTooHighWarning.class, SituationSliceCountTooLowError.class);
  PropertyPanelUtils.updateTooltip(sliceCountField, controlSet, SituationSliceCountTooHighWarning.class, SituationSliceCountTooLowError.class);
  PropertyPanelUtils.updateBorder(jPanel_discretisationSpinner, getBackground(), controlSet, SituationDiscretizationTooHighWarning.class, SituationDiscretizationTooLowError.class);
  PropertyPanelUtils.updateTooltip(discretizationField, controlSet, SituationDiscretizationTooHighWarning.class, SituationDiscretizationTooLowError.class);
  PropertyPanelUtils.updateBorder(conditionPassageBt, controlSet, SoilLayerConditionNullSoilLayerError.class);
 }

 /**
  * Returns true only if this exact Situation instance, compared by identity, is still in some
  * stage of the current project. For example, after the situation is deleted from its stage, no
  * stage lists it and the result is false.
  */
 public boolean isCorrect()
 {
  for (Stage stage : ProjectUtils.getProject().getStages())
  {
   for (Situation stageSituation : stage.getSituations())
   {
    if (stageSituation == situation)
     return true;
   }
  }
  return false;
 }

 /**
  * Two constants whose toString returns localized labels: "substratum" for YES and
  * "choisir_couche_sol" for NO.
  */
 enum SubstratumAssigned
 {
  YES
  {
   @Override
   public String toString()
   {
    return Resource.getLabel("substratum");
   }
  },
  NO
  {
   @Override
   public String toString()
   {
    return Resource.getLabel("choisir_couche_sol");
   }
  };
 }

}
