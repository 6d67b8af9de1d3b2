/*
 * Presents the current project's soil layers as a second read-only table of eight columns. They
 * are row number, name, colour or pattern, three layer-specific partial factors, cohesion type and
 * intrinsic curve type. It reads the project on every call, and headers, tooltips and getValueAt
 * share column positions.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

public class SoilLayerTableModel2 extends ReadOnlyDirectTableModel 
{	
	/**
	 * Header labels indexed by column; the tooltips below repeat them one for one, with column 0
	 * left untitled.
	 */
	private final String columnNames[] = new String[] { "", Resource.getLabel( "nom" ), Resource.getLabel( "couleur" ), 
			Resource.getLabel( "gamma_gamma" ), Resource.getLabel( "gamma_c" ), 
			Resource.getLabel( "gamma_tanphi" ), 
			Resource.getLabel( "cohesion_tip" ), 
			Resource.getLabel( "courbe_intrinseque" ) };
	
	private final String tooltips[] = new String[] { 
			null, 
			Resource.getLabel( "nom" ), 
			Resource.getLabel( "couleur" ),
			Resource.getLabel( "gamma_gamma" ),
			Resource.getLabel( "gamma_c" ), 
			Resource.getLabel( "gamma_tanphi" ), 			
			Resource.getLabel( "cohesion_tip" ), 
			Resource.getLabel( "courbe_intrinseque" )			
			};
	
	@Override
	public String[] getTooltips()
	{		
		return tooltips;		
	}
	
	/**
	 * Only the row-number column, matched by its header text, gets the integer formatter; every
	 * other column uses GUIFactory.DECIMAL_FORMATTER_00.
	 */
	public Formatter getFormatterFor( String columnName )
	{
		if( columnName.equals( columnNames[ 0 ] ) )
			return GUIFactory.INTEGER_FORMATTER;
		else
			return GUIFactory.DECIMAL_FORMATTER_00;
	}

	public String getStringForRow( int rowIndex ) 
	{
		return "";
	}
	
	public int getRowCount() 
	{
		// Read from the project on each call, so rows track the current layer list.
		return ProjectUtils.getProject().getSoilLayerCount();
	}

	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public String getColumnName( int columnIndex ) 
	{
		return columnNames[ columnIndex ];
	}

	public Class<?> getColumnClass( int columnIndex ) 
	{
		// The colour column's class follows the paint mode as in getValueAt; the name,
		// cohesion-type and curve-type columns are declared String.
		if( columnIndex == 2 )
			return ProjectUtils.getProject().getPaintMode() != PaintMode.PATTERNS ? Color.class : Pattern.class;
		else if( ( columnIndex == 1 ) || ( columnIndex == 6 ) || ( columnIndex == 7 ) )
			return String.class;		
		else
			return Double.class;
	}

	public Object getValueAt( int rowIndex, int columnIndex ) 
	{
		// Column 0 is a 1-based row number; indexes past 7 yield 0.0.
		if( columnIndex == 0 )
			return rowIndex + 1;
		else if( columnIndex == 1 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).getName();
		else if( columnIndex == 2 )
		{
			// Any paint mode other than COLORS or PATTERNS shows white.
			if( ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS )
				return ProjectUtils.getProject().getSoilLayer( rowIndex ).getColor();
			else if( ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS )
				return ProjectUtils.getProject().getSoilLayer( rowIndex ).getPattern();
			else
				return Color.WHITE;
		}
		else if( columnIndex == 3 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			// The three partial factors in columns 3 to 5 are shown only when the layer has
			// specific weights enabled; otherwise the cell holds "-".
			if( soilLayer.isSpecificWeights() )
				return soilLayer.getGammaGamma();
			else
				return "-";
		}
		else if( columnIndex == 4 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			if( soilLayer.isSpecificWeights() )
				return soilLayer.getGammaC();
			else
				return "-";
		}
		else if( columnIndex == 5 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			if( soilLayer.isSpecificWeights() )
				return soilLayer.getGammaTanPhi();
			else
				return "-";
		}
		else if( columnIndex == 6 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).getCohesionType();
		else if( columnIndex == 7 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).getIntrinsicCurveType();	
		else	
			return Double.valueOf( 0.0d );
	}

}
