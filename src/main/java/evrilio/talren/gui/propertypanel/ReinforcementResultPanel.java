/*
 * Builds a panel that shows, for the failure surface chosen in a combo box, the stresses in each
 * reinforcement, with one table tab per reinforcement kind found on that surface and an export
 * tab. The constructor fills the combo box from the situation's result manager, preselects the
 * critical surface and builds the tabs. Each later selection either rebuilds the tabs, when the
 * kinds present differ, or swaps new stress arrays into the existing table models. It then records
 * the surface in the result manager and asks the main frame to redraw. Static helpers turn a
 * surface into display text and integer result codes into tooltip labels.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AnchorStress;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StripStress;
import evrilio.talren.business.result.StrutStress;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.gui.task.DecodeAllReinforcementStressesTask;
import evrilio.talren.gui.task.ExportStressesTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * ********************************************************************
 *
 * Panel affichant les résultats des efforts dans chacun des renforcements pour
 * une surface de rupture sélectionnée parmi toutes les surfaces calculée.
 *
 * *********************************************************************
 */
public class ReinforcementResultPanel extends JPanel {

    /**
     * Situation whose standard result manager supplies the surfaces, the critical surface and the
     * selected-surface slot that the listener writes.
     */
    private final Situation situation;
    /**
     * Holds the surfaces in the same order as the result manager's sequence, because it is filled
     * from that sequence's array. The listener relies on this when it turns the combo index back
     * into a surface with getFailureSurface(index).
     */
    private final GUIFactory.PJComboBox<FailureSurface> failureSurfaceComboBox;
    /**
     * Tabs for the current surface. They are first built by createReinforcementsTabbedPane and
     * then kept in step by updateReinforcementsTabbedPane.
     */
    private final JTabbedPane tabbedPane;
    /**
     * Position of the critical surface in the surface sequence, as found by indexOf2. It is
     * computed once and then used to preselect that surface, to colour the combo box, and by the
     * list renderer to highlight that row.
     */
    private final int criticalSurfaceIndex;

    /**
     * @param situation
     */
    public ReinforcementResultPanel(Situation situation) {
        super(new BorderLayout());
        this.situation = situation;
        // Both lookups go through the same result manager, so the index refers to the same
        // sequence that fills the combo box below.
        criticalSurfaceIndex = situation.getStandardResultManager().getFailureSurfaces().indexOf2(situation.getStandardResultManager().getCriticalFailureSurface());

        //Interface grahique select surface de rupture
        //Combobox de selection à part
        JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Left-hand label of the selector row, with its own tooltip from the resource bundle.
        numSurfLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surface") + ":", Resource.getLabel("num_surf_tip")));
        Sequence<FailureSurface> failureSurfaces = situation.getStandardResultManager().getFailureSurfaces();
        // The array is sized to the sequence so that toArray fills it in place and keeps the
        // sequence order that index-based lookups depend on.
        FailureSurface[] failureSurfArray = new FailureSurface[failureSurfaces.size()];
        failureSurfaceComboBox = GUIFactory.createComboBox(failureSurfaces.toArray(failureSurfArray));
        // Wraps the combo box's current renderer instead of replacing it. The original still
        // builds each cell, and the wrapper only swaps in the surface description and the critical
        // highlight.
        failureSurfaceComboBox.setRenderer(new SurfaceNumberComboBoxRenderer(failureSurfaceComboBox.getRenderer(), criticalSurfaceIndex));
        //Sélection initiale de la surface critique
        try {
            // The index comes from a lookup that may not match a valid position. Any exception
            // here, such as an out-of-range index, is logged as a warning and construction
            // continues with whatever selection the combo box already has.
            failureSurfaceComboBox.setSelectedIndex(criticalSurfaceIndex);
        } catch (Exception e) {
            Common.getLogger().warn(e.toString());
        }
        // The closed combo box starts in the highlight colour because the critical surface is
        // meant to be the initial choice. From then on the listener recomputes the colour on every
        // change.
        failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
        // The tooltip repeats the selected surface's description. With no selection the helper
        // receives null and returns an empty string.
        failureSurfaceComboBox.setToolTipText(ReinforcementResultPanel.getDisplayItemForFailureSurface(failureSurfaceComboBox.getSelectedItem2()));

        // The selector row puts the label on the left, the combo box in the centre and a separator
        // underneath.
        JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
        // A one-pixel line in the panel's own background colour, which acts as padding that blends
        // with the panel.
        jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_numSurfComboBox.add(failureSurfaceComboBox, BorderLayout.CENTER);
        jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);
        JPanel separatorPanel = new JPanel(new GridLayout(1, 1));
        // The empty border leaves 10 pixels above and 5 below the separator, so the selector row
        // stands apart from the tabs.
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 5, 1));
        separatorPanel.add(new JSeparator(JSeparator.HORIZONTAL));

        jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);

        //Interface de résultat par renforcement
        //Création du tableau
        tabbedPane = new JTabbedPane();
        // Registers NullTabPreviewPainter under the look-and-feel widget key for tab previews. A
        // look and feel that reads this key then uses that painter for this pane's tabs.
        tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
        //Création des onglets pour la surface initialement sélectionnée
        createReinforcementsTabbedPane(tabbedPane, failureSurfaceComboBox.getSelectedItem2());
        // The selector row goes north and the tabs take the rest of the space.
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
        centerPanel.add(tabbedPane, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
        // The listener is added only after the initial selection, so the programmatic
        // setSelectedIndex above does not trigger an update, a result-manager write or a redraw
        // during construction.
        failureSurfaceComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                //Mise à jour de l'interface graphique quand changement de surface
                updateReinforcementsTabbedPane(tabbedPane, failureSurfaceComboBox.getSelectedItem2());
                // Only the critical surface keeps the highlight on the closed combo box. Any other
                // choice returns it to the panel background.
                if (failureSurfaceComboBox.getSelectedIndex() == criticalSurfaceIndex) {
                    failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                } else {
                    failureSurfaceComboBox.setBackground(getBackground());
                }

                // Refreshed on every change so the tooltip always describes the surface now shown.
                failureSurfaceComboBox.setToolTipText(ReinforcementResultPanel.getDisplayItemForFailureSurface(failureSurfaceComboBox.getSelectedItem2()));
                //Mise à jour de la surface de rupture enregistrée dans le situation
                ReinforcementResultPanel.this.situation.getStandardResultManager().setSelectedFailureSurface(ReinforcementResultPanel.this.situation.getStandardResultManager().getFailureSurface(failureSurfaceComboBox.getSelectedIndex()));
                //Changement du rendu graphique de la résolution
                MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
            }
        });
        //Aucune surface de rupture sélectionnée à la création du panneau
        situation.getStandardResultManager().setSelectedFailureSurface(null);
        // Redraws once more so the graphics show the null selection set just above. The stored
        // selection stays null until the listener runs on a user change, even though the combo box
        // shows the critical surface.
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
    }

    /**
     * Crée les onglets pour afficher l'intensité de Tr dans les différents
     * renforcements pour la surface de rupture sélectionnée.
     *
     * @param tabbedPane Panneau à onglet à alimenter.
     * @param failureSurfaceSelected Surface de rupture sélectionnée.
     */
    private void createReinforcementsTabbedPane(JTabbedPane tabbedPane, FailureSurface failureSurfaceSelected) {
        //Créer les onglets si la surface de rupture sélectionnée n'est pas null
        if (failureSurfaceSelected != null) {
            // Clears the old tabs first so that each kind appears at most once. The update method
            // depends on this when it stops at the first matching tab.
            tabbedPane.removeAll();
            // Splits the surface's stresses into the four kinds. An empty array means that kind
            // gets no tab.
            NailStress[] nailStresses = getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
            AnchorStress[] anchorStresses = getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
            StripStress[] stripStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
            StrutStress[] strutStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);

            // Tabs are added in a fixed order: nail, anchor, strip, strut, then export.
            if (nailStresses.length > 0) {
                tabbedPane.add(Resource.getLabel("clou"), new NailStressTab(situation, nailStresses));
            }

            if (anchorStresses.length > 0) {
                tabbedPane.add(Resource.getLabel("tirant"), new AnchorStressTab(situation, anchorStresses));
            }

            if (stripStresses.length > 0) {
                tabbedPane.add(Resource.getLabel("bande"), new StripStressTab(situation, stripStresses));
            }

            if (strutStresses.length > 0) {
                tabbedPane.add(Resource.getLabel("buton"), new StrutStressTab(situation, strutStresses));
            }
            // The export tab appears only when at least one kind has stresses. For example, a
            // surface with three nail stresses and nothing else ends up with two tabs: nail and
            // export.
            if (nailStresses.length > 0 || anchorStresses.length > 0 || stripStresses.length > 0 || strutStresses.length > 0) {
                tabbedPane.add(Resource.getLabel("exportation"), new ExportTab(situation));
            }

        }

    }

    /**
     * Met à jour les onglets en fonction de la nouvelle surface de rupture
     * sélectionnée.
     *
     * @param tabbedPane Panneau à onglet à alimenter.
     * @param failureSurfaceSelected Surface de rupture sélectionnée.
     */
    private void updateReinforcementsTabbedPane(JTabbedPane tabbedPane, FailureSurface failureSurfaceSelected) {
        // A null surface leaves the current tabs untouched, just as the create method does.
        if (failureSurfaceSelected != null) {
            NailStress[] nailStresses = getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
            AnchorStress[] anchorStresses = getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
            StripStress[] stripStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
            StrutStress[] strutStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);

            // When the kinds of reinforcement differ from the tabs shown, the tabs are rebuilt so
            // that each tab matches a kind present in the new surface.
            if ((nailStresses.length > 0) != hasTab(tabbedPane, NailStressTab.class)
                    || (anchorStresses.length > 0) != hasTab(tabbedPane, AnchorStressTab.class)
                    || (stripStresses.length > 0) != hasTab(tabbedPane, StripStressTab.class)
                    || (strutStresses.length > 0) != hasTab(tabbedPane, StrutStressTab.class)) {
                // Rebuilding replaces every tab, export included. For example, going from a
                // nails-only surface to one with nails and anchors gives anchor presence true
                // against no anchor tab, so the whole pane is rebuilt and nothing below runs.
                createReinforcementsTabbedPane(tabbedPane, failureSurfaceSelected);
                return;
            }

            // Reaching here means the tabs already match the kinds present. Each table model gets
            // its new array in place, the tab components are not removed, and the selected tab
            // stays as it was.
            if (nailStresses.length > 0) {
                // Searches by class because a tab's position depends on which kinds came before
                // it. For example, the anchor tab is first when a surface has no nails.
                for (Component c : tabbedPane.getComponents()) {
                    if (c instanceof NailStressTab) {
                        ((NailStressTab) c).updateTableModel(nailStresses);
                        // The create method adds at most one tab per kind, so the search stops at
                        // the first match.
                        break;
                    }
                }
            }

            if (anchorStresses.length > 0) {
                for (Component c : tabbedPane.getComponents()) {
                    if (c instanceof AnchorStressTab) {
                        ((AnchorStressTab) c).updateTableModel(anchorStresses);
                        break;
                    }
                }
            }

            if (stripStresses.length > 0) {
                for (Component c : tabbedPane.getComponents()) {
                    if (c instanceof StripStressTab) {
                        ((StripStressTab) c).updateTableModel(stripStresses);
                        break;
                    }
                }
            }

            if (strutStresses.length > 0) {
                for (Component c : tabbedPane.getComponents()) {
                    if (c instanceof StrutStressTab) {
                        ((StrutStressTab) c).updateTableModel(strutStresses);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Reports whether any tab component is an instance of the given class. The update method uses
     * it to compare the kinds shown with the kinds in the new surface.
     */
    private boolean hasTab(JTabbedPane tabbedPane, Class<?> tabClass) {
        for (Component c : tabbedPane.getComponents()) {
            if (tabClass.isInstance(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extrait les efforts dans le type de renforcement demandé dans la surface
     * de rupture.
     *
     * @param <R> A reinforcement strress type extending ReinforcementStress.
     * @param failureSurface Surface de rupture.
     * @param reinforcementStressClass Type de renforcement.
     * @return A set of reinforcement stresses.
     */
    private <R extends ReinforcementStress<?>> R[] getReinforcementStressFromSurface(FailureSurface failureSurface, Class<R> reinforcementStressClass) {
        // Wraps the surface's stress collection in a SmartList and hands it to Tools.filterSubtype
        // with the requested class. Callers only read the resulting array and its length.
        return Tools.filterSubtype(new SmartList(failureSurface.getReinforcementStresses()), reinforcementStressClass);
    }

    /**
     * Retourne la clé du tooltip correspondant au type de table de résultat
     * par renforcement.
     *
     * @param type Type de table.
     * @return The tooltip.
     */
    public static String getTitleTooltip(StandardResultPropertyPanel.DisplayTableType type) {
        // Returns a resource key, not label text, so the caller still has to resolve it through
        // the resource bundle.
        switch (type) {
            case NON_PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_renforcement_tip_non_perturbation_circulaire";
            case NON_PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_renforcement_tip_non_perturbation_quelconque";
            case PERTURBATIONS_CIRCULAR_SURFACE:
                return "resultat_detaille_par_renforcement_tip_perturbation_circulaire";
            case PERTURBATIONS_POLYGONAL_SURFACE:
                return "resultat_detaille_par_renforcement_tip_perturbation_quelconque";
            case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE:
                return "resultat_detaille_par_renforcement_tip_rupture";
            // Any other table type yields an empty key.
            default:
                return "";
        }
    }

    /**
     * Panneau d'affichage des résultats pour les clous.
     */
    private static class NailStressTab extends JPanel {

        /**
         * Situation given at construction; the table below reads only from its model.
         */
        private final Situation situation;
        /**
         * Array passed at construction. Later updates replace only the model's array, never this
         * field.
         */
        private final NailStress[] reinforcementStress;
        /**
         * Model behind the table. updateTableModel swaps its array when the selected surface
         * changes.
         */
        private final NailStressTableModel nailStressTableModel;
        private final XTable table;

        private NailStressTab(Situation situation, NailStress[] reinforcementStress) {
            this.situation = situation;
            this.reinforcementStress = reinforcementStress;
            setLayout(new BorderLayout());

            // The model is created before the table because the table and its Double renderer are
            // both built around it.
            nailStressTableModel = new NailStressTableModel(reinforcementStress);
            //Creation de la table
            table = new XTable(nailStressTableModel) {

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    // The base renderer prepares the cell first. Only then are the tooltip and
                    // font adjusted on the returned component.
                    Component c = super.prepareRenderer(renderer, row, column);
                    //Cas particulier pour tooltip et changement de style pour TableCellRenderer<ColumnedFormattedTextFieldRenderer
                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent) c;
                        Font font = jc.getFont(); //La fonte doit être normal
                        // Columns 3, 4, 6 and 7 hold integer result codes, matching the ITR, IPTR,
                        // ICIS and IPCI columns of the model. If the model's column order changes,
                        // these numbers must change with it.
                        if (column == 3) {
                            // The code is read back through its string form. For example, a cell
                            // holding 2 in column 3 gives getTooltipForITR(2), which returns the
                            // itr_par_frottement label. Codes without a case give a null tooltip.
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForITR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 4) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForIPTR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 6) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForICIS(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 7) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForIPCI(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else {
                            // Every other column still goes through the helper, with a null
                            // tooltip, so every cell the shared renderer paints gets the same
                            // handling.
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
                        }
                    }
                    return c;
                }
            };

            // Every column except the name is declared Double. The columned renderer asks the
            // model's getFormatterFor for each column by name, which gives the length and force
            // columns the meter formatter and the code columns none.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nailStressTableModel));

            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            JScrollPane scrollPane = new JScrollPane(table);
            // The small preferred viewport lets the tab shrink with its container, and
            // fillsViewportHeight paints the table over the whole viewport when there are few
            // rows.
            table.setPreferredScrollableViewportSize(new Dimension(50, 70));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);
            add(scrollPane, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // Both buttons export whatever the table's model currently holds, which is the
            // selected surface's nail stresses.
            JButton copyButton = new JButton(Image.getIcon(new String[]{"export_clipboard_icon.png"}));
            copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The cast depends on getDirectTableModel returning the model given to the
                    // table, which is a ReadOnlyDirectTableModel subclass.
                    SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                }
            });
            buttonPanel.add(copyButton);

            JButton exportButton = new JButton(Image.getIcon(new String[]{"export_excel_icon.png"}));
            exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                    } catch (IOException ex) {
                        // A failed Excel write is logged with the main frame as owner rather than
                        // passed up to the Swing event thread.
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    }
                }
            });
            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Called by the outer panel when the new surface also has nail stresses, so the tab and
         * table are reused.
         */
        public void updateTableModel(NailStress[] reinforcementStress) {
            nailStressTableModel.update(reinforcementStress);
        }

        /**
         * Modèle de tableau d'affichage des résultats pour les clou.
         */
        private class NailStressTableModel extends ReadOnlyDirectTableModel {

            /**
             * Column labels are resolved once, at construction. getFormatterFor also matches
             * columns by these exact strings.
             */
            private final String[] columnNames;
            /**
             * Header tooltips, one per column in the same order as columnNames.
             */
            private final String[] tooltips;
            /**
             * Not final, because update replaces it with the new surface's array.
             */
            private NailStress[] reinforcementStress;

            public NailStressTableModel(final NailStress[] reinforcementStress) {
                // Eight columns: name, useful length, Tr, the ITR and IPTR codes, Tc, and the ICIS
                // and IPCI codes. The renderer's code columns 3, 4, 6 and 7 depend on this order.
                columnNames = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile"),
                            Resource.getLabel("tr_pas_unite"),
                            Resource.getLabel("itr"),
                            Resource.getLabel("iptr"),
                            Resource.getLabel("tc"),
                            Resource.getLabel("icis"),
                            Resource.getLabel("ipci")
                        };
                // Each tooltip that needs a unit passes "%s" and the project's current length or
                // force unit string to the label lookup. The unit is read once here, so these
                // tooltips keep the unit that was active when the tab was built.
                tooltips = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("itr_tip"),
                            Resource.getLabel("iptr_tip"),
                            Resource.getLabel("tc_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("icis_tip"),
                            Resource.getLabel("ipci_tip")
                        };
                this.reinforcementStress = reinforcementStress;
            }

            public void setReinforcementStress(NailStress[] reinforcementStress) {
                this.reinforcementStress = reinforcementStress;
            }

            @Override
            public String[] getTooltips() {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                // Matches by label text rather than by index: columns 1, 2 and 5 (length, Tr, Tc)
                // get the meter formatter. Two columns sharing a label would share a formatter.
                if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[5])) {
                    return PropertyPanel.METER_DECIMAL_FORMATTER;
                }
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                // Every row yields an empty string from this model.
                return "";
            }

            @Override
            public int getRowCount() {
                // Row count follows the current array, so swapping the array in update changes the
                // number of rows.
                return reinforcementStress.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Only the name column is text; every other column, code columns included, is
                // declared Double so that it uses the Double renderer.
                return columnIndex == 0 ? String.class : Double.class;
            }


            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Each column reads one getter of the row's stress. The four code columns return a
                // property's code, which the renderer turns into a tooltip.
                if (columnIndex == 0) {
                    return reinforcementStress[rowIndex].getReinforcement().getName();
                } else if (columnIndex == 1) {
                    return reinforcementStress[rowIndex].getLu();
                } else if (columnIndex == 2) {
                    return reinforcementStress[rowIndex].getTr();
                } else if (columnIndex == 3) {
                    return reinforcementStress[rowIndex].getITensileProperty().getCode();
                } else if (columnIndex == 4) {
                    return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
                } else if (columnIndex == 5) {
                    return reinforcementStress[rowIndex].getTc();
                } else if (columnIndex == 6) {
                    return reinforcementStress[rowIndex].getIShearProperty().getCode();
                } else if (columnIndex == 7) {
                    return reinforcementStress[rowIndex].getIPShearProperty().getCode();
                }
                return 0.0; //Ne devrait jamais arriver
            }

            private void update(NailStress[] reinforcementStress) {
                setReinforcementStress(reinforcementStress);
                // Fires a change for the whole model after the swap, so the table reads rows and
                // columns again. The array argument is built from the new row count; for example,
                // 4 stresses put 3 in its first two entries.
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
            }
        }
    }

    /**
     * Panneau d'affichage des résultats pour les tirants.
     */
    private static class AnchorStressTab extends JPanel {

        /**
         * Situation given at construction; the table reads only from its model.
         */
        private final Situation situation;
        /**
         * Initial anchor stresses. Updates replace only the model's array.
         */
        private final AnchorStress[] reinforcementStress;
        /**
         * Model whose array is swapped by updateTableModel.
         */
        private final AnchorStressTableModel anchorStressTableModel;
        private final XTable table;

        private AnchorStressTab(Situation situation, AnchorStress[] reinforcementStress) {
            this.situation = situation;
            this.reinforcementStress = reinforcementStress;
            setLayout(new BorderLayout());

            anchorStressTableModel = new AnchorStressTableModel(reinforcementStress);
            //Creation de la table
            table = new XTable(anchorStressTableModel) {

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    //Cas particulier pour tooltip et changement de style pour TableCellRenderer<ColumnedFormattedTextFieldRenderer
                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent) c;
                        Font font = jc.getFont(); //La fonte doit être normal
                        // The anchor model has five columns, and only 3 and 4 hold codes (ITR and
                        // IPTR), so only they get code tooltips.
                        if (column == 3) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForITR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 4) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForIPTR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else {
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
                        }
                    }
                    return c;
                }
            };

            // Columns 1 to 4 are declared Double and go through the columned renderer, which
            // formats length and Tr by name and leaves the codes unformatted.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anchorStressTableModel));

            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            JScrollPane scrollPane = new JScrollPane(table);
            table.setPreferredScrollableViewportSize(new Dimension(50, 70));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);
            add(scrollPane, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton copyButton = new JButton(Image.getIcon(new String[]{"export_clipboard_icon.png"}));
            // Copies the current anchor table, as the nail tab does, but this button is given no
            // tooltip.
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                }
            });
            buttonPanel.add(copyButton);

            JButton exportButton = new JButton(Image.getIcon(new String[]{"export_excel_icon.png"}));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Writes the current anchor table to Excel. An IOException is logged with
                        // the main frame as owner.
                        SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                    } catch (IOException ex) {
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    }
                }
            });
            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Reuses this tab when the new surface still has anchor stresses.
         */
        public void updateTableModel(AnchorStress[] reinforcementStress) {
            anchorStressTableModel.update(reinforcementStress);
        }

        /**
         * Modèle de tableau d'affichage des résultats pour les tirants.
         */
        private class AnchorStressTableModel extends ReadOnlyDirectTableModel {

            private final String[] columnNames;
            private final String[] tooltips;
            private AnchorStress[] reinforcementStress;

            public AnchorStressTableModel(final AnchorStress[] reinforcementStress) {
                // Five columns: name, useful length, Tr, and the ITR and IPTR codes. The
                // renderer's columns 3 and 4 depend on this order.
                columnNames = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile"),
                            Resource.getLabel("tr_pas_unite"),
                            Resource.getLabel("itr"),
                            Resource.getLabel("iptr")};
                // Length and force tooltips take the project's unit strings at construction time.
                tooltips = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("itr_tip"),
                            Resource.getLabel("iptr_tip")};
                this.reinforcementStress = reinforcementStress;
            }

            public void setReinforcementStress(AnchorStress[] reinforcementStress) {
                this.reinforcementStress = reinforcementStress;
            }

            @Override
            public String[] getTooltips() {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                // Only length and Tr, matched by label, get the meter formatter.
                if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
                    return PropertyPanel.METER_DECIMAL_FORMATTER;
                }
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                return "";
            }

            @Override
            public int getRowCount() {
                // Follows the current array, so update changes the row count.
                return reinforcementStress.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Only the name column is text; the rest are declared Double.
                return columnIndex == 0 ? String.class : Double.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Same column layout as the strip model: name, Lu, Tr, ITR code, IPTR code.
                if (columnIndex == 0) {
                    return reinforcementStress[rowIndex].getReinforcement().getName();
                } else if (columnIndex == 1) {
                    return reinforcementStress[rowIndex].getLu();
                } else if (columnIndex == 2) {
                    return reinforcementStress[rowIndex].getTr();
                } else if (columnIndex == 3) {
                    return reinforcementStress[rowIndex].getITensileProperty().getCode();
                } else if (columnIndex == 4) {
                    return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
                }
                return 0.0; //Ne devrait jamais arriver
            }

            private void update(AnchorStress[] reinforcementStress) {
                setReinforcementStress(reinforcementStress);
                // Swaps the array and then fires a whole-model change so the table reloads. The
                // array argument is derived from the new row count.
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
            }
        }
    }

    /**
     * Panneau d'affichage des résultats pour les bandes d'armature.
     */
    private static class StripStressTab extends JPanel {

        /**
         * Situation given at construction; the table reads only from its model.
         */
        private final Situation situation;
        /**
         * Initial strip stresses. Updates go to the model.
         */
        private final StripStress[] reinforcementStress;
        /**
         * Model whose array is swapped by updateTableModel.
         */
        private final StripStressTableModel stripStressTableModel;
        private final XTable table;

        private StripStressTab(Situation situation, StripStress[] reinforcementStress) {
            this.situation = situation;
            this.reinforcementStress = reinforcementStress;
            setLayout(new BorderLayout());

            stripStressTableModel = new StripStressTableModel(reinforcementStress);
            //Creation de la table
            table = new XTable(stripStressTableModel) {

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    //Cas particulier pour tooltip et changement de style pour TableCellRenderer<ColumnedFormattedTextFieldRenderer
                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent) c;
                        Font font = jc.getFont(); //La fonte doit être normal
                        // Strips use the same five columns as anchors, so the code tooltips again
                        // sit on columns 3 and 4.
                        if (column == 3) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForITR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 4) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForIPTR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else {
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
                        }
                    }
                    return c;
                }
            };

            // The columned renderer formats the Double columns using the strip model's per-name
            // formatters.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(stripStressTableModel));

            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            JScrollPane scrollPane = new JScrollPane(table);
            table.setPreferredScrollableViewportSize(new Dimension(50, 70));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);
            add(scrollPane, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton copyButton = new JButton(Image.getIcon(new String[]{"export_clipboard_icon.png"}));
            // Copies the current strip table. No tooltip is set on this button.
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                }
            });
            buttonPanel.add(copyButton);

            JButton exportButton = new JButton(Image.getIcon(new String[]{"export_excel_icon.png"}));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Writes the current strip table to Excel, logging an IOException with the
                        // main frame as owner.
                        SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                    } catch (IOException ex) {
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    }
                }
            });
            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Reuses this tab when the new surface still has strip stresses.
         */
        public void updateTableModel(StripStress[] reinforcementStress) {
            stripStressTableModel.update(reinforcementStress);
        }

        /**
         * Modèle de tableau d'affichage des résultats pour les bandes d'armatures.
         */
        private class StripStressTableModel extends ReadOnlyDirectTableModel {

            private final String[] columnNames;
            private final String[] tooltips;
            private StripStress[] reinforcementStress;

            public StripStressTableModel(final StripStress[] reinforcementStress) {
                // Five columns, in the same order as the anchor model. The renderer's columns 3
                // and 4 depend on it.
                columnNames = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile"),
                            Resource.getLabel("tr_pas_unite"),
                            Resource.getLabel("itr"),
                            Resource.getLabel("iptr")};
                // Tooltips take the project's length and force unit strings once, at construction.
                tooltips = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("itr_tip"),
                            Resource.getLabel("iptr_tip")};
                this.reinforcementStress = reinforcementStress;
            }

            public void setReinforcementStress(StripStress[] reinforcementStress) {
                this.reinforcementStress = reinforcementStress;
            }

            @Override
            public String[] getTooltips() {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                // Length and Tr, matched by label, get the meter formatter; the code columns get
                // none.
                if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
                    return PropertyPanel.METER_DECIMAL_FORMATTER;
                }
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                return "";
            }

            @Override
            public int getRowCount() {
                // Row count follows the array that update swaps in.
                return reinforcementStress.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 0 ? String.class : Double.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Column 0 is the reinforcement name; columns 1 to 4 read Lu, Tr and the two
                // tensile codes.
                if (columnIndex == 0) {
                    return reinforcementStress[rowIndex].getReinforcement().getName();
                } else if (columnIndex == 1) {
                    return reinforcementStress[rowIndex].getLu();
                } else if (columnIndex == 2) {
                    return reinforcementStress[rowIndex].getTr();
                } else if (columnIndex == 3) {
                    return reinforcementStress[rowIndex].getITensileProperty().getCode();
                } else if (columnIndex == 4) {
                    return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
                }
                return 0.0; //Ne devrait jamais arriver
            }

            private void update(StripStress[] reinforcementStress) {
                setReinforcementStress(reinforcementStress);
                // Swaps the array, then fires a whole-model change built from the new row count.
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
            }
        }
    }

    /**
     * Panneau d'affichage des résultats pour les armature du type buton.
     */
    private static class StrutStressTab extends JPanel {

        /**
         * Situation given at construction; the table reads only from its model.
         */
        private final Situation situation;
        /**
         * Initial strut stresses. Updates go to the model.
         */
        private final StrutStress[] reinforcementStress;
        /**
         * Model whose array is swapped by updateTableModel.
         */
        private final StrutStressTableModel strutStressTableModel;
        private final XTable table;

        private StrutStressTab(Situation situation, StrutStress[] reinforcementStress) {
            this.situation = situation;
            this.reinforcementStress = reinforcementStress;
            setLayout(new BorderLayout());

            strutStressTableModel = new StrutStressTableModel(reinforcementStress);
            //Creation de la table
            table = new XTable(strutStressTableModel) {

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    //Cas particulier pour tooltip et changement de style pour TableCellRenderer<ColumnedFormattedTextFieldRenderer
                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent) c;
                        Font font = jc.getFont(); //La fonte doit être normal
                        // The strut model has no useful-length column, so its codes sit one column
                        // earlier: ITR at 2 and IPTR at 3.
                        if (column == 2) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForITR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else if (column == 3) {
                            int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
                            String tooltip = getTooltipForIPTR(value);
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
                        } else {
                            PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
                        }
                    }
                    return c;
                }
            };

            // The columned renderer formats the strut model's Double columns by name.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(strutStressTableModel));

            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            JScrollPane scrollPane = new JScrollPane(table);
            table.setPreferredScrollableViewportSize(new Dimension(50, 70));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(true);
            table.setRowHeight(20);
            add(scrollPane, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton copyButton = new JButton(Image.getIcon(new String[]{"export_clipboard_icon.png"}));
            // Copies the current strut table. No tooltip is set on this button.
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                }
            });
            buttonPanel.add(copyButton);

            JButton exportButton = new JButton(Image.getIcon(new String[]{"export_excel_icon.png"}));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Writes the current strut table to Excel, logging an IOException with the
                        // main frame as owner.
                        SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
                    } catch (IOException ex) {
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    }
                }
            });
            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Reuses this tab when the new surface still has strut stresses.
         */
        public void updateTableModel(StrutStress[] reinforcementStress) {
            strutStressTableModel.update(reinforcementStress);
        }

        /**
         * Modèle de tableau d'affichage des résultats pour les butons.
         */
        private class StrutStressTableModel extends ReadOnlyDirectTableModel {

            private final String[] columnNames;
            private final String[] tooltips;
            private StrutStress[] reinforcementStress;

            public StrutStressTableModel(final StrutStress[] reinforcementStress) {
                // Four columns: name, Tr, and the ITR and IPTR codes. The renderer's columns 2 and
                // 3 depend on this order.
                columnNames = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("tr_pas_unite"),
                            Resource.getLabel("itr"),
                            Resource.getLabel("iptr")};
                // Only the Tr tooltip needs a unit: the project's force unit, read at
                // construction.
                tooltips = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("itr_tip"),
                            Resource.getLabel("iptr_tip")};
                this.reinforcementStress = reinforcementStress;
            }

            public void setReinforcementStress(StrutStress[] reinforcementStress) {
                this.reinforcementStress = reinforcementStress;
            }

            @Override
            public String[] getTooltips() {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                // Only Tr, matched by label, gets the meter formatter.
                if (columnName.equals(columnNames[1])) {
                    return PropertyPanel.METER_DECIMAL_FORMATTER;
                }
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                return "";
            }

            @Override
            public int getRowCount() {
                // Row count follows the array that update swaps in.
                return reinforcementStress.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 0 ? String.class : Double.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Column 1 is Tr here, not Lu as in the other models.
                if (columnIndex == 0) {
                    return reinforcementStress[rowIndex].getReinforcement().getName();
                } else if (columnIndex == 1) {
                    return reinforcementStress[rowIndex].getTr();
                } else if (columnIndex == 2) {
                    return reinforcementStress[rowIndex].getITensileProperty().getCode();
                } else if (columnIndex == 3) {
                    return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
                }
                return 0.0; //Ne devrait jamais arriver
            }

            private void update(StrutStress[] reinforcementStress) {
                setReinforcementStress(reinforcementStress);
                // Swaps the array, then fires a whole-model change built from the new row count.
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
            }
        }
    }

    /**
     * Panneau d'exportation des efforts de toutes les surfaces de rupture.
     */
    private static class ExportTab extends JPanel {

        /**
         * Situation whose surfaces are all exported, not just the one selected in the combo box.
         */
        private final Situation situation;
        private final JButton copyButton;
        private final JButton exportButton;

        private ExportTab(final Situation situation) {
            super(new BorderLayout());
            this.situation = situation;
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // Clipboard export of every surface's stresses.
            copyButton = new JButton(Image.getIcon(new String[]{"export_clipboard_icon.png"}));
            copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers_tout"));
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // false chooses the clipboard. The message is shown right after exportAction
                    // returns.
                    exportAction(false);
                    JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");
                }
            });
            buttonPanel.add(copyButton);

            // Excel export of every surface's stresses.
            exportButton = new JButton(Image.getIcon(new String[]{"export_excel_icon.png"}));
            exportButton.setToolTipText(Resource.getLabel("exporter_excel_tout"));
            exportButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // true chooses Excel output, passed through exportAction to the export task.
                    exportAction(true);
                    JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");
                }
            });
            exportButton.setEnabled(false);

            buttonPanel.add(exportButton);
            add(buttonPanel, BorderLayout.NORTH);
        }

        /**
         * The excel flag selects Excel output (true) or the clipboard (false). The export task is
         * built on a StressTableModel of the whole situation.
         */
        private void exportAction(boolean excel) {
            //Vérifie si les efforts de chaque surface ont déjà été lus
            boolean loaded = true;
            // Scans from the last surface down and stops at the first one whose stresses are not
            // yet read. For example, with five surfaces and surface 4 unread, the scan stops at
            // once with loaded false.
            for (int i = situation.getStandardResultManager().getFailureSurfaceCount() - 1; i >= 0; i--) {
                if (!situation.getStandardResultManager().getFailureSurface(i).areReinforcementStressesRead()) {
                    loaded = false;
                    break;
                }
            }
            //Lecture préalable des efforts si nécessaire, puis exportation
            final ExportStressesTask exportStressesTask = new ExportStressesTask(new StressTableModel(situation), excel);
            if (!loaded) {
                // When any surface is unread, the dialog gets the decode task for every surface
                // ahead of the export task.
                new TaskDialog(false, false, new DecodeAllReinforcementStressesTask(situation), exportStressesTask);
            } else {
                // When every surface is already read, decoding is skipped and only the export task
                // is given.
                new TaskDialog(false, false, exportStressesTask);
            }
        }

        /**
         * Modèle de tableau d'affichage des résultats pour les clous.
         */
        private class NailStressTableModel extends ReadOnlyDirectTableModel {

            /**
             * Column labels for the eight-column nail layout, the same layout used by the nail
             * tab's model.
             */
            private final String[] columnNames;
            private final String[] tooltips;
            private NailStress[] reinforcementStress;

            /**
             * Builds the same eight columns and unit tooltips as the nail tab's model, reading the
             * project's units at construction.
             */
            public NailStressTableModel(final NailStress[] reinforcementStress) {
                columnNames = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile"),
                            Resource.getLabel("tr_pas_unite"),
                            Resource.getLabel("itr"),
                            Resource.getLabel("iptr"),
                            Resource.getLabel("tc"),
                            Resource.getLabel("icis"),
                            Resource.getLabel("ipci")
                        };
                tooltips = new String[]{Resource.getLabel("nom"),
                            Resource.getLabel("longueur_utile_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("itr_tip"),
                            Resource.getLabel("iptr_tip"),
                            Resource.getLabel("tc_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                            Resource.getLabel("icis_tip"),
                            Resource.getLabel("ipci_tip")
                        };
                this.reinforcementStress = reinforcementStress;
            }

            public void setReinforcementStress(NailStress[] reinforcementStress) {
                this.reinforcementStress = reinforcementStress;
            }

            @Override
            public String[] getTooltips() {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                // Length, Tr and Tc, matched by label, get the meter formatter.
                if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[5])) {
                    return PropertyPanel.METER_DECIMAL_FORMATTER;
                }
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                return "";
            }

            @Override
            public int getRowCount() {
                return reinforcementStress.length;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 0 ? String.class : Double.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Reads the same getters, in the same column order, as the nail tab's model.
                if (columnIndex == 0) {
                    return reinforcementStress[rowIndex].getReinforcement().getName();
                } else if (columnIndex == 1) {
                    return reinforcementStress[rowIndex].getLu();
                } else if (columnIndex == 2) {
                    return reinforcementStress[rowIndex].getTr();
                } else if (columnIndex == 3) {
                    return reinforcementStress[rowIndex].getITensileProperty().getCode();
                } else if (columnIndex == 4) {
                    return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
                } else if (columnIndex == 5) {
                    return reinforcementStress[rowIndex].getTc();
                } else if (columnIndex == 6) {
                    return reinforcementStress[rowIndex].getIShearProperty().getCode();
                } else if (columnIndex == 7) {
                    return reinforcementStress[rowIndex].getIPShearProperty().getCode();
                }
                return 0.0; //Ne devrait jamais arriver
            }

            private void update(NailStress[] reinforcementStress) {
                setReinforcementStress(reinforcementStress);
                // Swaps the array, then fires a whole-model change built from the new row count.
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
            }
        }
    }

    /**
     * List renderer for the surface combo box. It lets the wrapped renderer build each cell, then
     * replaces the text with the surface description and highlights the critical surface's row.
     */
    public static class SurfaceNumberComboBoxRenderer implements ListCellRenderer {

        /**
         * The combo box's original renderer, which still provides the look and the selection
         * colours.
         */
        private final ListCellRenderer listCellRenderer;
        /**
         * Row to highlight. It is the same index the panel uses to preselect the critical surface.
         */
        private final int criticalSurfaceIndex;

        public SurfaceNumberComboBoxRenderer(ListCellRenderer renderer, int criticalSurfaceIndex) {
            this.listCellRenderer = renderer;
            this.criticalSurfaceIndex = criticalSurfaceIndex;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The delegate's component is cast to JLabel so its text and tooltip can be
            // overwritten.
            JLabel label = (JLabel) listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String toDisplay = "";
            // Items are FailureSurface instances. Any other value, or null, produces an empty
            // string from the helper.
            toDisplay = ReinforcementResultPanel.getDisplayItemForFailureSurface((FailureSurface) value);
            label.setText(toDisplay);
            label.setToolTipText(toDisplay);
            // The highlight is applied after the delegate's colours, so it wins even on the
            // selected row. Swing passes index -1 when painting the closed combo box itself, so
            // this covers list rows.
            if (index == criticalSurfaceIndex) {
                label.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
            }
            return label;
        }
    }

    /**
     * Describes a surface by its concrete type and returns "" for null or any other type. Each
     * coordinate goes through DECIMAL_FORMATTER_00. Both the combo box renderer and the tooltips
     * use this text.
     */
    public static String getDisplayItemForFailureSurface(FailureSurface value) {
        String toDisplay = "";
        // A circle shows its number, its centre as X0 and Y0, and its radius R, separated by "; ".
        if (value instanceof FailureCircle) {
            final FailureCircle failureCircle = (FailureCircle) value;
            toDisplay = Resource.getLabel("numcercle") + "= " + failureCircle.getSurfaceNumber() + "; "
                    + "X0= " + Tools.formatValue(failureCircle.getCenter().getX(), GUIFactory.DECIMAL_FORMATTER_00) + "; "
                    + "Y0= " + Tools.formatValue(failureCircle.getCenter().getY(), GUIFactory.DECIMAL_FORMATTER_00) + "; "
                    + "R= " + Tools.formatValue(failureCircle.getRadius(), GUIFactory.DECIMAL_FORMATTER_00);
        } else if (value instanceof FailurePolyline) {
            // A polyline shows its number and its centre as X and Y, without a radius.
            final FailurePolyline failurePolygon = (FailurePolyline) value;
            toDisplay = Resource.getLabel("numsurf") + "= " + failurePolygon.getSurfaceNumber() + "; "
                    + "X= " + Tools.formatValue(failurePolygon.getCenter().getX(), GUIFactory.DECIMAL_FORMATTER_00) + "; "
                    + "Y= " + Tools.formatValue(failurePolygon.getCenter().getY(), GUIFactory.DECIMAL_FORMATTER_00);
        } else if (value instanceof FailureSpiral) {
            // A spiral shows its number and its pole, with the separators taken from resource
            // labels rather than fixed text.
            final FailureSpiral logarithmicFailureSpiral = (FailureSpiral) value;
            toDisplay = Resource.getLabel("numsurf") + "= " + logarithmicFailureSpiral.getSurfaceNumber() + Resource.getLabel("xpole_combo_box_renderer")
                    + Tools.formatValue(logarithmicFailureSpiral.getPole().getX(), GUIFactory.DECIMAL_FORMATTER_00) + Resource.getLabel("ypole_combo_box_renderer") + Tools.formatValue(logarithmicFailureSpiral.getPole().getY(), GUIFactory.DECIMAL_FORMATTER_00);
        }
        // Stays empty when no branch matched.
        return toDisplay;
    }

    /**
     * Turns an ITR code into tooltip text: 1 gives the itr_par_acier label and 2 the
     * itr_par_frottement label. Any other code, 0 included, gives null.
     */
    private static String getTooltipForITR(int value) {
        switch (value) {
            case 1:
                return Resource.getLabel("itr_par_acier");
            case 2:
                return Resource.getLabel("itr_par_frottement");
            default:
                return null;
        }
    }

    /**
     * Turns an IPTR code from 0 to 3 into its label. Other codes give null.
     */
    private static String getTooltipForIPTR(int value) {
        switch (value) {
            case 0:
                return Resource.getLabel("iptr_pas_effort_calcul");
            case 1:
                return Resource.getLabel("iptr_calcul_partie_externe_imposee");
            case 2:
                return Resource.getLabel("iptr_calcul_partie_externe");
            case 3:
                return Resource.getLabel("iptr_calcul_partie_interne");
            default:
                return null;
        }
    }

    /**
     * Turns an ICIS code from 1 to 5 into its label. Other codes give null.
     */
    private static String getTooltipForICIS(int value) {
        switch (value) {
            case 1:
                return Resource.getLabel("icis_inclusion_longue_resistante");
            case 2:
                return Resource.getLabel("icis_inclusion_longue_peu_resistante");
            case 3:
                return Resource.getLabel("icis_inclusion_courte_resistante");
            case 4:
                return Resource.getLabel("icis_inclusion_courte_peu_resistante");
            case 5:
                return Resource.getLabel("icis_limitation_tr_sur_2");
            default:
                return null;
        }
    }

    /**
     * Turns an IPCI code into a label. Codes 0 to 3 reuse the IPTR labels, 4 and 5 have their own
     * labels, and other codes give null.
     */
    private static String getTooltipForIPCI(int value) {
        switch (value) {
            case 0:
                return Resource.getLabel("iptr_pas_effort_calcul");
            case 1:
                return Resource.getLabel("iptr_calcul_partie_externe_imposee");
            case 2:
                return Resource.getLabel("iptr_calcul_partie_externe");
            case 3:
                return Resource.getLabel("iptr_calcul_partie_interne");
            case 4:
                return Resource.getLabel("ipci_inclusion_longue");
            case 5:
                return Resource.getLabel("ipci_cisaillement_impose");
            default:
                return null;
        }
    }

}
