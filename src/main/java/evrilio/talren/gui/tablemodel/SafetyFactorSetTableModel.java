/*
 * Presents a fixed set of safety coefficients as a read-only grid of three rows, with six
 * name/coefficient column pairs split by five blank spacer columns. Pairs sit at columns 0/1, 3/4,
 * 6/7, 9/10, 12/13 and 15/16, so the grid holds 18 coefficients. getValueAt picks a localized
 * label or a SafetyFactorSet getter from the column and row indexes. The spacer columns, and any
 * cell no branch matches, fall through to an empty string. Every column shares one decimal
 * formatter from PropertyPanel.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Keeps no copy of the coefficients and reads the SafetyFactorSet at each getValueAt call, so any
 * change to that object appears on the next repaint.
 */
public class SafetyFactorSetTableModel extends ReadOnlyDirectTableModel {
    private final SafetyFactorSet safetyFactorSet;
    /**
     * There are 17 entries in all: six label/coefficient header pairs with an empty header between
     * each pair. getTooltips returns this same array, so a tooltip always matches its column
     * header.
     */
    private final String[] columnNames = new String[] {
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient"),
            "",     
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient"),
            "",     
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient"),
            "",     
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient"),
            "",     
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient"),
            "",     
            Resource.getLabel("nom"),
            Resource.getLabel("coefficient")};

    public SafetyFactorSetTableModel(SafetyFactorSet safetyFactorSet) {
        this.safetyFactorSet = safetyFactorSet;
    }

    public String[] getTooltips() {
        return columnNames;
    }

    /**
     * The column name is ignored, so label cells also get the decimal formatter.
     */
    public Formatter getFormatterFor(String columnName) {
        return PropertyPanel.SAFETY_FACTOR_SET_DECIMAL_FORMATTER;
    }

    public String getStringForRow(int rowIndex) {
        return "";
    }

    /**
     * Fixed at three because each group in getValueAt has exactly three rows, at indexes 0 to 2.
     */
    public int getRowCount() {
        return 3;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Every label column has the same header text as column 0, so columns 0, 3, 6, 9, 12 and 15
     * report String. The coefficient and spacer columns report Double, even though spacer cells
     * return "".
     */
    public Class<?> getColumnClass(int columnIndex) {
        if (columnNames[columnIndex].equals(columnNames[0]))
            return String.class;
        else
            return Double.class;
    }

    /**
     * Checks the column first and then the row. Even columns from 0 to 15 that are multiples of
     * three hold labels, and the column just after each holds the matching getter. For example,
     * row 1 of column 10 returns getGammaQstiAb().
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            if (rowIndex == 0)
                return Resource.getLabel("coefficient_securite_global");
            else if (rowIndex == 1)
                return Resource.getLabel("weight_on_loads");
            else if (rowIndex == 2)
                return Resource.getLabel("pl");
        } else if (columnIndex == 1) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaMin();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQ();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaPl();
        } else if (columnIndex == 3) {
            if (rowIndex == 0)
                return Resource.getLabel("poids_terre_destabilisateur");
            else if (rowIndex == 1)
                return Resource.getLabel("qscl_ab");
            else if (rowIndex == 2)
                return Resource.getLabel("aclo");
        } else if (columnIndex == 4) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaS1();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQsclAb();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaAclo();
        } else if (columnIndex == 6) {
            if (rowIndex == 0)
                return Resource.getLabel("poids_terre_stabilisateur");
            else if (rowIndex == 1)
                return Resource.getLabel("qscl_es");
            else if (rowIndex == 2)
                return Resource.getLabel("atir");
        } else if (columnIndex == 7) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaPrimeS1();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQsclEs();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaAtir();
        } else if (columnIndex == 9) {
            if (rowIndex == 0)
                return Resource.getLabel("phi_securite");
            else if (rowIndex == 1)
                return Resource.getLabel("qsti_ab");
            else if (rowIndex == 2)
                return Resource.getLabel("aban");
        } else if (columnIndex == 10) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaPhi();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQstiAb();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaAban();
        } else if (columnIndex == 12) {
            if (rowIndex == 0)
                return Resource.getLabel("effective_cohesion");
            else if (rowIndex == 1)
                return Resource.getLabel("qsti_es");
            else if (rowIndex == 2)
                return Resource.getLabel("bu");
        } else if (columnIndex == 13) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaCPrime();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQstiEs();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaBu();
        } else if (columnIndex == 15) {
            if (rowIndex == 0)
                return Resource.getLabel("undrained_cohesion");
            else if (rowIndex == 1)
                return Resource.getLabel("qsba");
            else if (rowIndex == 2)
                return Resource.getLabel("s3");
        } else if (columnIndex == 16) {
            if (rowIndex == 0)
                return safetyFactorSet.getGammaCu();
            else if (rowIndex == 1)
                return safetyFactorSet.getGammaQsba();
            else if (rowIndex == 2)
                return safetyFactorSet.getGammaS3();
        }

        // This is reached for spacer columns 2, 5, 8, 11 and 14 and for any row index outside 0 to
        // 2.
        return "";
    }
}
