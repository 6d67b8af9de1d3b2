/*
 * Lists the ru coefficient of each project soil layer for one stage, four layers per table row.
 * The project's soil layer sequence is fetched once at construction. Each ru value is asked of the
 * stage for the matching layer whenever the cell is read.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardStage;

/**
 * Coefficients ru par couche de sol d'une phase, pour l'impression : quatre couches par ligne,
 * chacune sur quatre colonnes (numéro, nom, ru, séparation).
 */
public class RuValueTableModel extends ReadOnlyDirectTableModel {
  public static final int ITEMS_PER_COLUMN = 4;
  public static final int ITEMS_PER_ROW = 4;

  /**
   * Fifteen names. Column 4k holds the number of the k-th layer in the row, 4k+1 its name and 4k+2
   * its ru. Each group except the last is followed by an empty separator.
   */
  private final String[] columnNames = new String[]{
    "", Resource.getLabel("couche"), Resource.getLabel("ru"),
    "", "", Resource.getLabel("couche"), Resource.getLabel("ru"),
    "", "", Resource.getLabel("couche"), Resource.getLabel("ru"),
    "", "", Resource.getLabel("couche"), Resource.getLabel("ru"),
  };

  private final StandardStage stage;
  private final Sequence<SoilLayer> soilLayers;

  public RuValueTableModel(StandardStage stage) {
    this.stage = stage;
    this.soilLayers = ProjectUtils.getProject().getSoilLayers();
  }

  public String[] getTooltips() { return columnNames; }

  public Formatter getFormatterFor(String columnName) {
    // Every ru column shares the label at index 2, so this one match covers all four of them. All
    // other columns get the integer formatter.
    if (columnName.equals(columnNames[2])) return GUIFactory.DECIMAL_FORMATTER_00;
    return GUIFactory.INTEGER_FORMATTER;
  }

  public String getStringForRow(int rowIndex) { return ""; }

  public int getRowCount() {
    return soilLayers.size()/ITEMS_PER_ROW + ((soilLayers.size()%ITEMS_PER_ROW==0) ? 0 : 1);
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  public Class<?> getColumnClass(int columnIndex) {
    if (columnIndex % ITEMS_PER_COLUMN == 1) return String.class;
    return Double.class;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    int mod = columnIndex % ITEMS_PER_COLUMN;
    // With 6 layers there are 2 rows. Row 1, column 6 gives mod 2 and index 4 + 1 = 5, which is
    // the ru of the sixth layer. Columns 8 onward of that row are blank.
    int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
    if (index >= soilLayers.size()) return "";
    if (mod==0) return Integer.valueOf(index+1);
    if (mod==1) return soilLayers.get(index).getName();
    if (mod==2) return Double.valueOf(stage.getRuValueForLayer(soilLayers.get(index)));
    return "";
  }
}
