/*
 * Shows the project's compiled single linear loads as a read-only nine-column table, with one row
 * per load. The constructor takes the load sequence from the current project once, and getValueAt
 * reads each cell straight from it. Column labels and unit-bearing tooltips are built when the
 * model is created. getFormatterFor picks a formatter by matching a label against those labels.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class LinearLoadTableModel extends ReadOnlyDirectTableModel {

   private final Sequence<SingleLinearLoad> singleLinearLoads;
   /**
    * getFormatterFor tests indexes 0, 4, 5, 7 and 8, and getValueAt switches on the same
    * positions, so reordering these labels means changing both methods.
    */
   private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("q"), Resource.getLabel("angle_horizontale"), Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion"), Resource.getLabel("m")};
   /**
    * Unit strings are read from the project's unit system when the model is constructed, so an
    * instance keeps the units in force at that moment. Entry 0 is null, which leaves the
    * row-number column without a tooltip.
    */
   private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("x_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("q_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("angle_horizontale_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("angle_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("m_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getMomentUnitString()})};

   public LinearLoadTableModel() {
      singleLinearLoads = ProjectUtils.getProject().getCompiledLoads(SingleLinearLoad.class);
   }

   public String[] getTooltips() {
      return tooltips;
   }

   public Formatter getFormatterFor(String columnName) {
      // Matching is by label text, not position. q and m (4 and 8) get the unit-system formatter,
      // and the empty label of column 0 gets the integer formatter. The two angles (5 and 7) get
      // the angle formatter, and every other label, the name included, gets the meter formatter.
      if (!columnName.equals(columnNames[4]) && !columnName.equals(columnNames[8])) {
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
      return singleLinearLoads.size();

   }

   public int getColumnCount() {
      return columnNames.length;
   }

   public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
   }

   public Class<?> getColumnClass(int columnIndex) {
      // Only the name column is declared as text, and every other column, the row number included,
      // is declared Double.
      return (columnIndex == 1) ? String.class : Double.class;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
         // Row numbers start at 1, so row 0 shows 1.
         return rowIndex + 1;
      } else if (columnIndex == 1) {
         return singleLinearLoads.get(rowIndex).getName();
      } else if (columnIndex == 2) {
         return singleLinearLoads.get(rowIndex).getPointX();
      } else if (columnIndex == 3) {
         return singleLinearLoads.get(rowIndex).getPointY();
      } else if (columnIndex == 4) {
         return singleLinearLoads.get(rowIndex).getQ();
      } else if (columnIndex == 5) {
         return singleLinearLoads.get(rowIndex).getAngle();
      } else if (columnIndex == 6) {
         return singleLinearLoads.get(rowIndex).getSpreadBaseWidth();
      } else if (columnIndex == 7) {
         return singleLinearLoads.get(rowIndex).getSpreadAngle();
      } else if (columnIndex == 8) {
         return singleLinearLoads.get(rowIndex).getM();
      } else {
         // An index past 8 yields 0.0, whereas getColumnName indexes the array directly and throws
         // for such an index.
         return 0D;
      }
   }
}
