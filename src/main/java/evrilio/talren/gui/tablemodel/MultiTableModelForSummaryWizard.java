package evrilio.talren.gui.tablemodel;

/**
 * Tableau juxtaposant plusieurs modèles, montré comme un seul onglet par l'assistant de
 * récapitulatif ({@link evrilio.talren.gui.wizard.SummaryWizard}) qui reçoit des modèles en
 * lecture seule. L'entête de ligne est celui du premier modèle.
 */
public abstract class MultiTableModelForSummaryWizard extends MultiTableModel {

   /**
    * The row header comes from the first model, so at least one model must be present and must
    * cover every row.
    */
   public String getStringForRow(int rowIndex) {
      return getTableModels()[0].getStringForRow(rowIndex);
   }
}
