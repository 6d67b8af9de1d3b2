/*
 * Shows the struts compiled into the current project as a read-only table, one row per SingleStrut
 * and nine columns: a 1-based row number, the name, and seven numeric strut properties. The strut
 * sequence is taken from the project once, in the constructor. Column headers and tooltips are
 * built when the model is created, from resource labels, and the tooltips carry the project's
 * current unit strings. A formatter is chosen by matching the header text, and values are looked
 * up by column index, so both depend on the order of the header array.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class StrutTableModel extends ReadOnlyDirectTableModel {

   // Members
   private final Sequence<SingleStrut> singleStruts;

   /**
    * Index 0 has an empty header and holds the row number. The index order here must match the
    * branches of getValueAt and the indexes 0, 7 and 8 that getFormatterFor tests.
    */
   private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"),
         Resource.getLabel("espace_horizontale_clou"), Resource.getLabel("inclinaison_horizontal"),
         Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion"),
         Resource.getLabel("tr_pas_unite")};

   /**
    * Parallel to the column names, with no tooltip for the row number column. Each tip label
    * receives "%s" and a unit string from the project's unit system. The strings are computed
    * once, so a project must exist when the model is built, and a later change of units is not
    * picked up.
    */
   private final String[] tooltips = {null, Resource.getLabel("nom"),
         Resource.getLabel("x_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem()
               .getLengthUnitString()}),
         Resource.getLabel("y_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem()
               .getLengthUnitString()}),
         Resource.getLabel("espace_horizontale_clou_tip", new String[] {"%s", ProjectUtils.getProject()
               .getUnitSystem().getLengthUnitString()}),
         Resource.getLabel("inclinaison_horizontal_tip", new String[] {"%s", ProjectUtils.getProject()
               .getUnitSystem().getAngleUnitString()}),
         Resource.getLabel("largeur_base_diffusion_tip", new String[] {"%s", ProjectUtils.getProject()
               .getUnitSystem().getLengthUnitString()}),
         Resource.getLabel("angle_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem()
               .getAngleUnitString()}),
         Resource.getLabel("tr_pas_unite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem()
               .getForceUnitString()}),};

   // Constructors
   public StrutTableModel() {
      // Keeps only the compiled reinforcements of type SingleStrut; the size of this sequence is
      // the row count.
      this.singleStruts = ProjectUtils.getProject().getCompiledReinforcements(SingleStrut.class);
   }

   // Override
   @Override
   public String[] getTooltips() {
      return this.tooltips;
   }

   @Override
   public Formatter getFormatterFor(String columnName) {
      // Columns are matched by header text, not by index, and column 8 is tested first. Any header
      // not matched here, such as the name or x, falls through to the meter formatter.
      if (columnName.equals(this.columnNames[8])) {
         return PropertyPanelUtils.getSystemUnitDependantFormatter();
      }
      if (columnName.equals(this.columnNames[0])) {
         return GUIFactory.INTEGER_FORMATTER;
      }
      if (columnName.equals(this.columnNames[7])) {
         return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
      }
      return PropertyPanel.METER_DECIMAL_FORMATTER;
   }

   @Override
   public String getStringForRow(int rowIndex) {
      // Every row gets the same empty string.
      return "";
   }

   @Override
   public int getRowCount() {
      return this.singleStruts.size();
   }

   @Override
   public int getColumnCount() {
      return this.columnNames.length;
   }

   @Override
   public String getColumnName(int columnIndex) {
      return this.columnNames[columnIndex];
   }

   @Override
   public Class< ? > getColumnClass(int columnIndex) {
      // The name column is the only one declared as String; every other column is declared as
      // Double.
      return columnIndex == 1 ? String.class : Double.class;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
         // Row numbers start at 1, so row index 0 shows 1.
         return rowIndex + 1;
      }
      if (columnIndex == 1) {
         return this.singleStruts.get(rowIndex).getName();
      }
      if (columnIndex == 2) {
         return this.singleStruts.get(rowIndex).getPointX();
      }
      if (columnIndex == 3) {
         return this.singleStruts.get(rowIndex).getPointY();
      }
      if (columnIndex == 4) {
         return this.singleStruts.get(rowIndex).getHorizontalSpacing();
      }
      if (columnIndex == 5) {
         return this.singleStruts.get(rowIndex).getAngle();
      }
      if (columnIndex == 6) {
         return this.singleStruts.get(rowIndex).getSpreadBaseWidth();
      }
      if (columnIndex == 7) {
         return this.singleStruts.get(rowIndex).getSpreadAngle();
      }
      if (columnIndex == 8) {
         return this.singleStruts.get(rowIndex).getTr();
      }
      // Only reached for an index above 8, which getColumnCount never reports.
      return 0D;
   }
}
