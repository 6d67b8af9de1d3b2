/*
 * Shows one stage's mesh as a node table, a read-only triangle table and a tab of isovalue display
 * settings, and writes every change straight to the stage. The table models keep no rows of their
 * own: each count and cell is read from the stage on each call, and each edit goes back through
 * stage setters. Node and triangle changes (adding, deleting, editing a cell, or finishing a
 * clipboard or text import through the two ImportWorker objects) start a TaskDialog running
 * CompileIsovalueForInterstitialPressureMeshTask on the stage, and most of them then call
 * MainFrame.updateAll. Triangles refer to nodes by their 1-based position in the stage's node
 * list, and an unknown number leaves that corner null. Each table tab keeps a State that sets
 * which buttons are enabled, and update() re-applies it after outside changes.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.task.CompileIsovalueForInterstitialPressureMeshTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.DoubleField.DoubleSource;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableCheckBox.BooleanSource;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.FieldWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.ImportMessage;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.ImportReport;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.NumberFieldWorker;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/** Panel listing mesh nodes and triangles. */
public class MeshNodeAndMeshTrianglePropertyPanel extends AbstractPropertyPanel {
	
	// ======================================== ATTRIBUTES =======================================
	
	final private JTabbedPane tabbedPane;
	final private MeshNodeTab meshNodeTab;
	final private MeshTriangleTab meshTriangleTab;
	final private DisplayTab displayTab;
	/**
	 * The stage every table model, import worker and display control reads and writes. It is set
	 * first in the constructor because the tab constructors already query it.
	 */
	final private Stage stage;
	
	/**
	 * Handed to ClipboardImportWizard and TXTImportWizard from the node tab's import menu. It lets
	 * the wizard test for existing nodes, clear them, create one StandardMeshNode per imported row
	 * and add it to the stage.
	 */
	private final ImportWorker<MeshNode> meshNodeImportWorker = new ImportWorker<MeshNode>() {
		public boolean objectsExist() {
			return stage.getMeshNodeCount() > 0;
		}
		public void removeObjects(ImportReport importReport) {
			// Clears every mesh node of the stage at once through removeMeshNodes.
			stage.removeMeshNodes();
		}
		public MeshNode createObject(ImportReport importReport) {
			// The new node is bound to this panel's stage. The static field workers below set its
			// x, y and pressure on the object they receive.
			return new StandardMeshNode(stage);
		}
		public void addObject(MeshNode object, ImportReport importReport) {
			stage.addMeshNode(object);
		}
		public void finalizeImport(ImportReport importReport) {
			// The isovalue data is recompiled once for the whole import here rather than once per
			// imported node, and then the whole main frame is refreshed.
			new TaskDialog(false,
		                false,
		                new CompileIsovalueForInterstitialPressureMeshTask (stage));
			MainFrame.getMainFrame().updateAll();
		}
		@SuppressWarnings("unchecked")
		public FieldWorker<MeshNode>[] getFieldWorkers() {
			return new FieldWorker[]{
					MESH_NODE_X_FIELD_WORKER,
					MESH_NODE_Y_FIELD_WORKER,
					MESH_NODE_PRESSURE_FIELD_WORKER};
		}
	};
	
	/**
	 * Static because none of the three node workers touches the stage. The triangle workers
	 * further down read the stage's node count, so they are instance fields.
	 */
	private static final FieldWorker<MeshNode> MESH_NODE_X_FIELD_WORKER = new NumberFieldWorker<MeshNode>() {
		public String getName() {
			return Resource.getLabel("x");
		}
		@Override
		protected Formatter getFormatter() {
			return PropertyPanel.METER_DECIMAL_FORMATTER;
		}
		@Override
		protected MeshNode setValueOnObject(double value, MeshNode object, ImportReport importReport) {
			// The current y is passed back unchanged, so only x moves. For example, a node at (0,
			// 5) given the value 3 becomes (3, 5).
			object.setLocation(value, object.getY());
			return object;
		}
	};
	private static final FieldWorker<MeshNode> MESH_NODE_Y_FIELD_WORKER = new NumberFieldWorker<MeshNode>() {
		public String getName() {
			return Resource.getLabel("y");
		}
		@Override
		protected Formatter getFormatter() {
			return PropertyPanel.METER_DECIMAL_FORMATTER;
		}
		@Override
		protected MeshNode setValueOnObject(double value, MeshNode object, ImportReport importReport) {
			// Mirror of the x worker: x is kept and y replaced, so a node at (3, 0) given 5
			// becomes (3, 5).
			object.setLocation(object.getX(), value);
			return object;
		}
	};
	private static final FieldWorker<MeshNode> MESH_NODE_PRESSURE_FIELD_WORKER = new NumberFieldWorker<MeshNode>() {
		public String getName() {
			return Resource.getLabel("u");
		}
		@Override
		protected Formatter getFormatter() {
			// Pressure uses GUIFactory.DECIMAL_FORMATTER_000, while both coordinates use the meter
			// formatter, the same split the node table model makes.
			return GUIFactory.DECIMAL_FORMATTER_000;
		}
		@Override
		protected MeshNode setValueOnObject(double value, MeshNode object, ImportReport importReport) {
			object.setPressure(value);
			return object;
		}
	};
	
	/**
	 * Triangle counterpart of the node import worker, reached from the triangle tab's import menu.
	 * It clears and adds triangles on the same stage.
	 */
	private final ImportWorker<MeshTriangle> meshTriangleImportWorker = new ImportWorker<MeshTriangle>() {
		public boolean objectsExist() {
			return stage.getMeshTriangleCount() > 0;
		}
		public void removeObjects(ImportReport importReport) {
			stage.removeMeshTriangles();
		}
		public MeshTriangle createObject(ImportReport importReport) {
			// All three corners start null. The three node-number field workers then set them, and
			// a corner stays null when its number names no existing node.
			return new StandardMeshTriangle(stage, null, null, null);
		}
		public void addObject(MeshTriangle object, ImportReport importReport) {
			stage.addMeshTriangle(object);
		}
		public void finalizeImport(ImportReport importReport) {
			new TaskDialog(false,
		                false,
		                new CompileIsovalueForInterstitialPressureMeshTask (stage));
			MainFrame.getMainFrame().updateAll();
		}
		@SuppressWarnings("unchecked")
		public FieldWorker<MeshTriangle>[] getFieldWorkers() {
			return new FieldWorker[]{
					meshTrianglePoint1FieldWorker,
					meshTrianglePoint2FieldWorker,
					meshTrianglePoint3FieldWorker};
		}
	};
	
	/**
	 * This is an instance field, not static, because it resolves numbers against this panel's
	 * stage.
	 */
	private final FieldWorker<MeshTriangle> meshTrianglePoint1FieldWorker = 
		new NumberFieldWorker<MeshTriangle>() {
			public String getName() {
				return Resource.getLabel("n1");
			}
			@Override
			protected Formatter getFormatter() {
				return GUIFactory.INTEGER_FORMATTER;
			}
			@Override
			protected MeshTriangle setValueOnObject(double value, MeshTriangle object, ImportReport importReport) {
				// The cast truncates toward zero. With 5 nodes, 3 gives index 2, the third node;
				// 2.7 gives index 1, the second node, with no message; 6 gives index 5, which
				// fails the upper bound.
				int index = (int) value - 1;
				// Table values are 1-based node numbers, so every number below 1 maps to an index
				// below 0 and is reported as an unknown node.
				if (index < 0 || index >= stage.getMeshNodeCount()) {
					object.setNode1(null);
					// The report receives the node number that was typed, not the 0-based index;
					// an input of 0 is reported as 0.
					importReport.addImportMessage(new UnknownNodeMessage(index + 1, 1));
				} else {
					object.setNode1(stage.getMeshNode(index));
				}
				// The triangle is returned whether or not the corner was found, so a bad number
				// shows up only as a null corner plus the report message.
				return object;
			}
	};
	
	private final FieldWorker<MeshTriangle> meshTrianglePoint2FieldWorker = 
		new NumberFieldWorker<MeshTriangle>() {
			public String getName() {
				return Resource.getLabel("n2");
			}
			@Override
			protected Formatter getFormatter() {
				return GUIFactory.INTEGER_FORMATTER;
			}
			@Override
			protected MeshTriangle setValueOnObject(double value, MeshTriangle object, ImportReport importReport) {
				// Same 1-based to 0-based mapping as node 1: a number below 1 or above the node
				// count leaves this corner null and adds a report message.
				int index = (int) value - 1;
				if (index < 0 || index >= stage.getMeshNodeCount()) {
					object.setNode2(null);
					// The second argument, 2, tells the message that the bad number was in the
					// second corner column.
					importReport.addImportMessage(new UnknownNodeMessage(index + 1, 2));
				} else {
					object.setNode2(stage.getMeshNode(index));
				}
				return object;
			}
	};
	
	private final FieldWorker<MeshTriangle> meshTrianglePoint3FieldWorker = 
		new NumberFieldWorker<MeshTriangle>() {
			public String getName() {
				return Resource.getLabel("n3");
			}
			@Override
			protected Formatter getFormatter() {
				return GUIFactory.INTEGER_FORMATTER;
			}
			@Override
			protected MeshTriangle setValueOnObject(double value, MeshTriangle object, ImportReport importReport) {
				// Same 1-based to 0-based mapping as node 1: a number below 1 or above the node
				// count leaves this corner null and adds a report message.
				int index = (int) value - 1;
				if (index < 0 || index >= stage.getMeshNodeCount()) {
					object.setNode3(null);
					// Same handling for the third corner; the message carries corner number 3.
					importReport.addImportMessage(new UnknownNodeMessage(index + 1, 3));
				} else {
					object.setNode3(stage.getMeshNode(index));
				}
				return object;
			}
	};
	
	// ========================================= SETTERS =========================================
	
	/** Selects the mesh node in the displayed mesh node list. */
	public void setSelectedMeshNode(MeshNode meshNode) {
		// A null node is ignored, and neither the tab nor the table selection changes.
		if (meshNode != null) {
			// Index 0 is the node tab because the constructor adds it first.
			tabbedPane.setSelectedIndex(0);
			// The row is the node's position in the stage's node list, since node rows map one to
			// one onto that list. Column 1 is the x column, the first editable one.
			PropertyPanelUtils.moveToAndEditCell(meshNodeTab.table, stage.getMeshNodes().indexOf2(meshNode), 1, false);
		}
	}
	
	// ======================================= CONSTRUCTOR =======================================
	
	public MeshNodeAndMeshTrianglePropertyPanel(Stage stage) {
		// This must come before the tabs are created: MeshNodeTab, MeshTriangleTab and DisplayTab
		// all read the stage while they are being constructed.
		this.stage = stage;
		
		JPanel pointsTrianglesPropPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("nodes_triangles_titre", "nodes_triangles"),
				new StagePropertyPanel(this.stage));
		
		// Tabs
		tabbedPane = new JTabbedPane();
	    tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
	    
		// Tab order fixes the indices: nodes 0, triangles 1, display 2. setSelectedMeshNode relies
		// on the node tab being at 0.
		tabbedPane.addTab(Resource.getLabel("noeuds"), null, meshNodeTab = new MeshNodeTab(), Resource.getLabel("noeuds"));
		tabbedPane.addTab(Resource.getLabel("triangles"), null, meshTriangleTab = new MeshTriangleTab(), Resource.getLabel("triangles"));
		tabbedPane.addTab(Resource.getLabel("affichage"), null, displayTab = new DisplayTab(), Resource.getLabel("affichage"));
		pointsTrianglesPropPanel.add(tabbedPane, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_phase")));
		
		add(pointsTrianglesPropPanel);
	}
	
	// ================================= IMPLEMENTED INTERFACE ===================================
	
	public boolean isCorrect() {
		// True only while this exact Stage object is still in the project. The comparison is by
		// identity, so a removed stage makes the panel report false even if an equal stage exists.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			if (stage == this.stage) { return true; }
		}
		return false;
	}
	
	/**
	 * Refreshes the panel after outside changes. Because the models read the stage live, only
	 * layout, button states and display controls need refreshing.
	 */
	public void update() {
		((JScrollPane)this.meshNodeTab.table.getParent().getParent()).revalidate();
		((JScrollPane)this.meshTriangleTab.table.getParent().getParent()).revalidate();
		// Re-applying the current state re-runs the button enabling without changing the state.
		this.meshNodeTab.setCurrentState(this.meshNodeTab.currentState);
		this.meshTriangleTab.setCurrentState(this.meshTriangleTab.currentState);
		this.displayTab.update();
	}
	
	// ============================================ TABS =========================================
	
	private class MeshNodeTab extends JPanel {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		private final XTable table;
		private final MeshNodeTableModel meshNodeTableModel;
		/**
		 * Set only through setCurrentState. The add, delete and delete-all listeners switch on it,
		 * so it must stay in step with the table's selection.
		 */
		private State currentState;
		private final JButton addButton;
		private final JButton deleteButton;
		private final JButton deleteAllButton;
		private final JButton importButton;
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		
		private MeshNodeTab() {
			setLayout (new BorderLayout ());
			this.meshNodeTableModel = new MeshNodeTableModel ();
			this.table = new XTable (this.meshNodeTableModel);
			// The Double columns (x, y, pressure) are drawn with the model's per-column formatter
			// from getFormatterFor and edited with the SmartCellEditor.
			this.table.setDefaultRenderer(Double.class,
	                new XTable.ColumnedFormattedRenderer (this.meshNodeTableModel));
			this.table.setDefaultEditor (Double.class,
	                new XTable.SmartCellEditor ());
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
			// Column 0 is the Integer row number, which the Double renderer does not cover, so it
			// gets its own centered renderer.
			this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
			// Mirrors the table selection into the graphical panel. The row index is looked up in
			// the project's current stage, not in this.stage, and an IndexOutOfBoundsException
			// from that lookup is swallowed.
			this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					try {
						int index = table.getSelectedRow();
						if (index > -1) {
							try {
								// The paintable is set only when it differs, so re-selecting the
								// node that is already shown selected changes nothing.
								if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != ProjectUtils.getProject().getCurrentStage().getMeshNode(index)) {
									MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getCurrentStage().getMeshNode(index));
								}
							} catch (IndexOutOfBoundsException exc) { }
						}
					}
					catch (Exception exc) {
					}
				}
			});
			
			this.table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent event) {
					if (SwingUtilities.isLeftMouseButton(event)
							&& event.getClickCount () == 2) {
						// Zooms to the paintable that the selection listener above has just set
						// from the clicked row.
						MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
					}
				}
			});
			JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
			
			this.addButton = GUIFactory.createButton(null,
													Image.getIcon("add_icon.png"),
													Resource.getLabel("bouton_ajouter_tip"));
			
			this.deleteButton = GUIFactory.createButton(null,
					Image.getIcon("delete_trash_icon.png"),
					Resource.getLabel("bouton_supprimer_tip"));
			
			this.deleteAllButton = GUIFactory.createButton(null,
					Image.getIcon("delete_trashes_icon.png"),
					Resource.getLabel("bouton_supprimer_tout_tip"));
			
			this.importButton = GUIFactory.createButton(null,
					Image.getIcon("general_import_icon.png"),
					Resource.getLabel("importer_noeuds_depuis"));

			buttonPanel.add (this.addButton);
			buttonPanel.add (this.deleteButton);
			buttonPanel.add (this.deleteAllButton);
			buttonPanel.add(this.importButton);
			JScrollPane scrollPane = new JScrollPane (this.table);
			this.table.setPreferredScrollableViewportSize(new Dimension (50, 70));
			this.table.setFillsViewportHeight (true);
			this.table.getTableHeader().setResizingAllowed (false);
			this.table.setRowHeight (20);
			// A second selection listener turns the selection into a State: any selected row gives
			// LIST_SELECTED, and an empty selection gives LIST_NOT_SELECTED.
			this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (table.getSelectedRow() > -1) {
						setCurrentState (State.LIST_SELECTED);
					} else {
						setCurrentState (State.LIST_NOT_SELECTED);
					}
				}
			});
			
			this.table.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					try {
						// When focus arrives with no selection and at least one row, row 0 is
						// selected at column 1. Column 0 is not editable, so this lands on the
						// first editable cell.
						if(table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
							table.changeSelection(0, 1, true, false);
						}
					} catch (Exception exc) { }
				}
			});
			// TAB and shift TAB are bound with the add and import buttons as targets, while the
			// ENTER bindings get none.
			new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.addButton);
			new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.importButton);
			new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
			new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));
			
			add(scrollPane, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.NORTH);
			// Column widths are set after the table has its model, so getColumnCount covers all
			// four columns.
			initColumnWidth(this.table);
			// No row is selected when the tab is built, so the starting state depends only on
			// whether the stage already has nodes.
			if(stage.getMeshNodeCount() > 0) {
				setCurrentState(State.LIST_NOT_SELECTED);
			} else {
				setCurrentState(State.LIST_EMPTY);
			}
			
			this.addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Adding works in all three states, and updateAll runs after the switch
					// whichever branch is taken.
					switch (currentState) {
					case LIST_EMPTY:
					case LIST_NOT_SELECTED:
					case LIST_SELECTED:
						meshNodeTableModel.addDefaultRow();
						// The new node is the last row, the same row addRow reports. Editing
						// starts on its x cell, so the state is forced to LIST_SELECTED.
						PropertyPanelUtils.moveToAndEditCell(table, table.getRowCount()-1, 1, true);
						setCurrentState (State.LIST_SELECTED);
						
						new TaskDialog(false,
			                    false,
			                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
						break;
					default: // Can't happen
						break;
					}
					MainFrame.getMainFrame().updateAll();
				}
			});
			this.deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
					case LIST_SELECTED: 
						// getSelectedRow gives -1 when nothing is selected, and then no row is
						// removed.
						int rowToDelete = table.getSelectedRow();
						if (rowToDelete > -1) {
							meshNodeTableModel.removeRow(rowToDelete);
								
							// The state after removal depends on what is left: remaining rows give
							// LIST_NOT_SELECTED, and none give LIST_EMPTY, which also disables
							// delete all.
							if (table.getRowCount() > 0) {
								setCurrentState (State.LIST_NOT_SELECTED);
							}
							else {
								setCurrentState (State.LIST_EMPTY);
							}
						}
						
						PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
						
						new TaskDialog(false,
			                    false,
			                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
						break;
					default: // do nothing
						break;
					}
					MainFrame.getMainFrame().updateAll();
				}
			});
			this.deleteAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
					case LIST_EMPTY:
					case LIST_NOT_SELECTED:
					case LIST_SELECTED: 
						// removeAllRows clears the whole node list at once; the state then goes
						// straight to LIST_EMPTY.
						meshNodeTableModel.removeAllRows();
						setCurrentState (State.LIST_EMPTY);
						
						new TaskDialog(false,
			                    false,
			                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
						break;
					default: // do nothing
						break;
					}
					MainFrame.getMainFrame().updateAll();
				}
			});
			// A new popup menu with the two import sources is built on every click, and both
			// sources share meshNodeImportWorker.
			this.importButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Popup menu
					final JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_noeuds_depuis_presse_papiers"),
							Image.getIcon("import_from_clipboard_icon.png"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							new ClipboardImportWizard<MeshNode>(meshNodeImportWorker);
						}
					});
					popupMenu.add(menuItem);
					
					menuItem = new JMenuItem(Resource.getLabel("importer_noeuds_depuis_txt"),
							Image.getIcon("import_from_text_icon.png"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
							// With no remembered directory, null is passed on to the FileChooser.
							final File lastDirectoryUsed = (lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName));
							File selectedFile = new FileChooser(MainFrame.getMainFrame(),
									Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG,
									lastDirectoryUsed, new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
							// A cancelled dialog gives a null file, and no wizard is opened.
							if (selectedFile != null) {
								new TXTImportWizard<MeshNode>(meshNodeImportWorker, selectedFile);
							}
						}
					});
					popupMenu.add(menuItem);
					
					// The menu opens just below the button, since its y offset equals the button
					// height.
					popupMenu.show(importButton, 0, importButton.getHeight());
					
					// JPopupMenu.show does not block, so this runs as soon as the menu appears and
					// before any import is chosen. It disables delete and enables delete all.
					setCurrentState (State.LIST_NOT_SELECTED);
				}
			});
		}
		
		/**
		 * Maps each list state to the enabled state of the buttons. Each case enables the add
		 * button, so adding stays available.
		 */
		private void setCurrentState(State state) {
			currentState = state;
			
			// Every branch enables add. Delete needs a selected row, and delete all needs at least
			// one row.
			switch (currentState) {
			case LIST_EMPTY :
				addButton.setEnabled (true);
				deleteButton.setEnabled (false);
				deleteAllButton.setEnabled (false);
				break;
			case LIST_NOT_SELECTED :
				addButton.setEnabled (true);
				deleteButton.setEnabled (false);
				deleteAllButton.setEnabled (true);
				break;
			case LIST_SELECTED :
				addButton.setEnabled (true);
				deleteButton.setEnabled (true);
				deleteAllButton.setEnabled (true);
				break;
			}
		}
		
		/**
		 * Table model backed directly by the stage: each row is the stage node at that index, and
		 * row and column counts are recomputed on every call.
		 */
		private class MeshNodeTableModel extends DirectTableModel {
			// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			private final String[] columnNames = new String[] {
					Resource.getLabel("numero"),
					Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
					Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
					Resource.getLabel("u_unite", "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString())};
			/**
			 * One tooltip per column, in the same order as columnNames.
			 */
			private final String[] tooltips = {
					Resource.getLabel("numero_elements_noeuds_tip"),
					Resource.getLabel("x_noeud_tip"),
					Resource.getLabel("y_noeud_tip"),
					Resource.getLabel("u_noeud_tip")};
			
			// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			
			private MeshNodeTableModel() {
				// The four Double zeros form the template row handed to DirectTableModel; they
				// match the four columns.
				super (new Object[]{0D, 0D, 0D, 0D});
			}
			
			/**
			 * values[1] to values[3] become x, y and pressure. values[0], the number column, is
			 * not read because the number is derived from the row index.
			 */
			public Object[] addRow (Object[] values) {
				MeshNode meshNode = new StandardMeshNode(stage,
						((Double)values[1]).doubleValue(),
						((Double)values[2]).doubleValue(),
						((Double)values[3]).doubleValue(),
						0);
				stage.addMeshNode (meshNode);
				fireTableModelChanged (new int[]{getRowCount ()-1, getRowCount ()-1, -1, 1});
				return values;
			}
			
			public Object[] removeRow (int rowIndex) {
				fireTableModelChanged (new int[]{rowIndex, rowIndex, -1, -1});
				// getRow must run before removeMeshNode so that the returned values are the
				// deleted node's, not its successor's.
				Object[] values = getRow (rowIndex);
				stage.removeMeshNode (rowIndex);
				return values;
			}
			
			public String[] getTooltips() {
				return tooltips;
			}
			
			/**
			 * The formatter is chosen by matching column titles: x and y get the meter formatter,
			 * pressure gets DECIMAL_FORMATTER_000, and the number column gets null.
			 */
			public Formatter getFormatterFor(String columnName) {
				if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}
				else if(columnName.equals(columnNames[3])) {
					return GUIFactory.DECIMAL_FORMATTER_000;
				}
				else {
					return null;
				}
			}
			
			@Override
			public String getStringForRow(int rowIndex) {
				return "";
			}
			
			public Sorter<?>[] getAvailableSorters() {
				// No sorters are offered, and every method here uses the view row index directly
				// as the stage node index.
				return new Sorter<?>[0];
			}
			
			public int getRowCount() {
				return stage.getMeshNodeCount ();
			}
			
			public int getColumnCount() {
				return columnNames.length;
			}
			
			public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
			
			public Class<?> getColumnClass(int columnIndex) { 
				// Only column 0 is Integer, so the Double renderer and editor set on the table
				// apply to columns 1 to 3.
				return columnIndex == 0 ? Integer.class : Double.class;
			}
			
			/**
			 * The number column is derived, so it is read-only, and all three value columns are
			 * editable.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) { return columnIndex > 0; }
			
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Numbers shown are 1-based: row 0 shows 1. This is the numbering typed into the
				// triangle table and triangle imports.
				if(columnIndex == 0) { return rowIndex+1; }
				else if(columnIndex == 1) {
					return stage.getMeshNode(rowIndex).getX ();
				} else if(columnIndex == 2) {
					return stage.getMeshNode(rowIndex).getY ();
				} else if(columnIndex == 3) {
					return stage.getMeshNode(rowIndex).getPressure ();
				}
				return null;
			}
			
			/**
			 * Each edit replaces one field and keeps the others, e.g. a y edit keeps the node's
			 * current x. It then recompiles the isovalues and refreshes the frame before firing
			 * the table change.
			 */
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if(columnIndex == 1) {
					double x = ((Double)aValue).doubleValue();
					stage.getMeshNode(rowIndex).setLocation(x, stage.getMeshNode(rowIndex).getY ());
				} else if(columnIndex == 2) {
					stage.getMeshNode(rowIndex).setLocation(stage.getMeshNode(rowIndex).getX (), ((Double)aValue).doubleValue());
				} else if(columnIndex == 3) {
					stage.getMeshNode(rowIndex).setPressure(((Double)aValue).doubleValue());
				}
				
				new TaskDialog(false,
	                    false,
	                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
				MainFrame.getMainFrame().updateAll();
				
				fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
			}
		}
	}
	
	/**
	 * Triangle tab. Its table is read-only, so the only buttons are delete all and import.
	 */
	private class MeshTriangleTab extends JPanel {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		private final XTable table;
		/**
		 * Only the delete-all button depends on this state, and no selection listener changes it.
		 */
		private State currentState;
		private final MeshTriangleTableModel meshTriangleTableModel;
		private final JButton deleteAllButton;
		private final JButton importButton;
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		
		private MeshTriangleTab() {
			setLayout (new BorderLayout ());
			this.meshTriangleTableModel = new MeshTriangleTableModel ();
			this.table = new XTable (this.meshTriangleTableModel);
			// All four triangle columns are Integer, so this renderer and editor cover the whole
			// table.
			this.table.setDefaultRenderer(Integer.class,
	                new XTable.ColumnedFormattedRenderer (this.meshTriangleTableModel));
			this.table.setDefaultEditor (Integer.class,
	                new XTable.SmartCellEditor ());
			JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
			
			this.deleteAllButton = GUIFactory.createButton(null,
					Image.getIcon("delete_trashes_icon.png"),
					Resource.getLabel("bouton_supprimer_tout_tip"));
			
			this.importButton = GUIFactory.createButton(null,
					Image.getIcon("general_import_icon.png"),
					Resource.getLabel("importer_triangles_depuis"));
			
			buttonPanel.add (this.deleteAllButton);
			buttonPanel.add(this.importButton);
			this.table.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					try {
						if(table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
							// The first row is selected at column 0 here, because no triangle
							// column is editable.
							table.changeSelection(0, 0, true, false);
						}
					} catch (Exception exc) { }
				}
			});
			// TAB and shift TAB both lead to the import button.
			new NonEditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.importButton);
			new NonEditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.importButton);
			JScrollPane scrollPane = new JScrollPane (this.table);
			this.table.setPreferredScrollableViewportSize(new Dimension (50, 70));
			this.table.setFillsViewportHeight (true);
			this.table.getTableHeader().setResizingAllowed (false);
			this.table.setRowHeight (20);
			
			add(scrollPane, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.NORTH);
			
			// Like the node tab, the starting state depends only on whether the stage already has
			// triangles.
			if(stage.getMeshTriangleCount() > 0) {
				setCurrentState(State.LIST_NOT_SELECTED);
			} else {
				setCurrentState(State.LIST_EMPTY);
			}
			
			this.deleteAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
					case LIST_EMPTY:
					case LIST_NOT_SELECTED:
					case LIST_SELECTED: 
						// Removes every triangle; the nodes are untouched.
						meshTriangleTableModel.removeAllRows();
						setCurrentState (State.LIST_EMPTY);
						
						new TaskDialog(false,
			                    false,
			                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
						break;
					default: // do nothing
						break;
					}
					MainFrame.getMainFrame().updateAll();
				}
			});
			// Same two-source popup as the node tab, wired to meshTriangleImportWorker.
			this.importButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Popup menu
					final JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_triangles_depuis_presse_papiers"),
							Image.getIcon("import_from_clipboard_icon.png"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							new ClipboardImportWizard<MeshTriangle>(meshTriangleImportWorker);
						}
					});
					popupMenu.add(menuItem);
					
					menuItem = new JMenuItem(Resource.getLabel("importer_triangles_depuis_txt"),
							Image.getIcon("import_from_text_icon.png"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
							final File lastDirectoryUsed = (lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName));
							File selectedFile = new FileChooser(MainFrame.getMainFrame(),
									Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG,
									lastDirectoryUsed, new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
							if (selectedFile != null) {
								new TXTImportWizard<MeshTriangle>(meshTriangleImportWorker, selectedFile);
							}
						}
					});
					popupMenu.add(menuItem);
					
					popupMenu.show(importButton, 0, importButton.getHeight());
					// As on the node tab, this runs right after the menu appears and enables
					// delete all.
					setCurrentState (State.LIST_NOT_SELECTED);
				}
			});
		}
		
		/**
		 * Only LIST_EMPTY disables delete all; the other two states behave alike.
		 */
		private void setCurrentState(State state) {
			currentState = state;
			
			switch (currentState) {
			case LIST_EMPTY :
				deleteAllButton.setEnabled (false);
				break;
			case LIST_NOT_SELECTED :
				deleteAllButton.setEnabled (true);
				break;
			case LIST_SELECTED :
				deleteAllButton.setEnabled (true);
				break;
			}
		}
		
		/**
		 * Stage-backed triangle model: each row is the stage triangle at that index, and each
		 * corner is shown as the 1-based number of its node.
		 */
		private class MeshTriangleTableModel extends DirectTableModel {
			// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			private final String[] columnNames = new String[] {
					Resource.getLabel("numero"),
					Resource.getLabel("noeud")+" 1",
					Resource.getLabel("noeud")+" 2",
					Resource.getLabel("noeud")+" 3"};
			private final String[] tooltips = {
					Resource.getLabel("numero_elements_triangles_tip"),
					Resource.getLabel("noeud_tip")+" 1",
					Resource.getLabel("noeud_tip")+" 2",
					Resource.getLabel("noeud_tip")+" 3"};
			// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			
			private MeshTriangleTableModel() {
				// The template row holds four Integer zeros, one per column.
				super (new Object[]{0, 0, 0, 0});
			}
			
			/**
			 * values[0] to values[2] are read as 1-based node numbers, so 4 gives getMeshNode(3).
			 * A number that makes getMeshNode throw IndexOutOfBoundsException leaves that corner
			 * null.
			 */
			public Object[] addRow (Object[] values) {
				// Try to get mesh nodes from indices
				MeshNode[] meshNodes = new MeshNode[3];
				for(int i = 0; i < 3; i++) {
					try {
						meshNodes[i] = stage.getMeshNode(((Integer)values[i]).intValue()-1);
					} catch (IndexOutOfBoundsException exc) {
						// Missing node
						meshNodes[i] = null;
					}
				}
				
				stage.addMeshTriangle (new StandardMeshTriangle(stage,
																meshNodes[0],
																meshNodes[1],
																meshNodes[2]));
				fireTableModelChanged(new int[]{getRowCount ()-1, getRowCount ()-1, -1, 1});
				return values;
			}
			
			public Object[] removeRow(int rowIndex) {
				// Same order as the node model: the row values are read before the stage removes
				// the triangle.
				fireTableModelChanged(new int[]{rowIndex, rowIndex, -1, -1});
				Object[] values = getRow (rowIndex);
				stage.removeMeshTriangle (rowIndex);
				return values;
			}
			
			public String[] getTooltips() {
				return tooltips;
			}
			
			public Formatter getFormatterFor(String columnName) {
				// Every column holds whole numbers, so one integer formatter serves them all.
				return GUIFactory.INTEGER_FORMATTER;
			}
			
			@Override
			public String getStringForRow(int rowIndex) {
				return "";
			}
			
			public Sorter<?>[] getAvailableSorters() {
				return new Sorter<?>[0];
			}
			
			public int getRowCount() {
				return stage.getMeshTriangleCount ();
			}
			
			public int getColumnCount() {
				return columnNames.length;
			}
			
			public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
			
			public Class<?> getColumnClass(int columnIndex) { return Integer.class; }
			
			/**
			 * No cell is editable, so the table never opens an editor, and setValueAt below is not
			 * reached through editing in this table.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
			
			public Object getValueAt(int rowIndex, int columnIndex) {
				if(columnIndex == 0) { return rowIndex+1; }
				else if(columnIndex == 1) {
					// The shown corner number is the node's position in the stage list plus one. A
					// triangle on the first three nodes shows 1, 2, 3.
					return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode1())+1;
				} else if(columnIndex == 2) {
					return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode2())+1;
				} else if(columnIndex == 3) {
					return stage.getMeshNodes().indexOf2(stage.getMeshTriangle(rowIndex).getNode3())+1;
				}
				return null;
			}
			
			/**
			 * Corner updates use the same 1-based rule as addRow and the import workers. Each
			 * change is followed by a recompile, a frame refresh and a table change event.
			 */
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if(columnIndex == 1) {
					// Set point1
					int index = ((Integer)aValue).intValue()-1;
					// Same 1-based mapping as import: a value below 1 or above the node count
					// leaves the corner null.
					if(index < 0 || index >= stage.getMeshNodeCount()) {
						// Missing node
						stage.getMeshTriangle(rowIndex).setNode1(null);
					} else {
						stage.getMeshTriangle(rowIndex).setNode1(stage.getMeshNode(index));
					}
				} else if(columnIndex == 2) {
					// Set point2
					int index = ((Integer)aValue).intValue()-1;
					if(index < 0 || index >= stage.getMeshNodeCount()) {
						// Missing node
						stage.getMeshTriangle(rowIndex).setNode2(null);
					} else {
						stage.getMeshTriangle(rowIndex).setNode2(stage.getMeshNode(index));
					}
				} else if(columnIndex == 3) {
					// Set point3
					int index = ((Integer)aValue).intValue()-1;
					if(index < 0 || index >= stage.getMeshNodeCount()) {
						// Missing node
						stage.getMeshTriangle(rowIndex).setNode3(null);
					} else {
						stage.getMeshTriangle(rowIndex).setNode3(stage.getMeshNode(index));
					}
				}
				
				new TaskDialog(false,
	                    false,
	                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
				MainFrame.getMainFrame().updateAll();
				
				fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
			}
		}
	}
	
	/**
	 * Isovalue display settings for the stage. Every control here is bound to a stage getter and
	 * setter pair through a BooleanSource or DoubleSource.
	 */
	private class DisplayTab extends JPanel {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		private final UndoableCheckBox isovalueVisibleCheckBox;
		private final UndoableCheckBox gradientModeCheckBox;
		private final JLabel uMinLabel;
		private final DoubleField uMinField;
		private final JLabel uMaxLabel;
		private final DoubleField uMaxField;
		private final JButton seeAllButton;
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		
		private DisplayTab() {
			super(new BorderLayout());
			
			// The panel is created with a null layout first because a BoxLayout needs the
			// container it lays out, and that container must already exist.
			JPanel mainPanel = new JPanel(null);
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			add(mainPanel, BorderLayout.NORTH);
			JPanel isovaluePanel = new JPanel(null);
			isovaluePanel.setLayout(new BoxLayout(isovaluePanel, BoxLayout.PAGE_AXIS));
			isovaluePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("isovaleurs")));
			mainPanel.add(isovaluePanel);
			
			// Isovalue visible check box
			this.isovalueVisibleCheckBox = new UndoableCheckBox(new BooleanSource() {
				// An incompatible stage always reports false, whatever flag is stored, and
				// update() enables the dependent controls from this value.
				public boolean getValue() {
					if(!stage.isCompatibleWithIsovalue()) { return false; }
					return stage.isIsovalueVisible();
				}
				public void setValue(boolean value) {
					// Only the flag is stored and the frame refreshed; no recompile task is
					// started for this change.
					stage.setIsovalueVisible(value);
					MainFrame.getMainFrame().updateAll();
				}
			}, Resource.getLabel("afficher_isovaleurs"), Resource.getLabel("modification_afficher_isovaleurs_checkbox"));
			// The enabled state of this checkbox is set only here, from compatibility at
			// construction; update() does not change it.
			isovalueVisibleCheckBox.setEnabled(stage.isCompatibleWithIsovalue());
			
			JPanel panel = new JPanel();
			panel.add(isovalueVisibleCheckBox);
			isovaluePanel.add(panel);
			
			// Gradient mode check box
			this.gradientModeCheckBox = new UndoableCheckBox(new BooleanSource() {
				public boolean getValue() {
					return stage.isGradientMode();
				}
				public void setValue(boolean value) {
					stage.setGradientMode(value);
					MainFrame.getMainFrame().updateAll();
				}
			}, Resource.getLabel("mode_degrade"), Resource.getLabel("modification_mode_isovaleurs_checkbox"));
			gradientModeCheckBox.setToolTipText(Resource.getLabel("mode_degrade_tip"));
			// This initial value is overwritten by update() at the end of the constructor, which
			// also requires the isovalue box to be ticked.
			gradientModeCheckBox.setEnabled(stage.isCompatibleWithIsovalue());
			
			panel = new JPanel();
			panel.add(gradientModeCheckBox);
			isovaluePanel.add(panel);
			isovaluePanel.add(Box.createVerticalStrut(20));
			
			// Isovalue umin and umax
			uMinField = new DoubleField(new DoubleSource() {
				public double getValue() {
					return stage.getIsovalueUMin();
				}
				public void setValue(double value) {
					// Changing the lower bound recompiles the isovalues through the task dialog.
					// Unlike the table edits, it does not call MainFrame.updateAll.
					stage.setIsovalueUMin(value);
					
					new TaskDialog(false,
		                    false,
		                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
				}
			}, -1.E100, 1.E100, 1., GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_u_min_isovaleurs_checkbox"));
			uMinField.setPreferredSize(new Dimension(100, 24));
			uMinField.setMaximumSize(new Dimension(100, 24));
			uMinField.setEnabled(stage.isCompatibleWithIsovalue());
			
			panel = new JPanel(null);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			uMinLabel = new JLabel(Resource.getLabel("u_min2"));
			uMinLabel.setPreferredSize(new Dimension(80, 32));
			uMinLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
			uMinLabel.setEnabled(stage.isCompatibleWithIsovalue());
			
			panel.add(uMinLabel);
			panel.add(uMinField);
			panel.setPreferredSize(new Dimension(1000, 32));
			panel.setMinimumSize(new Dimension(1000, 32));
			panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
			isovaluePanel.add(panel);
			
			uMaxField = new DoubleField(new DoubleSource() {
				public double getValue() {
					return stage.getIsovalueUMax();
				}
				public void setValue(double value) {
					stage.setIsovalueUMax(value);
					
					new TaskDialog(false,
		                    false,
		                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
				}
			}, -1.E100, 1.E10, 1., GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_u_max_isovaleurs_checkbox"));
			// Each field names the other as its next component, forming a two-field cycle between
			// u min and u max.
			uMinField.setNextComponent(uMaxField);
			uMaxField.setNextComponent(uMinField);
			uMaxField.setPreferredSize(new Dimension(100, 24));
			uMaxField.setMaximumSize(new Dimension(100, 24));
			uMaxField.setEnabled(stage.isCompatibleWithIsovalue());
			
			panel = new JPanel(null);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			uMaxLabel = new JLabel(Resource.getLabel("u_max2"));
			uMaxLabel.setPreferredSize(new Dimension(80, 32));
			uMaxLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
			uMaxLabel.setEnabled(stage.isCompatibleWithIsovalue());
			
			panel.add(uMaxLabel);
			panel.add(uMaxField);
			panel.setPreferredSize(new Dimension(1000, 32));
			panel.setMaximumSize(new Dimension(1000, 32));
			panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
			isovaluePanel.add(panel);
			
			panel = new JPanel();
			
			// See all button
			this.seeAllButton = new JButton(Resource.getLabel("tout_voir"));
			seeAllButton.setEnabled(stage.isCompatibleWithIsovalue());
			// Sets the isovalue range to the lowest and highest node pressure, then recompiles.
			seeAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both extremes start at the opposite limit, so the first node replaces both.
					double uMin = Double.MAX_VALUE;
					double uMax = -Double.MAX_VALUE;
					for(MeshNode meshNode : stage.getMeshNodes()) {
						// Negative pressures count as 0. For pressures -5, 2 and 8, the loop sees
						// 0, 2 and 8, giving u min 0 and u max 8.
						double pressure = Math.max(meshNode.getPressure(), 0);
						if(pressure < uMin) { uMin = pressure; }
						if(pressure > uMax) { uMax = pressure; }
					}
					
					// With no nodes the loop never runs: u min stays Double.MAX_VALUE and u max
					// stays -Double.MAX_VALUE.
					stage.setIsovalueUMin(uMin);
					stage.setIsovalueUMax(uMax);
					
					new TaskDialog(false,
		                    false,
		                    new CompileIsovalueForInterstitialPressureMeshTask (stage));
				}
			});
			
			panel.add(seeAllButton);
			isovaluePanel.add(panel);
			
			// Called last so that every field it touches has been assigned.
			update();
		}
		
		public void update() {
			// Values are pulled from the stage before the enabling logic, so that isSelected
			// reflects the stored visibility flag and not an earlier state of the box.
			isovalueVisibleCheckBox.updateValueFromSource();
			gradientModeCheckBox.updateValueFromSource();
			uMinField.updateValueFromSource();
			uMaxField.updateValueFromSource();
			
			// Gradient mode, both bounds and the see-all button are usable only while isovalues
			// are shown and the stage is compatible. Otherwise the labels turn gray.
			gradientModeCheckBox.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
			uMinField.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
			uMaxField.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
			uMinLabel.setForeground(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
			uMaxLabel.setForeground(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
			seeAllButton.setEnabled(isovalueVisibleCheckBox.isSelected() && stage.isCompatibleWithIsovalue());
		}
	}
	
	// ========================================= UTILITIES =======================================
	
	/**
	 * Initialize column sizes.
	 */
	private static void initColumnWidth(XTable table) {
		// Column 0, the row number, gets a preferred width of 1 so it stays narrow. sizeWidthToFit
		// sizes each other column to its header.
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(1); //first column should be tight
			}
			else {
				column.sizeWidthToFit();
			}
		}
	}
	
	/** List selection state. */
	private enum State {
		/**
		 * The node tab moves between all three states through its selection listener. The triangle
		 * tab only switches between empty and not selected.
		 */
		LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED}
	
	// =========================================== MESSAGES ======================================
	
	private class UnknownNodeMessage implements ImportMessage {
		/**
		 * foundIndex is the 1-based node number as typed, and nodeIndex is the corner column, 1 to
		 * 3. Both are substituted into the message text.
		 */
		private final int foundIndex;
		private final int nodeIndex;
		private UnknownNodeMessage(int foundIndex, int nodeIndex) {
			this.foundIndex = foundIndex;
			this.nodeIndex = nodeIndex;
		}
		public String getMessage() {
			// %i receives the typed node number and %n the corner number.
			return Resource.getLabel("indice_noeud_incorrect", "%i", ""+foundIndex, "%n", ""+nodeIndex);
		}
	}
}
