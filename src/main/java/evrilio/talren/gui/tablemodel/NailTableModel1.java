/*
 * Read-only table of the first eleven nail columns: row number, name, position, horizontal
 * spacing, inclination, spread width and angle, tr, length and rsc. Each cell is read from a nail
 * sequence passed in by the caller, which NailTableModel shares with the other nail models. Labels
 * and tooltips are built at construction from resource labels and the project's current unit
 * strings. getFormatterFor picks a formatter by matching a label against those labels.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class NailTableModel1 extends ReadOnlyDirectTableModel {
   private final Sequence<SingleNail> singleNails;

   /**
    * getFormatterFor tests indexes 0, 5, 7, 8 and 10, and getValueAt switches on the same
    * positions, so this order must stay in step with both methods.
    */
   private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("espace_horizontale_clou"), Resource.getLabel("inclinaison_horizontal"),
         Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion"), Resource.getLabel("tr_pas_unite"), Resource.getLabel("longueur"), Resource.getLabel("rsc")};
   /**
    * Unit strings are taken when the model is constructed, so later unit changes in the project do
    * not reach this instance. Entry 0 is null, which leaves the row-number column without a
    * tooltip, and rsc uses the force-per-linear-meter unit.
    */
   private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("x_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
         Resource.getLabel("espace_horizontale_clou_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("inclinaison_horizontal_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
         Resource.getLabel("angle_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
         Resource.getLabel("longueur_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
         Resource.getLabel("rsc_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceByLinearMeterUnitString()})};

   public NailTableModel1(Sequence<SingleNail> singleNails) {
      this.singleNails = singleNails;
   }

   public String[] getTooltips() {
      return tooltips;
   }

   public Formatter getFormatterFor(String columnName) {
      // tr and rsc (8 and 10) use the unit-system formatter, and the empty label of column 0 gets
      // the integer formatter. Inclination and spread angle (5 and 7) get the angle formatter, and
      // any other label gets the meter formatter.
      if (!columnName.equals(columnNames[8]) && !columnName.equals(columnNames[10])) {
         if (columnName.equals(columnNames[0])) {
            return GUIFactory.INTEGER_FORMATTER;
         } else {
            return (!columnName.equals(columnNames[5]) && !columnName.equals(columnNames[7])) ? PropertyPanel.METER_DECIMAL_FORMATTER : PropertyPanel.ANGLE_DECIMAL_FORMATTER;
         }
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
      // Columns 8 and 10 are declared Double but may hold the text "-", as getValueAt shows.
      return (columnIndex == 1) ? String.class : Double.class;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
         return rowIndex + 1;
      } else if (columnIndex == 1) {
         return singleNails.get(rowIndex).getName();
      } else if (columnIndex == 2) {
         return singleNails.get(rowIndex).getPointX();
      } else if (columnIndex == 3) {
         return singleNails.get(rowIndex).getPointY();
      } else if (columnIndex == 4) {
         return singleNails.get(rowIndex).getHorizontalSpacing();
      } else if (columnIndex == 5) {
         return singleNails.get(rowIndex).getAngle();
      } else if (columnIndex == 6) {
         return singleNails.get(rowIndex).getSpreadBaseWidth();
      } else if (columnIndex == 7) {
         return singleNails.get(rowIndex).getSpreadAngle();
      } else if (columnIndex == 8) {
         // tr is shown only when the nail has it precalculated; otherwise the cell holds the text
         // "-".
         if (singleNails.get(rowIndex).isTrPrecalculated()) {
            return singleNails.get(rowIndex).getTr();
         } else {
            return "-";
         }
      } else if (columnIndex == 9) {
         return singleNails.get(rowIndex).getLength();
      } else if (columnIndex == 10) {
         // rsc is shown only when it is not calculated with Qs, and when it is, the cell holds
         // "-".
         if (!singleNails.get(rowIndex).isRscCalculatedWithQs()) {
            return singleNails.get(rowIndex).getRsc();
         } else {
            return "-";
         }
      } else {
         // An index past 10 yields 0.0.
         return 0D;
      }
   }
}
