/*
 * Presents anchor data as one 14-column table backed by two read-only sub-models that share the
 * sequence of compiled single anchors fetched once in the constructor. Each raw column index is
 * routed to one sub-model and its local column, and the second model's row-number and name columns
 * are skipped.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleAnchor;

/**
 * Table model for the "Anchors" panel.
 */
@SuppressWarnings("javadoc")
public class AnchorTableModel extends MultiTableModelForSummaryWizard {
	
	// This table model contains two tables
	private final AnchorTableModel2 anchorTableModel2;
	private final AnchorTableModel1 anchorTableModel1;

	public AnchorTableModel() {
		Sequence<SingleAnchor> singleAnchors = ProjectUtils.getProject().getCompiledReinforcements(SingleAnchor.class);
		
		anchorTableModel1 = new AnchorTableModel1(singleAnchors);
		anchorTableModel2 = new AnchorTableModel2(singleAnchors);
	}

	@Override
	protected TableModelPointer getTableModelPointer(int rawColumnIndex) {
		if(rawColumnIndex<10) { // 0, 1, 2, 3, 4, 5, 6, 7, 8, 9
			return new TableModelPointer(anchorTableModel1, rawColumnIndex);
		} else { // 10, 11, 12, 13
			// Offset 8 skips the second model's columns 0 and 1, so raw 10 maps to local column 2
			// and raw 13 to local column 5.
			return new TableModelPointer(anchorTableModel2, rawColumnIndex - 8);
		}
	}

	@Override
	protected DirectTableModel[] getTableModels() {
		return new DirectTableModel[] {anchorTableModel1, anchorTableModel2};
	}
	
	@Override
	public int getColumnCount() {
		// Ten columns from the first model plus columns 2 to 5 of the second.
		return 14;
	}
}
