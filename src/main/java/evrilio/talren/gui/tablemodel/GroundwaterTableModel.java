/*
 * Shows a stage's groundwater points as a grid that packs five points per row, each point taking a
 * number, x, y and angle column followed by a blank spacer. Cells are computed on demand from the
 * stage, and slots beyond the last point in a partly filled final row show as empty strings.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Table model for the "Groundwaters" panel.
 */
public class GroundwaterTableModel extends ReadOnlyDirectTableModel {
	public static final int ITEMS_PER_ROW = 5;
	/**
	 * Columns per point, spacer included; the header array omits the last spacer, giving 5 × 5 − 1
	 * = 24 columns.
	 */
	public static final int ITEMS_PER_COLUMN = 5;
	
	private final Stage stage;
	
	private final String[] columnNames = {
			Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("angle"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("angle"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("angle"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("angle"),
			Resource.getLabel(""), Resource.getLabel(""), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("angle")
	};

	
	public GroundwaterTableModel(Stage stage) {
		this.stage = stage;
	}

	@Override
	public int getRowCount() {
		int pointCount = stage.getGroundwaterPointCount();
		// Rounds up: 7 points give 1 full row plus 1 partial row, so 2 rows.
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
		// Example: row 0, column 8 gives mod 3 and index 0 + 1 = 1, so the cell is the angle of
		// point 1, shown as number 2.
		int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
		// With 7 points, row 1 column 15 maps to index 5 + 3 = 8, past the count, so the cell is
		// blank.
		if(index>=stage.getGroundwaterPointCount())
			return "";
		if(mod==0)
			return Integer.valueOf(index+1);
		if(mod==1)
			return Double.valueOf(stage.getGroundwaterPoint(index).getX());
		if(mod==2)
			return Double.valueOf(stage.getGroundwaterPoint(index).getY());
		if(mod==3)
			return Double.valueOf(stage.getGroundwaterPoint(index).getAngle());
		return "";
	}

	/**
	 * Headers are matched by text; each group's x, y and angle headers come from the same label
	 * keys as columns 1 to 3, and unmatched headers get no formatter (null).
	 */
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
		return columnNames;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex==0?Integer.class:Double.class;
	}
	
}
