/*
 * Shows the ordered points of one situation's polygonal failure surface in an editable table, with
 * buttons to add, delete, delete all, sort by abscissa and import points. Each change is made by
 * an undo edit object: its doo() applies the change and its result is passed to the main frame's
 * undo manager, and MainFrame.updateAll() then refreshes the views. The table model reads the
 * situation on every call, so row i is always point i of the situation. Selecting a row also
 * selects that point in the graphical panel, and a State value decides which buttons are enabled.
 * A key dispatcher, added in addNotify and removed in removeNotify, sends Tab from the delete-all
 * button back into the table.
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
import java.io.File;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.DynamicXTable;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.SituationPolygonalSurfacePointNotIncreasingError;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.PolygonalSurfacePointAdditionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointDeletionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointOrderModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointPorePressureModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointsDeletionEdit;
import evrilio.talren.gui.wizard.AbstractImportWizard;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * Ecran d'une surface de rupture polygonale
 */
public class PolygonalSurfacePropertyPanel extends AbstractPropertyPanel {

    /*
     * Table contenant tous les points de la surface polygonale
     */
    private final DynamicXTable table;

    /*
     * Enumeration d'etats
     */
    private enum State {
	/**
	 * LIST_EMPTY means the situation has no points, LIST_NOT_SELECTED means it has points but no
	 * row is selected, and LIST_SELECTED means a row is selected.
	 */
	LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED
    };

    /**
     * Last state passed to setCurrentState; the delete handler reads it and does nothing unless a
     * row is selected.
     */
    private State currentState;

    /*
     * State-dependant JComponent listing
     */
    private final JButton addButton, deleteButton, deleteAllButton, sortXButton, importButton;

    /*
     * Situation that the polygonal surface points are attached to
     */
    private final Situation situation;

    /*
     * Tab cycling from deleteAllButton back into the table
     */
    private final KeyEventDispatcher tabKeyDispatcher;

    /**
     * Searches every situation of every stage of the current project and returns false once this
     * panel's situation can no longer be reached from any of them.
     */
    @Override
    public boolean isCorrect() {
	// Check that the currently edited situation is still part of the
	// project
	for (Stage stage : ProjectUtils.getProject().getStages()) {
	    for (Situation situation : stage.getSituations()) {
		// Reference comparison, so a different situation holding equal data does not count as a
		// match.
		if (situation == this.situation) {
		    return true;
		}
	    }
	}
	return false;
    }

    /*
     * Change state
     */
    private void setCurrentState(final State state) {
	currentState = state;
	// The add button is enabled in every state and the import button is never touched here. The
	// sort button is enabled only when the abscissae are not already increasing, and it is always
	// disabled in LIST_EMPTY.
	switch (currentState) {
	case LIST_EMPTY:
	    addButton.setEnabled(true);
	    deleteButton.setEnabled(false);
	    deleteAllButton.setEnabled(false);
	    sortXButton.setEnabled(false);
	    break;
	case LIST_NOT_SELECTED:
	    addButton.setEnabled(true);
	    deleteButton.setEnabled(false);
	    deleteAllButton.setEnabled(true);
	    // The order is checked again on each state change because adding, deleting or editing a
	    // point can break or restore increasing abscissae.
	    sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError
		    .arePolygonalSurfacePointAbscissaeIncreasing(situation));
	    break;
	case LIST_SELECTED:
	    addButton.setEnabled(true);
	    deleteButton.setEnabled(true);
	    deleteAllButton.setEnabled(true);
	    sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError
		    .arePolygonalSurfacePointAbscissaeIncreasing(situation));
	    break;
	default:
	    break;
	}
    }

    /**
     * The buttons are created before the table because the focus actions and the key dispatcher
     * below refer to them. Listeners are attached only after the table and its model exist.
     */
    public PolygonalSurfacePropertyPanel(Situation situation) {
	this.situation = situation;

	JPanel polySurfacePropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel(
		"surface_rupture_quelconque_titre", "surface_rupture_quelconque"), new SituationPropertyPanel(
		situation));

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/* Add a point button */
	addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");

	/* Delete a point button */
	deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"),
		"bouton_supprimer_tip");

	/* Delete all points button */
	deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"),
		"bouton_supprimer_tout_tip");

	/* Sort points button */
	sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
	// This first value is replaced by the setCurrentState call further down, which applies the
	// same check when the situation has points.
	sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError
		.arePolygonalSurfacePointAbscissaeIncreasing(situation));

	/* Import points button */
	importButton = GUIFactory.createButton(null, Image.getIcon("general_import_icon.png"),
		Resource.getLabel("importer_points_depuis"));

	buttonPanel.add(addButton);
	buttonPanel.add(deleteButton);
	buttonPanel.add(deleteAllButton);
	buttonPanel.add(sortXButton);
	buttonPanel.add(importButton);

	/*
	 * Table modele statique
	 */
	final PolygonalSurfacePointTableModel polygonalSurfacePointTableModel = new PolygonalSurfacePointTableModel();
	/* Creation de la table avec le modele precedent */
	table = new DynamicXTable(polygonalSurfacePointTableModel) {

	    // With fewer than two rows every cell gets the highlight colour and a "not enough points"
	    // tooltip. DefaultTableCellRenderer.setBackground also stores the colour as the renderer's
	    // unselected background, so the shared column 0 renderer would keep the highlight after a
	    // second point is added unless it is reset to the table background here.
	    @Override
	    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		final Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JComponent) {
		    final JComponent jc = (JComponent) c;
		    // The row count equals the situation's point count, so adding a second point removes
		    // the warning on the next repaint.
		    if (table.getRowCount() < 2) {
			jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			jc.setToolTipText(Resource.getLabel("polygonal_pas_assez_points_erreur"));
		    } else {
			if (column == 0) {
			    jc.setBackground(getBackground());
			}
			jc.setToolTipText(null);
		    }
		}
		return c;
	    }
	};

	/* Forces a point's selection when the JTable gains focus */
	table.addFocusListener(new FocusAdapter() {

	    @Override
	    public void focusGained(final FocusEvent e) {
		try {
		    // Selects row 0, column 1 (the X cell) only when nothing is selected and at least one
		    // point exists. Because toggle is true and the cell is not selected, the call selects
		    // it.
		    if (table.getSelectionModel().isSelectionEmpty()) {
			if (table.getModel().getRowCount() > 0) {
			    table.changeSelection(0, 1, true, false);
			}
		    }
		} catch (final Exception exc) {
		    // Ignore exceptions that occur when table is being re-built.
		}
	    };
	});

	// Forces the selected point object to change when the JTable gains focus
	table.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(final FocusEvent e) {
		try {
		    // The row index is also the point index, because the model maps row i to situation
		    // point i.
		    final int index = table.getSelectedRow();
		    if (index > -1) {
			try {
			    // The graphical panel's selection is set only when it holds a different object, so
			    // focus changes do not trigger a redundant selection change.
			    if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != situation
				    .getPolygonalSurfacePoint(index)) {
				/*
				 * Forces the selected vertex object change in the
				 * GraphicalPanel
				 */
				MainFrame.getMainFrame().getGraphicalPanel()
					.setSelectedPaintable(situation.getPolygonalSurfacePoint(index));
			    }
			} catch (IndexOutOfBoundsException iOOBE) {
			    // Ignores exception
			}
		    }
		} catch (final Exception exc) {
		    // Ignore exceptions that occur when table is being re-built.
		}
	    };
	});

	/* Double click to zoom to the selected point */
	table.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(final MouseEvent e) {
		// On a left double click, zooms to the graphical panel's selected paintable. The selection
		// listener has already set it to the clicked point.
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
		    MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
		}
	    }
	});

	/*
	 * Instaure les transferts de focus de la zone d'edition vers les
	 * boutons
	 */
	new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), addButton);
	// Shift Tab in an edited cell moves focus to the import button, the last button in the row.
	new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), importButton);
	// Enter and shift Enter are registered with no target button.
	new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
	new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

	// getColumnClass returns Double for every column after the first, so X, Y and pore pressure
	// use this renderer and editor. Column 0 is Integer and gets the centred renderer set below.
	table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(polygonalSurfacePointTableModel));
	table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

	JScrollPane tableContainerScrollPane = new JScrollPane(table);

	// The table fills the viewport height, so the empty area below the rows still belongs to the
	// table.
	table.setPreferredScrollableViewportSize(new Dimension(50, 70));
	table.setFillsViewportHeight(true);
	table.getTableHeader().setReorderingAllowed(false);
	table.getTableHeader().setResizingAllowed(false);

	// Fixed row height
	table.setRowHeight(20);

	/*
	 * Aligns the index numbers in the center of the JTable
	 */
	DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
	defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
	// Only the numbering column is centred; the other columns keep the formatted renderer.
	table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    @Override
	    public void valueChanged(final ListSelectionEvent e) {
		// Any selected row moves to LIST_SELECTED and selects that point in the graphical panel.
		// No selection moves to LIST_NOT_SELECTED and clears the graphical selection.
		if (table.getSelectedRow() > -1) {
		    setCurrentState(State.LIST_SELECTED);
		    // An IndexOutOfBoundsException is swallowed for the case where the selection still
		    // points at a row that the situation no longer has.
		    try {
			MainFrame.getMainFrame().getGraphicalPanel()
				.setSelectedPaintable(situation.getPolygonalSurfacePoint(table.getSelectedRow()));
		    } catch (IndexOutOfBoundsException iOOBE) {
			// Ignores exception
		    }
		} else {
		    setCurrentState(State.LIST_NOT_SELECTED);
		    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
	    }
	});

	// Initialise the size of the columns in the table
	initColumnWidth(table);

	// The panel always opens with no row selected, so the only states possible here are the two
	// without a selection.
	if (situation.getPolygonalSurfacePointCount() > 0) {
	    setCurrentState(State.LIST_NOT_SELECTED);
	} else {
	    setCurrentState(State.LIST_EMPTY);
	}

	/*
	 * Panel combinant le JScrollPane et le Panel de boutons
	 */
	JPanel centerPanel = new JPanel(new BorderLayout());
	centerPanel.add(tableContainerScrollPane, BorderLayout.CENTER);
	centerPanel.add(buttonPanel, BorderLayout.NORTH);
	polySurfacePropPanel.add(centerPanel, BorderLayout.CENTER);

	// Add new point button
	addButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		// The new point is inserted at the index that ABSCISSA_ORDER_ALGORITHM computes from the
		// current list. The X cell to edit is then found with indexOf2 on the new point, not taken
		// from that index, so the cell matches where the edit actually placed it.
		final PolygonalSurfacePoint newPolygonalSurfacePoint = new StandardPolygonalSurfacePoint(situation);
		MainFrame.getMainFrame()
			.getUndoManager()
			.addEdit(
				new PolygonalSurfacePointAdditionEdit(newPolygonalSurfacePoint, situation,
					PolygonalSurfacePoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(
						newPolygonalSurfacePoint, situation.getPolygonalSurfacePoints())).doo());
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPolygonalSurfacePoint);
		setCurrentState(State.LIST_SELECTED);
		PropertyPanelUtils.moveToAndEditCell(table, situation.getPolygonalSurfacePoints().indexOf2(
			newPolygonalSurfacePoint), 1, true);
		// updateAll runs last, after the selection and the cell editor are set.
		MainFrame.getMainFrame().updateAll();
	    }
	});

	// Delete currently selected point button
	deleteButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		// Guard against unsuspected conditions
		if (currentState != State.LIST_SELECTED) {
		    // Returns early if the button is fired while no row is selected.
		    return;
		}

		// The deleted index is kept so moveToNextRowAfterDelete can place the selection relative
		// to it after the point is gone.
		final int rowToDelete = table.getSelectedRow();
		if (rowToDelete > -1) {
		    final PolygonalSurfacePoint polygonalSurfacePoint = situation
			    .getPolygonalSurfacePoint(rowToDelete);
		    MainFrame.getMainFrame().getUndoManager()
			    .addEdit(new PolygonalSurfacePointDeletionEdit(polygonalSurfacePoint, situation).doo());
		    // If points remain, select the first in the table
		    if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
			setCurrentState(State.LIST_SELECTED);
		    } else {
			setCurrentState(State.LIST_EMPTY);
		    }
		}

		// Runs even when no row was selected, with rowToDelete equal to -1.
		PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);

		MainFrame.getMainFrame().updateAll();
	    }
	});

	// Delete all points button
	deleteAllButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		// Nothing is deleted unless the user answers Yes, but updateAll runs either way.
		final int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
			Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (res == JOptionPane.YES_OPTION) {
		    MainFrame.getMainFrame().getUndoManager()
			    .addEdit(new PolygonalSurfacePointsDeletionEdit(situation).doo());
		    setCurrentState(State.LIST_EMPTY);
		}
		MainFrame.getMainFrame().updateAll();
	    }
	});

	// Sort by X components in the list of points
	sortXButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		// Builds a SmartList from the situation's points and sorts it with the abscissa
		// comparator. Collections.sort is stable, so points with equal X keep their current
		// relative order.
		List2<PolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<PolygonalSurfacePoint>(
			(Sequence) situation.getPolygonalSurfacePoints());
		Collections.sort(polygonalSurfacePoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
		// The sorted order is passed as an array to the order-modification edit, which applies it
		// through doo() and records it for undo.
		MainFrame.getMainFrame()
			.getUndoManager()
			.addEdit(
				new PolygonalSurfacePointOrderModificationEdit(polygonalSurfacePoints
					.toArray(new PolygonalSurfacePoint[polygonalSurfacePoints.size()]), situation)
					.doo());
		MainFrame.getMainFrame().updateAll();
	    }
	});

	// Import a list of points from the clipboard or a text file
	importButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		// A new popup is built on every click, with one item for clipboard import and one for
		// text-file import.
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_presse_papiers"),
			Image.getIcon("import_from_clipboard_icon.png"));
		menuItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			// Both wizards receive the same import worker, which decides how imported rows become
			// points of this situation.
			new ClipboardImportWizard<PolygonalSurfacePoint>(polygonalSurfacePointImportWorker);
		    }
		});
		popupMenu.add(menuItem);
		menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_txt"),
			Image.getIcon("import_from_text_icon.png"));
		menuItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
			// A null last directory is passed to the chooser as a null starting folder.
			File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
			File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"),
				FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
				new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER)
				.getSelectedFile();
			// The text wizard starts only when the chooser returns a file.
			if (selectedFile != null) {
			    new TXTImportWizard<PolygonalSurfacePoint>(polygonalSurfacePointImportWorker, selectedFile);
			}
		    }
		});
		popupMenu.add(menuItem);
		// The popup opens just below the import button, aligned with its left edge.
		popupMenu.show(importButton, 0, importButton.getHeight());
		// The state is set to LIST_NOT_SELECTED as soon as the popup opens, before any import has
		// run.
		setCurrentState(State.LIST_NOT_SELECTED);
	    }
	});

	// The titled border goes around this whole panel, which holds the title panel, the buttons and
	// the table.
	setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
		Resource.getLabel("propriete_situation")));
	add(polySurfacePropPanel);

	tabKeyDispatcher = new KeyEventDispatcher() {
	    public boolean dispatchKeyEvent(KeyEvent e) {
		// The dispatcher is registered on the global KeyboardFocusManager while the panel is
		// displayed. It also detaches itself on the first key event after the project changes, so
		// stale panels stop intercepting keys.
		if (project != ProjectUtils.getProject()) {
		    // The project has changed: this panel is obsolete, so the
		    // dispatcher unregisters itself
		    ((KeyboardFocusManager.getCurrentKeyboardFocusManager())).removeKeyEventDispatcher(this);
		    return false;
		}
		// Shift Tab is never intercepted, so reverse focus traversal from any button keeps its
		// normal behaviour.
		if (e.isShiftDown()) {
		    return false;
		}
		// Only KEY_PRESSED is handled. The typed and released events of the same Tab fall through
		// with false.
		if (e.getID() != KeyEvent.KEY_PRESSED) {
		    return false;
		}
		final int keyCode = e.getKeyCode();
		// Returning true consumes the Tab, so the focus manager does not also move focus to the
		// next component after the delete-all button.
		if (keyCode == KeyEvent.VK_TAB
			&& (KeyboardFocusManager.getCurrentKeyboardFocusManager()).getFocusOwner() == deleteAllButton) {
		    if (table.getRowCount() > 0) {
			// Selects the X cell of the first row without toggling, then focuses the table. With
			// an empty table, focus moves with no selection.
			table.changeSelection(0, 1, false, false);
		    }
		    table.requestFocusInWindow();
		    return true;
		}
		return false;
	    };
	};
    }

    /**
     * Registers the dispatcher each time the panel is added to a displayed hierarchy, and
     * removeNotify removes it again.
     */
    @Override
    public void addNotify() {
	super.addNotify();
	((KeyboardFocusManager.getCurrentKeyboardFocusManager())).addKeyEventDispatcher(tabKeyDispatcher);
    }

    @Override
    public void removeNotify() {
	((KeyboardFocusManager.getCurrentKeyboardFocusManager())).removeKeyEventDispatcher(tabKeyDispatcher);
	super.removeNotify();
    }

    /*
     * Selectionne un point
     */
    public void setSelectedPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint) {
	// A null point is ignored. Otherwise its row is looked up with indexOf2 and the X column is
	// targeted, with false where the add handler passes true.
	if (polygonalSurfacePoint != null) {
	    PropertyPanelUtils.moveToAndEditCell(table, situation.getPolygonalSurfacePoints().indexOf2(
		    polygonalSurfacePoint), 1, false);
	}
    }

    /*
     * Initialise la largeur des colonnes du tableau en fonction de la taille de
     * la chaine d'intitule de la colonne
     */
    private void initColumnWidth(final DynamicXTable table) {
	TableColumn column = null;
	for (int i = 0; i < table.getColumnCount(); i++) {
	    column = table.getColumnModel().getColumn(i);
	    // The numbering column gets a preferred width of 1 so the other columns take most of the
	    // space. Each other column is sized to its header by sizeWidthToFit.
	    if (i == 0) {
		column.setPreferredWidth(1);
		continue;
	    }
	    column.sizeWidthToFit();
	}
    }

    /**
     * Adapter through which both import wizards create points, remove points and store values. It
     * uses the same situation as the panel.
     */
    private final AbstractImportWizard.ImportWorker<PolygonalSurfacePoint> polygonalSurfacePointImportWorker = new AbstractImportWizard.ImportWorker<PolygonalSurfacePoint>() {

	public boolean objectsExist() {
	    // Reports whether the situation already has points.
	    return situation.getPolygonalSurfacePointCount() > 0;
	};

	@Override
	public void removeObjects(AbstractImportWizard.ImportWorker.ImportReport report) {
	    // Clears every point directly on the situation; no undo edit is recorded here.
	    situation.removePolygonalSurfacePoints();
	}

	@Override
	public PolygonalSurfacePoint createObject(AbstractImportWizard.ImportWorker.ImportReport report) {
	    // Each imported row starts as a new standard point of this situation; the field workers
	    // then fill in X and Y.
	    return new StandardPolygonalSurfacePoint(situation);
	}

	@Override
	public void addObject(PolygonalSurfacePoint object, AbstractImportWizard.ImportWorker.ImportReport report) {
	    // Points are appended in import order, not placed by abscissa. After an unsorted import
	    // the sort button becomes available at the next update.
	    situation.addPolygonalSurfacePoint(object);
	}

	@Override
	public void finalizeImport(AbstractImportWizard.ImportWorker.ImportReport report) {
	    // Refreshes every view once, after all imported points have been added.
	    MainFrame.getMainFrame().updateAll();
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractImportWizard.ImportWorker.FieldWorker<PolygonalSurfacePoint>[] getFieldWorkers() {
	    // X comes first, then Y, in this order.
	    return new AbstractImportWizard.ImportWorker.FieldWorker[] { POLYGONAL_SURFACE_POINT_X_FIELD_WORKER,
		    POLYGONAL_SURFACE_POINT_Y_FIELD_WORKER };
	}
    };

    /**
     * Stores an imported number as X and keeps the point's current Y. It is static, so every panel
     * shares it.
     */
    private final static AbstractImportWizard.ImportWorker.FieldWorker<PolygonalSurfacePoint> POLYGONAL_SURFACE_POINT_X_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<PolygonalSurfacePoint>() {

	@Override
	public String getName() {
	    return Resource.getLabel("x");
	}

	@Override
	protected Formatter getFormatter() {
	    return PropertyPanel.METER_DECIMAL_FORMATTER;
	}

	@Override
	protected PolygonalSurfacePoint setValueOnObject(double value, PolygonalSurfacePoint object,
		AbstractImportWizard.ImportWorker.ImportReport report) {
	    // Only X changes here; the Y worker sets Y on the same object in a separate step.
	    object.setLocation(value, object.getY());
	    return object;
	}
    };

    /**
     * Stores an imported number as Y and keeps the point's current X. It mirrors the X worker.
     */
    private final static AbstractImportWizard.ImportWorker.FieldWorker<PolygonalSurfacePoint> POLYGONAL_SURFACE_POINT_Y_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<PolygonalSurfacePoint>() {

	@Override
	public String getName() {
	    return Resource.getLabel("y");
	}

	@Override
	protected Formatter getFormatter() {
	    return PropertyPanel.METER_DECIMAL_FORMATTER;
	}

	@Override
	protected PolygonalSurfacePoint setValueOnObject(double value, PolygonalSurfacePoint object,
		AbstractImportWizard.ImportWorker.ImportReport report) {
	    object.setLocation(object.getX(), value);
	    return object;
	}
    };

    /*
     * Modele static de table d'edition des coordonnees du point
     */
    private class PolygonalSurfacePointTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

	/*
	 * Nom des colonnes
	 */
	private final String[] columnNames1 = new String[] { Resource.getLabel("numero"),
		Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
		Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()) };

	protected final String[] tooltips1 = new String[] { Resource.getLabel("numero_elements_surface_quelconque_tip"),
		Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip") };

	/**
	 * The same three headers as the first layout, plus a pore-pressure header whose %u is replaced
	 * by the project's pressure unit.
	 */
	private final String[] columnNames2 = new String[] { Resource.getLabel("numero"),
		Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
		Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
		Resource.getLabel("u_unite", "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()) };

	protected final String[] tooltips2 = new String[] { Resource.getLabel("numero_elements_surface_quelconque_tip"),
		Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip"),
		Resource.getLabel("u_unite_polysurface_tip") };

	@Override
	public int getRowCount() {
	    // Read from the situation on every call, so rows follow additions, deletions and imports.
	    return situation.getPolygonalSurfacePointCount();
	}

	@Override
	public int getColumnCount() {
	    // Four columns when the examinable gives hydraulic data along the failure surface,
	    // otherwise three.
	    if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		return columnNames2.length;
	    }
	    return columnNames1.length;
	}

	@Override
	public String getColumnName(int col) {
	    if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		return columnNames2[col];
	    }
	    return columnNames1[col];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
	    // The numbering is one-based: row 0 shows 1.
	    if (columnIndex == 0) {
		return rowIndex + 1;
	    }

	    if (columnIndex == 1) {
		return situation.getPolygonalSurfacePoint(rowIndex).getX();
	    }

	    if (columnIndex == 2) {
		return situation.getPolygonalSurfacePoint(rowIndex).getY();
	    }

	    // Column 3 exists only with GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE.
	    if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		if (columnIndex == 3) {
		    return situation.getPolygonalSurfacePoint(rowIndex).getPorePressure();
		}
	    }

	    // Any other column falls back to 0.0.
	    return 0.0;
	}

	public boolean isCellEditable(int row, int col) {
	    // Every column except the numbering can be edited.
	    return col > 0;
	}

	public void setValueAt(Object value, int row, int col) {
	    if (col == 1) {
		// X is clamped to the project's [XMin, XMax] range; for example, with a range of 0 to 100,
		// typing 120 stores 100. Y is not clamped.
		double x = (Double) value;
		if (x < ProjectUtils.getProject().getXMin()) {
		    x = ProjectUtils.getProject().getXMin();
		} else if (x > ProjectUtils.getProject().getXMax()) {
		    x = ProjectUtils.getProject().getXMax();
		}
		// An edit is recorded only when the value actually changes, so the undo history gets no
		// empty steps.
		if (x != situation.getPolygonalSurfacePoint(row).getX()) {
		    MainFrame.getMainFrame()
			    .getUndoManager()
			    .addEdit(
				    new PolygonalSurfacePointModificationEdit(situation
					    .getPolygonalSurfacePoint(row), new Point2D.Double(x, situation
					    .getPolygonalSurfacePoint(row).getY())).doo());
		    MainFrame.getMainFrame().updateAll();
		}
	    } else if (col == 2) {
		double y = (Double) value;
		if (y != situation.getPolygonalSurfacePoint(row).getY()) {
		    MainFrame.getMainFrame()
			    .getUndoManager()
			    .addEdit(
				    new PolygonalSurfacePointModificationEdit(situation
					    .getPolygonalSurfacePoint(row), new Point2D.Double(situation
					    .getPolygonalSurfacePoint(row).getX(), y)).doo());
		    MainFrame.getMainFrame().updateAll();
		}
	    } else if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		// Pore pressure is written only when the fourth column exists for this hydraulic condition
		// type.
		if (col == 3) {
		    double porePressure = (Double) value;
		    if (porePressure != situation.getPolygonalSurfacePoint(row).getPorePressure()) {
			MainFrame.getMainFrame()
				.getUndoManager()
				.addEdit(
					new PolygonalSurfacePointPorePressureModificationEdit(situation
						.getPolygonalSurfacePoint(row), porePressure).doo());
			MainFrame.getMainFrame().updateAll();
		    }
		}
	    }
	    // The change is fired for the edited cell even when no edit was recorded.
	    fireTableModelChanged(new int[] { row, row, col });
	}

	@Override
	public String[] getTooltips() {
	    if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		return tooltips2;
	    } else {
		return tooltips1;
	    }
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
	    // Add formatter for all editable columns

	    if (columnName.equals(columnNames2[1]) || columnName.equals(columnNames2[2])) {
		return PropertyPanel.METER_DECIMAL_FORMATTER;
	    } else if (situation.getExaminable().getHydraulicConditionType()
		    .equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
		if (columnName.equals(columnNames2[3])) {
		    // The pore-pressure column uses a formatter that depends on the unit system; any other
		    // header gets null.
		    return PropertyPanelUtils.getSystemUnitDependantFormatter();
		}
	    }
	    return null;
	}

	public String getStringForRow(int rowIndex) {
	    // Every row returns an empty string.
	    return "";
	}

	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
	    // No sorters are offered; the point order comes only from the situation and the sort
	    // button.
	    return new DirectTableModel.Sorter<?>[] {};
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
	    // Integer for the numbering column, Double for every other column, which picks the
	    // formatted renderer and editor set in the constructor.
	    return columnIndex == 0 ? Integer.class : Double.class;
	}

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update() {
	// Recomputes the sort button's state, because another view may have changed the point order,
	// then revalidates the table and repaints the panel.
	sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError
		.arePolygonalSurfacePointAbscissaeIncreasing(situation));
	table.revalidate();
	repaint();
    }

}
