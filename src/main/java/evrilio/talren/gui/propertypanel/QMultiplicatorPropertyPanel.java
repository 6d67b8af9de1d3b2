/*
 * Shows, for one stage, a two-column table of the project's compiled loads and the Q multiplicator
 * each load has in that stage, and lets the user edit or reset those multiplicators. The inner
 * table model keeps no data of its own: row i always means element i of the project's compiled
 * loads, cast to SingleLoad, and each read or write goes through the stage by that load's
 * signature. Edits and the reset button both write to the stage and refresh the main frame. The
 * row order of the compiled loads must therefore match between the count, the reads and the
 * writes.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Property Panel to set the Q multiplicator for all loads in a stage
 */
public class QMultiplicatorPropertyPanel extends AbstractPropertyPanel {
    private final XTable table;
    private final QMultiplicatorForLoadsTableModel qMultiplicatorForLoadsTableModel;

    private final JButton reset_bt;

    /**
     * Shared with the inner model, which reads and writes this stage on every cell access.
     */
    private final Stage stage;

    /**
     * @param stage
     *            The stage to modify
     */
    public QMultiplicatorPropertyPanel(final Stage stage) {
        this.stage = stage;

        // Outer panel built from a title label and a StagePropertyPanel for the same stage; the
        // center panel with the table and button is added to it further down.
        JPanel qMultiplicatorForLoadPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel(
                "q_par_charge_titre", "q_par_charge"), new StagePropertyPanel(stage));

        JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        reset_bt = GUIFactory.createButton(Resource.getLabel("bouton_remise_un_q"), null,
                Resource.getLabel("bouton_remise_un_q_tip"));

        buttons_panel.add(reset_bt);

        // Create a table with a custom model
        qMultiplicatorForLoadsTableModel = new QMultiplicatorForLoadsTableModel();
        table = new XTable(qMultiplicatorForLoadsTableModel);

        // User is in Table: on tab or shift-tab the next focus is the reset
        // button
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), reset_bt);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), reset_bt);

        // User is in table: enter and shift-enter have no next component
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

        // Apply formatters
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(qMultiplicatorForLoadsTableModel));
        table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

        // Put the table into a scroll pane
        JScrollPane scrollPane = new JScrollPane(table);

        // With rows 20 pixels high, a 70-pixel viewport shows three and a half rows; filling the
        // viewport height keeps the table covering the scroll pane when there are fewer loads.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowHeight(20);

        // The first column's cell must be centered in renderer
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // Overrides the default renderer for column 0 only, the String column holding load names.
        table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

        // On focus gained, select the first editable cell if nothing is
        // selected
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
                        // With toggle true and extend false on an empty selection, this selects
                        // cell (0, 1), the first editable cell, since only column 1 can be edited.
                        table.changeSelection(0, 1, true, false);
                    }
                } catch (Exception ex) {
                }
            }
        });

        initColumnWidth(table);

        JPanel centerPanel = new JPanel(new BorderLayout());

        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(buttons_panel, BorderLayout.NORTH);

        qMultiplicatorForLoadPropertyPanel.add(centerPanel, BorderLayout.CENTER);

        reset_bt.addActionListener(new ActionListener() {
            // Must match the only column the model treats as editable.
            private static final int COLUMN_Q = 1;

            public void actionPerformed(ActionEvent e) {
                // Each row first goes through the model's setValueAt, which writes 1.0 to the
                // stage, calls updateAll and fires a change event. The stage is then written
                // directly by signature, so with n loads updateAll runs n times.
                for (int row = 0; row < table.getRowCount(); row++) {
                    qMultiplicatorForLoadsTableModel.setValueAt(1.0, row, COLUMN_Q);
                    stage.setQMultiplicatorForLoad(
                            ((SingleLoad) ProjectUtils.getProject().getCompiledLoads().get(row)).getSignature(), 1.0);
                }
            }
        });

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_phase")));

        add(qMultiplicatorForLoadPropertyPanel);
    }

    private void initColumnWidth(XTable table) {
        TableColumn col = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            col = table.getColumnModel().getColumn(i);
            col.sizeWidthToFit();
        }

    }

    /**
     * Any multiplicator is accepted, so no controls are consulted.
     */
    @Override
    public boolean isCorrect() {
        // No error possible inside
        return true;
    }

    /**
     * Passive model reading straight from the project and the stage rather than from stored rows.
     */
    private class QMultiplicatorForLoadsTableModel extends PassiveDirectTableModel {

        private final String[] columnNames = { Resource.getLabel("colonne_nom_charge"), Resource.getLabel("colonne_q") };

        // Tooltips of columns names
        protected final String[] toolTips = { Resource.getLabel("colonne_nom_charge_tip"),
                Resource.getLabel("colonne_q_tip") };

        @Override
        public int getRowCount() {
            // Must stay equal to the size of the compiled load sequence, or get(rowIndex) below
            // can fall out of range.
            return ProjectUtils.getProject().getCompiledLoadCount();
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
            // Column 0 gives the load name and column 1 gives the stage's multiplicator for that
            // load's signature. Any other index returns 0d, though only two columns exist.
            if (columnIndex == 0)
                return ((SingleLoad) ProjectUtils.getProject().getCompiledLoads().get(rowIndex)).getName();
            else if (columnIndex == 1)
                return stage.getQMultiplicatorForLoad(
                        ((SingleLoad) ProjectUtils.getProject().getCompiledLoads().get(rowIndex)).getSignature());

            return 0d;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col > 0;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {

            // Column 0 is never written; the main frame is still refreshed below whatever the
            // column.
            if (col > 0) { // Only the second column is editable

                // Assumes the editor hands back a Double; a null value would throw on unboxing.
                double val = (Double) value;

                stage.setQMultiplicatorForLoad(
                        ((SingleLoad) ProjectUtils.getProject().getCompiledLoads().get(row)).getSignature(), val);
            }

            MainFrame.getMainFrame().updateAll();

            fireTableModelChanged(new int[] { row, row, col });
        }

        @Override
        public String[] getTooltips() {
            return toolTips;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // Chooses by column name, so only the Q column gets the two-decimal formatter, and the
            // name column gets null.
            if (columnName.equals(columnNames[1]))
                return GUIFactory.DECIMAL_FORMATTER_00;
            else
                return null;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }

        @SuppressWarnings("unchecked")
        @Override
        public DirectTableModel.Sorter<?>[] getAvailableSorters() {
            // An empty array offers no sorting, which keeps the row order aligned with the
            // compiled loads.
            return new DirectTableModel.Sorter[] {};
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Drives the defaults set in the constructor: the Double column gets the formatted
            // renderer and SmartCellEditor.
            return columnIndex == 0 ? String.class : Double.class;
        }
    }

    @Override
    public void update() {
        // Only revalidates the layout; no model event is fired here.
        table.revalidate();
    }
}
