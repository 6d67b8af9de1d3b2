/*
 * Presents the project's compiled single nails as one 25-column table built from three sub-models.
 * All three share the same nail sequence, so their rows line up.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleNail;

public class NailTableModel extends MultiTableModelForSummaryWizard {

   private final NailTableModel1 nailTableModel1;
   private final NailTableModel2 nailTableModel2;
   private final NailTableModel3 nailTableModel3;

   public NailTableModel() {
      Sequence<SingleNail> singleNails = ProjectUtils.getProject().getCompiledReinforcements(SingleNail.class);
      nailTableModel1 = new NailTableModel1(singleNails);
      nailTableModel2 = new NailTableModel2(singleNails);
      nailTableModel3 = new NailTableModel3(singleNails);
   }

   protected TableModelPointer getTableModelPointer(int rawColumnIndex) {
      // the following models skip their leading index and name columns
      if (rawColumnIndex < 11) {
         return new TableModelPointer(nailTableModel1, rawColumnIndex);
      } else if (rawColumnIndex < 19) {
         return new TableModelPointer(nailTableModel2, rawColumnIndex - 9);
      } else {
         return new TableModelPointer(nailTableModel3, rawColumnIndex - 17);
      }
   }

   protected DirectTableModel[] getTableModels() {
      return new DirectTableModel[]{nailTableModel1, nailTableModel2, nailTableModel3};
   }

   public int getColumnCount() {
      // The total is 11 + 8 + 6 columns, so a change to any sub-model's columns needs this count
      // and the bounds above updated together.
      return 25;
   }

}
