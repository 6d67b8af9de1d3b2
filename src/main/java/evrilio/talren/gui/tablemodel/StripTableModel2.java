/*
 * Lists the second half of each strip's parameters: backfill unit weight, weighting type, traction
 * calculation mode, and the two coefficients mu0 and mu1. These follow repeated number and name
 * columns. It reads the same sequence as StripTableModel1, and StripTableModel skips the first two
 * columns when joining the tables.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

@SuppressWarnings( "serial" )
public class StripTableModel2 extends ReadOnlyDirectTableModel 
{
	private final Sequence<SingleStrip> singleStrips;
	
	private final String columnNames[] = new String[] { "", Resource.getLabel( "nom" ), 
			Resource.getLabel( "poids_volumique_remblai" ),
			Resource.getLabel( "type_ponderation" ),
			Resource.getLabel( "calcul_traction_pas_unite" ),
			Resource.getLabel( "mu0" ), 
			Resource.getLabel( "mu1" )
			};
	
	/**
	 * Only the backfill unit-weight tooltip carries a unit, read from the project's unit system
	 * when the model is built.
	 */
	private final String tooltips[] = new String[] { 
			null, 
			Resource.getLabel( "nom" ), 
			Resource.getLabel( "poids_volumique_remblai_unite_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString() } ), 
			Resource.getLabel( "type_ponderation_tip" ), 
			Resource.getLabel( "calcul_traction_tip" ), 
			Resource.getLabel( "mu0_tip" ), 
			Resource.getLabel( "mu1_tip" ) 
			};
	
	public StripTableModel2( Sequence<SingleStrip> singleStrips )
    {	
		super();
		
    	this.singleStrips = singleStrips;	
    }
	
	@Override
	public String[] getTooltips()
	{		
		return tooltips;		
	}

	/**
	 * Column 2 gets the unit-system formatter and column 0 the integer formatter; the rest,
	 * matched by header text, get the metre formatter.
	 */
	public Formatter getFormatterFor( String columnName )
	{
		if( columnName.equals( columnNames[ 2 ] ) )
			return PropertyPanelUtils.getSystemUnitDependantFormatter();
		else if( columnName.equals( columnNames[ 0 ] ) )
			return GUIFactory.INTEGER_FORMATTER;
		else 
			return PropertyPanel.METER_DECIMAL_FORMATTER;
	}
	
	public String getStringForRow( int rowIndex ) 
	{
		return "";
	}

	public int getRowCount() 
	{
		// Rows are the strips in the shared sequence, so both strip tables have the same row
		// count.
		return this.singleStrips.size();
	}

	public int getColumnCount() 
	{
		return this.columnNames.length;
	}

	public String getColumnName( int columnIndex ) 
	{
		return this.columnNames[ columnIndex ];
	}

	@SuppressWarnings("unchecked")
	public Class<?> getColumnClass( int columnIndex ) 
	{
		// Only column 1 is declared String; all others are declared Double.
		return columnIndex == 1 ? String.class : Double.class;
	}

	public Object getValueAt( int rowIndex, int columnIndex ) 
	{
		// Column 0 numbers rows from 1; indexes past 6 yield 0.0.
		if( columnIndex == 0 )
			return rowIndex + 1;
		else if( columnIndex == 1 )
			return this.singleStrips.get( rowIndex ).getName();
		else if( columnIndex == 2 )
			return this.singleStrips.get( rowIndex ).getBackfillVolumicWeight();
		else if( columnIndex == 3 )
			return this.singleStrips.get( rowIndex ).getWeightingType();
		else if( columnIndex == 4 )
			return this.singleStrips.get( rowIndex ).getCalculationMode();
		else if( columnIndex == 5 )
			return this.singleStrips.get( rowIndex ).getMu0();
		else if( columnIndex == 6 )
			return this.singleStrips.get( rowIndex ).getMu1();
		else 		
			return Double.valueOf( 0.0d );
	}
}
