package evrilio.talren.gui.propertypanel;

import javax.swing.JButton;
import javax.swing.JPanel;
import evrilio.common.MeshLayout;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;

// This file is an excerpt of the class ReinforcementPropertyPanel. It holds the nail-specific
// fields and their layout, visibility and validation-border logic for the nail reinforcement tab.
// Members used here but declared elsewhere in the class:
//   private abstract class ReinforcementTab<CR extends ConcreteReinforcement, RR extends RealReinforcement> extends JPanel
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private class NailTab extends ReinforcementTab<ConcreteNail, RealNail> {

		private class NailFields extends ReinforcementFields {
			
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
			private final JPanel assistantCisVariableBtPanel;
			private final JPanel trLabel;
			private final JPanel trSpinnerPanel;
			private final JPanel diameterLabel;
			private final JPanel diameterSpinnerPanel;
			private final JPanel elasticLimitLabel;
			private final JPanel elasticLimitSpinnerPanel;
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
			private final JPanel nameFieldPanel;
			private final JPanel xSpinnerPanel;
			private final JPanel ySpinnerPanel;
			private final JPanel angleSpinnerPanel;
			private final JButton helpButton_shearRule_TnulCcal;
			private final JButton helpButton_shearRule_TcalCcal;
			private final JButton helpButton_angle;
			
			/**
			 * Fills row 20 with either the resistance label and assistant panel, or the imposed
			 * shear label and its field. Both pairs are removed first so only one pair is ever
			 * shown.
			 */
			private void displayShearForceAssistant(boolean display, boolean update) {
				meshPanel.remove(rcisPanel);
				meshPanel.remove(rcisSpinnerPanel);
				meshPanel.remove(resistanceLabel);
				meshPanel.remove(assistantCisVariableBtPanel);
				
				if (display) {
					meshPanel.add(resistanceLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
					meshPanel.add(assistantCisVariableBtPanel, new MeshLayout.MeshZone(3, 20, 5, 1));
				} else {
					meshPanel.add(rcisPanel, new MeshLayout.MeshZone(0, 20, 3, 1));
					meshPanel.add(rcisSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
				}
				
				// revalidate is needed after add and remove so the layout is recomputed. Without
				// it the changed rows would not appear until some later layout pass.
				meshPanel.revalidate();
				
				if (update) {
					// This runs only when update is true. Callers that are already inside an
					// update can then reposition widgets without triggering a second, recursive
					// refresh.
					ReinforcementPropertyPanel.this.update();
				}
			}
				
			/**
			 * Rebuilds rows 19 to 23 of the mesh for the chosen rule. A null rule returns before
			 * anything is removed, so the current layout stays as it is.
			 */
			private void displayFieldsForCalculationRule(NailCalculationRule calculationRule, boolean update) {
				if (calculationRule == null) {
					return;
				}
				
				// Every widget that any rule can place is removed first. This way switching rules
				// never leaves a row belonging to the previous rule behind. Removing a component
				// that is not present has no effect in Swing.
				meshPanel.remove(shearForce_checkbox_panel);
				meshPanel.remove(tensileCalculationModeLabel);
				meshPanel.remove(tensileCalculationModeComboBox_panel);
				meshPanel.remove(eiSpinnerPanel);
				meshPanel.remove(plastificationMomentLabel);
				meshPanel.remove(momentSpinnerPanel);
				meshPanel.remove(eiLabel);
				meshPanel.remove(shearCalculationModePanel);
				meshPanel.remove(shearCalculationModeComboBox_panel);
				
				meshPanel.remove(criticalAngleLabel);
				meshPanel.remove(criticalAngleSpinnerPanel);
				
				meshPanel.remove(rcisPanel);
				meshPanel.remove(resistanceLabel);
				meshPanel.remove(assistantCisVariableBtPanel);
				meshPanel.remove(rcisSpinnerPanel);
				
				// TNUL_CCAL and TCAL_CCAL share rows 19 to 21. TCAL_CCAL also adds the tensile
				// mode on row 22 and the critical angle on row 23. The tensile mode sits on row 21
				// under TCAL_CIMP but on row 22 under TCAL_CCAL. Any other rule leaves these rows
				// empty.
				switch (calculationRule) {
					// The row indices must not collide with rows placed by the other display
					// methods. Rows 10 and 15 are used by those methods, and row 20 is shared with
					// displayShearForceAssistant.
					case TCAL_CIMP:
						meshPanel.add(shearForce_checkbox_panel, new MeshLayout.MeshZone(0, 19, 9, 1));
						
						meshPanel.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						// Row 20 under TCAL_CIMP depends on the shear force checkbox.
						// displayShearForceAssistant places it and, when update is true, calls the
						// panel update once itself.
						displayShearForceAssistant(shearForce_checkbox.isSelected(), update);
						
						helpButton_shearRule_TnulCcal.setEnabled(false);
						helpButton_shearRule_TcalCcal.setEnabled(false);
						helpButton_angle.setEnabled(false);
						
						break;
					case TNUL_CCAL:
						meshPanel.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
						meshPanel.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 19, 2, 1));
						
						meshPanel.add(eiLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
						meshPanel.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
						
						meshPanel.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						helpButton_shearRule_TnulCcal.setEnabled(true);
						helpButton_shearRule_TcalCcal.setEnabled(false);
						helpButton_angle.setEnabled(false);
						
						break;
					case TCAL_CCAL:
						meshPanel.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
						meshPanel.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 19, 2, 1));
						
						meshPanel.add(eiLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
						meshPanel.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
						
						meshPanel.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						meshPanel.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 22, 3, 1));
						meshPanel.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 22, 4, 1));
						
						meshPanel.add(criticalAngleLabel, new MeshLayout.MeshZone(0, 23, 3, 1));
						meshPanel.add(criticalAngleSpinnerPanel, new MeshLayout.MeshZone(3, 23, 2, 1));
						
						helpButton_shearRule_TnulCcal.setEnabled(false);
						helpButton_shearRule_TcalCcal.setEnabled(true);
						helpButton_angle.setEnabled(true);
						
						break;
					default:
						break;
				}
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}
			
			/**
			 * Row 15 shows the Rsc label and field only when Rsc is not precalculated. When it is
			 * precalculated, the row is left empty.
			 */
			private void displayRscPrecalculated(boolean RscPrecalculated, boolean update) {
				meshPanel.remove(rsc_label);
				meshPanel.remove(rscSpinnerPanel);
				
				if (!RscPrecalculated) {
					meshPanel.add(rsc_label, new MeshLayout.MeshZone(0, 15, 3, 1));
					meshPanel.add(rscSpinnerPanel, new MeshLayout.MeshZone(3, 15, 2, 1));
				}
				
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}

			/**
			 * Row 10 holds either the single Tr field, or the bar diameter and elastic limit pair
			 * at columns 0 and 5. These two options are mutually exclusive.
			 */
			private void displayTrPrecalculated(boolean trPrecalculated, boolean update) {
				meshPanel.remove(trLabel);
				meshPanel.remove(trSpinnerPanel);
				meshPanel.remove(diameterLabel);
				meshPanel.remove(diameterSpinnerPanel);
				meshPanel.remove(elasticLimitLabel);
				meshPanel.remove(elasticLimitSpinnerPanel);
				
				if (trPrecalculated) {
					meshPanel.add(trLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
					meshPanel.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 10, 2, 1));
				} else {
					meshPanel.add(diameterLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
					meshPanel.add(diameterSpinnerPanel, new MeshLayout.MeshZone(3, 10, 2, 1));
					meshPanel.add(elasticLimitLabel, new MeshLayout.MeshZone(5, 10, 2, 1));
					meshPanel.add(elasticLimitSpinnerPanel, new MeshLayout.MeshZone(7, 10, 2, 1));
				}
				
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}
			
			/**
			 * Returns a label key for the bar diameter matching the project length unit. Any unit
			 * other than "m" gives an empty key.
			 */
			private String getBarDiameterLabel() {
				// This reads the unit from the current project at each call, so the key follows
				// any change of unit system.
				final String unit = ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
				
				if (unit.equals("m")) {
					return "diametre_barre_m";
				}
				
				return "";
			}
			
			/**
			 * Returns a label key for the elastic limit matching the project pressure unit. Only
			 * "t/m2", "MPa" and "kPa" are mapped. Any other unit gives an empty key.
			 */
			private String getElasticalLimitLabel() {
				final String unit = ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				
				if (unit.equals("t/m2")) {
					return "limite_elastique_tm2";
				}
				
				if (unit.equals("MPa")) {
					return "limite_elastique_mpa";
				}
				
				if (unit.equals("kPa")) {
					return "limite_elastique_kpa";
				}
				
				return "";
			}
			
			/**
			 * Reloads every field, checkbox and combo box from the reinforcement, then refreshes
			 * the validation borders. The borders are last so they reflect the values just loaded.
			 */
			@Override
			protected void update() {
				// The wizard button is shown only when a default safety factor set exists and its
				// type is Eurocode. The null check comes first, so a project without a set hides
				// the button instead of failing.
				sigmaLimOrTRWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null && ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
				
				nameField.updateTextFromSource();
				xField.updateValueFromSource();
				yField.updateValueFromSource();
				lengthField.updateValueFromSource();
				spacingField.updateValueFromSource();
				angleField.updateValueFromSource();
				spreadWidthField.updateValueFromSource();
				spreadAngleField.updateValueFromSource();
				trField.updateValueFromSource();
				diameterField.updateValueFromSource();
				elasticLimitField.updateValueFromSource();
				equivalentRadiusField.updateValueFromSource();
				rscField.updateValueFromSource();
				rcisField.updateValueFromSource();
				momentField.updateValueFromSource();
				eiField.updateValueFromSource();
				criticalAngleField.updateValueFromSource();
				
				tr_checkbox.updateValueFromSource();
				rsc_checkbox.updateValueFromSource();
				shearForce_checkbox.updateValueFromSource();
				
				qsComboBox.updateValueFromSource();
				// The combo boxes are refreshed after the checkboxes. This method only reloads
				// values; it does not redo the row layout.
				calculationRuleComboBox.updateValueFromSource();
				tensileCalculationModeComboBox.updateValueFromSource();
				shearCalculationModeComboBox.updateValueFromSource();
				
				// Must run after the fields are reloaded, since the controls are computed from the
				// reinforcement's current state.
				updateBordersAndTooltips();
			}
			
			/**
			 * Computes the controls once and marks each field's panel border and tooltip with the
			 * errors and warnings that concern it. Each field is checked against both the
			 * single-nail class and the family class of a control.
			 */
			private void updateBordersAndTooltips() {
				// This cast assumes the tab's reinforcement is always a ConcreteNail. Any other
				// type raises ClassCastException here.
				final ControlSet controlSet = ((ConcreteNail) getReinforcement()).getControls(new DefaultControlSet());
				
				PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
				PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
				
				// The x field gathers five controls: outside the minimum, outside the maximum,
				// each for a single nail and for a family, plus an empty x.
				PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class
						, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
				PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class
						, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
				
				// The y field has only the empty-point check. There are no range controls for y.
				PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet, ConcreteReinforcementEmptyPointYError.class);
				PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
				
				PropertyPanelUtils.updateBorder(lengthSpinnerPanel, getBackground(), controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
				PropertyPanelUtils.updateTooltip(lengthField, controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
				
				PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
				PropertyPanelUtils.updateTooltip(angleField, controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
				
				PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
				PropertyPanelUtils.updateTooltip(spacingField, controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
				
				PropertyPanelUtils.updateBorder(equivalentRadiusSpinnerPanel, getBackground(), controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
				PropertyPanelUtils.updateTooltip(equivalentRadiusField, controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
				
				// The diameter, elastic limit, Tr, Rsc, moment and EI panels are marked even while
				// they are removed from the mesh. Their borders are therefore already current when
				// the rule or checkbox brings them back.
				PropertyPanelUtils.updateBorder(diameterSpinnerPanel, getBackground(), controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
				PropertyPanelUtils.updateTooltip(diameterField, controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
				
				PropertyPanelUtils.updateBorder(elasticLimitSpinnerPanel, getBackground(), controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
				PropertyPanelUtils.updateTooltip(elasticLimitField, controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
				
				PropertyPanelUtils.updateBorder(rscSpinnerPanel, getBackground(), controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
				PropertyPanelUtils.updateTooltip(rscField, controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
				
				PropertyPanelUtils.updateBorder(rcisSpinnerPanel, getBackground(), controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
				PropertyPanelUtils.updateTooltip(rcisField, controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
				
				PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
				PropertyPanelUtils.updateTooltip(trField, controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
				
				PropertyPanelUtils.updateBorder(momentSpinnerPanel, getBackground(), controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
				PropertyPanelUtils.updateTooltip(momentField, controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
				
				PropertyPanelUtils.updateBorder(eiSpinnerPanel, getBackground(), controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
				PropertyPanelUtils.updateTooltip(eiField, controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
			}
		}

    }
}
