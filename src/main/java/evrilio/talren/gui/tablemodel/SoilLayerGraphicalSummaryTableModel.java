/*
 * Builds a read-only comparison table of soil layer properties with one column per project soil
 * layer. Column 0 holds row labels, some built from unit-dependent label keys that the property
 * panels supply. Column i shows the properties of layer i-1. Each value is fetched from the
 * current project on every getValueAt call. The number of columns, however, is fixed by the layer
 * count when the model is constructed.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.propertypanel.ProjectPropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;

public class SoilLayerGraphicalSummaryTableModel extends ReadOnlyDirectTableModel {
    private final String[] columns;
    private final String[] columnNames;

    public SoilLayerGraphicalSummaryTableModel() {
        // The extra slot is the label column. With 3 soil layers, the headers become the
        // layer-number label followed by "1", "2" and "3".
        columns = new String[ProjectUtils.getProject().getSoilLayerCount()+1];
        columns[0] = Resource.getLabel("sol_numero"); //$NON-NLS-1$
        for (int i = 1; i < columns.length; i++)
            columns[i] = Integer.toString(i);
        // Both fields refer to the same array, so headers and tooltips are always identical.
        columnNames = columns;
    }

    public String[] getTooltips() {
        return columnNames;
    }

    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.DECIMAL_FORMATTER_00;
    }

    public String getStringForRow(int rowIndex) {
        return ""; //$NON-NLS-1$
    }

    public int getRowCount() {
        return 4;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The cohesion label is requested with the "%u" placeholder paired with the project's
        // pressure unit string, so it shows the current unit system.
        if (columnIndex == 0) {
            if (rowIndex == 0)
                return Resource.getLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel());
            else if (rowIndex == 1)
                return Resource.getLabel("angle_frottement"); //$NON-NLS-1$
            else if (rowIndex == 2)
                return Resource.getLabel("cohesion_couche", //$NON-NLS-1$
                        new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}); //$NON-NLS-1$
            else if (rowIndex == 3)
                return Resource.getLabel(SoilLayerPropertyPanel.getCohesionVariationLabel()); 
            else if (rowIndex == 4)
                return Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
        } else {
            // Column indexes start at 1 for layers, hence columnIndex-1. Column 1 shows
            // getSoilLayer(0).
            if (rowIndex == 0)
                return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getVolumicWeight();
            else if (rowIndex == 1)
                return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getFrictionAngle();
            else if (rowIndex == 2)
                return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getCohesion();
            else if (rowIndex == 3)
                return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getCohesionVariation();
            else if (rowIndex == 4)
                return ProjectUtils.getProject().getSoilLayer(columnIndex-1).getQs();
        }
        // Reached only for row indexes that match no branch above.
        return 0;
    }
}
