/*
 * Shows the failure surfaces of a situation's standard result as a one-row-per-surface table, with
 * one of five column layouts chosen by a DisplayTableType. The constructor builds the table model
 * for that type and wraps it in an XTable whose renderer adds error tooltips and highlights the
 * critical surface row. It then wires row selection to the result manager's selected failure
 * surface and adds clipboard and Excel export buttons. Each nested table model reads its rows live
 * from situation.getStandardResultManager(), using the row index as the failure surface index.
 * Rendering, selection and export all depend on that shared row order.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FError;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel.DisplayTableType;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Panel with the table in the centre and the export buttons at the bottom. The table and its model
 * are fixed at construction, so showing another display type or situation needs a new panel.
 */
public class SurfaceResultPanel extends JPanel{

	/**
	 * Source of every row; the constructor and the models read its standard result manager, so the
	 * table shows whatever that manager holds when it repaints.
	 */
	private final Situation situation;
	
	/**
	 * Layout chosen at construction; it selects both the table model and the columns that get
	 * error tooltips.
	 */
	private final DisplayTableType displayTableType;
	
	private final XTable table;
	
	/**
	 * Row position of the critical surface, computed once with indexOf2 on the failure surface
	 * list. The renderers compare each row against it, so the highlight does not follow later
	 * changes to the surface list.
	 */
	private final int criticalSurfaceIndex;
	
	/**
	 * Background painted on every cell of the critical surface row, whatever the column.
	 */
	public static final Color CRITICAL_SURFACE_HIGHLIGHT_COLOR=new Color(252,96,96);

	/**
	 * Opens with no preselected row: -1 makes the main constructor clear the manager's selection
	 * and scroll to the critical surface instead.
	 */
	public SurfaceResultPanel(final DisplayTableType type, final Situation situation) {
		this(type, situation, -1);
	}

	/**
	 * Builds the table for the given type, applies the initial selection, registers the selection
	 * listener and adds the buttons. The order matters: the initial selection happens before the
	 * listener is registered.
	 */
	public SurfaceResultPanel(final DisplayTableType type, final Situation situation, final int selectedSurfaceIndex) {
		super(new BorderLayout());
		
		this.situation=situation;
		this.displayTableType=type;
		// The same manager backs both the surface list and the critical surface, so this index
		// lines up with the row numbers the models use.
		this.criticalSurfaceIndex=situation.getStandardResultManager().getFailureSurfaces().indexOf2(situation.getStandardResultManager().getCriticalFailureSurface());
		
		// Each branch below repeats one pattern: a model, an XTable whose prepareRenderer is
		// overridden, a Double renderer bound to that model and a centred renderer for column 0.
		// The branches differ only in the model and in which columns carry the error tooltip.
		if(displayTableType.equals(DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE)) {
		
			final PerturbationCircularSurfaceTableModel perturbationCircularSurfaceTableModel=new PerturbationCircularSurfaceTableModel(situation);
			
			// The override runs each time a cell is painted. It changes the component that
			// super.prepareRenderer returns, because a shared renderer component keeps whatever
			// tooltip or background the last cell left on it.
			this.table=new XTable(perturbationCircularSurfaceTableModel){
				@Override
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component c=super.prepareRenderer(renderer, row, column);
			        if (c instanceof JComponent) {
			        	final JComponent jc = (JComponent)c;
			        	final Font font=jc.getFont();
			        	// Column 4 is f_total in PerturbationCircularSurfaceTableModel, the only
			        	// factor column in this layout that is checked for an error code.
			        	if(column==4){
			        		// Reads the value from the view through toString and parses it again,
			        		// so the check works on whatever object the model returns for that
			        		// cell.
			        		final double f_value=GraphicalPanel.smartParseDouble(getValueAt(row, column).toString());
			                		           
			                // FError.getString yields null when it has no message for the value.
			                // Only a non-null message is wrapped in html, so a tooltip is set only
			                // for error values.
			                String tooltip=FError.getString(f_value);
			        		if(tooltip!=null) tooltip="<html>"+tooltip+"</html>";
			        		
			        		// Called for every cell in the column, with a null tooltip when there
			        		// is no error, so a message left from an earlier cell does not stay on
			        		// the reused component.
			        		PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
			        		
			        		// On the critical row an error message takes priority; the generic
			        		// critical-surface tooltip is used only when FError gave nothing.
			        		if(row==criticalSurfaceIndex){
			        			jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			        			if(tooltip==null) jc.setToolTipText(Resource.getLabel("surface_critique"));
			                }
			        	}else{
			        		// Other columns never get an error tooltip. On the critical row they
			        		// still get the highlight and the critical-surface tooltip, so the
			        		// whole row reads as critical.
			        		if(row==criticalSurfaceIndex){
					        	jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
					        	PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					        	jc.setToolTipText(Resource.getLabel("surface_critique"));
					        }else PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
			        	}
			        }
					return c;
				}
				
			};
			
			// Every column of this model reports Double, so this renderer, built on the model,
			// formats all cells; column 0 is then given its own renderer below.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(perturbationCircularSurfaceTableModel));
			
			// A per-column renderer overrides the class default, so the surface number is shown
			// centred without the Double formatting.
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);                      
			
		}else if(displayTableType.equals(DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE)) {
			
			final NonPerturbationCircularSurfaceTableModel nonPerturbationCircularSurfaceTableModel=new NonPerturbationCircularSurfaceTableModel(situation);
			
			this.table=new XTable(nonPerturbationCircularSurfaceTableModel){
				@Override
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component c=super.prepareRenderer(renderer, row, column);
			        if (c instanceof JComponent) {
			        	final JComponent jc = (JComponent)c;
			        	final Font font=jc.getFont();
			        	// Columns 5 to 7 are f_sol, f_surch and f_total in
			        	// NonPerturbationCircularSurfaceTableModel. Column 4, the driving moment,
			        	// is rendered as a plain column.
			        	if(column==5 || column==6 || column==7) {
			        		final double f_value=GraphicalPanel.smartParseDouble(getValueAt(row, column).toString());
			        		           
			                String tooltip=FError.getString(f_value);
			        		if(tooltip!=null) tooltip="<html>"+tooltip+"</html>";
			        		
			        		PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
			        		
			        		if(row==criticalSurfaceIndex){
			        			jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			        			if(tooltip==null) jc.setToolTipText(Resource.getLabel("surface_critique"));
			                }
			        	}else{
			        		if(row==criticalSurfaceIndex){
					        	jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
					        	PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					        	jc.setToolTipText(Resource.getLabel("surface_critique"));
					        }else PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
			        	}
			        }
					return c;
				}
				
			};
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nonPerturbationCircularSurfaceTableModel));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);  
			
		}else if(displayTableType.equals(DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE)) {
			
			final PerturbationPolygonalSurfaceTableModel perturbationPolygonalSurfaceTableModel=new PerturbationPolygonalSurfaceTableModel(situation);
			
			this.table=new XTable(perturbationPolygonalSurfaceTableModel){
				@Override
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component c=super.prepareRenderer(renderer, row, column);
			        if (c instanceof JComponent) {
			        	final JComponent jc = (JComponent)c;
			        	final Font font=jc.getFont();
			        	// Columns 2 to 4 are f_sol, f_surch and f_total in
			        	// PerturbationPolygonalSurfaceTableModel. Lambda and mu in columns 5 and 6
			        	// get no error check.
			        	if(column==2 || column==3 || column==4) {
			        		final double f_value=GraphicalPanel.smartParseDouble(getValueAt(row, column).toString());
			        		           
			                String tooltip=FError.getString(f_value);
			        		if(tooltip!=null) tooltip="<html>"+tooltip+"</html>";
			        		
			        		PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
			        		
			        		if(row==criticalSurfaceIndex){
			        			jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			        			if(tooltip==null) jc.setToolTipText(Resource.getLabel("surface_critique"));
			                }
			        	}else{
			        		if(row==criticalSurfaceIndex){
					        	jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
					        	PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					        	jc.setToolTipText(Resource.getLabel("surface_critique"));
					        }else PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
			        	}
			        }
					return c;
				}
				
			};
			
			// Columns 0 and 1 of the polygonal models report Integer, so this Double renderer
			// covers only the factor columns. Column 1 keeps the table's default Integer renderer.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(perturbationPolygonalSurfaceTableModel));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);  
			
		}else if(displayTableType.equals(DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE)) {
			
			final NonPerturbationPolygonalSurfaceTableModel nonPerturbationPolygonalSurfaceTableModel=new NonPerturbationPolygonalSurfaceTableModel(situation);
			
			this.table=new XTable(nonPerturbationPolygonalSurfaceTableModel){
				@Override
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component c=super.prepareRenderer(renderer, row, column);
			        if (c instanceof JComponent) {
			        	final JComponent jc = (JComponent)c;
			        	final Font font=jc.getFont();
			        	// Same factor columns as the perturbation polygonal layout, since
			        	// NonPerturbationPolygonalSurfaceTableModel shares its first five columns.
			        	if(column==2 || column==3 || column==4) {
			        		final double f_value=GraphicalPanel.smartParseDouble(getValueAt(row, column).toString());
			        		           
			                String tooltip=FError.getString(f_value);
			        		if(tooltip!=null) tooltip="<html>"+tooltip+"</html>";
			        		
			        		PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
			        		
			        		if(row==criticalSurfaceIndex){
			        			jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			        			if(tooltip==null) jc.setToolTipText(Resource.getLabel("surface_critique"));
			                }
			        	}else{
			        		if(row==criticalSurfaceIndex){
					        	jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
					        	PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					        	jc.setToolTipText(Resource.getLabel("surface_critique"));
					        }else PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
			        	}
			        }
					return c;
				}
				
			};
			
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nonPerturbationPolygonalSurfaceTableModel));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);  
			
		}else {
			
			final YieldDesignLogarithmicSurfaceTableModel yieldDesignLogarithmicSurfaceTableModel=new YieldDesignLogarithmicSurfaceTableModel(situation);
			
			this.table=new XTable(yieldDesignLogarithmicSurfaceTableModel){
				@Override
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component c=super.prepareRenderer(renderer, row, column);
			        if (c instanceof JComponent) {
			        	final JComponent jc = (JComponent)c;
			        	final Font font=jc.getFont();
			        	// Columns 5 to 7 are f_sol, f_surch and f_total in
			        	// YieldDesignLogarithmicSurfaceTableModel.
			        	if(column==5 || column==6 || column==7) {
			        		final double f_value=GraphicalPanel.smartParseDouble(getValueAt(row, column).toString());
			        		           
			                String tooltip=FError.getString(f_value);
			        		if(tooltip!=null) tooltip="<html>"+tooltip+"</html>";
			        		
			        		PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
			        		
			        		if(row==criticalSurfaceIndex){
			        			jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			        			if(tooltip==null) jc.setToolTipText(Resource.getLabel("surface_critique"));
			                }
			        	}else{
			        		if(row==criticalSurfaceIndex){
					        	jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
					        	PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					        	jc.setToolTipText(Resource.getLabel("surface_critique"));
					        }else PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
			        	}
			        }
					return c;
				}
				
			};
			
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(yieldDesignLogarithmicSurfaceTableModel));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);  
			
		}
				
		table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

		final JScrollPane scrollPane=new JScrollPane(table);
        
        // A small preferred viewport lets the surrounding layout size the scroll pane.
        // fillsViewportHeight makes the table paint the whole viewport even when it has few rows.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setResizingAllowed(true);
        table.setRowHeight(20);
        // Single selection keeps the lead selection index equal to the one selected row, which the
        // listener relies on to pick the surface.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The listener is not registered yet, so this preselection does not write to the manager
        // and triggers no redraw. Without a preselected row the manager's selection is cleared and
        // the graphics are refreshed to match the empty table selection.
        if(selectedSurfaceIndex>-1) table.setRowSelectionInterval(selectedSurfaceIndex, selectedSurfaceIndex);
        else{
	        situation.getStandardResultManager().setSelectedFailureSurface(null);
	        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
        }
        
        // Keeps the manager's selected failure surface in step with the table. Every change,
        // including a deselection, ends with a graphics-only update of the main frame.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// The lead index is used directly as a surface index, which matches the model only
				// while view rows follow model order. An empty selection or a lead of -1 clears
				// the selected surface.
				if(table.getSelectedRowCount()>0
						&& table.getSelectionModel().getLeadSelectionIndex()!=-1) situation.getStandardResultManager()
						.setSelectedFailureSurface(situation.getStandardResultManager().getFailureSurface(table.getSelectionModel().getLeadSelectionIndex()));
				else situation.getStandardResultManager().setSelectedFailureSurface(null);
				
				MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
			}
        });
        
        // With no preselected row the view scrolls to the critical surface instead.
        if(selectedSurfaceIndex>-1) scrollToCenter(table, selectedSurfaceIndex);
        else scrollToCenter(table, criticalSurfaceIndex);
        
        add(scrollPane, BorderLayout.CENTER);
        
        final JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        // Both buttons hand the table's model to SummaryWizard. The cast holds for all five
        // models, since each extends ReadOnlyDirectTableModel.
        final JButton copyButton=new JButton(Image.getIcon("export_clipboard_icon.png"));
        copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
        copyButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e) 
			{
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
        });
        buttonPanel.add(copyButton);
        
        final JButton exportButton=new JButton(Image.getIcon("export_excel_icon.png"));
        exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
        exportButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e) 
			{
		    	try {
					// An IOException from the Excel export is logged through the common logger
					// with the main frame and does not leave the listener.
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (final IOException ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
        });
        buttonPanel.add(exportButton);

        add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
     * Scrolls the rows from rowIndex up to rowIndex-5 into view, one after the other,
     * stopping at the first row that cannot be scrolled to.
     */
    private static void scrollToCenter(final XTable table,final int rowIndex) {

        // The try is the loop body. For example, rowIndex 12 scrolls rows 12, 11, down to 7 in
        // turn, so the view settles with row 7 scrolled in last and row 12 below it. The first
        // call that throws ends the loop, and the rows already scrolled stay as they are.
        for(int i=0; i<=5; i++)
        try{
        	table.scrollRowToVisible(rowIndex-i);
        }catch (final Exception e) 
		{ 
			break; 
		}
    }
	
	/**
	 * Returns a resource key, not the translated text, so the caller must still resolve it. Any
	 * type without a case gets the empty key through the default branch.
	 */
	@SuppressWarnings("incomplete-switch")
    public static String getTitleTooltip(final DisplayTableType type){
		final String tip;
    	switch(type){
	    	case NON_PERTURBATIONS_CIRCULAR_SURFACE:
	    		tip="resultat_detaille_par_surface_tip_non_perturbation_circulaire";
	    		break;
	    	case NON_PERTURBATIONS_POLYGONAL_SURFACE:
	    		tip="resultat_detaille_par_surface_tip_non_perturbation_quelconque";
	    		break;
	    	case PERTURBATIONS_CIRCULAR_SURFACE:
	    		tip="resultat_detaille_par_surface_tip_perturbation_circulaire";
	    		break;
	    	case PERTURBATIONS_POLYGONAL_SURFACE:
	    		tip="resultat_detaille_par_surface_tip_perturbation_quelconque";
	    		break;
	    	case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE:
	    		tip="resultat_detaille_par_surface_tip_rupture";
	    		break;
	    	default:
	    		tip="";
    	}
    	return tip;
    }
    
    /**
     * Columns for circular surfaces with perturbation results: number, centre, radius, total
     * factor, lambda and mu. Each cell is read from the manager at call time, with nothing cached.
     */
    public static class PerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel{

		private final Situation situation;
    	
    	/**
    	 * Labels are resolved once per model instance. getFormatterFor matches on these label
    	 * strings, so two columns with equal labels would take the formatter of the first match.
    	 */
    	private final String[] columnNames={Resource.getLabel("num_surf"), Resource.getLabel("x0_2"), Resource.getLabel("y0_2"),
    			Resource.getLabel("rayon_tip"),Resource.getLabel("f_total"), Resource.getLabel("lambda"), Resource.getLabel("mu")};

		/**
		 * The coordinate and radius tips take the project's length unit when the model is created,
		 * so a unit change shows only in a newly built model. The radius tip passes "%m" where the
		 * coordinate tips pass "%s".
		 */
		private final String[] tooltips = {
				Resource.getLabel("num_surf_tip"),
				Resource.getLabel("x0",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("y0",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("rayon_equivalent",
						"%m",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("f_total_tip"),
				Resource.getLabel("lambda_tip"),
				Resource.getLabel("mu_tip")
		};
        
        public PerturbationCircularSurfaceTableModel(Situation situation){
        	this.situation=situation;
        }

        @Override
		public int getRowCount() {
			// One row per failure surface in the manager, so rows and surface indices share the
			// same numbering.
			return situation.getStandardResultManager().getFailureSurfaceCount();
		}

        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

        @Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

        /**
         * Every call casts the surface to FailureCircle, so the model suits only results made of
         * circles. A column index past 6 returns 0.0.
         */
        @Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
        	if(columnIndex==0){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
        	}else if(columnIndex==1){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getCenter().getX();
        	}else if(columnIndex==2){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getCenter().getY();
        	}else if(columnIndex==3){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getRadius();
        	}else if(columnIndex==4){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getTotalF();
        	}else if(columnIndex==5){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLambda();
        	}else if(columnIndex==6){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getMu();
        	}
			return 0.0;
		}
        
        /**
         * Chooses the formatter by column label. Number gets the integer formatter, centre and
         * radius the metre formatter, and the factor columns the safety coefficient formatter. An
         * unknown name returns null.
         */
        @Override
		public Formatter getFormatterFor(final String columnName){
        	if(columnName.equals(columnNames[0])) return GUIFactory.INTEGER_FORMATTER;
        	else if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]))
        		return PropertyPanel.METER_DECIMAL_FORMATTER;
        	else if(columnName.equals(columnNames[4]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6]))
        		return PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER;
        	return null;
        }
        
        @Override
		public String getStringForRow(final int rowIndex){
        	return "";
        }

		@Override
		public String[] getTooltips() {
			return tooltips;
		}
    
		/**
		 * Reports Double for every column, including the surface number, so the table's Double
		 * renderer and editor apply across the whole row unless a column renderer overrides them.
		 */
		@Override
	    public Class<?> getColumnClass(final int columnIndex){
	    	return Double.class;
	    }

    }
    
    /**
     * Columns for circular surfaces without perturbation: number, centre, radius, driving moment,
     * then the soil, load and total factors. The table renderer checks columns 5 to 7 for error
     * codes.
     */
    public static class NonPerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel {
    	
		private final Situation situation;
    	
    	private final String[] columnNames={Resource.getLabel("num_surf"), Resource.getLabel("x0_2"), Resource.getLabel("y0_2"),
    			Resource.getLabel("rayon_sans_unite"),Resource.getLabel("mmot_sans_unite"), Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total")};

		/**
		 * The driving moment tip takes the project's force unit; the coordinate and radius tips
		 * take the length unit, as in the perturbation model.
		 */
		private final String[] tooltips = {
				Resource.getLabel("num_surf_tip"),
				Resource.getLabel("x0",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("y0",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("rayon_equivalent",
						"%m",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("mmot_tip",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
				Resource.getLabel("f_sol_tip"),
				Resource.getLabel("f_surch_tip"),
				Resource.getLabel("f_total_tip")
		};
        
        public NonPerturbationCircularSurfaceTableModel(Situation situation){
        	this.situation=situation;
        }

        @Override
		public int getRowCount() {
			return situation.getStandardResultManager().getFailureSurfaceCount();
		}

        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

        @Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

        /**
         * Casts each surface to FailureCircle as the perturbation model does. Column 4 reads
         * getDrivingMoment and columns past 7 return 0.0.
         */
        @Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
        	if(columnIndex==0){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
        	}else if(columnIndex==1){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getCenter().getX();
        	}else if(columnIndex==2){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getCenter().getY();
        	}else if(columnIndex==3){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getRadius();
        	}else if(columnIndex==4){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getDrivingMoment();
        	}else if(columnIndex==5){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSoilF();
        	}else if(columnIndex==6){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLoadF();
        	}else if(columnIndex==7){
        		return ((FailureCircle)situation.getStandardResultManager().getFailureSurface(rowIndex)).getTotalF();
        	}
			return 0.0;
		}

        /**
         * Any label other than the first four gets the safety coefficient formatter. That includes
         * the driving moment column and names that match no column.
         */
        @Override
		public Formatter getFormatterFor(final String columnName){
        	if(columnName.equals(columnNames[0])) return GUIFactory.INTEGER_FORMATTER;
        	else if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]))
        		return PropertyPanel.METER_DECIMAL_FORMATTER;
        	return PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER;
        }
        
        @Override
		public String getStringForRow(final int rowIndex){
        	return "";
        }

		@Override
		public String[] getTooltips() {
			return tooltips;
		}
    
		@Override
	    public Class<?> getColumnClass(final int columnIndex){
	    	return Double.class;
	    }
		
    }

    /**
     * Columns for polyline surfaces with perturbation: number, point count, the soil, load and
     * total factors, lambda and mu.
     */
    public static class PerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {
    	
		private final Situation situation;
    	
    	private final String[] columnNames={Resource.getLabel("num_surf"), Resource.getLabel("nb_point"),
    			Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total"), Resource.getLabel("lambda"), 
    			Resource.getLabel("mu")};
    	
    	private final String[] tooltips = {
				Resource.getLabel("num_surf_tip"),
				Resource.getLabel("nb_point_tip"),
				Resource.getLabel("f_sol_tip"),
				Resource.getLabel("f_surch_tip"),
				Resource.getLabel("f_total_tip"),
				Resource.getLabel("lambda_tip"),
				Resource.getLabel("mu_tip")
    	};
        
        public PerturbationPolygonalSurfaceTableModel(Situation situation){
        	this.situation=situation;
        }

        @Override
		public int getRowCount() {
			return situation.getStandardResultManager().getFailureSurfaceCount();
		}

        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

        @Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

        /**
         * Casts each surface to FailurePolyline. Column 1 is the number of points on the surface,
         * and columns past 6 return 0.0.
         */
        @Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
        	if(columnIndex==0){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
        	}else if(columnIndex==1){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfacePointCount();
        	}else if(columnIndex==2){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSoilF();
        	}else if(columnIndex==3){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLoadF();
        	}else if(columnIndex==4){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getTotalF();
        	}else if(columnIndex==5){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLambda();
        	}else if(columnIndex==6){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getMu();
        	}
			return 0.0;
		}
        
        /**
         * Number and point count use the integer formatter; every other label, known or not, gets
         * the safety coefficient formatter.
         */
        @Override
		public Formatter getFormatterFor(final String columnName){
        	if(columnName.equals(columnNames[0]) || columnName.equals(columnNames[1])) return GUIFactory.INTEGER_FORMATTER;
        	else return PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER;
        }

        @Override
		public String getStringForRow(final int rowIndex){
        	return "";
        }

		@Override
		public String[] getTooltips() {
			return tooltips;
		}
    
		/**
		 * Columns 0 and 1 report Integer and the rest Double, so the table's Double renderer and
		 * editor reach only the factor columns.
		 */
		@Override
	    public Class<?> getColumnClass(final int columnIndex){
	    	return (columnIndex==0 || columnIndex==1) ? Integer.class : Double.class;
	    }

    }

    /**
     * Columns for polyline surfaces without perturbation: the perturbation polygonal layout
     * without lambda and mu, so the two share column positions 0 to 4.
     */
    public static class NonPerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel{

		private final Situation situation;
    	
    	private final String[] columnNames={Resource.getLabel("num_surf"), Resource.getLabel("nb_point"),
    			Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total")};
    	
    	private final String[] tooltips = {
				Resource.getLabel("num_surf_tip"),
				Resource.getLabel("nb_point_tip"),
				Resource.getLabel("f_sol_tip"),
				Resource.getLabel("f_surch_tip"),
				Resource.getLabel("f_total_tip")
    	};
        
        public NonPerturbationPolygonalSurfaceTableModel(Situation situation){
        	this.situation=situation;
        }

        @Override
		public int getRowCount() {
			return situation.getStandardResultManager().getFailureSurfaceCount();
		}

        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

        @Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

        /**
         * Same reads as the perturbation polyline model for columns 0 to 4; any other column
         * returns 0.0.
         */
        @Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
        	if(columnIndex==0){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
        	}else if(columnIndex==1){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSurfacePointCount();
        	}else if(columnIndex==2){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSoilF();
        	}else if(columnIndex==3){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLoadF();
        	}else if(columnIndex==4){
        		return ((FailurePolyline)situation.getStandardResultManager().getFailureSurface(rowIndex)).getTotalF();
        	}
			return 0.0;
		}
        
        @Override
		public Formatter getFormatterFor(final String columnName){
        	if(columnName.equals(columnNames[0]) || columnName.equals(columnNames[1])) return GUIFactory.INTEGER_FORMATTER;
        	else return PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER;
        }
        
        @Override
		public String getStringForRow(final int rowIndex){
        	return "";
        }

		@Override
		public String[] getTooltips() {
			return tooltips;
		}
    
		@Override
	    public Class<?> getColumnClass(final int columnIndex){
	    	return (columnIndex==0 || columnIndex==1) ? Integer.class : Double.class;
	    }
		
    }
	    
    /**
     * Columns for logarithmic spiral surfaces: a row number, pole position, centre angle, driving
     * moment, then the soil, load and total factors.
     */
    public static class YieldDesignLogarithmicSurfaceTableModel extends ReadOnlyDirectTableModel{

		private final Situation situation;
    	
    	/**
    	 * Static, unlike the other models. Labels and tips are resolved once when the class is
    	 * first initialised, so a later change of language or project units does not reach them.
    	 */
    	private static final String[] columnNames={Resource.getLabel("num_surf"), Resource.getLabel("x_pole"), Resource.getLabel("y_pole"),
    			Resource.getLabel("angle_au_centre"),Resource.getLabel("mmot_sans_unite"), Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total")};

		/**
		 * Pole tips take the length unit, the centre angle tip the angle unit and the driving
		 * moment tip the force unit, all read from the project loaded when the class is first
		 * initialised.
		 */
		private static final String[] tooltips = {
				Resource.getLabel("num_surf_tip"),
				Resource.getLabel("x_pole_tip",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("y_pole_tip",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
				Resource.getLabel("angle_au_centre_tip",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getAngleUnitString()),
				Resource.getLabel("mmot_tip",
						"%s",
						ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
				Resource.getLabel("f_sol_tip"),
				Resource.getLabel("f_surch_tip"),
				Resource.getLabel("f_total_tip")
		};
        
        public YieldDesignLogarithmicSurfaceTableModel(Situation situation){
        	this.situation=situation;
        }

        @Override
		public int getRowCount() {
			return situation.getStandardResultManager().getFailureSurfaceCount();
		}

        @Override
		public int getColumnCount() {
			return columnNames.length;
		}

        @Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

        /**
         * Casts each surface to FailureSpiral for columns 1 to 7; columns past 7 return 0.0.
         */
        @Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
        	if(columnIndex==0){
        		// Column 0 is the one-based row position rather than a number stored on the
        		// surface: row 0 shows 1, row 9 shows 10.
        		return rowIndex+1;
        	}else if(columnIndex==1){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getPole().getX();
        	}else if(columnIndex==2){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getPole().getY();
        	}else if(columnIndex==3){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getCenterAngle();
        	}else if(columnIndex==4){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getDrivingMoment();
        	}else if(columnIndex==5){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getSoilF();
        	}else if(columnIndex==6){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getLoadF();
        	}else if(columnIndex==7){
        		return ((FailureSpiral)situation.getStandardResultManager().getFailureSurface(rowIndex)).getTotalF();
        	}
			return 0.0;
		}

        /**
         * Pole coordinates use the metre formatter and the centre angle the angle formatter. All
         * other labels, the row number column included, fall to the safety coefficient formatter.
         */
        @Override
		public Formatter getFormatterFor(final String columnName){
        	if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) return PropertyPanel.METER_DECIMAL_FORMATTER;
        	else if(columnName.equals(columnNames[3])) return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        	else return PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER;
        }

        @Override
		public String getStringForRow(final int rowIndex){
        	return "";
        }

		@Override
		public String[] getTooltips() {
			return tooltips;
		}
    
		/**
		 * Only column 0 reports Integer, so the Double renderer covers the pole, angle, moment and
		 * factor columns.
		 */
		@Override
	    public Class<?> getColumnClass(final int columnIndex){
	    	return columnIndex==0 ? Integer.class : Double.class;
	    }
    	
    }
}
