package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Table modèle pour la saisie des coordonnées x y d'un ensemble de points
 * (pas nécessairement consécutifs).
 */
public class PointMulticolumnTableModel extends ReadOnlyDirectTableModel {
  /** Nombre de colonnes par point. */
  private static final int ITEMS_PER_COLUMN = 4;
  /** Nombre de points/valeurs par ligne (pour revoir la mise en page). */
  private static final int ITEMS_PER_ROW = 6;

  private final String[] columnNames = new String[]{
    "", Resource.getLabel("x"), Resource.getLabel("y"),
    "", "", Resource.getLabel("x"), Resource.getLabel("y"),
    "", "", Resource.getLabel("x"), Resource.getLabel("y"),
    "", "", Resource.getLabel("x"), Resource.getLabel("y"),
    "", "", Resource.getLabel("x"), Resource.getLabel("y"),
    "", "", Resource.getLabel("x"), Resource.getLabel("y")
  };

  /** Tooltips. */
  private final String[] tooltips = new String[]{
    "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
    "", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
    "", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
    "", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
    "", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip"),
    "", "", Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip")
  };

  public PointMulticolumnTableModel() {
  }

  public String[] getTooltips() {
    return tooltips;
  }

  /**
   * Optionnel. permet d'associer à une colonne un Formatteur particulier.
   */
  public Formatter getFormatterFor(String columnName) {
    // Columns 0, 4, 8, 12, 16 and 20 all have the empty name "". Because the match is by name,
    // every unnamed column, separators included, gets the integer formatter.
    if (columnName.equals(columnNames[0]) || columnName.equals(columnNames[4]) || columnName.equals(columnNames[8])
        ||
        columnName.equals(columnNames[12]) || columnName.equals(columnNames[16]) ||
        columnName.equals(columnNames[20])) {
      return GUIFactory.INTEGER_FORMATTER;
    }
    return PropertyPanel.METER_DECIMAL_FORMATTER; // cas par défaut (non dépendant du système d'unités)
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
    int pointCount = ProjectUtils.getProject().getPointCount();
    // Rounded up to whole rows of 6 points. For example, 13 points give 2 + 1 = 3 rows.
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
    return Double.class;
  }

  /** Getter de valeur. */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // The points are read from the current project on every call, so the table always follows the
    // project's current point list.
    int mod = columnIndex % 4; // 4 colonnes par point : nom, x, y, séparation
    // For example, row 2, column 5 gives mod 1 and index 12 + 1 = 13, which is the x of the 14th
    // point.
    int index = rowIndex*ITEMS_PER_ROW + columnIndex/4;
    // Trailing cells on the last row are blank.
    if (index >= ProjectUtils.getProject().getPointCount()) return "";

    if (mod==0) return ProjectUtils.getProject().getPoint(index).getName();
    if (mod==1) return new Double(ProjectUtils.getProject().getPoint(index).getX());
    if (mod==2) return new Double(ProjectUtils.getProject().getPoint(index).getY());
    return "";
  }
}
