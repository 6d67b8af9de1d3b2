/*
 * Supplies the first part of the anchor summary: one read-only row per anchor with a 1-based row
 * number, the name and eight numeric properties, each header paired with a tooltip that carries
 * the matching unit. Cells are read straight from the given anchor sequence on each request, so
 * the rows follow that sequence's current size and contents.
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
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Table model for the "Anchors" panel.
 */
@SuppressWarnings("javadoc")
public class AnchorTableModel1 extends ReadOnlyDirectTableModel {
	
	private final Sequence<SingleAnchor> singleAnchors;

	private final String[] columnNames = {"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("espace_horizontale_clou"), Resource.getLabel("inclinaison_horizontal"), Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion"), Resource.getLabel("tr_pas_unite"), Resource.getLabel("longueur_scellee")};
	/**
	 * Index 0 has no tooltip; every other entry passes the current project's unit string for its
	 * column (length, angle or, for column 8, force) as a label argument, evaluated once when the
	 * model is built.
	 */
	private final String[] tooltips = {null, Resource.getLabel("nom"), Resource.getLabel("x_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("y_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("inclinaison_horizontal_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("largeur_base_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("angle_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("tr_pas_unite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("longueur_scellee_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()})};

	public AnchorTableModel1(Sequence<SingleAnchor> singleAnchors) {
		this.singleAnchors = singleAnchors;
	}

	@Override
	public String[] getTooltips() {
		return tooltips;
	}
	
	/**
	 * Formatters are chosen by header text, not by index, so the first matching test wins; any
	 * header not listed, including the name and the position and length columns, falls through to
	 * the meter formatter.
	 */
	@Override
	public Formatter getFormatterFor(String columnName) {
		// Column 8 uses the formatter that depends on the project's unit system, matching its
		// force-unit tooltip.
		if(columnName.equals(columnNames[8]))
			return PropertyPanelUtils.getSystemUnitDependantFormatter();
		if(columnName.equals(columnNames[0]))
			return GUIFactory.INTEGER_FORMATTER;
		if(columnName.equals(columnNames[7]))
			return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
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
		// Only the name is text; the other nine columns, the row number included, are declared
		// Double.
		return columnIndex==1?String.class:Double.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Row numbers are 1-based, so row index 0 shows 1.
		if(columnIndex==0)
			return Integer.valueOf(rowIndex+1);
		else if (columnIndex==1)
			return singleAnchors.get(rowIndex).getName();
		else if (columnIndex==2)
			return singleAnchors.get(rowIndex).getPointX();
		else if (columnIndex==3)
			return singleAnchors.get(rowIndex).getPointY();
		else if (columnIndex==4)
			return singleAnchors.get(rowIndex).getHorizontalSpacing();
		else if (columnIndex==5)
			return singleAnchors.get(rowIndex).getAngle();
		else if (columnIndex==6)
			return singleAnchors.get(rowIndex).getSpreadBaseWidth();
		else if (columnIndex==7)
			return singleAnchors.get(rowIndex).getSpreadAngle();
		else if (columnIndex==8)
			return singleAnchors.get(rowIndex).getTr();
		else if (columnIndex==9)
			return singleAnchors.get(rowIndex).getGroutedLength();
		// Any column index past 9 yields zero rather than an exception.
		return Double.valueOf(0);
	}
}
