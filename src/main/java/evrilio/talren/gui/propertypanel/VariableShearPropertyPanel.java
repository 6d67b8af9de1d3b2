/*
 * Lets the user edit a concrete nail's variable shear values in a table of point/shear pairs, with
 * a curve of shear against point below it. The table model reads and writes the nail's values
 * directly, so the row count always follows the nail's value count. Each edit sorts the values by
 * point, rebuilds the curve in the shared curvePanel with the stored chartInfo, refreshes the main
 * frame and then notifies the table. The model does not add or remove rows.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.VariableShearValue;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.MainFrame;

public class VariableShearPropertyPanel extends AbstractPropertyPanel {

	private final ConcreteNail nail;
	/**
	 * Kept so that every redraw after an edit uses the same layout and point selector.
	 */
	private final ChartInfo chartInfo;
	/**
	 * Shared with the table model, which replaces its chart after each edit.
	 */
	private final CurvePanel curvePanel;


	public VariableShearPropertyPanel(ConcreteNail nail) {
		this.nail = nail;

		// initialize chartInfo
		chartInfo = ChartInfoBuilder
				.builder()
				.setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
				.setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
				.build();

		// Its back button leads to the reinforcement panel for this same nail.
		final JPanel assistantPropPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("cisaillement_variable_titre", "cisaillement_variable"),
				new ReinforcementPropertyPanel(nail));

		// The button is built and wired here but is never added to a visible panel; navigation
		// goes through BackButtonAndTitlePanel.
		final JButton back_bt = GUIFactory.createButton("<--", null, Resource.getLabel("retour"), new Dimension(50, 14));
		final JPanel back_bt_panel = new JPanel(new BorderLayout());
		back_bt_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		back_bt_panel.add(back_bt, BorderLayout.WEST);
		final JPanel title = new JPanel(new FlowLayout(FlowLayout.CENTER));
		title.add(GUIFactory.createLabel("cisaillement_variable_titre", "cisaillement_variable"));
		final JPanel titleLayout = new JPanel(new BorderLayout());
		titleLayout.add(title, BorderLayout.WEST);
		titleLayout.add(new JSeparator(SwingConstants.HORIZONTAL));
		back_bt_panel.add(titleLayout, BorderLayout.CENTER);

		final JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Built from the nail's current values; a nail with no values gives an empty curve.
		final Curve curve = new Curve("", getPointsFromVariableShear(), "Points", "Tc");

		curvePanel = new CurvePanel("", "Points", "Tc", curve, chartInfo);
		curvePanel.setChartTitle(null);
		// Uses the same size as the anisotropy panel's curve.
		curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);
		curvePanel.getChart().removeLegend();

		// The table is created only after curvePanel is assigned, because edits made through its
		// model redraw curvePanel.
		tablePanel.add(new VariableShearTable(), BorderLayout.NORTH);
		tablePanel.add(curvePanel, BorderLayout.CENTER);

		final JScrollPane scrollPane = new JScrollPane(tablePanel);
		assistantPropPanel.add(scrollPane, BorderLayout.CENTER);

		// prepare the global panel
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_projet")));
		add(assistantPropPanel);

		back_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel());
			}
		});
	}


	/**
	 * Returns one point per shear value in the nail's current order, with the point as x and the
	 * shear as y. For example, values (0, 10) and (2, 15) give the points (0,10) and (2,15).
	 */
	private Point2D[] getPointsFromVariableShear() {
		final Point2D[] points = new Point2D[nail.getVariableShearValueCount()];

		for (int i = 0; i < points.length; i++) {
			points[i] = new Point2D.Double(nail.getVariableShearValue(i).getPoint(),
					nail.getVariableShearValue(i).getShear());
		}
		return points;
	}


	@Override
	public boolean isCorrect() {
		return true;
	}

	private class VariableShearTable extends JPanel {

		private final XTable table;
		private final VariableShearTableModel variableShearTableModel;
		private final JScrollPane scrollPane;


		public VariableShearTable() {
			setLayout(new BorderLayout());

			variableShearTableModel = new VariableShearTableModel();
			table = new XTable(variableShearTableModel);
			// One focus action is registered for each key stroke that moves between cells while
			// editing.
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

			// Only the point and shear columns are Double, so only they get the formatted renderer
			// and the editor; the Integer number column is centred instead.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(variableShearTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

			final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			scrollPane = new JScrollPane(table);
			table.setPreferredScrollableViewportSize(new Dimension(200, 220));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(false);
			table.setRowHeight(20);

			add(topPanel, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);

			// Runs after the table and its column model exist, since it reads them.
			initColumnWidth(table);
		}
	}

	private class VariableShearTableModel extends DirectTableModel {

		private final String[] columnNames;
		private final String[] tooltips;


		public VariableShearTableModel() {
			super(new Object[] { 0, 0, 0 });

			columnNames = new String[] { Resource.getLabel("numero"), Resource.getLabel("points"),
					Resource.getLabel("tc_unite", new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }) };
			tooltips = new String[] { Resource.getLabel("numero_elements_cisaillement_variable_tip"), Resource.getLabel("points"),
					Resource.getLabel("tc_unite_tip") };
		}


		@Override
		public Object[] addRow(Object[] datas) {
			// Rows follow the nail's values, so adding and removing through the model change
			// nothing.
			return null;
		}


		@Override
		public Object[] removeRow(int rowIndex) {
			return null;
		}


		@Override
		public String[] getTooltips() {
			return tooltips;
		}


		@Override
		public Formatter getFormatterFor(String columnName) {
			// The same formatter serves every column, whatever its name.
			return GUIFactory.DECIMAL_FORMATTER_000;
		}


		@Override
		public String getStringForRow(int rowIndex) {
			return "";
		}


		@Override
		public Sorter<?>[] getAvailableSorters() {
			return new Sorter[0];
		}


		@Override
		public int getRowCount() {
			return nail.getVariableShearValueCount();
		}


		@Override
		public int getColumnCount() {
			return columnNames.length;
		}


		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}


		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Column 0 holds the Integer row number; the other columns hold Double values.
			return columnIndex == 0 ? Integer.class : Double.class;
		}


		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The row number column cannot be edited; point and shear can.
			return columnIndex > 0;
		}


		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// Row numbers are 1-based: row 0 shows 1.
				return rowIndex + 1;
			} else if (columnIndex == 1) {
				return nail.getVariableShearValue(rowIndex).getPoint();
			} else if (columnIndex == 2) {
				return nail.getVariableShearValue(rowIndex).getShear();
			}
			// Any column past the third reads as 0.
			return 0d;
		}


		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == 1) {
				// The cast relies on the Double column class, which gives these cells the Double
				// editor.
				nail.getVariableShearValue(rowIndex).setPoint((Double) aValue);
			} else if (columnIndex == 2) {
				nail.getVariableShearValue(rowIndex).setShear((Double) aValue);
			}
			// keep the values sorted by point
			for (int i = 0; i < nail.getVariableShearValueCount() - 1; i++) {
				VariableShearValue min = nail.getVariableShearValue(i);
				for (int j = i + 1; j < nail.getVariableShearValueCount(); j++) {
					if (VARIABLE_SHEAR_VALUE_COMPARATOR.compare(nail.getVariableShearValue(j), min) < 0) {
						min = nail.getVariableShearValue(j);
					}
				}
				// Finds where the minimum currently sits, so the swaps below start from there.
				int indexOfMin = nail.getVariableShearValues().indexOf2(min);
				for (int j = indexOfMin; j > i; j--) {
					nail.switchVariableShearValues(nail.getVariableShearValue(j), nail.getVariableShearValue(j - 1));
				}
			}
			// The curve is rebuilt after sorting, so its points are in ascending point order.
			final Curve curve = new Curve("", getPointsFromVariableShear(), "Points", "Tc");
			curvePanel.setChart("", new Curve[] { curve }, chartInfo);
			curvePanel.setChartTitle(null);
			curvePanel.getChart().removeLegend();
			// The whole main frame is refreshed before the table is told about the change.
			MainFrame.getMainFrame().updateAll();
			fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
		}

	}

	/**
	 * Orders values by point alone; shear is ignored, and equal points compare as 0.
	 */
	private static final Comparator<VariableShearValue> VARIABLE_SHEAR_VALUE_COMPARATOR = new Comparator<VariableShearValue>() {

		@Override
		public int compare(VariableShearValue o1, VariableShearValue o2) {
			if (o1.getPoint() > o2.getPoint()) {
				return 1;
			} else if (o1.getPoint() < o2.getPoint()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * The resize of the column is set.
	 */
	public void initColumnWidth(XTable table) {
		// Column 0 gets the smallest preferred width, so the table layout widens the value
		// columns; the others are sized to their header.
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(1);
			} else {
				column.sizeWidthToFit();
			}
		}
	}

	/**
	 * Left empty because the table and curve are refreshed inside setValueAt.
	 */
	@Override
	public void update() {
	}
}
