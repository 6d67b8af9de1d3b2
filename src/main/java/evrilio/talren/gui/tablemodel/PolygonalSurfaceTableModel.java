package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * TableModele pour la surface polygonale d'une situation.
 */
public class PolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {

  private final Situation situation;

  /** Nombre de colonnes par point. */
  public static final int ITEMS_PER_COLUMN = 5;
  /** Nombre de points/valeurs par ligne (pour revoir la mise en page). */
  public static final int ITEMS_PER_ROW = 6;

  /**
   * Each point uses 5 columns: number, x, y, u, separator. This must match the divisor 5 used in
   * getValueAt.
   */
  private final String[] columnNames =
    { "", Resource.getLabel("x"), Resource.getLabel("y"), "u",
      "", "", Resource.getLabel("x"), Resource.getLabel("y"), "u",
      "", "", Resource.getLabel("x"), Resource.getLabel("y"), "u",
      "", "", Resource.getLabel("x"), Resource.getLabel("y"), "u",
      "", "", Resource.getLabel("x"), Resource.getLabel("y"), "u",
      "", "", Resource.getLabel("x"), Resource.getLabel("y"), "u" };

  /** Construction.
   * @param situation la situation possédant la surface polygonale affichée */
  public PolygonalSurfaceTableModel(Situation situation) {
    this.situation = situation;
  }

  public String[] getTooltips() { return columnNames; }

  public Formatter getFormatterFor(String columnName) {
    // All x, y and u columns share the same names, so matching on the first block's names applies
    // to every block.
    if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]))
      return PropertyPanel.METER_DECIMAL_FORMATTER;
    if (columnName.equals(columnNames[3]))
      return PropertyPanelUtils.getSystemUnitDependantFormatter();
    // Other columns get no specific formatter.
    return null;
  }

  /**
   * Chaine hhtml associée à une ligne (affichée dans l'entête 'de ligne').
   */
  public String getStringForRow(int rowIndex) {
    return "";
  }

  /**
   * Nombre de lignes.
   */
  public int getRowCount() {
    int pointCount = situation.getPolygonalSurfacePointCount();
    // Rounded up to whole rows of 6 points. For example, 7 points give 1 + 1 = 2 rows.
    return (pointCount/ITEMS_PER_ROW) + ((pointCount%ITEMS_PER_ROW==0) ? 0 : 1);
  }

  /**
   * Nombre de colonnes.
   */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Nom des colonnes
   */
  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  /**
   * Classe des colonnes
   */
  public Class<?> getColumnClass(int columnIndex) {
    return columnIndex==0 ? Integer.class : Double.class;
  }

  /**
   * Getter de valeur
   * @param rowIndex int
   * @param columnIndex int
   * @return Object
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // The divisor 5 is the number of columns per point, ITEMS_PER_COLUMN. For example, row 1,
    // column 13 gives mod 3 and index 6 + 2 = 8, which is the pore pressure of the 9th point.
    int mod = columnIndex % 5;
    int index = rowIndex*ITEMS_PER_ROW + columnIndex/5;
    if (index >= situation.getPolygonalSurfacePointCount()) return "";

    if (mod==0) return new Integer(index+1);
    if (mod==1) return new Double(situation.getPolygonalSurfacePoint(index).getX());
    if (mod==2) return new Double(situation.getPolygonalSurfacePoint(index).getY());
    if (mod==3) return new Double(situation.getPolygonalSurfacePoint(index).getPorePressure());
    return "";
  }
}
