/*
 * Read-only table model that shows one row per nail from the given Sequence of SingleNail, across
 * eight columns: row number, name, qs origin, bar diameter, elastic limit, then three yes/no
 * flags. Column headers and tooltips are resolved when the model is built, so the length and
 * pressure unit strings in the tooltips are those of the project unit system at that moment. The
 * sequence reference is kept, and getValueAt reads it on every call, so changes to the nails
 * appear on the next repaint.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * TableModel 3 pour les tableaux de clous.
 */
public class NailTableModel3 extends ReadOnlyDirectTableModel {

  /**
   * The position of each label is the column index that getFormatterFor, getColumnClass and
   * getValueAt rely on, so reordering this array means updating all three.
   */
  private final String[] columnNames =
    { "", Resource.getLabel("nom"),
      Resource.getLabel("qs_clous_issus_de"),
      Resource.getLabel("theta_barre"),
      Resource.getLabel("sigma_e"),
      Resource.getLabel("valeur_tr_donnee_pas_unite"),
      Resource.getLabel("rsc_calculee_a_partir_qs_pas_unite"),
      Resource.getLabel("cisaillement_variable_pas_unite") };

  /** Tooltips correspondantes. */
  private final String[] tooltips =
    { "", Resource.getLabel("nom"),
      Resource.getLabel("qs_clous_issus_de_tip"),
      Resource.getLabel("theta_barre_tip",
                          new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("sigma_e_tip",
                          new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString() }),
      Resource.getLabel("valeur_tr_donnee_pas_unite_tip"),
      Resource.getLabel("rsc_calculee_a_partir_qs_pas_unite_tip"),
      Resource.getLabel("cisaillement_variable_pas_unite_tip") };

  private final Sequence<SingleNail> singleNails;

  /** Construction.
   * @param singleNails la liste des clous à afficher */
  public NailTableModel3(Sequence<SingleNail> singleNails) {
    this.singleNails = singleNails;
  }

  /** tooltips. */
  public String[] getTooltips() { return tooltips; }

  /** Formatteurs. */
  public Formatter getFormatterFor(String columnName) {
    // Formatters are chosen by comparing header text, and the first match wins, so two columns
    // whose localized labels are equal would get the same formatter.
    if (columnName.equals(columnNames[0])) {
      return GUIFactory.INTEGER_FORMATTER;
    }
    if (columnName.equals(columnNames[3])) {
      return GUIFactory.DECIMAL_FORMATTER_000;
    }
    if (columnName.equals(columnNames[4])) {
      return GUIFactory.SCIENTIFIC_FORMATTER_00E00;
    }
    // Reached for columns 1, 2, 5, 6 and 7, whose values are text.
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
    return singleNails.size();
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
    // Columns 0, 3 and 4 are declared Double and the rest String.
    return (columnIndex != 1 && columnIndex != 2 &&
            columnIndex != 5 && columnIndex != 6 && columnIndex != 7) ?
            Double.class : String.class;
  }

  /**
   * Getter de valeur
   * @param rowIndex int
   * @param columnIndex int
   * @return Object
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Row numbers are 1-based: row 0 shows 1 and row 4 shows 5.
    if (columnIndex == 0) {
      return new Integer(rowIndex + 1);
    }
    if (columnIndex == 1) {
      return singleNails.get(rowIndex).getName();
    }
    if (columnIndex == 2) {
      return singleNails.get(rowIndex).getQsOrigin();
    }
    if (columnIndex == 3) {
      // Bar diameter and elastic limit apply only when Tr is not given directly; when it is given,
      // the cell shows a dash instead of a number.
      if (!singleNails.get(rowIndex).isTrPrecalculated()) {
        return new Double(singleNails.get(rowIndex).getBarDiameter());
      } else {
        return "-"; // non applicable si Tr est renseigné
      }
    }
    if (columnIndex == 4) {
      if (!singleNails.get(rowIndex).isTrPrecalculated()) {
        return new Double(singleNails.get(rowIndex).getElasticalLimit());
      } else {
        return "-"; // non applicable si Tr est renseigné
      }
    }
    if (columnIndex == 5) {
      return singleNails.get(rowIndex).isTrPrecalculated() ? Resource.getLabel("oui") : Resource.getLabel("non");
    }
    if (columnIndex == 6) {
      return singleNails.get(rowIndex).isRscCalculatedWithQs() ? Resource.getLabel("oui") : Resource.getLabel("non");
    }
    if (columnIndex == 7) {
      // The variable shear flag is shown only under the TCAL_CIMP calculation rule; any other rule
      // gives a dash.
      if ((singleNails.get(rowIndex).getCalculationRule() == NailCalculationRule.TCAL_CIMP)) {
        return singleNails.get(rowIndex).isVariableShear() ?
                Resource.getLabel("oui") :
                Resource.getLabel("non");
      } else {
        return "-";
      }
    }
    // Any column index above 7 falls through to 0.0.
    return new Double(0);
  }

}
