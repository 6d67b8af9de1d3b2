/*
 * Supplies the second part of the anchor summary from the shared anchor sequence: row number,
 * name, free length, calculation rule, qs origin and rqs. Its first two columns repeat those of
 * the first anchor model and are skipped when the two are combined, so only columns 2 to 5 reach
 * the merged table.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Table model for the "Anchors" panel.
 */
@SuppressWarnings("javadoc")
public class AnchorTableModel2 extends ReadOnlyDirectTableModel {
	
	private final Sequence<SingleAnchor> singleAnchors;

	private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("longueur_libre"), Resource.getLabel("regle_calcul"), Resource.getLabel("qs_tirants_issus_de"), Resource.getLabel("rqs")};
	/**
	 * Only the free-length and rqs tooltips take a unit argument, length and force respectively;
	 * the calculation-rule and qs-origin tooltips are plain labels.
	 */
	private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("longueur_libre_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("regle_calcul_tirant_tip"), Resource.getLabel("qs_tirants_issus_de_tip"), Resource.getLabel("rqs_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()})};

	public AnchorTableModel2(Sequence<SingleAnchor> singleAnchors) {
		this.singleAnchors = singleAnchors;
	}

	@Override
	public String[] getTooltips() {
		return tooltips;
	}
	
	/**
	 * Matched on header text: the row number gets the integer formatter, rqs gets
	 * GUIFactory.DECIMAL_FORMATTER_000, and every other header, the free length included, gets the
	 * meter formatter.
	 */
	@Override
	public Formatter getFormatterFor(String columnName) {
		if(columnName.equals(columnNames[0]))
			return GUIFactory.INTEGER_FORMATTER;
		if(columnName.equals(columnNames[5]))
			return GUIFactory.DECIMAL_FORMATTER_000;
		return PropertyPanel.METER_DECIMAL_FORMATTER;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public int getRowCount() {
		return singleAnchors.size();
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
		// Name, calculation rule and qs origin are declared as text; the row number, free length
		// and rqs are declared as Double.
		return columnIndex==1||columnIndex==3||columnIndex==4?String.class:Double.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex==0)
			return Integer.valueOf(rowIndex+1);
		else if (columnIndex==1)
			return singleAnchors.get(rowIndex).getName();
		else if (columnIndex==2)
			return singleAnchors.get(rowIndex).getUngroutedLength();
		else if (columnIndex==3)
			return singleAnchors.get(rowIndex).getCalculationRule();
		else if (columnIndex==4)
			return singleAnchors.get(rowIndex).getQsOrigin();
		else if (columnIndex==5)
			return singleAnchors.get(rowIndex).getRqs();
		// Column indexes past 5 yield zero.
		return Double.valueOf(0);
	}
}
