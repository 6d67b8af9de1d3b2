package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.LuedStress;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/** Tableau des résultats de sollicitation des renforcements. */
public class ReinforcementResultTableModel extends ReadOnlyDirectTableModel {

  /**
   * Used only to count the enabled reinforcements that determine the row count.
   */
  private final Situation situation;

  /** Les titres des colonnes du tableau. */
  private final String[] columnNames =
    { "", Resource.getLabel("nom"), Resource.getLabel("longueur_utile"),
      Resource.getLabel("tr_pas_unite"), Resource.getLabel("itr"), Resource.getLabel("iptr"),
      Resource.getLabel("tc"), Resource.getLabel("icis"), Resource.getLabel("ipci") };

  // les contraintes sur les renforcements (l'ordre des renforcements doit être celui de la situation)
  private final Sequence<ReinforcementStress<?>> reinforcementStress;

  /** Construction.
   * @param situation la situation pour laquelle les renforcements sont affichés
   * @param reinforcementStress les caractéristiques/sollicitations des renforcements de la situation
   */
  public ReinforcementResultTableModel(Situation situation, Sequence<ReinforcementStress<?>> reinforcementStress) {
    this.situation = situation;
    this.reinforcementStress = reinforcementStress;
  }

  /** Tooltips. */
  public String[] getTooltips() { return columnNames; }

  /** Formatteurs. */
  public Formatter getFormatterFor(String columnName) {
    // Length, Tr and Tc use the meter formatter. The code columns and the name get none.
    if (columnName.equals(columnNames[2]) || columnName.equals(columnNames[3])
        || columnName.equals(columnNames[6])) {
      return PropertyPanel.METER_DECIMAL_FORMATTER;
    }
    if (columnName.equals(columnNames[0])) return GUIFactory.INTEGER_FORMATTER;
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
    // With no stress results the table is empty, even if the situation has enabled reinforcements.
    if (reinforcementStress.isEmpty()) return 0;
    // The row count comes from the situation, but getValueAt reads reinforcementStress by row. The
    // two must have the same order and size.
    return RENDecoder.getEnabledReinforcementsOfSituation(situation).size();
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
    return columnIndex==1 ? String.class : Double.class;
  }

  /**
   * Getter de valeur
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Read before the column checks, so every column, including the row number, needs an entry at
    // rowIndex.
    ReinforcementStress aReinforcementStress = reinforcementStress.get(rowIndex);

    if (columnIndex==0) return new Integer(rowIndex+1);
    if (columnIndex==1) return aReinforcementStress.getReinforcement().getName();
    if (columnIndex==2) {
      // Only LuedStress has a useful length. Other kinds show "-".
      if (aReinforcementStress instanceof LuedStress)  return new Double(((LuedStress)aReinforcementStress).getLu());
      return "-";
    }
    if (columnIndex==3) return new Double(aReinforcementStress.getTr());
    if (columnIndex==4) return aReinforcementStress.getITensileProperty().getCode();
    if (columnIndex==5) return aReinforcementStress.getIPTensileProperty().getCode();
    if (columnIndex==6) {
      // Tc and the shear codes exist only for nails. Other reinforcements show "-" in columns 6 to
      // 8.
      if (aReinforcementStress instanceof NailStress) return new Double(((NailStress)aReinforcementStress).getTc());
      return "-";
    }
    if (columnIndex==7) {
      if (aReinforcementStress instanceof NailStress) return ((NailStress)aReinforcementStress).getIShearProperty().getCode();
      return "-";
    }
    if (columnIndex==8) {
      if (aReinforcementStress instanceof NailStress) return ((NailStress)aReinforcementStress).getIPShearProperty().getCode();
      return "-";
    }
    // Reached only for a column index outside 0 to 8.
    return new Double(0);
  }
}
