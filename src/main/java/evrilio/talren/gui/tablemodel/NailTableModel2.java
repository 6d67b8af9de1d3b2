/*
 * Read-only table of the second set of nail columns: row number, name, equivalent radius,
 * calculation rule, rcis, plasticization moment, EI, critical angle, and tensile and shear
 * calculation modes. Each cell is read from the nail sequence passed in. Which values apply
 * depends on the nail's NailCalculationRule, and a value that does not apply is shown as the text
 * "-". Labels and tooltips are built once at construction with the project's current unit strings.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class NailTableModel2 extends ReadOnlyDirectTableModel {
   private final Sequence<SingleNail> singleNails;

   /**
    * getFormatterFor and getValueAt address these labels by index, so their order must stay in
    * step with both methods.
    */
   private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("rayon_equivalent_pas_unite"), Resource.getLabel("regle_calcul"), Resource.getLabel("rcis"), Resource.getLabel("moment_plastification_pas_unite"), Resource.getLabel("ei_pas_unite"), Resource.getLabel("angle_critique_pas_unite"),
         Resource.getLabel("calcul_traction_pas_unite"), Resource.getLabel("cisaillement")};
   /**
    * The rule, tensile-mode and shear-mode tooltips take no unit, while the others embed the unit
    * string current at construction.
    */
   private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("rayon_equivalent_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("regle_calcul_tip"),
         Resource.getLabel("rcis_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("moment_plastification_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getMomentUnitString()}),
         Resource.getLabel("ei_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString()}), Resource.getLabel("angle_critique_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
         Resource.getLabel("calcul_traction_tip"), Resource.getLabel("cisaillement_tip")};

   public NailTableModel2(Sequence<SingleNail> singleNails) {
      this.singleNails = singleNails;
   }

   public String[] getTooltips() {
      return tooltips;
   }

   public Formatter getFormatterFor(String columnName) {
      // rcis, plasticization moment and EI (4, 5 and 6) use the unit-system formatter. Otherwise
      // column 0 gets the integer formatter, critical angle (7) the angle formatter, equivalent
      // radius (2) GUIFactory.DECIMAL_FORMATTER_000, and any other label the meter formatter.
      if (!columnName.equals(columnNames[4]) && !columnName.equals(columnNames[5]) && !columnName.equals(columnNames[6])) {
         return columnName.equals(columnNames[0]) ? GUIFactory.INTEGER_FORMATTER : (columnName.equals(columnNames[7]) ? PropertyPanel.ANGLE_DECIMAL_FORMATTER : (columnName.equals(columnNames[2]) ? GUIFactory.DECIMAL_FORMATTER_000 : PropertyPanel.METER_DECIMAL_FORMATTER));
      } else {
         return PropertyPanelUtils.getSystemUnitDependantFormatter();
      }
   }

   public String getStringForRow(int rowIndex) {
      return "";
   }

   public int getRowCount() {
      return singleNails.size();

   }

   public int getColumnCount() {
      return columnNames.length;
   }

   public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
   }

   public Class<?> getColumnClass(int columnIndex) {
      // Name, rule, tensile mode and shear mode are declared as text. The remaining columns are
      // declared Double, although several of them may hold "-".
      return (columnIndex == 1) || (columnIndex == 3) || (columnIndex == 8) || (columnIndex == 9) ? String.class : Double.class;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
         return rowIndex + 1;
      } else if (columnIndex == 1) {
         return singleNails.get(rowIndex).getName();
      } else if (columnIndex == 2) {
         return singleNails.get(rowIndex).getEquivalentRadius();
      } else if (columnIndex == 3) {
         // The rule appears in its short string form.
         return singleNails.get(rowIndex).getCalculationRule().toShortString();
      } else if (columnIndex == 4) {
         // rcis needs both rule TCAL_CIMP and a shear that is not variable, so a TCAL_CIMP nail
         // with variable shear shows "-".
         if (singleNails.get(rowIndex).getCalculationRule() == NailCalculationRule.TCAL_CIMP) {
            if (!singleNails.get(rowIndex).isVariableShear()) {
               return singleNails.get(rowIndex).getImposedShear();
            } else {
               return "-";
            }
         } else {
            return "-";
         }
      } else if (columnIndex == 5) {
         // Plasticization moment, EI (the next branch) and shear mode (column 9) apply to every
         // rule except TCAL_CIMP.
         if (singleNails.get(rowIndex).getCalculationRule() != NailCalculationRule.TCAL_CIMP) {
            return singleNails.get(rowIndex).getPlasticizationMoment();
         } else {
            return "-";
         }
      } else if (columnIndex == 6) {
         if (singleNails.get(rowIndex).getCalculationRule() != NailCalculationRule.TCAL_CIMP) {
            return singleNails.get(rowIndex).getEi();
         } else {
            return "-";
         }
      } else if (columnIndex == 7) {
         // Critical angle is hidden only for TCAL_CCAL.
         if (singleNails.get(rowIndex).getCalculationRule() != NailCalculationRule.TCAL_CCAL) {
            return singleNails.get(rowIndex).getCriticalAngle();
         } else {
            return "-";
         }
      } else if (columnIndex == 8) {
         // Tensile mode is hidden only for TNUL_CCAL.
         if (singleNails.get(rowIndex).getCalculationRule() != NailCalculationRule.TNUL_CCAL) {
            return singleNails.get(rowIndex).getTensileCalculationMode();
         } else {
            return "-";
         }
      } else if (columnIndex == 9) {
         if (singleNails.get(rowIndex).getCalculationRule() != NailCalculationRule.TCAL_CIMP) {
            return singleNails.get(rowIndex).getShearCalculationMode();
         } else {
            return "-";
         }
      } else {
         // An index past 9 yields 0.0.
         return 0D;
      }
   }
}
