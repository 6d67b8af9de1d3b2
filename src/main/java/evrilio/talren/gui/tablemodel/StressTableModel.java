/*
 * Flattens the reinforcement stresses of all failure surfaces of a situation into one row per
 * stress, each paired with its surface. The constructor builds both lists once from the
 * situation's result manager, so the set of rows is fixed when the model is built. Columns mix
 * surface numbers, names, decimals and codes, and some columns are filled only for certain stress
 * types.
 */
package evrilio.talren.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.LuedStress;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Efforts dans les renforcements pour toutes les surfaces de rupture d'une situation, une ligne
 * par surface et par renforcement ; sert à l'exportation des efforts.
 */
public class StressTableModel extends ReadOnlyDirectTableModel {
    private final String[] columnNames;
    private final String[] tooltips;
    /**
     * surfaces and stresses are parallel lists: entry i of each describes the same row, so they
     * must always grow together.
     */
    private final List<FailureSurface> surfaces = new ArrayList<FailureSurface>();
    private final List<ReinforcementStress<?>> stresses = new ArrayList<ReinforcementStress<?>>();

    public StressTableModel(Situation situation) {
        columnNames = new String[]{Resource.getLabel("numsurf"),
                Resource.getLabel("nom"),
                Resource.getLabel("longueur_utile"),
                Resource.getLabel("tr_pas_unite"),
                Resource.getLabel("itr"),
                Resource.getLabel("iptr"),
                Resource.getLabel("tc"),
                Resource.getLabel("icis"),
                Resource.getLabel("ipci")};
        // The tooltips for the length and force columns receive the project's unit strings as
        // label arguments. These strings are read from the current project when the model is
        // built.
        tooltips = new String[]{Resource.getLabel("numsurf"),
                Resource.getLabel("nom"),
                Resource.getLabel("longueur_utile_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                Resource.getLabel("itr_tip"),
                Resource.getLabel("iptr_tip"),
                Resource.getLabel("tc_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                Resource.getLabel("icis_tip"),
                Resource.getLabel("ipci_tip")};
        // A surface with three stresses adds itself to surfaces three times, giving three rows
        // that share its surface number. A surface with no stress adds no row.
        for (FailureSurface failureSurface : situation.getStandardResultManager().getFailureSurfaces()) {
            for (ReinforcementStress<?> stress : failureSurface.getReinforcementStresses()) {
                surfaces.add(failureSurface);
                stresses.add(stress);
            }
        }
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Columns are matched by their localised label. The three Double columns get the same
        // decimal formatter, and all others get none.
        if (columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]) || columnName.equals(columnNames[6])) {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }
        return null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public int getRowCount() {
        return stresses.size();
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
        // Column 1 is the only text column and columns 2, 3 and 6 are decimals. All remaining
        // columns, including the surface number and the codes, are declared Integer.
        switch (columnIndex) {
            case 1:
                return String.class;
            case 2:
            case 3:
            case 6:
                return Double.class;
            default:
                return Integer.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ReinforcementStress<?> stress = stresses.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return surfaces.get(rowIndex).getSurfaceNumber();
            case 1:
                return stress.getReinforcement().getName();
            case 2:
                // Lu exists only on LuedStress, so any other stress leaves this cell null.
                return stress instanceof LuedStress ? ((LuedStress<?>) stress).getLu() : null;
            case 3:
                return stress.getTr();
            case 4:
                return stress.getITensileProperty().getCode();
            case 5:
                return stress.getIPTensileProperty().getCode();
            case 6:
                // Columns 6 to 8 are read only from nail stresses. For any other stress they
                // return null.
                return stress instanceof NailStress ? ((NailStress) stress).getTc() : null;
            case 7:
                return stress instanceof NailStress ? ((NailStress) stress).getIShearProperty().getCode() : null;
            default:
                return stress instanceof NailStress ? ((NailStress) stress).getIPShearProperty().getCode() : null;
        }
    }
}
