/*
 * Lists each strip reinforcement in the given sequence as a read-only row of eleven columns. They
 * are number, name, anchor point, horizontal spacing, inclination, diffusion base width and angle,
 * Tr, and strip length and width. Rows come from the strip sequence passed to the constructor.
 * StripTableModel shows these columns first, then those of StripTableModel2 over the same
 * sequence.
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
public class StripTableModel1 extends ReadOnlyDirectTableModel 
{
	/**
	 * Shared with StripTableModel2; the row indices of both models point into this sequence.
	 */
	private final Sequence<SingleStrip> singleStrips;
	
	/**
	 * Column positions here drive getValueAt, getFormatterFor and the tooltip order.
	 */
	private final String columnNames[] = new String[] { "", Resource.getLabel( "nom" ), 
			Resource.getLabel( "x" ), Resource.getLabel( "y" ), 
			Resource.getLabel( "espace_horizontale_clou" ), 
			Resource.getLabel( "inclinaison_horizontal" ), 
			Resource.getLabel( "largeur_base_diffusion" ),
			Resource.getLabel( "angle_diffusion" ), 
			Resource.getLabel( "tr_pas_unite" ), 
			Resource.getLabel( "longueur_bande" ), 
			Resource.getLabel( "largeur_bande" ) };
	
	/**
	 * Unit strings are taken from the project's unit system when the model is created, each passed
	 * with the pair "%s" to Resource.getLabel; column 0 has no tooltip.
	 */
	private final String tooltips[] = new String[] { 
			null, 
			Resource.getLabel( "nom" ), 
			Resource.getLabel( "x_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ), 
			Resource.getLabel( "y_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ), 
			Resource.getLabel( "espace_horizontale_clou_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ), 
			Resource.getLabel( "inclinaison_horizontal_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() } ), 
			Resource.getLabel( "largeur_base_diffusion_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ),
			Resource.getLabel( "angle_diffusion_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() } ), 
			Resource.getLabel( "tr_pas_unite_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString() } ), 
			Resource.getLabel( "longueur_bande_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ), 
			Resource.getLabel( "largeur_bande_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() } ) };
	
	/**
	 * Keeps the reference to the sequence as given.
	 */
	public StripTableModel1( Sequence<SingleStrip> singleStrips )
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
	 * Matches by header text. Column 8 (Tr) uses the unit-system formatter, column 0 the integer
	 * formatter and column 7 the angle formatter. All other columns use
	 * PropertyPanel.METER_DECIMAL_FORMATTER.
	 */
	public Formatter getFormatterFor( String columnName )
	{
		if( columnName.equals( columnNames[ 8 ] ) )
			return PropertyPanelUtils.getSystemUnitDependantFormatter();
		else if( columnName.equals( columnNames[ 0 ] ) )
			return GUIFactory.INTEGER_FORMATTER;
		else if( columnName.equals( columnNames[ 7 ] ) )
			return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
		else
			return PropertyPanel.METER_DECIMAL_FORMATTER;
	}
	
	public String getStringForRow( int rowIndex ) 
	{
		return "";
	}

	/**
	 * The size of the sequence given at construction, not a fresh project query.
	 */
	public int getRowCount() 
	{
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

	/**
	 * Only the name column is text; every other column, including the row number, is declared
	 * Double.
	 */
	@SuppressWarnings("unchecked")
	public Class<?> getColumnClass( int columnIndex ) 
	{
		return columnIndex == 1 ? String.class : Double.class;
	}

	public Object getValueAt( int rowIndex, int columnIndex ) 
	{
		// Column 0 shows a 1-based number, so the first strip is 1; unknown column indexes yield
		// 0.0.
		if( columnIndex == 0 )
			return rowIndex + 1;
		else if( columnIndex == 1 )
			return this.singleStrips.get( rowIndex ).getName();
		else if( columnIndex == 2 )
			return this.singleStrips.get( rowIndex ).getPointX();
		else if( columnIndex == 3 )
			return this.singleStrips.get( rowIndex ).getPointY();
		else if( columnIndex == 4 )
			return this.singleStrips.get( rowIndex ).getHorizontalSpacing();
		else if( columnIndex == 5 )
			return this.singleStrips.get( rowIndex ).getAngle();
		else if( columnIndex == 6 )
			return this.singleStrips.get( rowIndex ).getSpreadBaseWidth();
		else if( columnIndex == 7 )
			return this.singleStrips.get( rowIndex ).getSpreadAngle();
		else if( columnIndex == 8 )
			return this.singleStrips.get( rowIndex ).getTr();
		else if( columnIndex == 9 )
			return this.singleStrips.get( rowIndex ).getLength();
		else if( columnIndex == 10 )
			return this.singleStrips.get( rowIndex ).getWidth();
		else 		
			return Double.valueOf( 0.0d );
	}
}
