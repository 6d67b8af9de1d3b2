/*
 * Shows and edits one stage's groundwater-bottom points in a three-column table (row number, x,
 * y), with add, delete, delete-all and sort-by-x buttons above it. The table model reads the stage
 * live, so table row i is always the stage's point i. Each change to the points builds an undo
 * edit, runs it with doo(), registers it with the main frame's undo manager and then calls
 * MainFrame.updateAll(). Table selection is mirrored to the graphical panel's selected paintable,
 * and a State value decides which buttons are enabled. The cell renderer highlights rows whose
 * abscissae break the project's xmin/xmax rules.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GroundwaterBottomPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointModificationEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointOrderModificationEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointsDeletionEdit;

/**
 * Property panel for one stage's groundwater-bottom points; isCorrect reports whether that stage
 * is still in the project.
 */
public class GroundwaterBottomPropertyPanel extends AbstractPropertyPanel {

	/**
	 * Row indices of this table are point indices in the stage, which is why handlers pass table
	 * rows straight to stage.getGroundwaterBottomPoint.
	 */
	private final XTable table;
	
	/**
	 * Last state passed to setCurrentState; the delete handler reads it as a guard.
	 */
	private State currentState;
	
	private final JButton addButton;
	private final JButton deleteButton;
	private final JButton deleteAllButton;
	/**
	 * Not driven by State: its enablement is recomputed in the constructor and in update() from
	 * the abscissa-order check.
	 */
	private final JButton sortXButton;
	
	private final Stage stage;
	
	/**
	 * A stage becomes "incorrect" when it is no longer part of the project.
	 */
	@Override
	public boolean isCorrect() {
		// Membership is tested by identity (==), so a distinct but equal stage object does not
		// make the panel correct.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			if (stage == this.stage) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Add stays enabled in all three states, delete only in LIST_SELECTED, and delete-all in every
	 * state except LIST_EMPTY.
	 */
	private void setCurrentState(State state) {
		currentState = state;
		switch (currentState) {
		case LIST_EMPTY:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(false);
			break;
		case LIST_NOT_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(true);
			break;	
			
		case LIST_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteAllButton.setEnabled(true);
			break;	
		}		
	}
	
	public GroundwaterBottomPropertyPanel(final Stage stage){
		this.stage = stage;	
		JPanel groundWaterBottomPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("nappe_fond_titre", "nappe_fond"), new StagePropertyPanel(stage));	
		
		JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
		deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip"));
		deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip"));
		sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
		// Enabled only when abscissae are not increasing; for example, x values 0, 5, 3 enable
		// sorting, while 0, 3, 5 disable it.
		sortXButton.setEnabled(!StageGroundwaterBottomPointNotIncreasingError.areGroundwaterBottomPointAbscissaeIncreasing(stage));
		
		buttons_panel.add(addButton);
		buttons_panel.add(deleteButton);
		buttons_panel.add(deleteAllButton);
		buttons_panel.add(sortXButton);
		
		GroundWaterBottomTableModel groundWaterBottomTableModel = new GroundWaterBottomTableModel();
		table = new XTable(groundWaterBottomTableModel) {
			
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			    Component c = super.prepareRenderer(renderer, row, column);
			    if (c instanceof JComponent) {
			    	JComponent jc = (JComponent)c;
			    	// With fewer than two points every cell is flagged with the two-points
			    	// message, and the xmin/xmax tests below are skipped.
			    	if (table.getRowCount() < 2) {
			    		jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			    		jc.setToolTipText(Resource.getLabel("fond_nappe_au_moins_deux_points_erreur"));
			    	} else if (row == 0 && !Tools.areApproximatelyEqual(Double.parseDouble(table.getValueAt(row, 1).toString()), 
			    			ProjectUtils.getProject().getXMin(), 0.001)) {
			    		jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			    		jc.setToolTipText(Resource.getLabel("fond_nappe_xmin_erreur"));
			    	} else if (row > 0 && row == table.getRowCount() - 1 && !Tools.areApproximatelyEqual(
			    			Double.parseDouble(table.getValueAt(row, 1).toString()), ProjectUtils.getProject().getXMax(), 0.001)) {
			    		jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			    		jc.setToolTipText(Resource.getLabel("fond_nappe_xmax_erreur"));
			    	} else if (Double.parseDouble(table.getValueAt(row, 1).toString()) < ProjectUtils.getProject().getXMin()) {
			    		jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			    		jc.setToolTipText(Resource.getLabel("x_fond_nappe_phreatique_inferieur_xmin_erreur"));
			    	} else if (Double.parseDouble(table.getValueAt(row, 1).toString()) > ProjectUtils.getProject().getXMax()) {
			    		jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			    		jc.setToolTipText(Resource.getLabel("x_fond_nappe_phreatique_superieur_xmax_erreur"));
			    	} else {
			    		// Only the number column's background is reset here; the x and y cells
			    		// keep the background that super.prepareRenderer gave them.
			    		if (column == 0) {
				    		jc.setBackground(getBackground());	    			
			    		}
			    		jc.setToolTipText(null);
			    	}    			    			    	
			    }
			    return c;
			}
		};
		// When the table gains focus with no selection and at least one row, this selects row 0 in
		// the x column.
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				try{
					if(table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount()>0){
						table.changeSelection(0, 1, true, false);
					}
				}catch(Exception ex){
					
				}
			}
		});
		
		// Pushes the selected row's point to the graphical panel only if that point is not already
		// selected there; an index past the stage's point count is ignored.
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				try{
					int index = table.getSelectedRow();
					if(index > -1) {
						try{
							if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()!=stage.getGroundwaterBottomPoint(index)){
								MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterBottomPoint(index));
							}
						}catch(IndexOutOfBoundsException iooe){ }
					}
				}catch(Exception ex){}				
			}	
			
		});
		
		// A left double-click zooms to the selected paintable, which the selection listener has
		// already set to the clicked row's point.
		table.addMouseListener(new MouseAdapter(){		
			@Override
			public void mouseClicked(MouseEvent e) {
			        if(e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e)){
			        	MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();		        	
			        }			
			}		
		});
		
		// Tab and Shift+Tab are bound with the add and delete-all buttons as targets; the Enter
		// bindings below get no button.
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), addButton);
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), deleteAllButton);
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
		
		// The x and y columns report Double.class, so they use this renderer, which formats
		// through the model's getFormatterFor, and the SmartCellEditor.
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(groundWaterBottomTableModel));
		table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
		JScrollPane scrollPane = new JScrollPane(table);
		
		
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);	
		
		table.setRowHeight(20);
		
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// A plain renderer centres the row numbers in place of the default Integer renderer.
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		
		// Selecting a row puts the panel in LIST_SELECTED and selects its point in the graphical
		// view; clearing the selection always gives LIST_NOT_SELECTED, whatever the row count, and
		// clears the graphical selection.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(table.getSelectedRow() > -1 ) {
					setCurrentState(State.LIST_SELECTED);
					try{
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterBottomPoint(table.getSelectedRow()));
					}catch(IndexOutOfBoundsException ibe){ }
				} else {
					setCurrentState(State.LIST_NOT_SELECTED);
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				}
			}
		});
		
		initColumnWidth(this.table);
		
		// The panel starts with no row selected, so the initial state depends only on whether the
		// stage has points.
		if (stage.getGroundwaterBottomPointCount() > 0) {
			setCurrentState(State.LIST_NOT_SELECTED);
		} else {
			setCurrentState(State.LIST_EMPTY);
		}
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		centerPanel.add(buttons_panel, BorderLayout.NORTH);
		groundWaterBottomPropPanel.add(centerPanel, BorderLayout.CENTER);
		
		addButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The insertion index comes from ABSCISSA_ORDER_ALGORITHM, applied to the new
				// point and the existing list. The row to edit is then looked up again with
				// indexOf2 after the edit has run.
				GroundwaterBottomPoint newGroundwaterBottomPoint = new StandardGroundwaterBottomPoint(stage);
				MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointAdditionEdit(newGroundwaterBottomPoint, 
						stage, GroundwaterBottomPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterBottomPoint, stage.getGroundwaterBottomPoints())).doo());
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterBottomPoint); 	
				setCurrentState(State.LIST_SELECTED);
				
				// Opens the new point's x cell for editing, so the user can type its abscissa at
				// once.
				PropertyPanelUtils.moveToAndEditCell(table, stage.getGroundwaterBottomPoints().indexOf2(newGroundwaterBottomPoint), 1, true);
				
				MainFrame.getMainFrame().updateAll();
			}

		});
		

		deleteButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The click is ignored unless a row was selected when the state last changed.
				if(currentState!=State.LIST_SELECTED)
					return;
				int rowToDelete = table.getSelectedRow();
				if(rowToDelete > -1) {
					GroundwaterBottomPoint groundwaterBottomPoint = stage.getGroundwaterBottomPoint(rowToDelete);
					MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointDeletionEdit(
							groundwaterBottomPoint, stage).doo());				
					
					// getRowCount reads the stage live, so this is the count after deletion; the
					// first remaining row is selected before moveToNextRowAfterDelete gets the
					// deleted row's original index.
					if(table.getRowCount() > 0) {
						table.setRowSelectionInterval(0, 0);
						setCurrentState(State.LIST_SELECTED);
					} else {
						setCurrentState(State.LIST_EMPTY);
					}	
				}

				PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
				MainFrame.getMainFrame().updateAll();
			}
		});
		
		deleteAllButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// A refusal removes nothing, but updateAll still runs afterwards.
				int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
				          Resource.getLabel("supprimer_tous"),
				          Resource.getLabel("supprimer_tous_titre"),
				          JOptionPane.YES_NO_OPTION,
				          JOptionPane.WARNING_MESSAGE);
				if (res == JOptionPane.YES_OPTION) {
					// All points go in one edit, so a single undo restores all of them.
					MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointsDeletionEdit(stage).doo());
					setCurrentState(State.LIST_EMPTY);
				}
				
				MainFrame.getMainFrame().updateAll();
			}
		});
		
		sortXButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				List2<GroundwaterBottomPoint> groundwaterBottomPoints = (List2<GroundwaterBottomPoint>) new SmartList<GroundwaterBottomPoint>((Sequence) stage.getGroundwaterBottomPoints());
				Collections.sort(groundwaterBottomPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
				MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointOrderModificationEdit(groundwaterBottomPoints.toArray(new GroundwaterBottomPoint[groundwaterBottomPoints.size()]),
						stage).doo());
				MainFrame.getMainFrame().updateAll();
			}
		});
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));

		add(groundWaterBottomPropPanel);	
		
		
		// Tab on the last button wraps focus back to the first editable cell; the dispatcher removes itself once the project changes
		tabKeyDispatcher = new KeyEventDispatcher(){

			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				// Once the current project is no longer the one this panel was built with, the
				// dispatcher unregisters itself and lets the event pass.
				if(project != ProjectUtils.getProject()){
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);					
					return false;
				}
				// Shifted keys are never handled here, so Shift+Tab keeps its normal behaviour.
				if(e.isShiftDown()){
					return false;
				}
				// Tab pressed while delete-all has focus moves the selection to row 0's x cell;
				// returning false still lets the event reach normal dispatch.
				if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB && 
					KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteAllButton ) {
						table.changeSelection(0, 1, false, false);
						return false;
				}
				return false;
			}
			
		};
		

	}

	/**
	 * Created once in the constructor; it is registered with the global focus manager only while
	 * the panel is displayable.
	 */
	private final KeyEventDispatcher tabKeyDispatcher;

	@Override
	public void addNotify() {
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
	}

	@Override
	public void removeNotify() {
		// Unregistering before super.removeNotify keeps the global focus manager from holding a
		// dispatcher for a panel that is no longer shown.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
		super.removeNotify();
	}

	/**
	 * Finds the point's row with indexOf2 and moves to its x cell without opening an editor; null
	 * is ignored.
	 */
	public void setSelectedGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
		if (groundwaterBottomPoint != null) {
			
			PropertyPanelUtils.moveToAndEditCell(table, stage.getGroundwaterBottomPoints().indexOf2(groundwaterBottomPoint), 1, false);
		}
	}
	
	/**
	 * The number column gets a preferred width of 1, so it takes little space; the x and y columns
	 * are sized to fit their headers by sizeWidthToFit.
	 */
	private void initColumnWidth(XTable table) {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(1);
            } else {
            	column.sizeWidthToFit();
            }
        }
    }
		
	/**
	 * Holds no rows of its own: every getter goes through the stage, so edits made elsewhere
	 * appear on the next repaint.
	 */
	private class GroundWaterBottomTableModel extends PassiveDirectTableModel{
		
		/**
		 * Headers are built once, when the model is created, with the project's length unit in
		 * place of "%m"; getFormatterFor matches columns by these exact strings.
		 */
		private final String[] columnNames = {Resource.getLabel("numero"), Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), 
				Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString())};
		
		protected final String[] tooltips = { Resource.getLabel("numero_elements_groundwaterbottom_tip"), Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip")};
		
		public int getRowCount() {
			return stage.getGroundwaterBottomPointCount();
		}
	
		@Override
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public String getColumnName(int col) {
	        return columnNames[col];
	    }
		
	    /**
	     * Column 0 shows a 1-based number, so row 0 displays 1.
	     */
	    public Object getValueAt(int rowIndex, int columnIndex) {	 
	    	if(columnIndex == 0){
	    		return rowIndex + 1;	    		
	    	}
	    	if(columnIndex == 1){
	    		return stage.getGroundwaterBottomPoint(rowIndex).getX();
	    	}
	    	if(columnIndex == 2){
	    		return stage.getGroundwaterBottomPoint(rowIndex).getY();
	    	}
	        // Any other column index yields 0.0.
	        return 0.0;
	    }
	    
	 
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the x and y cells can be edited; the row number cannot.
			return col > 0;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {
			
			// An edit is recorded only when the value differs exactly from the current one, so
			// re-entering the same x adds no undo entry. The new point keeps the other coordinate
			// unchanged.
			if (col == 1) {
				double x = (Double)value;
				if (x != stage.getGroundwaterBottomPoint(row).getX()) {
					MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointModificationEdit(stage.getGroundwaterBottomPoint(row),
							new Point2D.Double(x, stage.getGroundwaterBottomPoint(row).getY())).doo());
					MainFrame.getMainFrame().updateAll();					
				}
				
			} else if (col == 2) {
				double y = (Double)value;
				if (y != stage.getGroundwaterBottomPoint(row).getY()) {
					MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterBottomPointModificationEdit(stage.getGroundwaterBottomPoint(row),
							new Point2D.Double(stage.getGroundwaterBottomPoint(row).getX(), y)).doo());
					MainFrame.getMainFrame().updateAll();					
				}
			}
			
			// The cell-change event is fired even when no edit was recorded.
			this.fireTableModelChanged(new int[]{row, row, col});
	    }
		
		public String[] getTooltips(){
			return tooltips;
		}

		@Override
		public Formatter getFormatterFor(String columnName) {
			
			// x and y are shown with two decimals, for example 12.3456 as 12.35 if the formatter
			// rounds normally.
			if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])){
				return GUIFactory.DECIMAL_FORMATTER_00;
			}
			
			return null;
		}

		@Override
		public String getStringForRow(int rowIndex) {
			return "";
		}

		@Override
		public DirectTableModel.Sorter<?>[] getAvailableSorters()  {
			return new DirectTableModel.Sorter[0];
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex)  {
			// Integer for the number column and Double for x and y; this routes x and y to the
			// Double renderer and editor installed in the constructor.
			return columnIndex == 0 ? Integer.class : Double.class ;
		}
	}
	
	@Override
	public void update() {
		// Refreshes the sort button from the abscissa check; the row count needs no refresh
		// because the model reads it from the stage.
		sortXButton.setEnabled(!StageGroundwaterBottomPointNotIncreasingError.areGroundwaterBottomPointAbscissaeIncreasing(stage));
		table.revalidate();		
		repaint();
	}
	
	/**
	 * Button-enablement states applied by setCurrentState.
	 */
	private enum State{ LIST_EMPTY,LIST_NOT_SELECTED, LIST_SELECTED }

}
