/*
 * Joins two strip sub-tables into one 16-column table for the summary wizard. Both sub-tables are
 * built over a single sequence of compiled strips, so row i in each refers to the same strip.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleStrip;

public class StripTableModel extends MultiTableModelForSummaryWizard
{
	private final StripTableModel1 stripTableModel1;
	private final StripTableModel2 stripTableModel2;
	
	public StripTableModel()
	{
		super();
		
		// Both sub-models receive this same sequence, which keeps their rows aligned.
		Sequence<SingleStrip> singleStrips = ProjectUtils.getProject().getCompiledReinforcements( SingleStrip.class );
		
		this.stripTableModel1 = new StripTableModel1( singleStrips );
		this.stripTableModel2 = new StripTableModel2( singleStrips );
	} 

	/**
	 * Raw columns 0 to 10 are the first model's own columns; raw 11 becomes second-model column 2,
	 * and raw 15 becomes column 6.
	 */
	@Override
	protected TableModelPointer getTableModelPointer( int rawColumnIndex )
	{
		// Columns after the first model map into the second one, past its own index and name columns
		if( rawColumnIndex < 11 )
			return new TableModelPointer( this.stripTableModel1, rawColumnIndex );
		else
			return new TableModelPointer( this.stripTableModel2, rawColumnIndex - 9 );
	}

	@Override
	protected DirectTableModel[] getTableModels()
	{
		return new DirectTableModel[] { this.stripTableModel1, this.stripTableModel2 };
	}

	/**
	 * Eleven columns from the first model plus the second model's five value columns.
	 */
	public int getColumnCount() 
	{
		return 16;
	}
}
