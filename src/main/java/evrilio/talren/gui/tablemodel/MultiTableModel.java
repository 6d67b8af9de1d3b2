/*
 * Joins several direct table models side by side into one read-only table. Subclasses map each
 * outer column to a sub-model and an inner column through getTableModelPointer. The name, class,
 * value, formatter and tooltip lookups all go through that mapping. The row count comes only from
 * the first model returned by getTableModels, so the joined models are expected to hold the same
 * rows.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;

abstract public class MultiTableModel extends ReadOnlyDirectTableModel {

   public Class<?> getColumnClass(int columnIndex) {
      TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
      return tableModelPointer.getTableModel().getColumnClass(tableModelPointer.getColumnIndex());
   }

   public String getColumnName(int columnIndex) {
      TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
      return tableModelPointer.getTableModel().getColumnName(tableModelPointer.getColumnIndex());
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      TableModelPointer tableModelPointer = getTableModelPointer(columnIndex);
      return tableModelPointer.getTableModel().getValueAt(rowIndex, tableModelPointer.getColumnIndex());
   }

   public Formatter getFormatterFor(String columnName) {
      // The model that owns the first column with this label decides, so a label reused by
      // several models resolves to the earliest one.
      for (int i = 0; i < getColumnCount(); i++) {
         if (getColumnName(i).equals(columnName)) {
            return getTableModelPointer(i).getTableModel().getFormatterFor(columnName);
         }
      }
      // Returns null when no column carries this label.
      return null;
   }

   public String[] getTooltips() {
      // Consecutive columns from the same sub-model reuse its tooltip array. getTooltips is called
      // again only when the owning model changes, so a model whose columns reappear after another
      // model's columns is asked twice.
      String[] tooltips = new String[getColumnCount()];
      String[] lastUsedTooltips = null;
      DirectTableModel lastUsedTableModel = null;
      for (int i = 0; i < tooltips.length; i++) {
         TableModelPointer tableModelPointer = getTableModelPointer(i);
         if (lastUsedTableModel == null || tableModelPointer.getTableModel() != lastUsedTableModel) {
            lastUsedTableModel = tableModelPointer.getTableModel();
            lastUsedTooltips = lastUsedTableModel.getTooltips();
         }
         tooltips[i] = lastUsedTooltips[tableModelPointer.getColumnIndex()];
      }
      return tooltips;
   }

   public int getRowCount() {
      // getTableModels must return at least one model, or index 0 throws.
      return getTableModels()[0].getRowCount();
   }

   protected abstract TableModelPointer getTableModelPointer(int columnIndex);

   protected abstract DirectTableModel[] getTableModels();

   /**
    * Immutable pair that names a sub-model and a column index inside it.
    */
   protected static class TableModelPointer {
      private final DirectTableModel tableModel;
      private final int columnIndex;

      protected TableModelPointer(DirectTableModel tableModel, int columnIndex) {
         this.tableModel = tableModel;
         this.columnIndex = columnIndex;
      }

      protected int getColumnIndex() {
         return columnIndex;
      }

      protected DirectTableModel getTableModel() {
         return tableModel;
      }
   }
}
