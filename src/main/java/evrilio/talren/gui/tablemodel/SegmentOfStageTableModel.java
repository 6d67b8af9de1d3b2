/*
 * Lists the segments visible in one stage as a read-only grid with three segments per table row.
 * Each segment fills a five-column block: its name, the names of its two points, the name of the
 * soil layer beneath it, and a blank spacer. The constructor takes one snapshot of the project's
 * segments, keeping those that shouldActuallyPaint accepts for the stage with the null situation.
 * getRowCount and getValueAt then index into that fixed array. The soil-layer cell reads the stage
 * at call time, through the segment's under-polygon and the stage's soil layer for that polygon.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

public class SegmentOfStageTableModel extends ReadOnlyDirectTableModel {
    /**
     * Means columns per segment block, spacer included, not items per column. getValueAt uses it
     * both as the divisor and the modulus of the column index.
     */
    public static final int ITEMS_PER_COLUMN = 5;
    /**
     * Means segments per table row. It sets the row count and the row stride of the flat segment
     * index.
     */
    public static final int ITEMS_PER_ROW = 3;
    private final Stage stage;
    private final Segment[] activatedSegments;
    /**
     * There are 14 headers: two full five-column blocks and a last block without its trailing
     * spacer. Positions 0, 5 and 10 are blank because they hold the segment's own name.
     */
    private final String[] columnNames = new String[] {
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent")};  //$NON-NLS-1$
    private final String[] tooltips = new String[] {
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            "", //$NON-NLS-1$
            Resource.getLabel("point")+" 1", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("point")+" 2", //$NON-NLS-1$ //$NON-NLS-2$
            Resource.getLabel("sol_sous_jacent")};  //$NON-NLS-1$

    /**
     * Segments added to the project or shown in the stage afterwards do not appear until a new
     * model is built.
     */
    public SegmentOfStageTableModel(Stage stage) {
        this.stage = stage;
        List2<Segment> segments = new SmartList<Segment>();
        for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.shouldActuallyPaint(stage, SituationUtils.NULL_SITUATION))
                segments.add(segment);
        }
        activatedSegments = segments.toArray(new Segment[segments.size()]);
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
     * This is a ceiling division. With 7 segments, 7/3 = 2 plus 1 for the remainder gives 3 rows,
     * and with none the table has 0 rows.
     */
    public int getRowCount() {
        final int segmentCount = activatedSegments.length;
        return segmentCount/ITEMS_PER_ROW+(segmentCount%ITEMS_PER_ROW== 0?0:1);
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

    /**
     * For example, row 2 and column 7 give mod 2 and index 2*3 + 7/5 = 7, which is the eighth
     * segment's second point. A spacer column with mod 4 falls through to "".
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        final int mod = columnIndex%ITEMS_PER_COLUMN;
        final int index = rowIndex*ITEMS_PER_ROW+columnIndex/ITEMS_PER_COLUMN;
        // This is needed because the last row can be partly filled. With 7 segments, the cells of
        // row 2 past the first block map to indexes 7 and 8, which are beyond the array.
        if (index >= activatedSegments.length)
            return ""; //$NON-NLS-1$
        if (mod == 0)
            return activatedSegments[index].getName();
        if (mod == 1)
            return activatedSegments[index].getPoint1().getName();
        if (mod == 2)
            return activatedSegments[index].getPoint2().getName();
        if (mod == 3) {
            // The under-polygon depends on the stage, so it is looked up again on each call rather
            // than cached. "-" marks a segment with no polygon or a polygon with no soil layer.
            Polygon underPolygon = activatedSegments[index].getUnderPolygon(stage);
            if (underPolygon == null)
                return "-"; //$NON-NLS-1$
            SoilLayer affectedSoilLayer = stage.getAffectedSoilLayerForPolygon(underPolygon);
            if (affectedSoilLayer == null)
                return "-"; //$NON-NLS-1$
            return affectedSoilLayer.getName();            
        }
        return ""; //$NON-NLS-1$
    }
}
