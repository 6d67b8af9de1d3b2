/*
 * Lists each compiled single distributed load as one read-only row: a 1-based number, the name,
 * left and right points with their load intensities, and an angle. Unlike the anchor models, it
 * fetches its own load sequence from the current project at construction. It then reads cells
 * straight from that sequence, so row count and values follow it. Headers and unit-bearing
 * tooltips are fixed when the model is built.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Table model for the "Distributed Loads" panel.
 */
@SuppressWarnings("javadoc")
public class DistributedLoadTableModel extends ReadOnlyDirectTableModel {

	private final Sequence<SingleDistributedLoad> singleDistributedLoads;

	private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x_gauche"), Resource.getLabel("y_gauche"), Resource.getLabel("q_gauche"), Resource.getLabel("x_droite"), Resource.getLabel("y_droite"), Resource.getLabel("q_droite"), Resource.getLabel("angle_horizontale")};
	/**
	 * Position tooltips carry the length unit, the two intensity tooltips carry the pressure unit
	 * and the last tooltip carries the angle unit, all read from the project's unit system at
	 * construction.
	 */
	private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("x_gauche_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_gauche_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("q_gauche_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("x_droite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_droite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("q_droite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("angle_horizontale_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})};

	public DistributedLoadTableModel() {
		// Only loads of the SingleDistributedLoad type are requested; the final field keeps this
		// sequence for the model's lifetime.
		singleDistributedLoads = ProjectUtils.getProject().getCompiledLoads(SingleDistributedLoad.class);
	}

	@Override
	public String[] getTooltips() {
		return tooltips;
	}
	
	/**
	 * Matched on header text: both intensity columns (4 and 7) take the unit-system formatter, the
	 * row number takes the integer formatter, the angle column takes the angle formatter, and the
	 * rest, coordinates and name, take the meter formatter.
	 */
	@Override
	public Formatter getFormatterFor(String columnName) {
		if(columnName.equals(columnNames[4]) || columnName.equals(columnNames[7]))
			return PropertyPanelUtils.getSystemUnitDependantFormatter();
		if(columnName.equals(columnNames[0]))
			return GUIFactory.INTEGER_FORMATTER;
		if(columnName.equals(columnNames[8]))
			return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
		return PropertyPanel.METER_DECIMAL_FORMATTER;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public int getRowCount() {
		return singleDistributedLoads.size();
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
		// Only the name column is text; the rest, row number included, are declared Double.
		return columnIndex==1?String.class:Double.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Row index 0 is shown as 1.
		if(columnIndex==0)
			return Integer.valueOf(rowIndex+1);
		else if (columnIndex==1)
			return singleDistributedLoads.get(rowIndex).getName();
		else if (columnIndex==2)
			return singleDistributedLoads.get(rowIndex).getPoint1X();
		else if (columnIndex==3)
			return singleDistributedLoads.get(rowIndex).getPoint1Y();
		else if (columnIndex==4)
			return singleDistributedLoads.get(rowIndex).getQ1();
		else if (columnIndex==5)
			return singleDistributedLoads.get(rowIndex).getPoint2X();
		else if (columnIndex==6)
			return singleDistributedLoads.get(rowIndex).getPoint2Y();
		else if (columnIndex==7)
			return singleDistributedLoads.get(rowIndex).getQ2();
		else if (columnIndex==8)
			return singleDistributedLoads.get(rowIndex).getAngle();
		// Column indexes past 8 return zero.
		return Double.valueOf(0);
	}
}
