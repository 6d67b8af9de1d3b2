/*
 * Shows and edits one stage's per-soil-layer values as a two-column table of layer name and value,
 * with a reset button above it. The inner table model keeps no copy of the data: it reads rows and
 * names from the current project and reads and writes values through the stage. Each edit
 * refreshes the main frame. The constructor builds the table, its keyboard focus actions,
 * renderers and reset handling, and places them in a BackButtonAndTitlePanel given a
 * StagePropertyPanel for the same stage.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Property panel for RuValue
 * 
 */
public class RuValuePropertyPanel extends AbstractPropertyPanel {
	/**
	 * Model for RuValue for layers table
	 */
	private class RuValueForLayersTableModel extends PassiveDirectTableModel {

		/**
		 * Headers for the columns
		 */
		private final String[] columnNames = new String[] { Resource.getLabel("colonne_nom_couche"), Resource.getLabel("colonne_ru") };

		/**
		 * Tooltips for headers
		 */
		protected final String toolTips[] = new String[] { Resource.getLabel("colonne_nom_couche_tip"), Resource.getLabel("colonne_ru_tip") };

		@Override
		public int getRowCount() {
			// The row count is read from the project on each call, so the table follows the
			// project's current layers. Row index n stands for the project's soil layer n.
			return ProjectUtils.getProject().getSoilLayerCount();
		}

		@Override
		public int getColumnCount() {
			return this.columnNames.length;
		}

		@Override
		public String getColumnName(final int col) {
			return this.columnNames[col];
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			if (columnIndex == 0) {
				return ProjectUtils.getProject().getSoilLayer(rowIndex).getName();
			} else if (columnIndex == 1) {
				// The value is fetched from the stage on each call for the layer at this row, so
				// the cell always shows what the stage holds.
				return RuValuePropertyPanel.this.stage.getRuValueForLayer(ProjectUtils.getProject().getSoilLayer(rowIndex));
			} else {
				return 0.0;
			}
		}

		@Override
		public boolean isCellEditable(final int row, final int col) {
			// Only the value column can be edited. Layer names stay fixed.
			return col > 0;
		}

		@Override
		public void setValueAt(final Object value, final int row, final int col) {
			if (col > 0) {
				// The cast relies on the editor handing back a Double, which matches the class
				// that getColumnClass declares for this column.
				final double val = (Double) value;
				// Both bounds are inclusive. For example, 1.0 is stored, while 1.01 or -0.1 shows
				// the warning and leaves the stage unchanged.
				if ((val >= 0.0) && (val <= 1.0)) {
					RuValuePropertyPanel.this.stage.setRuValueForLayer(ProjectUtils.getProject().getSoilLayer(row), val);
				} else {
					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("modification_ru") + "\n" + Resource.getLabel("modification_annulee"), Resource.getLabel("modification_ru_titre"),
							JOptionPane.WARNING_MESSAGE);

				}
			}

			// This refresh also runs after a rejected value, so the cell goes back to the value
			// the stage still holds.
			MainFrame.getMainFrame().updateAll();
			fireTableModelChanged(new int[] { row, row, col });
		}

		@Override
		public String[] getTooltips() {
			return this.toolTips;
		}

		@Override
		public Formatter getFormatterFor(final String columnName) {
			// The formatter is chosen by matching the header text, so only the value column gets
			// GUIFactory.DECIMAL_FORMATTER_00 and the name column gets null.
			if (columnName.equals(this.columnNames[1])) {
				return GUIFactory.DECIMAL_FORMATTER_00;
			} else {
				return null;
			}
		}

		@Override
		public String getStringForRow(final int rowIndex) {

			return "";
		}

		@Override
		public DirectTableModel.Sorter<?>[] getAvailableSorters() {
			// An empty array is returned, so the model offers no sorters.
			return new DirectTableModel.Sorter[0];
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex) {
			// These classes decide which cells use the Double renderer and editor registered in
			// the constructor, which means only the value column.
			return (columnIndex == 0) ? String.class : Double.class;
		}

	}

	private final XTable table;

	private final RuValueForLayersTableModel ruValueForLayersTableModel;

	private final JButton reset_bt;

	private final Stage stage;

	public RuValuePropertyPanel(final Stage stage) {
		this.stage = stage;
		final JPanel ruValueForLayersPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("ru_par_couche_titre", "ru_par_couche"), new StagePropertyPanel(stage));
		final JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		this.reset_bt = GUIFactory.createButton(Resource.getLabel("bouton_remise_zero_ru"), null, Resource.getLabel("bouton_remise_zero_ru_tip"));
		buttons_panel.add(this.reset_bt);

		this.ruValueForLayersTableModel = new RuValueForLayersTableModel();
		this.table = new XTable(this.ruValueForLayersTableModel);

		// The Tab keys are given the reset button as an extra argument, while the Enter keys below
		// are given only the table.
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.reset_bt);
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.reset_bt);
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));

		// The renderer takes the model so that it can look up the per-column formatter from
		// getFormatterFor.
		this.table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(this.ruValueForLayersTableModel));
		this.table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

		final JScrollPane scrollPane = new JScrollPane(this.table);

		this.table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		this.table.setFillsViewportHeight(true);
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.getTableHeader().setResizingAllowed(false);
		this.table.setRowHeight(20);
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		// The name column gets a plain centred renderer in place of the table's default String
		// renderer.
		this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

		this.table.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
				try {
					// If focus arrives with nothing selected, the first row's value cell is
					// selected so that keyboard entry starts on an editable cell. Any exception is
					// ignored and leaves the selection as it was.
					if (RuValuePropertyPanel.this.table.getSelectionModel().isSelectionEmpty() && (RuValuePropertyPanel.this.table.getModel().getRowCount() > 0)) {
						RuValuePropertyPanel.this.table.changeSelection(0, 1, true, false);
					}
				} catch (final Exception ee) {

				}
			}
		});
		initColumnWidth(this.table);
		final JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		centerPanel.add(buttons_panel, BorderLayout.NORTH);
		ruValueForLayersPropertyPanel.add(centerPanel, BorderLayout.CENTER);
		this.reset_bt.addActionListener(new ActionListener() {
			private static final int COLUMN_RU = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Each row goes through the model's setValueAt. The value 0.0 passes its range
				// check and triggers a main-frame refresh once per row, and then the stage is also
				// set directly for the same layer.
				for (int row = 0; row < RuValuePropertyPanel.this.table.getRowCount(); row++) {
					RuValuePropertyPanel.this.ruValueForLayersTableModel.setValueAt(0.0, row, COLUMN_RU);
					RuValuePropertyPanel.this.stage.setRuValueForLayer(ProjectUtils.getProject().getSoilLayer(row), 0.0);
				}

			}
		});
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
		this.add(ruValueForLayersPropertyPanel);
	}

	/**
	 * Sizes each column of the table to fit its header.
	 */
	private void initColumnWidth(final XTable table) {
		TableColumn column = null;

		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}

	@Override
	public void update() {
		// Only the layout is revalidated here. The row count and values are read again from the
		// project and stage whenever the table asks the model.
		this.table.revalidate();
	}

	@Override
	public boolean isCorrect() {
		// This always returns true, because out-of-range values are refused in setValueAt before
		// they reach the stage.
		return true;
	}
}
