package evrilio.common.model;

import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import evrilio.common.Formatter;

/**
 * A table model that reads and writes its values directly in the objects it shows, and whose
 * rows can be added and removed from the table.
 */
public abstract class DirectTableModel extends AbstractTableModel {
	/**
	 * The values of a new row; null if the table cannot add rows.
	 */
	private final Object[] defaultRow;

	/**
	 * Constructor.
	 *
	 * @param defaultRow The values of a row added by {@link #addDefaultRow()}.
	 */
	public DirectTableModel(final Object[] defaultRow) {
		this.defaultRow = defaultRow;
	}

	/**
	 * Constructor for a table whose rows are not added from the table.
	 */
	protected DirectTableModel() {
		this(null);
	}

	/**
	 * @return The tooltip of each column.
	 */
	public abstract String[] getTooltips();

	/**
	 * @param columnName The name of a column.
	 *
	 * @return The formatter of the values of that column, or null to show them as they are.
	 */
	public abstract Formatter getFormatterFor(String columnName);

	/**
	 * @param rowIndex The index of a row.
	 *
	 * @return A text describing the row.
	 */
	public abstract String getStringForRow(int rowIndex);

	/**
	 * @return The orders in which the rows can be sorted.
	 */
	public abstract Sorter<?>[] getAvailableSorters();

	/**
	 * Add a row made of the given values.
	 *
	 * @param datas The values of the row.
	 *
	 * @return The values of the added row, or null if none was added.
	 */
	public abstract Object[] addRow(Object[] datas);

	/**
	 * Remove a row.
	 *
	 * @param rowIndex The index of the row.
	 *
	 * @return The values of the removed row, or null if none was removed.
	 */
	public abstract Object[] removeRow(int rowIndex);

	/**
	 * Add a row made of the default values given to the constructor.
	 *
	 * @return The values of the added row, or null if none was added.
	 */
	public Object[] addDefaultRow() {
		// Each added row gets its own copy of the defaults, so a subclass keeping the array does
		// not share it with later rows. Without defaults, addRow receives null.
		return addRow(this.defaultRow == null ? null : this.defaultRow.clone());
	}

	/**
	 * Remove every row, the last first.
	 */
	public void removeAllRows() {
		// Removing from the end keeps the indices still to be removed valid while the rows shift.
		for (int i = getRowCount() - 1; i >= 0; i--) {
			removeRow(i);
		}
	}

	/**
	 * @param rowIndex The index of a row.
	 *
	 * @return The values of the row, one for each column.
	 */
	public Object[] getRow(final int rowIndex) {
		final Object[] row = new Object[getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = getValueAt(rowIndex, i);
		}
		return row;
	}

	/**
	 * Notify the listeners of a change.
	 *
	 * @param event The first row, the last row, then optionally the column (-1 for all) and the
	 *            type of change ({@link TableModelEvent#INSERT}, {@link TableModelEvent#UPDATE}
	 *            or {@link TableModelEvent#DELETE}). With no value the whole table has changed.
	 */
	public void fireTableModelChanged(final int... event) {
		// The number of values selects the TableModelEvent constructor, and values beyond the
		// fourth are ignored. For example, (2, 5) reports an update of rows 2 to 5 in all columns.
		switch (event.length) {
		case 0:
			// With no values, listeners must reread the whole table, row count included.
			fireTableDataChanged();
			break;
		case 1:
			fireTableChanged(new TableModelEvent(this, event[0]));
			break;
		case 2:
			fireTableChanged(new TableModelEvent(this, event[0], event[1]));
			break;
		case 3:
			fireTableChanged(new TableModelEvent(this, event[0], event[1], event[2]));
			break;
		default:
			fireTableChanged(new TableModelEvent(this, event[0], event[1], event[2], event[3]));
			break;
		}
	}

	/**
	 * An order in which the rows can be sorted.
	 *
	 * @param <T> The type of the objects shown in the rows.
	 */
	public static interface Sorter<T> extends Comparator<T> {
	}
}
