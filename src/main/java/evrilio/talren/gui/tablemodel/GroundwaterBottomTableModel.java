/*
 * Lays out a stage's groundwater bottom points side by side, five per table row, so row r holds
 * points 5r to 5r+4. Cells past the last point are blank. Values come from the stage on each call.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.StandardStage;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Points du fond de nappe d'une phase, pour l'impression : cinq points par ligne, chacun sur
 * quatre colonnes (numéro, x, y, séparation).
 */
public class GroundwaterBottomTableModel extends ReadOnlyDirectTableModel {
	public static final int ITEMS_PER_ROW = 5;
	public static final int ITEMS_PER_COLUMN = 4;

	private final StandardStage stage;

	/**
	 * Nineteen names, four per point. Each of the first four points is followed by an empty
	 * separator; the last point has no trailing separator.
	 */
	private final String[] columnNames = {
			"", Resource.getLabel("x"), Resource.getLabel("y"), "",
			"", Resource.getLabel("x"), Resource.getLabel("y"), "",
			"", Resource.getLabel("x"), Resource.getLabel("y"), "",
			"", Resource.getLabel("x"), Resource.getLabel("y"), "",
			"", Resource.getLabel("x"), Resource.getLabel("y")
	};

	public GroundwaterBottomTableModel(StandardStage stage) {
		this.stage = stage;
	}

	@Override
	public int getRowCount() {
		int pointCount = stage.getGroundwaterBottomPointCount();
		// Ceiling division: 12 points give 12/5 = 2 full rows plus 1 for the remainder, so 3 rows.
		// 0 points give 0 rows.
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
		// mod picks the field within a point and index picks the point. For row 1, column 9, mod
		// is 1 and index is 5 + 2 = 7, so the cell shows the x of the eighth point.
		int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
		if(index>=stage.getGroundwaterBottomPointCount())
			return "";
		if(mod==0)
			return Integer.valueOf(index+1);
		if(mod==1)
			return Double.valueOf(stage.getGroundwaterBottomPoint(index).getX());
		if(mod==2)
			return Double.valueOf(stage.getGroundwaterBottomPoint(index).getY());
		return "";
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]))
			return PropertyPanel.METER_DECIMAL_FORMATTER;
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
		return columnIndex%ITEMS_PER_COLUMN==0?Integer.class:Double.class;
	}
}
