/*
 * Joins two soil layer table models into one 18-column view for the summary wizard, routing each
 * raw column index to one of the two models with a local index. For example, raw column 13 goes to
 * column 3 of the second model, and raw column 17 to column 7.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.model.DirectTableModel;

public class SoilLayerTableModel extends MultiTableModelForSummaryWizard {
    private final SoilLayerTableModel1 soilLayerTableModel1 = new SoilLayerTableModel1();
    private final SoilLayerTableModel2 soilLayerTableModel2 = new SoilLayerTableModel2();

    /**
     * Builds a new pointer on every call. Indexes 0 to 12 pass unchanged to the first model, and
     * higher indexes are shifted down by 10.
     */
    protected MultiTableModel.TableModelPointer getTableModelPointer(int rawColumnIndex) {
        if (rawColumnIndex < 13) return new MultiTableModel.TableModelPointer(soilLayerTableModel1, rawColumnIndex);
        else return new MultiTableModel.TableModelPointer(soilLayerTableModel2, rawColumnIndex-10);
    }

    protected DirectTableModel[] getTableModels() {
        return new DirectTableModel[] {soilLayerTableModel1, soilLayerTableModel2};
    }

    public int getColumnCount() {
        return 18;
    }
}
