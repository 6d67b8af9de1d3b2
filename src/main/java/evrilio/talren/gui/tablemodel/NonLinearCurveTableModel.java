package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/** Table modèle pour la saisie de la courbe intrinsèque non linéaire d'un
 * sol.
 * <p>Chaque point occupe 4 colonnes : numéro, σ, τ et une colonne vide de
 * séparation.</p>
 * <p>Le nombre de colonnes par point est égal à {@link #ITEMS_PER_COLUMN}.</p>
 * <p>Le nombre maximal de points à afficher par <b>ligne</b> est
 * égal à {@link #ITEMS_PER_ROW}.</p>
 */
public class NonLinearCurveTableModel extends ReadOnlyDirectTableModel {
  /** Nombre de colonnes par point du tableau. */
  public static final int ITEMS_PER_COLUMN = 4;

  /** Nombre maximal de valeurs/points par ligne du tableau (par unité). */
  public static final int ITEMS_PER_ROW = 7;

  /** Intitulés des colonnes du tableau. */
  private final String[] columnNames = new String[]{
    "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html"),
    "", "", Resource.getLabel("sigma_html"), Resource.getLabel("tau_html")
  };

  /** Données du tableau. */
  private final SoilLayer soilLayer;

  /** Construction.
   * @param soilLayer le sol qui contient la courbe intrinsèque affichée dans le tableau
   */
  public NonLinearCurveTableModel(SoilLayer soilLayer) {
    this.soilLayer = soilLayer;
  }

  /** Tooltips. */
  public String[] getTooltips() { return columnNames; }

  /** Formateurs. */
  public Formatter getFormatterFor(String columnName) {
    return PropertyPanelUtils.getSystemUnitDependantFormatter();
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
    int pointCount = soilLayer.getIntrinsicCurveValueCount();
    // The last row is partial when the count is not a multiple of 7. For example, 15 points give
    // 15/7 = 2 full rows plus 1 extra, so 3 rows.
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
    // Columns with index 0 are numeric here. Empty cells, and the separator columns, still return
    // "" from getValueAt.
    return columnIndex==0 ? Integer.class : Double.class;
  }

  /**
   * Getter de valeur
   * @param rowIndex int
   * @param columnIndex int
   * @return Object
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Every 4 columns form one point: number, sigma, tau, separator. The first block starts at
    // column 0, so the separators fall on mod 3.
    int mod = columnIndex % 4;
    // For example, row 1, column 9 gives mod 1 and index 7 + 2 = 9, which is the sigma of the 10th
    // point.
    int index = rowIndex*ITEMS_PER_ROW + columnIndex/4;
    // Cells past the last point on the final row are left blank.
    if (index >= soilLayer.getIntrinsicCurveValueCount()) return "";
    
    if (mod==0) {
      return new Integer(index+1);
    } else if (mod==1) {
      return soilLayer.getIntrinsicCurveValue(index).getSigma();
    } else if (mod==2) {
      return soilLayer.getIntrinsicCurveValue(index).getTau();
    }
    return "";
  }
}
