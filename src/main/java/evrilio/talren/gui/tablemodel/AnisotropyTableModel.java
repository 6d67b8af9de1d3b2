/*
 * Exposes a soil layer's anisotropy values as a read-only table with three columns: a 1-based row
 * number, then the angle and the cohesion of each value. Every cell is read from the layer on each
 * call.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.SoilLayerValueHolder;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Valeurs d'anisotropie d'une couche de sol (angle, cohésion), pour l'impression.
 */
public class AnisotropyTableModel extends ReadOnlyDirectTableModel {
    private final SoilLayerValueHolder soilLayer;
    /**
     * The first header is empty. Formatters are picked by matching these labels, so that empty
     * name falls through to the integer formatter in getFormatterFor.
     */
    private final String[] columnNames = new String[]{"", Resource.getLabel("angle"), Resource.getLabel("cohesion")};

    public AnisotropyTableModel(SoilLayerValueHolder soilLayer) {
        this.soilLayer = soilLayer;
    }

    public String[] getTooltips() {
        return columnNames;
    }

    public Formatter getFormatterFor(String columnName) {
        if (columnName.equals(columnNames[1])) return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        if (columnName.equals(columnNames[2])) return GUIFactory.DECIMAL_FORMATTER_00;
        return GUIFactory.INTEGER_FORMATTER;
    }

    public String getStringForRow(int rowIndex) {
        return "";
    }

    public int getRowCount() {
        return soilLayer.getAnisotropyValueCount();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row 0 shows 1 and row 1 shows 2. Columns 1 and 2 fetch the value at rowIndex from the
        // layer each time.
        if (columnIndex == 0) return Integer.valueOf(rowIndex + 1);
        if (columnIndex == 1) return Double.valueOf(soilLayer.getAnisotropyValue(rowIndex).getAngle());
        return Double.valueOf(soilLayer.getAnisotropyValue(rowIndex).getCohesion());
    }
}
