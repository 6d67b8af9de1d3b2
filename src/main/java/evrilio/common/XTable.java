package evrilio.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import evrilio.common.model.DirectTableModel;

/**
 * A table whose header shows the tooltips of its {@link DirectTableModel} and whose columns can
 * be reached by index.
 */
public class XTable extends JTable {
	/**
	 * Create a table on a model.
	 *
	 * @param model The model.
	 */
	public XTable(final TableModel model) {
		super(model);
		// Columns cannot be dragged, so a view index passed to getColumn keeps naming the same
		// column unless code moves it.
		this.getTableHeader().setReorderingAllowed(false);
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(this.columnModel) {
			@Override
			public String getToolTipText(final MouseEvent event) {
				// -1 when the mouse is beyond the last column.
				final int viewColumn = this.columnAtPoint(event.getPoint());
				if (viewColumn == -1 || !(XTable.this.getModel() instanceof DirectTableModel)) {
					return null;
				}
				final String[] tooltips = ((DirectTableModel) XTable.this.getModel()).getTooltips();
				// Tooltips are indexed by model column. A null array, or one that is too short,
				// gives no tooltip.
				final int modelColumn = XTable.this.convertColumnIndexToModel(viewColumn);
				if (tooltips == null || modelColumn < 0 || modelColumn >= tooltips.length) {
					return null;
				}
				return tooltips[modelColumn];
			}
		};
	}

	/**
	 * A caller may change the background of some cells only (a critical row, a wrong value): a
	 * renderer takes back its own background before each cell.
	 */
	@Override
	public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		// Resetting to null makes the renderer fall back to the table's colors. This has to happen
		// before super, which asks the renderer for its component.
		if (renderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) renderer).setBackground(null);
		}
		return super.prepareRenderer(renderer, row, column);
	}

	/**
	 * @param columnIndex The index of a column in the view.
	 *
	 * @return The column.
	 */
	public TableColumn getColumn(final int columnIndex) {
		return this.getColumnModel().getColumn(columnIndex);
	}

	/**
	 * @return The model of the table, as a direct table model.
	 */
	public DirectTableModel getDirectTableModel() {
		return (DirectTableModel) this.getModel();
	}

	/**
	 * Scroll the table so that a row is visible.
	 *
	 * @param rowIndex The index of the row in the view.
	 *
	 * @throws IndexOutOfBoundsException If there is no such row.
	 */
	public void scrollRowToVisible(final int rowIndex) {
		if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
			throw new IndexOutOfBoundsException("No row " + rowIndex);
		}
		// Includes spacing and uses column 0, so the view may also scroll horizontally to the
		// first column.
		this.scrollRectToVisible(this.getCellRect(rowIndex, 0, true));
	}

	/**
	 * A renderer writing each value with the formatter that the model gives for its column.
	 */
	public static class ColumnedFormattedRenderer extends DefaultTableCellRenderer {
		private final DirectTableModel tableModel;

		/**
		 * Constructor.
		 *
		 * @param tableModel The model giving the formatters.
		 */
		public ColumnedFormattedRenderer(final DirectTableModel tableModel) {
			this.tableModel = tableModel;
			this.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The formatter is looked up by the name of the model column, because the view column
			// may differ.
			final Formatter formatter = this.tableModel.getFormatterFor(this.tableModel.getColumnName(table.convertColumnIndexToModel(column)));
			// With no formatter or a null value, the default text is kept.
			if (formatter != null && value != null) {
				try {
					label.setText(formatter.valueToString(value));
				} catch (final ParseException e) {
					label.setText(value.toString());
				}
			}
			return label;
		}
	}

	/**
	 * An editor of numbers that accepts a comma or a point as decimal separator, gives a Double,
	 * and refuses to stop while the text is not a number.
	 */
	public static class SmartCellEditor extends DefaultCellEditor {
		/**
		 * Create the editor.
		 */
		public SmartCellEditor() {
			super(new JTextField());
			((JTextField) this.getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
			final JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// Setting a black border at each start of editing also clears a red border left by a
			// refused stop.
			textField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			return textField;
		}

		@Override
		public Object getCellEditorValue() {
			// A Double, or null while the text is not a number.
			return parse((String) super.getCellEditorValue());
		}

		@Override
		public boolean stopCellEditing() {
			// A refused stop keeps the editor open with a red border until the text parses.
			if (parse((String) super.getCellEditorValue()) == null) {
				((JComponent) this.getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
				return false;
			}
			return super.stopCellEditing();
		}

		private static Double parse(final String text) {
			if (text == null) {
				return null;
			}
			try {
				// "1,5" and " 1.5 " both give 1.5. Empty text gives null, so an empty cell cannot
				// be committed.
				return Double.valueOf(Double.parseDouble(text.trim().replace(',', '.')));
			} catch (final NumberFormatException e) {
				return null;
			}
		}
	}
}
