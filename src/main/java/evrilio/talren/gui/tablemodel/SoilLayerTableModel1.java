/*
 * Presents every soil layer of the current project as one read-only table row of thirteen columns.
 * The columns cover name, display colour or pattern, unit weight, strength parameters,
 * nail-related parameters and three yes/no flags. Row count and cells are read from
 * ProjectUtils.getProject() on every call, so the table follows edits without holding its own copy
 * of the data. Headers, tooltips and formatters share the same column positions. Several cells
 * switch between a number and the string "-" depending on the layer's curve type, its anisotropy
 * or the nails crossing it.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class SoilLayerTableModel1 extends ReadOnlyDirectTableModel 
{	
	/**
	 * Header labels; a label's position is the column index used by getValueAt, getColumnClass and
	 * getFormatterFor, so inserting a column means shifting all three.
	 */
	private final String columnNames[] = new String[] { "", Resource.getLabel( "nom" ), Resource.getLabel( "couleur" ), 
			Resource.getLabel( "gamma" ), Resource.getLabel( "phi" ), Resource.getLabel( "c" ),
			 Resource.getLabel( "delta_c" ), Resource.getLabel( "qsclous" ), Resource.getLabel( "pression_limite_pas_unite" ), 
			 Resource.getLabel( "ksb" ),
			Resource.getLabel( "anisotropie" ), Resource.getLabel( "action_favorable" ), Resource.getLabel( "ponderation_specifique" ) };
	
	/**
	 * Tooltips line up with columnNames by index, and column 0 has none. Unit strings are read
	 * from the project's unit system once, when the model is built, so a later unit change shows
	 * only in a newly created model. Each label that carries a unit is passed the pair "%s" and
	 * that unit string.
	 */
	private final String tooltips[] = new String[] { null, Resource.getLabel( "nom" ), Resource.getLabel( "couleur" ),
			Resource.getLabel( "gamma_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString() } ),
			Resource.getLabel( "phi_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() } ),
			Resource.getLabel( "c_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString() } ), 
			Resource.getLabel( "delta_c_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureByMeterUnitString() } ), 
			Resource.getLabel( "qsclous_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString() } ),
			Resource.getLabel( "pression_limite_pas_unite", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString() } ), 
			Resource.getLabel( "ksb_tip", new String[]{ "%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString() } ), 
			Resource.getLabel( "anisotropie" ), Resource.getLabel( "action_favorable" ), Resource.getLabel( "ponderation_specifique" ) };
	
	@Override
	public String[] getTooltips()
	{		
		return tooltips;		
	}
	
	/**
	 * Chooses a formatter by header text rather than by index, so the caller must pass a name
	 * returned by getColumnName. Columns 3 and 5 to 9 get the unit-system formatter and column 4
	 * the angle formatter. All other columns, including the number, name and flag columns, fall
	 * through to the integer formatter.
	 */
	public Formatter getFormatterFor( String columnName )
	{
		if(   ( columnName.equals( columnNames[3] ) )
		|| ( columnName.equals( columnNames[5] ) )
		|| ( columnName.equals( columnNames[6] ) )
		|| ( columnName.equals( columnNames[7] ) )
		|| ( columnName.equals( columnNames[8] ) )
		|| ( columnName.equals( columnNames[9] ) )		
		)
		{
			return PropertyPanelUtils.getSystemUnitDependantFormatter();
		}

		if( columnName.equals( columnNames[4] ) )
			return PropertyPanel.ANGLE_DECIMAL_FORMATTER;

		return GUIFactory.INTEGER_FORMATTER;
	}

	public String getStringForRow( int rowIndex ) 
	{
		return "";
	}
	
	/**
	 * Counted from the project on each call rather than cached, so rows follow layers as they are
	 * added or removed.
	 */
	public int getRowCount() 
	{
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
		// Mirrors the paint-mode choice in getValueAt: Pattern.class only in PATTERNS mode and
		// Color.class otherwise, which also covers the Color.WHITE fallback.
		if( columnIndex == 2 )
			return ProjectUtils.getProject().getPaintMode() != PaintMode.PATTERNS ? Color.class : Pattern.class;
		else if( ( columnIndex == 1 ) || ( columnIndex == 10 ) )
			return String.class;
		else
			return Double.class;
	}

	public Object getValueAt( int rowIndex, int columnIndex ) 
	{
		// Column 0 is a 1-based row number, so row 0 shows 1; column indexes past 12 yield 0.0.
		if( columnIndex == 0 )
			return rowIndex + 1;
		else if( columnIndex == 1 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).getName();
		else if( columnIndex == 2 )
		{
			// Any paint mode other than COLORS or PATTERNS shows plain white.
			if( ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS )
				return ProjectUtils.getProject().getSoilLayer( rowIndex ).getColor();
			else if( ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS )
				return ProjectUtils.getProject().getSoilLayer( rowIndex ).getPattern();
			else
				return Color.WHITE;
		}
		else if( columnIndex == 3 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).getVolumicWeight();
		else if( columnIndex == 4 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			// The friction angle is shown only for a LINEAR intrinsic curve; other curve types
			// show "-".
			if( soilLayer.getIntrinsicCurveType().equals( IntrinsicCurveType.LINEAR ) )
				return soilLayer.getFrictionAngle();
			else
				return "-";
		}
		else if( columnIndex == 5 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			// Cohesion (here) and its per-metre variation (column 6) are shown only for layers
			// without anisotropy; anisotropic layers show "-".
			if( !soilLayer.isAnisotropy() )
				return soilLayer.getCohesion();
			else
				return "-";
		}
		else if( columnIndex == 6 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			
			if( !soilLayer.isAnisotropy() )
				return soilLayer.getCohesionVariation();
			else
				return "-";
		}
		else if( columnIndex == 7 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			// The nail analysis is run again on every getValueAt call for columns 7 to 9; qs is
			// shown when at least one nail crosses the layer.
			AbstractSoilLayerNailParameterWarning.NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough( soilLayer );
			
			if( result.hasNailsPassingThrough() == true )
				return soilLayer.getQs();
			else
				return "-";
		}
		else if( columnIndex == 8 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			AbstractSoilLayerNailParameterWarning.NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough( soilLayer );
			
			if( result.hasNailsPassingThrough() )
			{
				// Limit pressure appears if any crossing nail uses rule TNUL_CCAL or TCAL_CCAL,
				// and the loop returns on the first such nail. The cell shows "-" when no crossing
				// nail uses either rule, or when no nail crosses the layer.
				for( SingleNail nail : result.getNailsPassingThrough() )
				{
					if( ( nail.getCalculationRule() == NailCalculationRule.TNUL_CCAL )
					|| ( nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL ) )
					{
						return soilLayer.getLimitPressure();
					}
				}
				
				return "-";
			}
			else
				return "-";
		}
		else if( columnIndex == 9 )
		{
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer( rowIndex );
			AbstractSoilLayerNailParameterWarning.NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough( soilLayer );
			
			if( result.hasNailsPassingThrough() )
			{
				// Same rule test as column 8, returning getHorizontalModule instead.
				for( SingleNail nail : result.getNailsPassingThrough() )
				{
					if( ( nail.getCalculationRule() == NailCalculationRule.TNUL_CCAL )
					|| ( nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL ) )
					{
						return soilLayer.getHorizontalModule();
					}
				}
				
				return "-";
			}
			else
				return "-";
		}
		else if( columnIndex == 10 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).isAnisotropy() ? Resource.getLabel( "oui" ) : Resource.getLabel( "non" );
		else if( columnIndex == 11 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).isFavorableAction() ? Resource.getLabel( "oui" ) : Resource.getLabel( "non" );
		else if( columnIndex == 12 )
			return ProjectUtils.getProject().getSoilLayer( rowIndex ).isSpecificWeights() ? Resource.getLabel( "oui" ) : Resource.getLabel( "non" );
		else	
			return Double.valueOf( 0.0d );
	}

}
