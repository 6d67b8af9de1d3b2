package evrilio.common;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table for a {@link evrilio.common.model.DynamicDirectTableModel}: when the columns of the
 * model no longer match its own (their count or names), it builds them again.
 */
public class DynamicXTable extends XTable {
	/**
	 * Create a table on a model.
	 *
	 * @param model The model.
	 */
	public DynamicXTable(final TableModel model) {
		super(model);
	}

	@Override
	public void tableChanged(final TableModelEvent e) {
		// This is also reached before the models are set; the event then passes through unchanged.
		if (this.getColumnModel() != null && this.getModel() != null && !columnsMatchModel()) {
			// A HEADER_ROW event makes JTable rebuild every column from the model. The original
			// event is dropped because the rebuild covers it.
			super.tableChanged(new TableModelEvent(this.getModel(), TableModelEvent.HEADER_ROW));
			return;
		}
		super.tableChanged(e);
	}

	private boolean columnsMatchModel() {
		if (this.getColumnModel().getColumnCount() != this.getModel().getColumnCount()) {
			return false;
		}
		for (int i = 0; i < this.getColumnModel().getColumnCount(); i++) {
			// Columns may have been moved, so each one is compared with the model column it shows.
			final int modelIndex = this.getColumnModel().getColumn(i).getModelIndex();
			if (!String.valueOf(this.getColumnModel().getColumn(i).getHeaderValue()).equals(this.getModel().getColumnName(modelIndex))) {
				return false;
			}
		}
		return true;
	}
}
