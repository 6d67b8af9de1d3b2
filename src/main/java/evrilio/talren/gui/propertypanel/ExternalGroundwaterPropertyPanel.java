/*
 * Shows and edits one stage's external groundwater points as a three-column table: row number, x
 * and y. Every add, delete, delete-all, sort and cell edit is run through an undoable edit and
 * registered with the main frame's undo manager, and `MainFrame.updateAll()` is then called. The
 * table model reads the stage's point list directly, so the table always shows the stage's current
 * points. A private `State` value controls which buttons are enabled. The selected row is kept in
 * step with the graphical panel's selected paintable, and a global key dispatcher exists only
 * while the panel is displayed.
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
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ExternalGroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointModificationEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointOrderModificationEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointsDeletionEdit;

/**
 * Builds an external groundwater points table.
 */
public class ExternalGroundwaterPropertyPanel extends AbstractPropertyPanel {

    /**
     * Graphical component representing a table for the external groundwater points.
     */
    private final XTable table;

    /**
     * Current state of the list, which drives the enabling of the buttons.
     */
    private State currentState;

    /**
     * Graphical component to add an external groundwater point to the table.
     */
    private final JButton addButton;

    /**
     * Graphical component to delete an external groundwater point of the table.
     */
    private final JButton deleteButton;

    /**
     * Graphical component to delete all external groundwater points of the table.
     */
    private final JButton deleteAllButton;

    /**
     * Graphical component to sort external groundwater points of the table.
     */
    private final JButton sortXButton;

    /**
     * The stage whose external groundwater points are modified.
     */
    private final Stage stage;

    /**
     * The panel is valid only while its stage is still in the current project. Stages are matched
     * by identity, not by equality, so a stage that has been removed or replaced makes this return
     * false.
     */
    @Override
    public boolean isCorrect() {
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            if (stage == this.stage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sort is enabled only when the stage's abscissae are not already increasing. For example, x
     * values 2, 5, 8 disable sort and 5, 2, 8 enable it. Add is always enabled, and delete-all
     * needs at least one row.
     */
    private void setCurrentState(State state) {
        this.currentState = state;
        switch (this.currentState) {
            case LIST_EMPTY:
                this.addButton.setEnabled(true);
                this.deleteButton.setEnabled(false);
                this.deleteAllButton.setEnabled(false);
                this.sortXButton.setEnabled(false);
                break;
            case LIST_NOT_SELECTED:
                this.addButton.setEnabled(true);
                this.deleteButton.setEnabled(false);
                this.deleteAllButton.setEnabled(true);
                this.sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
                break;
            case LIST_SELECTED:
                this.addButton.setEnabled(true);
                this.deleteButton.setEnabled(true);
                this.deleteAllButton.setEnabled(true);
                this.sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
                break;
        }
    }

    /**
     * Builds the property panel of the external groundwater points of a stage.
     *
     * @param stage Stage whose external groundwater points are modified.
     */
    public ExternalGroundwaterPropertyPanel(Stage stage) {
        // The stage must be stored first, because the listeners, the table model and the later
        // state calls all read it.
        this.stage = stage;
        JPanel externalGroundwaterPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("nappe_exterieure_titre", "nappe_exterieure"),
                new StagePropertyPanel(stage));

        JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");
        this.deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), "bouton_supprimer_tip");
        this.deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), "bouton_supprimer_tout_tip");

        this.sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
        this.sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));

        buttons_panel.add(this.addButton);
        buttons_panel.add(this.deleteButton);
        buttons_panel.add(this.deleteAllButton);
        buttons_panel.add(this.sortXButton);

        final ExternalGroundwaterTableModel externalGroundwaterTableModel = new ExternalGroundwaterTableModel();
        // Cells are coloured by the whole table and by each row's x value. With fewer than two
        // rows every cell is highlighted. Otherwise a row is highlighted when its column-1 value,
        // parsed back from text, is below the project's xMin or above its xMax. For example, with
        // xMin 0, a row with x -2.5 is highlighted with the below-xmin tooltip.
        this.table = new XTable(externalGroundwaterTableModel) {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent) {
                    JComponent jc = (JComponent) c;
                    if (ExternalGroundwaterPropertyPanel.this.table.getRowCount() < 2) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("nappe_exterieure_au_moins_deux_points_erreur"));
                    } else if (Double.parseDouble(ExternalGroundwaterPropertyPanel.this.table.getValueAt(row, 1).toString()) < ProjectUtils.getProject().getXMin()) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_nappe_phreatique_exterieure_inferieur_xmin_erreur"));
                    } else if (Double.parseDouble(ExternalGroundwaterPropertyPanel.this.table.getValueAt(row, 1).toString()) > ProjectUtils.getProject().getXMax()) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_nappe_phreatique_exterieure_superieur_xmax_erreur"));
                    } else {
                        // Column 0 uses a shared DefaultTableCellRenderer, which keeps any
                        // background set on it. Resetting it to the table's background stops an
                        // earlier highlight from carrying over to valid rows.
                        if (column == 0) {
                            jc.setBackground(this.getBackground());
                        }
                        jc.setToolTipText(null);
                    }
                }
                return c;
            }
        };
        // When the table gains focus with no selection and at least one row, the x cell of the
        // first row is selected, so keyboard entry has a starting cell.
        this.table.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                try {
                    if (ExternalGroundwaterPropertyPanel.this.table.getSelectionModel().isSelectionEmpty() &&
                            ExternalGroundwaterPropertyPanel.this.table.getModel().getRowCount() > 0) {
                        ExternalGroundwaterPropertyPanel.this.table.changeSelection(0, 1, true, false);
                    }
                } catch (Exception e1) {
                    // Do nothing
                }
            }
        });
        // Points the graphical panel at the selected row's point when the table gains focus. The
        // identity check avoids resetting a selection that already matches. A row index past the
        // end of the stage's list is ignored.
        this.table.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                try {
                    int index = ExternalGroundwaterPropertyPanel.this.table.getSelectedRow();
                    if (index > -1) {
                        try {
                            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() !=
                                    ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(index)) {
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                                        ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(index));
                            }
                        } catch (IndexOutOfBoundsException e1) {
                            // Do nothing
                        }
                    }
                } catch (Exception e1) {
                    // Do nothing
                }
            }
        });
        // A left double-click on a row asks the menu panel to zoom to the selected paintable,
        // which the selection listener has already set to that row's point.
        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) { // double-click
                    MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
                }
            }
        });

        // Key handling for TAB, shift-TAB, ENTER and shift-ENTER is wired into the table. The TAB
        // and shift-TAB bindings are given the add and delete-all buttons, which are the buttons
        // at either end of the toolbar.
        new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.addButton);
        new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.deleteAllButton);
        new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));

        // These apply to columns 1 and 2, because the model reports Double for every column except
        // column 0.
        this.table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalGroundwaterTableModel));
        this.table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

        JScrollPane scrollPane = new JScrollPane(this.table);
        this.table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        this.table.setFillsViewportHeight(true);
        this.table.getTableHeader().setResizingAllowed(false);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setRowHeight(20);

        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        // Selection changes drive the button state and the graphical selection. A row index that
        // is no longer in the stage's list, which can happen while rows are changing, is skipped.
        // Clearing the table selection also clears the graphical selection.
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (ExternalGroundwaterPropertyPanel.this.table.getSelectedRow() > -1) {
                    setCurrentState(State.LIST_SELECTED);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                                ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(
                                        ExternalGroundwaterPropertyPanel.this.table.getSelectedRow()));
                    } catch (IndexOutOfBoundsException index) {
                        // Do nothing
                    }
                } else {
                    setCurrentState(State.LIST_NOT_SELECTED);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        });

        initColumnWidth(this.table);

        // Sets the starting button state from the point count. This overrides the sort-button
        // setting made when the button was created.
        if (stage.getExternalGroundwaterPointCount() > 0) {
            setCurrentState(State.LIST_NOT_SELECTED);
        } else {
            setCurrentState(State.LIST_EMPTY);
        }

        // Places the button row above the scrollable table.
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(buttons_panel, BorderLayout.NORTH);

        externalGroundwaterPropPanel.add(centerPanel, BorderLayout.CENTER);

        // The new point is inserted at the index the abscissa ordering algorithm picks against the
        // current points, so a list that is already ordered stays ordered. `doo()` applies the
        // edit, and its result is then registered for undo. The point's row is looked up
        // afterwards with `indexOf2`, and its x cell is opened for editing.
        this.addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExternalGroundwaterPoint newExternalGroundwaterPoint = new StandardExternalGroundwaterPoint(
                        ExternalGroundwaterPropertyPanel.this.stage);

                MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointAdditionEdit(
                        newExternalGroundwaterPoint, ExternalGroundwaterPropertyPanel.this.stage,
                        ExternalGroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newExternalGroundwaterPoint,
                                ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoints())).doo());

                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newExternalGroundwaterPoint);
                setCurrentState(State.LIST_SELECTED);
                PropertyPanelUtils.moveToAndEditCell(
                        ExternalGroundwaterPropertyPanel.this.table,
                        ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoints().indexOf2(newExternalGroundwaterPoint),
                        1,
                        true);
                MainFrame.getMainFrame().updateAll();
            }
        });

        // Does nothing unless a row is selected. After the deletion, the first row is selected if
        // any rows remain; otherwise the state becomes empty. The cursor is then moved relative to
        // the deleted row index.
        this.deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentState != State.LIST_SELECTED) {
                    return;
                }

                int rowToDelete = ExternalGroundwaterPropertyPanel.this.table.getSelectedRow();

                if (rowToDelete > -1) {
                    ExternalGroundwaterPoint externalGroundwaterPoint = ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(rowToDelete);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointDeletionEdit(externalGroundwaterPoint,
                            ExternalGroundwaterPropertyPanel.this.stage).doo());

                    if (ExternalGroundwaterPropertyPanel.this.table.getRowCount() > 0) {
                        ExternalGroundwaterPropertyPanel.this.table.setRowSelectionInterval(0, 0);
                        setCurrentState(State.LIST_SELECTED);
                    } else {
                        setCurrentState(State.LIST_EMPTY);
                    }
                }
                PropertyPanelUtils.moveToNextRowAfterDelete(ExternalGroundwaterPropertyPanel.this.table, rowToDelete);
                MainFrame.getMainFrame().updateAll();
            }
        });

        // Only a YES answer deletes. Closing the dialog or answering NO leaves the points as they
        // are, although `updateAll` still runs.
        this.deleteAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int res = JOptionPane.showConfirmDialog(
                        MainFrame.getMainFrame(),
                        Resource.getLabel("supprimer_tous"),
                        Resource.getLabel("supprimer_tous_titre"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                if (res == JOptionPane.YES_OPTION) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointsDeletionEdit(
                            ExternalGroundwaterPropertyPanel.this.stage).doo());
                    setCurrentState(State.LIST_EMPTY);
                }

                MainFrame.getMainFrame().updateAll();
            }
        });

        // The points are placed in a SmartList and ordered with the abscissa comparator.
        // `Collections.sort` is stable, so points with equal x keep their relative order. For
        // example, x values 5, 2, 8 become 2, 5, 8. The new order reaches the stage only through
        // the order-modification edit, which makes it undoable.
        this.sortXButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List2<ExternalGroundwaterPoint> externalGroundwaterPoints =
                        new SmartList<>((Sequence) ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoints());
                Collections.sort(externalGroundwaterPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);

                MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointOrderModificationEdit(
                        externalGroundwaterPoints.toArray(new ExternalGroundwaterPoint[externalGroundwaterPoints.size()]),
                        ExternalGroundwaterPropertyPanel.this.stage).doo());

                MainFrame.getMainFrame().updateAll();
            }
        });

        // Titles the panel with a grey line border.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_phase")));

        add(externalGroundwaterPropPanel);

        // When <TAB> is pressed without <SHIFT> while the 'deleteAllButton' has the focus, the
        // selection moves back to the first editable cell of the first row of the table.
        tabKeyDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The dispatcher is registered globally while the panel is displayed; it also
                // removes itself and ignores the event once the project changes.
                if (project != ProjectUtils.getProject()) { // avoid processing events of old panels
                    // Removing itself here means a dispatcher left over from an older panel stops
                    // handling events once the project has changed.
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }

                if (e.isShiftDown()) {
                    return false;
                }

                // Only KEY_PRESSED is handled, so the matching typed and released events do not
                // repeat the selection change. The focus owner is checked before the normal TAB
                // traversal moves focus away. Returning false lets that normal traversal still
                // happen.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB &&
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteAllButton) {
                    table.changeSelection(0, 1, false, false);
                    return false;
                }

                return false;
            }
        };
    }

    /**
     * Assigned at the end of the constructor. It is registered with the global focus manager in
     * `addNotify` and removed in `removeNotify`, so each time the panel is displayed adds it
     * exactly once and hiding the panel takes it away again.
     */
    private final KeyEventDispatcher tabKeyDispatcher;

    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
    }

    @Override
    public void removeNotify() {
        // The dispatcher is removed before the superclass detaches the component, so no key events
        // reach it during or after the removal.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
        super.removeNotify();
    }

    /**
     * A null point is ignored. Otherwise the point's row is found by `indexOf2`, and the cursor
     * moves to its x cell without starting an edit.
     */
    public void setSelectedExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
        if (externalGroundwaterPoint != null) {
            PropertyPanelUtils.moveToAndEditCell(
                    this.table,
                    this.stage.getExternalGroundwaterPoints().indexOf2(externalGroundwaterPoint),
                    1,
                    false);
        }
    }

    /**
     * Column 0 is given a preferred width of 1 so the number column shrinks to its minimum. Each
     * other column is sized to fit its header cell.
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
     * Keeps no data of its own: every count and value is read from the stage each time it is asked
     * for, so the rows follow whatever the undoable edits have changed.
     */
    private class ExternalGroundwaterTableModel extends PassiveDirectTableModel {

        /**
         * The x and y headers use the project's length unit string, which is read once when the
         * model is created.
         */
        private final String[] columnNames = {
                Resource.getLabel("numero"),
                Resource.getLabel("x_m",
                        "%m",
                        ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
                Resource.getLabel("y_m",
                        "%m",
                        ProjectUtils.getProject().getUnitSystem().getLengthUnitString())
        };

        private final String[] tooltips = {
                Resource.getLabel("numero_elements_external_groundwater_tip"),
                Resource.getLabel("x_point_tip"),
                Resource.getLabel("y_point_tip")
        };

        @Override
        public int getRowCount() {
            return ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPointCount();
        }

        @Override
        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }

        /**
         * Column 0 shows a 1-based row number; for example, row index 0 shows 1. Any other column
         * index returns 0.0.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return rowIndex + 1;
            } else if (columnIndex == 1) {
                return ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(rowIndex).getX();
            } else if (columnIndex == 2) {
                return ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(rowIndex).getY();
            }
            return 0.0;
        }

        /**
         * The row-number column is read-only; the x and y columns can be edited.
         */
        public boolean isCellEditable(int row, int col) {
            return col > 0;
        }

        /**
         * The value is cast to Double because the model declares both coordinate columns as
         * Double. An edit is made only when the value differs from the point's current value, and
         * it keeps the other coordinate. For example, for point (3.0, 4.0), setting y to 5.0
         * creates a modification to (3.0, 5.0). An unchanged value creates no edit and no update,
         * but the change notification below still fires.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == 1) {
                double x = (Double) value;
                if (x != ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row).getX()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointModificationEdit(
                            ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row),
                            new Point2D.Double(x, ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row).getY())).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            } else if (col == 2) {
                double y = (Double) value;
                if (y != ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row).getY()) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointModificationEdit(
                            ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row),
                            new Point2D.Double(
                                    ExternalGroundwaterPropertyPanel.this.stage.getExternalGroundwaterPoint(row).getX(),
                                    y)
                    ).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            }
            this.fireTableModelChanged(row, row, col);
        }

        public String[] getTooltips() {
            return this.tooltips;
        }

        /**
         * Formatters are matched by column name, so both coordinate columns use the meter decimal
         * formatter and the row-number column gets none.
         */
        public Formatter getFormatterFor(String columnName) {
            if (columnName.equals(this.columnNames[1]) || columnName.equals(this.columnNames[2])) {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            return null;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }

        /**
         * Returns an empty array, so the table has no sorters and rows stay in the stage's own
         * order.
         */
        public DirectTableModel.Sorter<?>[] getAvailableSorters() {
            return new DirectTableModel.Sorter<?>[0];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The distinction between Integer and Double here decides which columns get the Double
            // renderer and editor set up in the constructor.
            return columnIndex == 0 ? Integer.class : Double.class;
        }
    }

    /**
     * Changes made elsewhere, such as in the graphical panel, can reorder the abscissae, so sort
     * availability is checked again before the table is revalidated and repainted.
     */
    public void update() {
        this.sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
        this.table.revalidate();
        this.repaint();
    }

    /**
     * The selection state of the table, which `setCurrentState` turns into the enabled state of
     * each button.
     */
    private enum State {
        LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED
    }
}
