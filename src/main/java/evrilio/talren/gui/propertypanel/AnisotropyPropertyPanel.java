/*
 * Shows and edits a soil layer's anisotropy curve as a table, one row per anisotropy value with
 * its angle and cohesion, and a chart of the same points below the table. The table model reads
 * and writes the SoilLayer's values directly, so no copy has to be kept in sync. Each edit writes
 * one value, notifies the table, rebuilds the whole curve from the layer and asks the main frame
 * to refresh every view. Rows whose angles AnisotropyValueInvalidAngleError reports as out of
 * range are highlighted while the table is rendered. The back button returns to a
 * SoilLayerPropertyPanel for the same layer.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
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
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.AnisotropyValueInvalidAngleError;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.MainFrame;

/**
 * Property panel to display information about soillayer.
 */
public class AnisotropyPropertyPanel extends AbstractPropertyPanel
{

    /**
     * Preferred dimension for curve panel.
     */
    public static final Dimension CURVE_PANEL_DIMENSION = new Dimension(200, 150);

    /**
     * Soil layer.
     */
    private final SoilLayer soilLayer;

    /**
     * @return The soil layer associated with the panel.
     */
    public SoilLayer getSoilLayer()
    {
        // The inner table classes reach the layer through this getter for every read and write.
        return soilLayer;
    }

    /**
     * The curve panel to display chart.
     */
    private final CurvePanel  curvePanel;

    /**
     * Info for drawing chart.
     */
    private final ChartInfo   chartInfo;

    /**
     * @param soilLayer
     *            The soil layer whose material properties must be displayed.
     */
    public AnisotropyPropertyPanel(final SoilLayer soilLayer)
    {
        // Assigned first because the back-button target and the initial curve below both read the
        // layer through getSoilLayer.
        this.soilLayer = soilLayer;

        // Panel to hold assistant layout.
        final JPanel assistantPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("courbe_anisotropie_titre",
                                                                                               "courbe_anisotropie"),
                                                                        new SoilLayerPropertyPanel(getSoilLayer()));

        // Panel for values and curve
        final JPanel tablePanel = new JPanel(new BorderLayout());
        // The 5-pixel side margins keep the table and the chart away from the titled border.
        tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // Table
        tablePanel.add(new AnisotropyCurveTable(), BorderLayout.NORTH);

        // Gets the needed chart info.
        chartInfo = ChartInfoBuilder.builder().setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN).setPointSelector(
                                                                                                                             CurvePanel.ALL_POINTS_SELECTOR).build();
        // curve panel
        curvePanel = new CurvePanel(Resource.getLabel("anisotropie_assistant_courbe"),
                                    Resource.getLabel("angle_degree", new String[] { "%d",
                                                                                   ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                                    Resource.getLabel("c_unite", new String[] { "%u",
                                                                               ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                                    createCurveFromAnisotropyValues(getSoilLayer().getAnisotropyValues()), chartInfo);
        // setValueAt repeats this call and removeLegend after every setChart, so a redrawn chart
        // looks the same as this first one.
        curvePanel.setChartTitle(null);
        // Preferred size of 200x150 for the chart in the centre of the BorderLayout.
        curvePanel.setPreferredSize(CURVE_PANEL_DIMENSION);
        curvePanel.getChart().removeLegend();

        // Add curve panel to table layout.
        tablePanel.add(curvePanel, BorderLayout.CENTER);

        // Place curve panel in scroll pane, if necessary
        final JScrollPane scrollPane = new JScrollPane(tablePanel);

        // Add the table and curve panel to the assistant.
        assistantPropPanel.add(scrollPane, BorderLayout.CENTER);

        // The grey titled border frames the whole panel, including the back-button row.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                   Resource.getLabel("propriete_projet")));

        // The only child of the inherited 1x1 grid, so the assistant layout fills the panel.
        add(assistantPropPanel);
    }

    /**
     * Create the curve to be drawn from anisotropy values.
     * @param anisotropyValues The sequence of anisotropy values.
     * @return The curve.
     */
    private static Curve createCurveFromAnisotropyValues(final Sequence<AnisotropyValue> anisotropyValues)
    {
        // Builds one point per value in sequence order, with x as the angle and y as the cohesion;
        // for example, values (0, 10) and (45, 12.5) give the points (0,10) and (45,12.5). An
        // empty sequence yields a curve with no points. The axis labels read the project's current
        // angle and force unit strings at the time of the call.
        final List2<Point2D> anisotropyPoints = new SmartList<Point2D>();
        for (AnisotropyValue anisotropyValue : anisotropyValues)
        {
            anisotropyPoints.add(new Point2D.Double(anisotropyValue.getAngle(), anisotropyValue.getCohesion()));
        }

        return new Curve("c", anisotropyPoints,
                         Resource.getLabel("angle_degree", new String[] { "%d",
                                                                        ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                         Resource.getLabel("c_unite", new String[] { "%u",
                                                                    ProjectUtils.getProject().getUnitSystem().getForceUnitString() }));
    }

    /**
     * Panel containing anisotropy curve table : angles/cohesion. Each row of the table represents one point of the curve.
     */
    private class AnisotropyCurveTable extends JPanel
    {

        /**
         * The table.
         */
        private final XTable      table;

        /**
         * The table model.
         */
        private final AnisotropyCurveTableModel anisotropyCurveTableModel;

        /**
         * Scroller.
         */
        private final JScrollPane scrollPane;

        /**
         * No-arg constructor.
         */
        public AnisotropyCurveTable()
        {
            setLayout(new BorderLayout());

            anisotropyCurveTableModel = new AnisotropyCurveTableModel();
            table = new XTable(anisotropyCurveTableModel)
            {
                @Override
                public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column)
                {
                    // Highlighting is decided for each cell as it is painted; the out-of-range
                    // rows are recomputed from the soil layer for every cell, so an edit shows at
                    // the next repaint without extra bookkeeping.
                    final Component c = super.prepareRenderer(renderer, row, column);

                    if (c instanceof JComponent)
                    {
                        final JComponent jc = (JComponent) c;

                        // Look for invalid angles.
                        final int[] array = AnisotropyValueInvalidAngleError.pointsWithAngleOutOfRange(getSoilLayer());
                        // For example, if row index 2 is reported, each cell of that row gets the
                        // highlight colour and a tooltip naming point 3, because points are
                        // numbered from 1.
                        if (Tools.contains(array, row))
                        {
                            jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                            jc.setToolTipText(Resource.getLabel("angle_hors_limite_erreur", new String[] { "%u", "" + (row + 1) }));
                        }
                        else
                        {
                            // Clears any tooltip left by an earlier render, because a JTable
                            // reuses one renderer component across cells.
                            jc.setToolTipText(null);
                        }
                    }

                    return c;
                }
            };

            // Install main actions.

            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
            // None of these EditableCellFocusAction objects is stored, so their effect on the
            // table must come from their constructors, one for each keystroke: TAB, shift TAB,
            // ENTER and shift ENTER.
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

            // Angle and cohesion are Double columns, as getColumnClass reports, so they use this
            // renderer, which receives the model, and the SmartCellEditor below.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anisotropyCurveTableModel));

            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

            // Additional renderer to center the point names.
            final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // Column 0 holds the Integer point number, so it gets its own centred renderer instead
            // of the Double one.
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

            final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The table scrolls inside its own scroll pane, which is nested in the outer scroll
            // pane built by the constructor.
            scrollPane = new JScrollPane(table);

            // Default size of tables.
            table.setPreferredScrollableViewportSize(new Dimension(200, 160));
            // The viewport is fixed at 200x160 and stays filled even with few rows; rows are 20
            // pixels high and columns cannot be resized by dragging.
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(false);
            table.setRowHeight(20);

            add(topPanel, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);

            // Runs once the model is in place, so getColumnCount sees all three columns.
            initColumnWidth(table);
        }

        /**
         * Model for the anisotropy curve table.
         */
        private class AnisotropyCurveTableModel extends DirectTableModel
        {
            /**
             * Internationalized column names.
             */
            private final String[]    columnNames = {
                Resource.getLabel("numero"),
                Resource.getLabel("angle_degree", new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                Resource.getLabel("c_unite", new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }) };

            /**
             * Localized tool tips.
             */
            private final String[]    tooltips    = new String[] { Resource.getLabel("numero_elements_anisotropie_courbe_tip"),
                Resource.getLabel("angle_degree_anisotropie_tip"), Resource.getLabel("c_unite_tip") };

            public AnisotropyCurveTableModel()
            {
                super(new Object[] { 0, 0, 0 });
            }

            public Object[] addRow(final Object[] values)
            {
                return null;
            }

            public Object[] removeRow(final int rowIndex)
            {
                return null;
            }

            @Override
            public String[] getTooltips()
            {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName)
            {
                // Every column, whatever its name, gets the same formatter.
                return GUIFactory.DECIMAL_FORMATTER_000;
            }

            @Override
            public String getStringForRow(final int rowIndex)
            {
                return "";
            }

            public Sorter<?>[] getAvailableSorters()
            {
                return new Sorter<?>[] {};
            }

            /**
             * Returns the number of rows.
             */
            @SuppressWarnings("synthetic-access")
            @Override
            public int getRowCount()
            {
                // The row count follows the soil layer live: a layer with n anisotropy values
                // shows n rows, and no copy needs refreshing.
                return getSoilLayer().getAnisotropyValueCount();
            }

            @Override
            public int getColumnCount()
            {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex)
            {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                // Column 0 is Integer; the other columns are Double, which selects the renderer
                // and editor installed on the table.
                return columnIndex == 0 ? Integer.class : Double.class;
            }

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                // The two edges of the anisotropy stitching curve are not edittable for the angle (columnIndex = 1):
                if (columnIndex == 1 && (rowIndex == 0 || rowIndex == 7))
                {
                    return false;
                }

                return columnIndex > 0;
            }

            /**
             * @param rowIndex
             *            The row to be queried.
             * @param columnIndex
             *            The column to be queried.
             * @return The cell value at rowIndex and columnIndex.
             */
            @SuppressWarnings("synthetic-access")
            @Override
            public Object getValueAt(final int rowIndex, final int columnIndex)
            {
                if (columnIndex == 0)
                {
                    // Point numbers are shown from 1, so row index 0 displays 1.
                    return (rowIndex + 1);
                }
                else if (columnIndex == 1)
                {
                    return getSoilLayer().getAnisotropyValue(rowIndex).getAngle();
                }
                else if (columnIndex == 2)
                {
                    return getSoilLayer().getAnisotropyValue(rowIndex).getCohesion();
                }
                // Any other column index gives 0; only three columns are declared.
                return 0;
            }

            @SuppressWarnings("synthetic-access")
            public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
            {
                if (columnIndex == 1)
                {
                    // Writes straight into the layer's AnisotropyValue; the editor's value is cast
                    // to Double, matching the column class.
                    getSoilLayer().getAnisotropyValue(rowIndex).setAngle((Double) aValue);
                }
                else if (columnIndex == 2)
                {
                    getSoilLayer().getAnisotropyValue(rowIndex).setCohesion((Double) aValue);
                }
                // Notifies the table of the changed cell as first row, last row and column, then
                // rebuilds the chart from all of the layer's values, not only the edited point.
                fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });

                // Updates the curve
                curvePanel.setChart(Resource.getLabel("anisotropie_assistant_courbe"),
                                    new Curve[] { createCurveFromAnisotropyValues(getSoilLayer().getAnisotropyValues()) }, chartInfo);
                // Same clean-up as in the constructor, applied to the chart that setChart just
                // set.
                curvePanel.setChartTitle(null);
                curvePanel.getChart().removeLegend();

                // Warn main frame, who will then refresh the whole UI.
                MainFrame.getMainFrame().updateAll();
            }
        }
    }

    /**
     * Shrinks column 0 to its minimum since it holds only the point number, and sizes the angle
     * and cohesion columns to fit their headers through sizeWidthToFit.
     */
    public void initColumnWidth(XTable table)
    {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            column = table.getColumnModel().getColumn(i);
            if (i == 0)
            {
                column.setPreferredWidth(1);
            }
            else
            {
                column.sizeWidthToFit();
            }

        }
    }

    /**
     * The table reads the layer on every paint and edits already redraw the chart, so nothing is
     * left to refresh here.
     */
    public void update()
    {
    // no need to update
    }

    @Override
    public boolean isCorrect()
    {
        // Invalid angles are flagged by the table's rendering rather than through this check.
        return true;
    }
}
