/*
 * Shows a stage's external groundwater points as a grid that packs five points per row, each point
 * taking a number column, an x column and a y column, followed by a blank spacer. Cells are
 * computed on demand from the stage, so a change in its point count changes the rows; slots past
 * the last point show as empty strings.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Table model for the "External Groundwaters" panel.
 */
public class ExternalGroundwaterTableModel extends ReadOnlyDirectTableModel {
	public static final int ITEMS_PER_ROW = 5;
	/**
	 * Columns per point, spacer included; the header array drops the final spacer, giving 5 × 4 −
	 * 1 = 19 columns.
	 */
	public static final int ITEMS_PER_COLUMN = 4;
	
	private final Stage stage;
	
	private final String[] columnNames = {
			Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y")
	};

	
	public ExternalGroundwaterTableModel(Stage stage) {
		this.stage = stage;
	}

	@Override
	public int getRowCount() {
		int pointCount = stage.getExternalGroundwaterPointCount();
		// Rounds up: 12 points give 12/5 = 2 full rows plus 1 for the remainder, so 3 rows; zero
		// points give no rows.
		return pointCount/ITEMS_PER_ROW + (pointCount%ITEMS_PER_ROW==0?0:1);
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		int mod = columnIndex%ITEMS_PER_COLUMN;
		// Example: row 1, column 9 gives mod 1 and index 5 + 2 = 7, so the cell is the x of point
		// 7, numbered 8 on screen.
		int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
		if(index>=stage.getExternalGroundwaterPointCount())
			return "";
		if(mod==0)
			return Integer.valueOf(index+1);
		if(mod==1)
			return Double.valueOf(stage.getExternalGroundwaterPoint(index).getX());
		if(mod==2)
			return Double.valueOf(stage.getExternalGroundwaterPoint(index).getY());
		return "";
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]))
			return PropertyPanel.METER_DECIMAL_FORMATTER;
		if(columnName.equals(columnNames[3]))
			return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public String[] getTooltips() {
		// The headers double as tooltips, and the same array is returned.
		return columnNames;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex==0?Integer.class:Double.class;
	}
	
}
