package evrilio.common.model;

/**
 * A passive direct table model whose cells cannot be edited and whose rows are not sorted.
 */
public abstract class ReadOnlyDirectTableModel extends PassiveDirectTableModel {
	/**
	 * Constructor.
	 */
	public ReadOnlyDirectTableModel() {
		super();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	}

	@Override
	public Sorter<?>[] getAvailableSorters() {
		// An empty array rather than null, so callers can loop over it without a check.
		return new Sorter<?>[0];
	}
}
