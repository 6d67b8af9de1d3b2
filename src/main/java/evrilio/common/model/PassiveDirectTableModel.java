package evrilio.common.model;

/**
 * A direct table model whose rows follow the objects shown and are never added or removed from
 * the table itself; its cells may still be edited.
 */
public abstract class PassiveDirectTableModel extends DirectTableModel {
	/**
	 * Constructor.
	 */
	public PassiveDirectTableModel() {
		// There are no default values, so addDefaultRow passes null to addRow, which returns null.
		super();
	}

	/**
	 * Rows are not added from the table.
	 *
	 * @return null.
	 */
	@Override
	public Object[] addRow(final Object[] datas) {
		// A null return tells callers that no row was added.
		return null;
	}

	/**
	 * Rows are not removed from the table.
	 *
	 * @return null.
	 */
	@Override
	public Object[] removeRow(final int rowIndex) {
		return null;
	}
}
