package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.SingleLoad;

/**
 * TableModele pour les multiplicateurs des charges d'un stage.
 * <p>Chaque charge occupe 4 colonnes : numéro, nom, multiplicateur et une
 * colonne vide de séparation.</p>
 * <p>Le nombre de colonnes par charge est égal à {@link #ITEMS_PER_COLUMN}.</p>
 * <p>Le nombre maximal de valeurs (charges) à afficher par <b>ligne</b> est
 * égal à {@link #ITEMS_PER_ROW}.</p>
 */
public class QMultiplicatorTableModel extends ReadOnlyDirectTableModel {
  /** Nombre de colonnes par charge du tableau. */
  public static final int ITEMS_PER_COLUMN = 4;
  /** Nombre maximal de valeurs/charges par ligne du tableau (par unité). */
  public static final int ITEMS_PER_ROW = 4;

  /**
   * Each load uses 4 columns: number, name, multiplier, separator.
   */
  private final String[] columnNames = new String[]{
    "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
  };

  /** Tooltips. */
  private final String[] tooltips = new String[]{
    "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
    "", "", Resource.getLabel("nom_charge"), "\u00d7",
  };

  private final Stage stage;
  private final Sequence<SingleLoad> singleLoads;

  /** Construction.
   * @param stage le stage pour lequel sont affichés les multiplicateurs des charges dans le tableau */
  public QMultiplicatorTableModel(Stage stage) {
    this.stage = stage;
    // The load list is taken once, at construction. Loads compiled later are not seen by this
    // model.
    this.singleLoads = ProjectUtils.getProject().getCompiledLoads();
  }

  public String[] getTooltips() { return tooltips; }

  /**
   * Optionnel. permet d'associer à une colonne un Formatteur particulier.
   */
  public Formatter getFormatterFor(String columnName) {
    // Only the multiplier columns get two decimals. Columns that are numbers, names or empty get
    // the integer formatter.
    if (columnName.equals(columnNames[2])) return GUIFactory.DECIMAL_FORMATTER_00;
    return GUIFactory.INTEGER_FORMATTER;
  }

  /** Chaine hhtml associée à une ligne (affichée dans l'entête 'de ligne'). */
  public String getStringForRow(int rowIndex) { return ""; }

  /** Nombre de lignes. */
  public int getRowCount() {
    // Rounded up to whole rows. For example, 9 loads give 2 + 1 = 3 rows.
    return singleLoads.size()/ITEMS_PER_COLUMN + ((singleLoads.size()%ITEMS_PER_COLUMN==0) ? 0 : 1);
  }

  /** Nombre de colonnes. */
  public int getColumnCount() {
    return columnNames.length;
  }

  /** Nom des colonnes. */
  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  /** Classe des colonnes. */
  public Class<?> getColumnClass(int columnIndex) {
    // The class is chosen by comparing the column label, so it depends on the current label for
    // "nom_charge".
    if (columnNames[columnIndex].equals(Resource.getLabel("nom_charge"))) return String.class;
    return Double.class;
  }

  /** Getter de valeur. */
  public Object getValueAt(int rowIndex, int columnIndex) {
    int mod = columnIndex % ITEMS_PER_COLUMN;
    int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
    if (index >= singleLoads.size()) return "";

    // The displayed number comes from indexOf2 on the load, not directly from index.
    if (mod==0) return new Integer(singleLoads.indexOf2(singleLoads.get(index))+1);
    if (mod==1) return singleLoads.get(index).getName();
    // The multiplier is looked up by the load's signature, not by its position in the list.
    if (mod==2) return new Double(stage.getQMultiplicatorForLoad(singleLoads.get(index).getSignature()));
    return "";
  }
}
