/*
 * Shows a stage's envelope segments as a read-only grid with seven entries per table row. Each
 * entry spans three columns: a 1-based ordinal, the segment name, and a blank spacer. Unlike a
 * snapshot model, getRowCount and getValueAt read stage.getEnvelopeSegments() on every call, so
 * the grid follows the stage's current list. A NullPointerException while reading a cell is caught
 * and shown as an empty cell.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

public class SlopeEnvelopeTableModel extends ReadOnlyDirectTableModel {
    /**
     * Means columns per entry, spacer included. getValueAt uses it as the modulus and divisor of
     * the column index.
     */
    public static final int ITEMS_PER_COLUMN = 3;
    /**
     * Means envelope entries per table row.
     */
    public static final int ITEMS_PER_ROW = 7;
    private final Stage stage;
    /**
     * There are 20 headers, for seven three-column blocks less the final spacer. Only the middle
     * column of each block is titled.
     */
    private final String[] columnNames = new String[] {
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment")};  //$NON-NLS-1$
    private final String[] tooltips = new String[] {
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("segment")};  //$NON-NLS-1$

    public SlopeEnvelopeTableModel(Stage stage) {
        this.stage = stage;
    }

    public String[] getTooltips() {
        return tooltips;
    }

    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    public String getStringForRow(int rowIndex) {
        return ""; //$NON-NLS-1$
    }

    /**
     * This is a ceiling division over the live list. With 10 envelope segments, 10/7 = 1 plus 1
     * gives 2 rows.
     */
    public int getRowCount() { 
        final int segmentCount = stage.getEnvelopeSegments().size();
        return segmentCount/ITEMS_PER_ROW+(segmentCount%ITEMS_PER_ROW== 0?0:1);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return Integer.class;
    }

    /**
     * For example, row 1 and column 4 give mod 1 and index 7 + 4/3 = 8, which returns the ninth
     * segment's name. Column 3 of the same row gives mod 0 and displays 9.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        final int mod = columnIndex%ITEMS_PER_COLUMN;
        final int index = rowIndex*ITEMS_PER_ROW+columnIndex/ITEMS_PER_COLUMN;
        try {
            // Guards the partly filled last row, where indexes past the end of the list would
            // otherwise reach get().
            if (index >= stage.getEnvelopeSegments().size())
                return ""; //$NON-NLS-1$
            if (mod == 0)
                return index+1;
            if (mod == 1)
                return stage.getEnvelopeSegments().get(index).getName();
            return ""; //$NON-NLS-1$
        } catch (NullPointerException exc) {
            // Missing envelope data is shown as an empty cell
            return ""; //$NON-NLS-1$
        }
    }
}
