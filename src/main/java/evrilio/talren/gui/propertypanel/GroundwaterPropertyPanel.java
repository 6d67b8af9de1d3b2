/*
 * Shows one stage's groundwater points as a table of number, x, y and angle, with add, delete,
 * delete-all and sort-by-x buttons above it. The table model reads directly from the stage. Every
 * change builds an undoable edit, applies it with doo(), hands the result to the main frame's undo
 * manager and then calls MainFrame.updateAll(). A State value records whether the list is empty,
 * has no selection or has a selection, and setCurrentState turns that into button enabling. Table
 * selection and the graphical panel's selected paintable are kept in step in both directions, and
 * a global key dispatcher is registered only while the panel is in a displayed hierarchy.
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
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterPointAngleModificationEdit;
import evrilio.talren.gui.undo.GroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterPointModificationEdit;
import evrilio.talren.gui.undo.GroundwaterPointOrderModificationEdit;
import evrilio.talren.gui.undo.GroundwaterPointsDeletionEdit;

/**
 * The groundwater point property panel
 */
public class GroundwaterPropertyPanel extends AbstractPropertyPanel {

    /**
     * Three list states, each mapped to one fixed set of enabled buttons by setCurrentState; the
     * add button is enabled in every state.
     */
    private enum State {
        LIST_EMPTY,
        LIST_NOT_SELECTED,
        LIST_SELECTED
    }

    private final XTable table;
    /**
     * Written only through setCurrentState; the delete handler reads it as a guard so that a stale
     * click with no selection does nothing.
     */
    private State currentState;
    private final JButton addButton, deleteButton, deleteAllButton, sortXButton;
    /**
     * The stage whose groundwater points are listed; the table model, the renderer checks and
     * every undoable edit read or modify this stage's point list.
     */
    private final Stage stage;

    /**
     * The panel is valid only while its stage is still one of the current project's stages,
     * compared by reference, so an equal but different stage object counts as missing.
     */
    @Override
    public boolean isCorrect() {
        for (Stage stage1 : ProjectUtils.getProject().getStages()) {
            if (stage1 == stage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the state and sets all four buttons in one place, so a state change cannot leave a
     * button out of step with it.
     */
    private void setCurrentState(State state) {
        currentState = state;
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
                // The sort button is enabled only when
                // StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing
                // returns false, so sorting is offered only when it can change the order;
                // LIST_SELECTED uses the same rule.
                sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
                break;
            case LIST_SELECTED:
                addButton.setEnabled(true);
                deleteButton.setEnabled(true);
                deleteAllButton.setEnabled(true);
                sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
                break;
        }
    }

    /**
     * Builds the buttons first, then the table and its listeners, then derives the initial state
     * from the point count, and wires the button actions last. setCurrentState needs the button
     * fields and stage to be assigned, which is why the state is chosen only after the buttons
     * exist.
     */
    public GroundwaterPropertyPanel(Stage stage) {
        this.stage = stage;

        // Creates the panel which holds the different components
        final JPanel groundWaterPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("nappe_toit_titre", "nappe_toit"), new StagePropertyPanel(stage));

        // Adds the buttons panel
        final JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");
        deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), "bouton_supprimer_tip");
        deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), "bouton_supprimer_tout_tip");
        sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
        // Sets the initial enabling of the sort button; the setCurrentState call made later in the
        // constructor sets it again, to false when the stage has no points.
        sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
        buttons_panel.add(addButton);
        buttons_panel.add(deleteButton);
        buttons_panel.add(deleteAllButton);
        buttons_panel.add(sortXButton);

        // Adds the table to add the x, y and angle coordinates
        final GroundwaterTableModel groundwaterTableModel = new GroundwaterTableModel();
        // Marks a whole row with the highlight colour and an error tooltip when the x value (model
        // column 1) breaks a boundary rule. The rules are tested in order and the first match
        // wins, so each row shows at most one message.
        table = new XTable(groundwaterTableModel) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                final Component c = super.prepareRenderer(renderer, row, column);

                if (c instanceof JComponent) {
                    JComponent jc = (JComponent) c;

                    // With fewer than two points every cell is flagged. Otherwise, for three
                    // points, row 0 is checked against the project's xMin and row 2 against its
                    // xMax, each with a 0.001 tolerance, while row 1 is only checked against the
                    // range [xMin, xMax].
                    if (table.getRowCount() < 2) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("nappe_au_moins_deux_points_erreur"));
                    } else if (row == 0
                            && !Tools.areApproximatelyEqual(Double.parseDouble(table.getValueAt(row, 1).toString()), ProjectUtils.getProject().getXMin(), 0.001)) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("nappe_xmin_erreur"));
                    } else if (row > 0
                            && row == table.getRowCount() - 1
                            && !Tools.areApproximatelyEqual(Double.parseDouble(table.getValueAt(row, 1).toString()), ProjectUtils.getProject().getXMax(), 0.001)) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("nappe_xmax_erreur"));
                    } else if (Double.parseDouble(table.getValueAt(row, 1).toString()) < ProjectUtils.getProject().getXMin()) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_toit_nappe_phreatique_inferieur_xmin_erreur"));
                    } else if (Double.parseDouble(table.getValueAt(row, 1).toString()) > ProjectUtils.getProject().getXMax()) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_toit_nappe_phreatique_superieur_xmax_erreur"));
                    } else {
                        // Column 0 uses a shared DefaultTableCellRenderer, which keeps a
                        // background set on it, so its background is reset here explicitly;
                        // otherwise a row that was flagged once would stay coloured after being
                        // corrected.
                        if (column == 0) {
                            jc.setBackground(getBackground());
                        }
                        jc.setToolTipText(null);
                    }
                }

                return c;
            }
        };
        // When the table gets focus with no selection and at least one row, the x cell of the
        // first row is selected, so keyboard entry starts on an editable cell.
        table.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                try {
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
                        table.changeSelection(0, 1, true, false);
                    }
                } catch (Exception ex) {
                    // Does nothing
                }
            }
        });
        // On focus, makes the graphical panel select the point of the selected row unless it is
        // already selected. A row index past the stage's point count is ignored.
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    final int index = table.getSelectedRow();
                    if (index > -1) {
                        try {
                            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != stage.getGroundwaterPoint(index)) {
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterPoint(index));
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            // Does nothing
                        }
                    }
                } catch (Exception ex) {
                    // Does nothing
                }
            }
        });

        // A left double-click on a row asks the menu panel to zoom to the selected paintable,
        // which the selection listener has already set to this row's point.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
                }
            }
        });

        // The tab keystrokes are given the buttons on either side of the table, addButton for TAB
        // and deleteAllButton for shift TAB; the two ENTER bindings get no target component.
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), addButton);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), deleteAllButton);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

        // Columns 1 to 3 report Double.class in getColumnClass, so these defaults give them the
        // formatted renderer and the smart editor; column 0 reports Integer and gets its own
        // renderer below.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(groundwaterTableModel));
        table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

        final JScrollPane scrollPane = new JScrollPane(table);
        // With a row height of 20, a preferred viewport height of 70 shows about three and a half
        // rows before scrolling.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowHeight(20);

        // Center alignment of the number of point
        final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        // The table selection listener
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A selected row moves the panel to LIST_SELECTED and selects that point in the
                // graphical panel. Clearing the selection moves it to LIST_NOT_SELECTED and clears
                // the graphical selection.
                if (table.getSelectedRow() > -1) {
                    setCurrentState(State.LIST_SELECTED);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterPoint(table.getSelectedRow()));
                    } catch (IndexOutOfBoundsException ex) {
                        // Does nothing
                    }
                } else {
                    setCurrentState(State.LIST_NOT_SELECTED);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        });

        // Runs after the model is attached, because it walks the table's column count.
        initColumnWidth(table);

        // The panel opens with no selection, so the starting state depends only on whether the
        // stage already has points.
        if (stage.getGroundwaterPointCount() > 0) {
            setCurrentState(State.LIST_NOT_SELECTED);
        } else {
            setCurrentState(State.LIST_EMPTY);
        }

        final JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(buttons_panel, BorderLayout.NORTH);

        groundWaterPropPanel.add(centerPanel, BorderLayout.CENTER);

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Adds a new item at the position given by its abscissa
                final GroundwaterPoint newGroundwaterPoint = new StandardGroundwaterPoint(stage);
                // The new point is inserted at the index the abscissa ordering algorithm computes
                // from the existing points, so adding keeps the order by x. The edit is applied
                // and registered for undo in one expression.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new GroundwaterPointAdditionEdit(
                        newGroundwaterPoint,
                        stage,
                        GroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(
                        newGroundwaterPoint,
                        stage.getGroundwaterPoints()))
                        .doo());
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterPoint);
                setCurrentState(State.LIST_SELECTED);

                // Looks the point up again by identity, then moves to its x cell (column 1) and
                // opens it for editing.
                PropertyPanelUtils.moveToAndEditCell(table, stage.getGroundwaterPoints().indexOf2(newGroundwaterPoint), 1, true);

                MainFrame.getMainFrame().updateAll();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is disabled outside LIST_SELECTED, but the check still stops an
                // action fired while no row is selected.
                if (currentState != State.LIST_SELECTED) {
                    return;
                }
                final int rowToDelete = table.getSelectedRow();
                if (rowToDelete > -1) {
                    // Deletes only if an item is selected
                    final GroundwaterPoint groundwaterPoint = stage.getGroundwaterPoint(rowToDelete);
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new GroundwaterPointDeletionEdit(
                            groundwaterPoint,
                            stage).doo());
                    // After a deletion, any remaining rows cause row 0 to be selected; an empty
                    // table switches to LIST_EMPTY, which disables every button except add.
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(0, 0);
                        setCurrentState(State.LIST_SELECTED);
                    } else {
                        setCurrentState(State.LIST_EMPTY);
                    }
                }

                // Runs even when no row was selected, passing the original row index, which is -1
                // in that case.
                PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);

                MainFrame.getMainFrame().updateAll();
            }
        });

        deleteAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Asks for confirmation first; only a YES answer deletes the points, as one
                // undoable edit, and empties the list state.
                final int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_tous"),
                        Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (res == JOptionPane.YES_OPTION) {
                    // Deletes all the groundwater points
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new GroundwaterPointsDeletionEdit(stage).doo());
                    setCurrentState(State.LIST_EMPTY);
                }

                // Refreshes the frame whether or not the user confirmed.
                MainFrame.getMainFrame().updateAll();
            }
        });

        sortXButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Get the groundwater point list (sort it)
                final List2<GroundwaterPoint> groundwaterPoints = new SmartList<GroundwaterPoint>((Sequence) stage.getGroundwaterPoints());
                // Sorts a SmartList built from the stage's points by abscissa, instead of sorting
                // the stage's list directly. The sorted order then reaches the stage only through
                // GroundwaterPointOrderModificationEdit, so the reordering can be undone.
                Collections.sort(groundwaterPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
                // The sorted list is turned into an array sized to the point count before it is
                // passed to the order edit.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new GroundwaterPointOrderModificationEdit(groundwaterPoints.toArray(new GroundwaterPoint[groundwaterPoints.size()]), stage)
                        .doo());

                MainFrame.getMainFrame().updateAll();
            }
        });

        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
        this.add(groundWaterPropPanel);

        // Global dispatcher: it sees key events for the whole application, not only this panel,
        // and it always returns false, so every event still reaches its normal target.
        tabKeyDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // This dispatcher is registered globally while the panel is displayed. It also
                // removes itself on the first key event after the project has been replaced, so
                // a stale panel stops reacting to keys.
                if (project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false; // false to continue processing the event.
                }
                // Shift is ignored so that shift TAB from the delete-all button keeps its normal
                // backward focus move.
                if (e.isShiftDown()) {
                    return false;
                }
                // TAB key pressed on the delete all button
                if (e.getID() == KeyEvent.KEY_PRESSED
                        && e.getKeyCode() == KeyEvent.VK_TAB
                        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteAllButton) {
                    // A forward TAB pressed while the delete-all button has focus selects the
                    // first row's x cell. The event is still passed on, so focus also moves as
                    // usual.
                    table.changeSelection(0, 1, false, false);
                    return false;
                }
                return false;
            }
        };
    }

    /**
     * Assigned at the end of the constructor and registered and removed by addNotify and
     * removeNotify, so the dispatcher is active only while the panel is in a displayed hierarchy.
     */
    private final KeyEventDispatcher tabKeyDispatcher;

    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens after super.addNotify, so the dispatcher is installed only once the
        // panel is part of a displayed hierarchy.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify, so a detached panel stops receiving global key
        // events.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
        super.removeNotify();
    }

    /**
     * Called from outside to mirror a graphical selection in the table. A null point leaves the
     * table unchanged, and the cell is selected without being opened for editing.
     */
    public void setSelectedGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
        if (groundwaterPoint != null) {
            PropertyPanelUtils.moveToAndEditCell(table, stage.getGroundwaterPoints().indexOf2(groundwaterPoint), 1, false);
        }
    }

    /**
     * Column 0 only shows the row number, so it is given a preferred width of 1 and the layout
     * keeps it as narrow as possible. The value columns are sized to fit their headers.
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

    // The model to add the x, y and angle coordinates of each groundwater point in a table
    private class GroundwaterTableModel extends PassiveDirectTableModel {

        /**
         * The headers include the project's length and angle unit strings, read once when the
         * model is created. getFormatterFor matches on these exact strings, so both must come from
         * this array.
         */
        private final String[] columnNames = {
            Resource.getLabel("numero"),
            Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("angle_degree", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})};

        private final String[] tooltips = {
            Resource.getLabel("numero_elements_groundwater_tip"),
            Resource.getLabel("x_point_tip"),
            Resource.getLabel("y_point_tip"),
            Resource.getLabel("angle_degree_tip")
        };

        /**
         * Rows come straight from the stage, so the count follows additions and deletions without
         * the model keeping any copy.
         */
        @Override
        public int getRowCount() {
            return stage.getGroundwaterPointCount();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // The row number shown is one-based: row index 0 displays 1.
                return (rowIndex + 1);
            }
            if (columnIndex == 1) {
                return stage.getGroundwaterPoint(rowIndex).getX();
            }
            if (columnIndex == 2) {
                return stage.getGroundwaterPoint(rowIndex).getY();
            }
            if (columnIndex == 3) {
                return stage.getGroundwaterPoint(rowIndex).getAngle();
            }
            // Only reached for a column index above 3, which getColumnCount never reports.
            return 0.0;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Every column except the row number is editable.
            return (col > 0);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Records an edit only when the value differs from the stored one, so committing an
            // unchanged cell adds nothing to the undo history. X and y changes move the point with
            // a new Point2D that keeps the other coordinate, while angle changes use their own
            // edit type.
            if (col == 1) {
                final double x = (Double) value;
                if (x != stage.getGroundwaterPoint(row).getX()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterPointModificationEdit(
                            stage.getGroundwaterPoint(row),
                            new Point2D.Double(
                            x,
                            stage.getGroundwaterPoint(row).getY()))
                            .doo());
                    MainFrame.getMainFrame().updateAll();
                }
            } else if (col == 2) {
                final double y = (Double) value;
                if (y != stage.getGroundwaterPoint(row).getY()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterPointModificationEdit(
                            stage.getGroundwaterPoint(row),
                            new Point2D.Double(
                            stage.getGroundwaterPoint(row).getX(),
                            y))
                            .doo());
                    MainFrame.getMainFrame().updateAll();
                }
            } else if (col == 3) {
                final double angle = (Double) value;
                if (angle != stage.getGroundwaterPoint(row).getAngle()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterPointAngleModificationEdit(
                            stage.getGroundwaterPoint(row),
                            angle)
                            .doo());
                    MainFrame.getMainFrame().updateAll();
                }
            }
            // The change event fires for the edited cell even when no edit was recorded.
            this.fireTableModelChanged(row, row, col);
        }

        @Override
        public String[] getTooltips() {
            return tooltips;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // The formatter is chosen by header text: x and y use the meter formatter, the angle
            // uses the angle formatter, and the row number column gets null.
            if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            } else if (columnName.equals(columnNames[3])) {
                return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
            }

            return null;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }

        @Override
        public DirectTableModel.Sorter<?>[] getAvailableSorters() {
            return new DirectTableModel.Sorter[]{};
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Drives the default renderer and editor choices: column 0 is Integer, so it is not
            // matched by the Double defaults set in the constructor.
            return columnIndex == 0 ? Integer.class : Double.class;
        }
    }

    /**
     * Refreshes only what can change from outside the panel: the sort button's enabling, using the
     * same rule as setCurrentState, plus the table layout and painting. Row data needs no copy
     * because the model reads the stage directly.
     */
    @Override
    public void update() {
        sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
        table.revalidate();
        this.repaint();
    }
}
