/*
 * Builds the detailed per-slice result view for one failure surface. Every surface from the result
 * manager is cast to SlicedFailureSurface and put in a combo box, which opens on the critical
 * surface. The selected surface's slices feed both the table model and a chart of total stress,
 * shear stress and pore pressure against X. Changing the combo box swaps the model's slices,
 * rebuilds the chart, records the selected surface and refreshes the main frame's graphics.
 * Selecting a table row redraws the chart with one extra dashed curve at that slice's X. The combo
 * box, curve panel and chart settings are shared by both listeners.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Panneau affichant les résultats d'une surface de rupture par tranches.
 *
 */
public class SliceResultPanel extends JPanel
{
    private final Situation situation;
    private final GUIFactory.PJComboBox<SlicedFailureSurface> failureSurfaceComboBox;
    private final SliceResultTable sliceResultTable;
    private final CurvePanel curvePanel;
    private final ChartInfo chartInfo;
    /**
     * Position of the critical surface in the failure surface sequence. It sets the combo box's
     * first selection, tells the renderer which entry to mark, and decides the combo box
     * background after each change.
     */
    private final int criticalSurfaceIndex;
    /**
     * Stroke of width 2, used for the three slice curves. The extra curve for a selected row is
     * dashed instead.
     */
    private static final BasicStroke BOLDED = new BasicStroke(2f);

    public SliceResultPanel(final Situation situation)
    {
        super(new BorderLayout());
        this.situation = situation;
        // For example, if the critical surface is the third in the sequence, this is 2 and the
        // combo box opens on item 2.
        criticalSurfaceIndex = situation.getStandardResultManager().getFailureSurfaces().indexOf2(situation
                .getStandardResultManager().getCriticalFailureSurface());
        final JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        numSurfLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surface") + ":", // NOI18N
                Resource.getLabel("num_surf_tip"))); // NOI18N
        final Sequence<FailureSurface> failureSurfaces = situation.getStandardResultManager().getFailureSurfaces();
        final List2<SlicedFailureSurface> slicedFailureSurfaces = new SmartList<>();
        // Every failure surface is cast, so each one in the sequence must be a
        // SlicedFailureSurface or the panel fails to build. The combo box keeps the sequence
        // order, so its indices match the result manager's indices.
        for (int i = 0; i < failureSurfaces.size(); i++)
            slicedFailureSurfaces.add((SlicedFailureSurface) failureSurfaces.get(i));
        failureSurfaceComboBox = GUIFactory.createComboBox(slicedFailureSurfaces
                .toArray(new SlicedFailureSurface[slicedFailureSurfaces.size()]));
        failureSurfaceComboBox
                .setRenderer(new ReinforcementResultPanel.SurfaceNumberComboBoxRenderer(failureSurfaceComboBox
                        .getRenderer(), criticalSurfaceIndex));
        failureSurfaceComboBox.setSelectedIndex(criticalSurfaceIndex);
        // On met la couleur de fond "critique" par défaut pour le numéro de surface
        failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
        failureSurfaceComboBox.setToolTipText(ReinforcementResultPanel
                .getDisplayItemForFailureSurface((FailureSurface) failureSurfaceComboBox.getSelectedItem2()));
        final JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
        // A one-pixel border in the panel's own background colour, so it takes space without
        // showing a visible frame.
        jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_numSurfComboBox.add(failureSurfaceComboBox, BorderLayout.CENTER);
        jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);

        // Petit espace au dessus du séparateur
        final JPanel separatorPanel = new JPanel(new GridLayout(1, 1));
        // Ten pixels above the separator and five below it.
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 5, 1));
        separatorPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

        jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);
        // With no selected surface the table starts on an empty slice list rather than failing.
        sliceResultTable = new SliceResultTable(situation, failureSurfaceComboBox.getSelectedItem2() == null
                ? new SmartList<Slice>() : ((SlicedFailureSurface) failureSurfaceComboBox.getSelectedItem2()).getSlices());
        final JPanel centerPanel = new JPanel(new BorderLayout());

        chartInfo = ChartInfoBuilder.builder()
            .setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
            .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
            .build();
        // Passing null here is allowed and yields no curves.
        final List2<Curve> curves = createSlicesCurveOfSurface(((SlicedFailureSurface) failureSurfaceComboBox
                .getSelectedItem2()));
        curvePanel = new CurvePanel(Resource.getLabel("courbe_tranches"), "X", ProjectUtils.getProject().getUnitSystem() // NOI18N
                .getPressureUnitString(), curves.toArray(new Curve[curves.size()]), chartInfo);
        // Colours apply in curve order: SIG-TOT pink, TAU orange, u blue, and red for a fourth
        // curve added when a row is selected.
        curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
        curvePanel.setSeriesStrokes(BOLDED, // SIG-TOT
                BOLDED, // TAU
                BOLDED, // U
                QsNailPropertyPanel.DASHED);
        curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);
        final JPanel panel = new JPanel(new BorderLayout());
        final JScrollPane mainScrollPane = new JScrollPane(panel);
        centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
        panel.add(sliceResultTable, BorderLayout.NORTH);
        panel.add(curvePanel, BorderLayout.CENTER);
        centerPanel.add(mainScrollPane, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);

        // On s'ajoute au combobox pour changer de surface
        failureSurfaceComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // The handler reads the combo box's current selection rather than the event's
                    // item, then syncs table, tooltip, background, chart and result manager in
                    // turn.
                    final SlicedFailureSurface slicedFailureSurface = (SlicedFailureSurface) failureSurfaceComboBox
                            .getSelectedItem2();
                    sliceResultTable.getSliceResultTableModel().setSlices(slicedFailureSurface.getSlices());
                    failureSurfaceComboBox.setToolTipText(ReinforcementResultPanel
                            .getDisplayItemForFailureSurface(slicedFailureSurface));
                    if (failureSurfaceComboBox.getSelectedIndex() == criticalSurfaceIndex)
                        // la couleur de fond "critique" est mise par défaut pour le numéro de surface
                        failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                    else failureSurfaceComboBox.setBackground(getBackground());
                    // The chart is rebuilt from the new surface's slices, so any extra curve for a
                    // previously selected row is dropped.
                    final List2<Curve> curves = createSlicesCurveOfSurface(slicedFailureSurface);
                    curvePanel.setChart(Resource.getLabel("courbe_tranches"), "X", ProjectUtils.getProject()
                            .getUnitSystem().getPressureUnitString(), curves.toArray(new Curve[curves.size()]),
                            chartInfo);
                    curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
                    curvePanel.setSeriesStrokes(BOLDED, BOLDED, BOLDED,
                            QsNailPropertyPanel.DASHED);
                    // The combo index is reused as the result manager's surface index, which holds
                    // because the combo box was filled from the same sequence in the same order.
                    SliceResultPanel.this.situation.getStandardResultManager().setSelectedFailureSurface(
                            SliceResultPanel.this.situation.getStandardResultManager().getFailureSurface(
                            failureSurfaceComboBox.getSelectedIndex()));
                    // The selection is stored first so that the graphics refresh draws the newly
                    // chosen surface.
                    MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
                }
            });

        // When the panel is built, the selected surface is cleared even though the combo box shows
        // the critical one. A surface is only recorded once the user changes the combo box.
        situation.getStandardResultManager().setSelectedFailureSurface(null);
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
    }

    /**
     * Constructeur de la liste de Curve
     * @param slicedFailureSurface
     *
     * @return la liste des courbes sig-tot, tau et u (vide s'il n'y a pas de surface)
     */
    private List2<Curve> createSlicesCurveOfSurface(final SlicedFailureSurface slicedFailureSurface)
    {
        // S'il n'y a pas de surface -> pas de courbe
        if (slicedFailureSurface != null)
        {
            // One point per slice for each curve, each with the slice's base X as abscissa. The
            // three lists therefore have equal length and matching X values.
            final List2<Point2D> uList = new SmartList<>();
            final List2<Point2D> tauList = new SmartList<>();
            final List2<Point2D> sigTotList = new SmartList<>();
            for (final Slice slice : slicedFailureSurface.getSlices())
            {
                uList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBasePorePressure()));
                tauList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBaseShearStress()));
                sigTotList.add(new Point2D.Double(slice.getBasePoint().getX(), slice.getBaseTotalStress()));
            }
            final Curve uCurve = new Curve("u", uList, "X", "u"); // NOI18N
            final Curve tauCurve = new Curve("TAU", tauList, "X", "TAU"); // NOI18N
            final Curve sigTotCurve = new Curve("SIG-TOT", sigTotList, "X", "SIG-TOT"); // NOI18N
            // A PROPOS DES COURBES: LE PREMIER A ETE AFFICHE COMME ETANT LE DERNIER DANS LE GRAPHE,
            // DONC LE DERNIER A ETE AFFICHE PREMIER DANS LE GRAPHE
            return new SmartList<>(sigTotCurve, tauCurve, uCurve);
        } else return new SmartList<>();
    }

    /**
     * Récupère la clef d'internationalisation non calculée (une constante) correspondant à une certaine
     * StandardResultPropertyPanel.DisplayTableType
     * @param type une StandardResultPropertyPanel.DisplayTableType
     *
     * @return une clef d'internationalisation non calculée (une constante)
     */
    public static String getTitleTooltip(final StandardResultPropertyPanel.DisplayTableType type)
    {
        // Returns the untranslated key itself, not a label. Any type not listed yields an empty
        // string. A null type throws NullPointerException at the switch.
        switch (type)
        {
            case NON_PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_tranche_tip_non_perturbation_circulaire"; // NOI18N

            case NON_PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_tranche_tip_non_perturbation_quelconque"; // NOI18N

            case PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_tranche_tip_perturbation_circulaire"; // NOI18N

            case PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_tranche_tip_perturbation_quelconque"; // NOI18N

            case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE:
                return "resultat_detaille_par_tranche_tip_rupture"; // NOI18N

            default:
                return ""; // NOI18N
        }
    }

    /**
     * Une JTable avec des ScrollBars et des boutons d'export
     */
    private class SliceResultTable extends JPanel
    {
        /**
         * Each of the table's listeners reaches into the outer panel's combo box, curve panel and
         * chart settings, so this class only works inside a SliceResultPanel.
         */
        private final Situation situation;
        private final Sequence<Slice> slices;
        private final SliceResultTableModel sliceResultTableModel;
        private final XTable table;

        public SliceResultTableModel getSliceResultTableModel()
        {
            return sliceResultTableModel;
        }

        public SliceResultTable(final Situation situation, final Sequence<Slice> slices)
        {
            this.situation = situation;
            this.slices = slices;
            setLayout(new BorderLayout());
            // The model's column classes return Double for all but two columns, which is what
            // routes cells through the formatted renderer and smart editor registered below.
            sliceResultTableModel = new SliceResultTableModel(slices);
            table = new XTable(sliceResultTableModel);
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(sliceResultTableModel));
            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            final JScrollPane scrollPane = new JScrollPane(table);

            // setté maintenant, pour designer la hauteur initiale de la JTable
            table.setPreferredScrollableViewportSize(new Dimension(50, 140));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);

            // La ligne sélectionnée est ajoutée au graphe comme courbe supplémentaire
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                {
                    @Override
                    public void valueChanged(final ListSelectionEvent e)
                    {
                        // -1 means nothing is selected, and the upper bound skips an index past
                        // the current row count, for example after the slices were swapped.
                        final int sel = table.getSelectedRow();
                        if (sel > -1 && sel < table.getModel().getRowCount())
                        {
                            // Columns 2, 11, 12 and 8 are X, total stress, shear stress and pore
                            // pressure in the model's column order. Values are read as text and
                            // parsed back to double.
                            final double x = Double.parseDouble(table.getValueAt(sel, 2).toString());
                            final double sig_tot = Double.parseDouble(table.getValueAt(sel, 11).toString());
                            final double tau = Double.parseDouble(table.getValueAt(sel, 12).toString());
                            final double u = Double.parseDouble(table.getValueAt(sel, 8).toString());
                            // Three points sharing the slice's X, one at each curve's value, so
                            // the extra curve is a vertical marker through that slice.
                            final Curve aCurve = new Curve(Resource.getLabel("ligne_selectionnee"), new Point2D[]
                                    {
                                        new Point2D.Double(x, u), new Point2D.Double(x, tau), new Point2D.Double(x, sig_tot)
                                    }, "", ""); // NOI18N
                            final SlicedFailureSurface slicedFailureSurface = (SlicedFailureSurface) failureSurfaceComboBox
                                    .getSelectedItem2();
                            // The base curves are rebuilt from the combo box's current surface and
                            // the row curve is appended last, so it takes the fourth colour and
                            // the dashed stroke.
                            final List2<Curve> curves = createSlicesCurveOfSurface(slicedFailureSurface);
                            curves.add(aCurve);
                            curvePanel.setChart(Resource.getLabel("courbe_tranches"), "X", // NOI18N
                                    ProjectUtils.getProject().getUnitSystem().getPressureUnitString(), curves.toArray(new Curve[curves
                                    .size()]), chartInfo);
                            curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
                            curvePanel.setSeriesStrokes(BOLDED, // SIG-TOT
                                    BOLDED, // TAU
                                    BOLDED, // U
                                    QsNailPropertyPanel.DASHED);
                        }
                    }
                });
            final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // Only the slice number column is centered; other columns keep the renderers set
            // above.
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
            add(scrollPane, BorderLayout.CENTER);

            // Les boutons de bas
            final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            final JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png")); // NOI18N
            copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers")); // NOI18N
            copyButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(final ActionEvent e)
                    {
                        // The copy and Excel buttons pass the same table model to the wizard's
                        // export helpers with the main frame as owner.
                        SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(),
                                MainFrame.getMainFrame(),
                                null);
                    }
                });
            buttonPanel.add(copyButton);
            final JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png")); // NOI18N
            exportButton.setToolTipText(Resource.getLabel("exporter_excel")); // NOI18N
            exportButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(final ActionEvent e)
                    {
                        try
                        {
                            SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(),
                                    MainFrame.getMainFrame(),
                                    null);
                        } catch (final IOException ex)
                        {
                            // A failed Excel export is logged with the main frame as parent rather
                            // than propagated out of the button handler.
                            Common.getLogger().error(ex, MainFrame.getMainFrame());
                        }
                    }
                });
            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.SOUTH);
            // Fin boutons de bas
        }
    } // Fin class

    /**
     * Modèle pour la table des tranches
     */
    public static class SliceResultTableModel extends ReadOnlyDirectTableModel
    {
        /**
         * The sequence is replaced as a whole by setSlices, never edited in place. Row count and
         * every cell value are read from it on demand.
         */
        private Sequence<Slice> slices;

        public SliceResultTableModel(final Sequence<Slice> slices)
        {
            this.slices = slices;
        }

        public Sequence<Slice> getSlices()
        {
            // Hands out cloneSequence() of the held sequence rather than the field itself.
            return slices.cloneSequence();
        }

        public void setSlices(final Sequence<Slice> slices)
        {
            this.slices = slices;
            // The row count is read after the swap, so for a surface with 12 slices both row
            // bounds in the event are 11.
            fireTableModelChanged(new int[]
                    {
                        getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT
                    });
        }

        /**
         * Thirteen headers. Their order fixes the column indices used in getValueAt,
         * getColumnClass, getFormatterFor and the row selection listener.
         */
        private final String[]
                columnNames =
                new String[]
                {
                    Resource.getLabel("numero_tranche"), // NOI18N
                    Resource.getLabel("dl"), // NOI18N
                    "X", // NOI18N
                    "Y", // NOI18N
                    Resource.getLabel("angle_base_de_la_tranche"), // NOI18N
                    Resource.getLabel("gh"), // NOI18N
                    Resource.getLabel("ygs"), // NOI18N
                    Resource.getLabel("is"), // NOI18N
                    "u", // NOI18N
                    Resource.getLabel("une"), // NOI18N
                    Resource.getLabel("rds"), // NOI18N
                    Resource.getLabel("sig_tot"), // NOI18N
                    Resource.getLabel("cisaillement_tau") // NOI18N
                };

        /**
         * One tooltip per column, in the same order as the headers. Unit strings are filled in
         * from the project's unit system when the model is created.
         */
        private final String[]
                tooltips =
                new String[]
                {
                    Resource.getLabel("numero_tranche_tip"), // NOI18N
                    Resource.getLabel("dl_tip"), // NOI18N
                    Resource.getLabel("x_m_result_tip",
                    // NOI18N
                    "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource
                    .getLabel("y_m_result_tip", // NOI18N
                    "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource
                    .getLabel("angle_base_de_la_tranche_tip"),
                    // NOI18N
                    Resource.getLabel("gh_tip", // NOI18N
                    "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()), Resource
                    .getLabel("ygs_tip",
                    // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("is_tip"), // NOI18N
                    Resource.getLabel("u_unite_result_tip",
                    // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()), Resource.getLabel("une_tip", // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()), Resource.getLabel("rds_tip",
                    // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()), Resource.getLabel("sig_tot_tip",
                    // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()), Resource.getLabel("cisaillement_tau_tip",
                    // NOI18N
                    "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString())
                };

        @Override
        public int getRowCount()
        {
            return slices.size();
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public String getColumnName(final int col)
        {
            return columnNames[col];
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex)
        {
            // The slice number is one-based: row 0 shows 1.
            if (columnIndex == 0) return rowIndex + 1;
            if (columnIndex == 1) return slices.get(rowIndex).getWidth();
            if (columnIndex == 2) return slices.get(rowIndex).getBasePoint().getX();
            if (columnIndex == 3) return slices.get(rowIndex).getBasePoint().getY();
            if (columnIndex == 4) return slices.get(rowIndex).getBaseAngle();
            if (columnIndex == 5) return slices.get(rowIndex).getWeight();
            if (columnIndex == 6) return slices.get(rowIndex).getGravityCenterLevel();
            // The soil layer is shown by its one-based position in the project's soil layers. For
            // example, a slice whose base lies in the first layer shows 1.
            if (columnIndex == 7) return ProjectUtils.getProject().getSoilLayers().indexOf2(slices.get(rowIndex)
                        .getBaseSoilLayer())
                        + 1;
            if (columnIndex == 8) return slices.get(rowIndex).getBasePorePressure();
            if (columnIndex == 9) return slices.get(rowIndex).getBaseExternalWaterPressure();
            if (columnIndex == 10) return slices.get(rowIndex).getRds();
            if (columnIndex == 11) return slices.get(rowIndex).getBaseTotalStress();
            if (columnIndex == 12) return slices.get(rowIndex).getBaseShearStress();
            // Any column index outside 0 to 12 yields 0.0.
            return 0.;
        }

        @Override
        public Formatter getFormatterFor(final String columnName)
        {
            // Columns are matched by header text. The slice number and soil layer columns get no
            // formatter, and every other column gets the decimal formatter.
            return !(columnName.equals(columnNames[0]) || columnName.equals(columnNames[7])) ? PropertyPanel.METER_DECIMAL_FORMATTER
                    : null;
        }

        @Override
        public String getStringForRow(final int rowIndex)
        {
            // No row has a label; every row returns an empty string.
            return ""; // NOI18N
        }

        @Override
        public String[] getTooltips()
        {
            return tooltips;
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex)
        {
            // Columns 0 and 7 are the two integer columns, the slice number and the layer number.
            // All others are Double, matching the values getValueAt returns.
            return columnIndex != 0 && columnIndex != 7 ? Double.class : Integer.class;
        }
    }
}
