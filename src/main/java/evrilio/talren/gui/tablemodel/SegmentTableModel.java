/*
 * Shows every project segment, four per table row, as its name followed by the names of its two
 * end points. The segment sequence is fetched from the current project once, when the model is
 * built. Every column is declared as String.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;

/**
 * Segments du projet pour l'impression : quatre segments par ligne, chacun sur quatre colonnes
 * (numéro, point 1, point 2, séparation).
 */
public class SegmentTableModel extends ReadOnlyDirectTableModel {
    public static final int ITEMS_PER_COLUMN = 4;
    public static final int ITEMS_PER_ROW = 4;

    /**
     * Fifteen names: a group of four per segment, each with an empty separator column, except
     * after the last group.
     */
    private final String[] columnNames = new String[]{
        Resource.getLabel("segment"), Resource.getLabel("p1"), Resource.getLabel("p2"), "",
        Resource.getLabel("segment"), Resource.getLabel("p1"), Resource.getLabel("p2"), "",
        Resource.getLabel("segment"), Resource.getLabel("p1"), Resource.getLabel("p2"), "",
        Resource.getLabel("segment"), Resource.getLabel("p1"), Resource.getLabel("p2")
    };

    private final Sequence<Segment> segments;

    public SegmentTableModel() {
        this.segments = ProjectUtils.getProject().getSegments();
    }

    public String[] getTooltips() {
        return columnNames;
    }

    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    public String getStringForRow(int rowIndex) {
        return "";
    }

    public int getRowCount() {
        // Rounds up: 9 segments give 2 full rows plus 1, so 3 rows. The last row shows only the
        // ninth segment.
        return segments.size()/ITEMS_PER_ROW + ((segments.size()%ITEMS_PER_ROW==0) ? 0 : 1);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        int mod = columnIndex % ITEMS_PER_COLUMN;
        // In row 2, column 5 gives mod 1 and index 8 + 1 = 9, the first point of the tenth
        // segment. Indices past the end and separator columns yield empty strings.
        int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
        if (index >= segments.size()) return "";
        Segment segment = segments.get(index);
        if (mod==0) return segment.getName();
        if (mod==1) return segment.getPoint1().getName();
        if (mod==2) return segment.getPoint2().getName();
        return "";
    }
}
