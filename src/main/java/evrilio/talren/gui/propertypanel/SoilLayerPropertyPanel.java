/*
 * Edits the soil layers of the current project and exchanges them with the shared soil layer
 * database. Two combo boxes list the project's layers and the database's layers. Every add,
 * duplicate, import, export or delete action changes the project or the database, then calls
 * fillComboBoxes, which repopulates both lists and rebuilds the field grid for the selected
 * project layer through showSelectedSoilLayer. Each field writes straight into the selected
 * SoilLayer object, and most edits then call MainFrame.updateAll so other views redraw. The
 * filling flag keeps the selection listener quiet while the lists are rebuilt, and update()
 * decides whether changes made elsewhere need a full refill.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.file.SoilLayerDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.wizard.ColorWizard;
import evrilio.talren.gui.wizard.PatternWizard;

/**
 * Volet des couches de sol : choix d'une couche du projet, création, duplication, suppression,
 * échanges avec la base de données des sols, et caractéristiques de la couche choisie (nom,
 * couleur, motif, poids volumique, frottement, cohésion, qs, pression limite, module, anisotropie,
 * action favorable).
 */
@SuppressWarnings("serial")
public class SoilLayerPropertyPanel extends AbstractPropertyPanel
{
    /**
     * Lists the project's layers in project order; its selection is the layer whose fields are
     * shown below.
     */
    private final JComboBox<SoilLayer> projectComboBox = new JComboBox<SoilLayer>();
    /**
     * Lists the database layers; import and database delete act on its selection.
     */
    private final JComboBox<SoilLayer> databaseComboBox = new JComboBox<SoilLayer>();
    /**
     * Two-column grid with as many rows as needed, so every row must add exactly two cells (label,
     * editor) to keep later rows aligned.
     */
    private final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 2));
    /**
     * These buttons are fields rather than locals because showSelectedSoilLayer enables or
     * disables them according to what is selected.
     */
    private final JButton duplicateButton;
    private final JButton deleteButton;
    private final JButton exportButton;
    private final JButton importButton;
    private final JButton deleteDatabaseButton;
    /**
     * True only while fillComboBoxes repopulates the lists; the item listener checks it so the
     * field grid is rebuilt once at the end of a refill, not for each item added or selected.
     */
    private boolean filling = false;

    public SoilLayerPropertyPanel()
    {
        // Starts on the project's first layer, if there is one.
        this(null);
    }

    public SoilLayerPropertyPanel(SoilLayer soilLayer)
    {
        final BackButtonAndTitlePanel englobingPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("couches_sol", "couches_sol"), null);

        final JButton addButton = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_couche_sol"));
        duplicateButton = GUIFactory.createButton("", Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_couche_sol"));
        deleteButton = GUIFactory.createButton("", Image.getIcon("delete_cross_icon.png"), Resource.getLabel("supprimer_couche_sol"));
        exportButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), null, Resource.getLabel("exporter_bouton"));
        importButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), null, Resource.getLabel("importer_bouton"));
        deleteDatabaseButton = GUIFactory.createButton("", Image.getIcon("delete_cross_icon.png"), Resource.getLabel("supprimer_couche_sol"));

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The new layer gets a generated name and is added to the project, which also
                // makes it the selection.
                addToProject(new StandardSoilLayer(getProject(), SoilLayerUtils.generateNextSoilLayerName()));
            }
        });
        duplicateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SoilLayer selected = getSelectedSoilLayer();
                if (selected != null)
                {
                    // The copy is bound to the current project and renamed, so it does not carry
                    // the original's name.
                    SoilLayer copy = selected.cloneSoilLayer(getProject());
                    copy.setName(SoilLayerUtils.generateNextSoilLayerName());
                    addToProject(copy);
                }
            }
        });
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SoilLayer selected = getSelectedSoilLayer();
                // Nothing is removed unless a layer is selected and the user answers Yes.
                if (selected != null && JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_couche_sol") + " : "
                                                                       + selected.getName() + " ?", Resource.getLabel("attention"),
                                                                       JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    getProject().removeSoilLayer(selected);
                    // Passing null lets the combo box keep its default selection: a standard Swing
                    // combo model selects the first item added, so the first remaining layer is
                    // shown, or nothing if the project is now empty.
                    fillComboBoxes(null);
                    MainFrame.getMainFrame().updateAll();
                }
            }
        });
        exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SoilLayer selected = getSelectedSoilLayer();
                if (selected == null)
                    return;
                // Database names must be unique: if any database layer already has the selected
                // layer's name, the export stops with a warning and nothing is added.
                for (SoilLayer databaseSoilLayer : SoilLayerDatabase.getDatabase().getSoilLayers())
                {
                    if (databaseSoilLayer.getName().equals(selected.getName()))
                    {
                        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("nom_deja_utilise"), Resource.getLabel("attention"),
                                                      JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                // The database receives a clone made with a null project; refilling with the same
                // selection refreshes the database list without changing the layer shown.
                SoilLayerDatabase.getDatabase().addSoilLayer((StandardSoilLayer) selected.cloneSoilLayer(null));
                fillComboBoxes(selected);
            }
        });
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SoilLayer databaseSoilLayer = (SoilLayer) databaseComboBox.getSelectedItem();
                if (databaseSoilLayer != null)
                {
                    // The imported layer is cloned into the current project; if
                    // soilLayerAlreadyExists reports its name as taken, it gets a generated name
                    // instead.
                    SoilLayer copy = databaseSoilLayer.cloneSoilLayer(getProject());
                    if (SoilLayerUtils.soilLayerAlreadyExists(copy.getName()))
                        copy.setName(SoilLayerUtils.generateNextSoilLayerName());
                    addToProject(copy);
                }
            }
        });
        deleteDatabaseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SoilLayer databaseSoilLayer = (SoilLayer) databaseComboBox.getSelectedItem();
                if (databaseSoilLayer != null)
                {
                    // Only the database list changes here, and the refill keeps the current
                    // project selection.
                    SoilLayerDatabase.getDatabase().removeSoilLayer((StandardSoilLayer) databaseSoilLayer);
                    fillComboBoxes(getSelectedSoilLayer());
                }
            }
        });

        // The project list draws thumbnails; the database list is built with thumbnail set to
        // false so it shows names only.
        projectComboBox.setRenderer(new SoilLayerListRenderer(projectComboBox.getRenderer()));
        databaseComboBox.setRenderer(new SoilLayerListRenderer(databaseComboBox.getRenderer(), false));
        projectComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // A selection change also fires DESELECTED for the previous item; handling only
                // SELECTED, and nothing during a refill, gives one rebuild per user choice.
                if (e.getStateChange() == ItemEvent.SELECTED && !filling)
                    showSelectedSoilLayer();
            }
        });

        final JPanel projectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        projectButtons.add(addButton);
        projectButtons.add(duplicateButton);
        projectButtons.add(deleteButton);
        projectButtons.add(exportButton);
        final JPanel projectPanel = new JPanel(new BorderLayout());
        projectPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("projet")));
        // Base class colors tell the project box from the database box.
        projectPanel.setBackground(OBJECT_PROJECT_COLOR);
        projectPanel.add(projectComboBox, BorderLayout.NORTH);
        projectPanel.add(projectButtons, BorderLayout.SOUTH);

        final JPanel databaseButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        databaseButtons.add(importButton);
        databaseButtons.add(deleteDatabaseButton);
        final JPanel databasePanel = new JPanel(new BorderLayout());
        databasePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("base_de_donnees")));
        databasePanel.setBackground(OBJECT_DATABASE_COLOR);
        databasePanel.add(databaseComboBox, BorderLayout.NORTH);
        databasePanel.add(databaseButtons, BorderLayout.SOUTH);

        final JPanel topPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        topPanel.add(projectPanel);
        topPanel.add(databasePanel);

        final JPanel centerPanel = new JPanel(new BorderLayout(5, 5));
        centerPanel.add(topPanel, BorderLayout.NORTH);
        final JPanel fieldsHolder = new JPanel(new BorderLayout());
        fieldsHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        fieldsHolder.add(fieldsPanel, BorderLayout.NORTH);
        // The grid sits at the top of a BorderLayout holder so its rows keep their preferred
        // height instead of stretching, and the holder scrolls when the rows exceed the space.
        centerPanel.add(GUIFactory.createWheelFastScrollPane(fieldsHolder), BorderLayout.CENTER);
        englobingPanel.add(centerPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
        add(englobingPanel);
        // Initial selection: the given layer, else the project's first layer, else none when the
        // project has no layers.
        fillComboBoxes(soilLayer != null ? soilLayer : getProject().getSoilLayers().isEmpty() ? null : getProject().getSoilLayers().get(0));
    }

    private static Project getProject()
    {
        return ProjectUtils.getProject();
    }

    private SoilLayer getSelectedSoilLayer()
    {
        // Null when nothing is selected, for example when the project has no layers.
        return (SoilLayer) projectComboBox.getSelectedItem();
    }

    /**
     * Montre la couche donnée (couche du projet).
     */
    public void setSelectedSoilLayer(SoilLayer soilLayer)
    {
        // Refills both lists rather than only selecting, so a layer that is in the project but not
        // yet listed can be selected.
        fillComboBoxes(soilLayer);
    }

    private void addToProject(SoilLayer soilLayer)
    {
        // The layer must be in the project before the refill, or the combo box could not select
        // it; updateAll then refreshes the other views.
        getProject().addSoilLayer(soilLayer);
        fillComboBoxes(soilLayer);
        MainFrame.getMainFrame().updateAll();
    }

    private void fillComboBoxes(SoilLayer selected)
    {
        // Set before clearing, because removeAllItems and addItem both fire selection events.
        filling = true;
        projectComboBox.removeAllItems();
        for (SoilLayer soilLayer : getProject().getSoilLayers())
            projectComboBox.addItem(soilLayer);
        // With null, the first item added stays selected as the combo box's default; a layer
        // missing from the project list cannot be selected, and the default stays too.
        if (selected != null)
            projectComboBox.setSelectedItem(selected);
        databaseComboBox.removeAllItems();
        for (SoilLayer soilLayer : SoilLayerDatabase.getDatabase().getSoilLayers())
            databaseComboBox.addItem(soilLayer);
        // Cleared before the explicit rebuild, which runs once after both lists are complete, so
        // the button states see the final database item count.
        filling = false;
        showSelectedSoilLayer();
    }

    /**
     * Construit les champs de la couche choisie.
     */
    private void showSelectedSoilLayer()
    {
        // The whole grid is rebuilt on each call; every editor reads the layer's current values
        // and its listener is bound to this layer object.
        final SoilLayer soilLayer = getSelectedSoilLayer();
        fieldsPanel.removeAll();
        // Project actions need a selected layer; database actions need at least one database
        // entry.
        duplicateButton.setEnabled(soilLayer != null);
        deleteButton.setEnabled(soilLayer != null);
        exportButton.setEnabled(soilLayer != null);
        importButton.setEnabled(databaseComboBox.getItemCount() > 0);
        deleteDatabaseButton.setEnabled(databaseComboBox.getItemCount() > 0);
        if (soilLayer != null)
        {
            final JTextField nameField = new JTextField(soilLayer.getName());
            nameField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Example: typing "  Clay  " tries "Clay"; it is applied only if it is not
                    // empty, differs from the current name and is not already used, otherwise the
                    // field is reset to the current name.
                    String name = nameField.getText().trim();
                    if (!name.isEmpty() && !name.equals(soilLayer.getName()) && !SoilLayerUtils.soilLayerAlreadyExists(name))
                    {
                        soilLayer.setName(name);
                        // Repaint so the combo box shows the new name, which its renderer reads
                        // from the layer.
                        projectComboBox.repaint();
                        MainFrame.getMainFrame().updateAll();
                    }
                    else
                    {
                        nameField.setText(soilLayer.getName());
                    }
                }
            });
            addRow(Resource.getLabel("nom"), nameField);

            final JButton colorButton = new JButton(" ");
            colorButton.setBackground(soilLayer.getColor());
            colorButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    Color color = ColorWizard.showColorChooser(MainFrame.getMainFrame(), soilLayer.getColor());
                    // A null result (dialog cancelled) leaves the color unchanged.
                    if (color != null)
                    {
                        soilLayer.setColor(color);
                        colorButton.setBackground(color);
                        MainFrame.getMainFrame().updateAll();
                    }
                }
            });
            addRow(Resource.getLabel("couleur"), colorButton);

            // A layer without a pattern gets an empty button label and no icon.
            final JButton patternButton = new JButton(soilLayer.getPattern() == null ? "" : soilLayer.getPattern().getName());
            if (soilLayer.getPattern() != null && soilLayer.getPattern().getImage() != null)
                patternButton.setIcon(new ImageIcon(soilLayer.getPattern().getImage()));
            patternButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    PatternWizard patternWizard = new PatternWizard(soilLayer);
                    // The layer changes only if the wizard was validated; the grid is then rebuilt
                    // so the button's label and icon show the new pattern.
                    if (patternWizard.isValidated())
                    {
                        soilLayer.setPattern(patternWizard.getSelectedPattern());
                        showSelectedSoilLayer();
                        MainFrame.getMainFrame().updateAll();
                    }
                }
            });
            addRow(Resource.getLabel("motif"), patternButton);

            // Each numeric row is a DoubleField wired to one getter/setter pair of the layer, with
            // its number format and the label key of its edit description.
            addRow(Resource.getLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel()), createField(soilLayer,
                    SoilLayer::getVolumicWeight, SoilLayer::setVolumicWeight, GUIFactory.DECIMAL_FORMATTER_00, "modification_poids_volumique"));
            addRow(Resource.getLabel("angle_frottement"), createField(soilLayer, SoilLayer::getFrictionAngle, SoilLayer::setFrictionAngle,
                    ANGLE_DECIMAL_FORMATTER, "modification_angle_frottement"));
            // The project's pressure unit is passed for the "%u" placeholder of the label.
            addRow(Resource.getLabel("cohesion_couche", new String[] { "%u", getProject().getUnitSystem().getPressureUnitString() }),
                   createField(soilLayer, SoilLayer::getCohesion, SoilLayer::setCohesion, GUIFactory.DECIMAL_FORMATTER_00, "modification_cohesion"));
            addRow(Resource.getLabel(getCohesionVariationLabel()), createField(soilLayer, SoilLayer::getCohesionVariation,
                    SoilLayer::setCohesionVariation, GUIFactory.DECIMAL_FORMATTER_00, "modification_cohesion_variation"));

            // Kept in a variable because the assistant button hands this same field, along with
            // the layer, to the qs panel.
            final DoubleField qsField = createField(soilLayer, SoilLayer::getQs, SoilLayer::setQs, GUIFactory.DECIMAL_FORMATTER_000, "modification_qsclous");
            final JButton qsAssistantButton = GUIFactory.createButton("", Image.getIcon("question_mark_special_icon.png"), Resource.getLabel("qs_assistant_titre"));
            qsAssistantButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Asks the main frame to show the qs assistant panel for this layer.
                    MainFrame.getMainFrame().setPropertyPanel(new QsNailPropertyPanel(soilLayer, qsField));
                }
            });
            final JPanel qsPanel = new JPanel(new BorderLayout());
            qsPanel.add(qsField, BorderLayout.CENTER);
            qsPanel.add(qsAssistantButton, BorderLayout.EAST);
            addRow(Resource.getLabel(getQsLabel()), qsPanel);
            addRow(Resource.getLabel("pression_limite_pas_unite", new String[] { "%s", getProject().getUnitSystem().getPressureUnitString() }),
                   createField(soilLayer, SoilLayer::getLimitPressure, SoilLayer::setLimitPressure, GUIFactory.DECIMAL_FORMATTER_00,
                               "modification_pression_limite"));
            addRow(Resource.getLabel("ksb"), createField(soilLayer, SoilLayer::getHorizontalModule, SoilLayer::setHorizontalModule,
                                                           GUIFactory.DECIMAL_FORMATTER_00, "modification_module_horizontal"));

            // Unlike the numeric fields, this check box writes to the layer directly on each
            // click, then refreshes the other views.
            final JCheckBox favorableActionCheckBox = new JCheckBox(Resource.getLabel("action_favorable"), soilLayer.isFavorableAction());
            favorableActionCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    soilLayer.setFavorableAction(favorableActionCheckBox.isSelected());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            // The empty label keeps the two-column alignment; the check box carries its own text.
            addRow("", favorableActionCheckBox);

            final JCheckBox anisotropyCheckBox = new JCheckBox(Resource.getLabel("anisotropie"), soilLayer.isAnisotropy());
            final JButton anisotropyButton = GUIFactory.createButton(Resource.getLabel("definir"), Image.getIcon("go_icon.png"), Resource.getLabel("anisotropie"));
            // The define button is enabled only while anisotropy is on, both at build time and
            // whenever the check box changes.
            anisotropyButton.setEnabled(soilLayer.isAnisotropy());
            anisotropyCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    soilLayer.setAnisotropy(anisotropyCheckBox.isSelected());
                    anisotropyButton.setEnabled(anisotropyCheckBox.isSelected());
                    MainFrame.getMainFrame().updateAll();
                }
            });
            anisotropyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainFrame.getMainFrame().setPropertyPanel(new AnisotropyPropertyPanel(soilLayer));
                }
            });
            // Added directly instead of through addRow, so the check box fills the label column
            // and the button the editor column, and neither gets the focus listener.
            fieldsPanel.add(anisotropyCheckBox);
            fieldsPanel.add(anisotropyButton);
        }
        // Needed because components were removed and added after the panel may already be shown.
        fieldsPanel.revalidate();
        fieldsPanel.repaint();
    }

    private void addRow(String label, Component component)
    {
        // Adds one full grid row and registers the base class's focus listener on the editor.
        fieldsPanel.add(new JLabel(label));
        fieldsPanel.add(component);
        component.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    }

    private static DoubleField createField(final SoilLayer soilLayer, final ToDoubleFunction<SoilLayer> getter, final ObjDoubleConsumer<SoilLayer> setter,
                                           evrilio.common.Formatter formatter, String editKey)
    {
        // The source reads through getter and writes through setter on every access, so the field
        // stays tied to this layer object; the bounds of plus or minus 1.0E100 leave practical
        // values unrestricted.
        return new DoubleField(new DoubleField.DoubleSource()
        {
            public double getValue()
            {
                return getter.applyAsDouble(soilLayer);
            }

            public void setValue(double value)
            {
                setter.accept(soilLayer, value);
            }
        }, -1.0E100, 1.0E100, 1, formatter, Resource.getLabel(editKey));
    }

    /**
     * @return la clé du libellé (HTML) de qs dans l'unité de pression du projet
     */
    public static String getQsLabel()
    {
        // Maps the project's pressure unit to a label key, e.g. "MPa" gives "qs_mn"; any unit
        // other than the three listed gives an empty key.
        String unit = ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
        if (unit.equals("kPa"))
            return "qs_kn";
        if (unit.equals("MPa"))
            return "qs_mn";
        if (unit.equals("t/m2"))
            return "qs_t";
        return "";
    }

    /**
     * @return la clé du libellé (HTML) de la variation de cohésion dans l'unité du projet
     */
    public static String getCohesionVariationLabel()
    {
        // Same mapping for pressure per metre, e.g. "kPa/m" gives "cohesion_variation_kn"; other
        // units give an empty key.
        String unit = ProjectUtils.getProject().getUnitSystem().getPressureByMeterUnitString();
        if (unit.equals("kPa/m"))
            return "cohesion_variation_kn";
        if (unit.equals("MPa/m"))
            return "cohesion_variation_mn";
        if (unit.equals("t/m2/m"))
            return "cohesion_variation_t";
        return "";
    }

    public void update()
    {
        SoilLayer selected = getSelectedSoilLayer();
        // Refill when the layer count differs or the selected layer has left the project, e.g. 3
        // listed but 2 in the project after a deletion elsewhere; otherwise a repaint is enough to
        // show renamed or recolored layers.
        if (projectComboBox.getItemCount() != getProject().getSoilLayers().size()
            || (selected != null && !getProject().getSoilLayers().contains(selected)))
        {
            // Keeps the selection if it still exists; otherwise null lets the first layer become
            // selected by default.
            fillComboBoxes(selected != null && getProject().getSoilLayers().contains(selected) ? selected : null);
        }
        else
        {
            projectComboBox.repaint();
        }
    }

    public boolean isCorrect()
    {
        // The panel reports itself valid in every state.
        return true;
    }

    /**
     * Rendu d'une couche de sol dans une liste : vignette de sa couleur et de son motif, et nom.
     * Les couches de la base de données n'ont pas de projet, donc pas de vignette.
     */
    public static class SoilLayerListRenderer implements ListCellRenderer<SoilLayer>
    {
        /**
         * Wrapped renderer, here the combo box's original one, which supplies the cell's look for
         * selection and focus.
         */
        private final ListCellRenderer<? super SoilLayer> renderer;
        private final boolean thumbnail;

        public SoilLayerListRenderer(ListCellRenderer<? super SoilLayer> renderer)
        {
            this(renderer, true);
        }

        public SoilLayerListRenderer(ListCellRenderer<? super SoilLayer> renderer, boolean thumbnail)
        {
            this.renderer = renderer;
            this.thumbnail = thumbnail;
        }

        public Component getListCellRendererComponent(JList<? extends SoilLayer> list, SoilLayer value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // Delegates first, then overrides text, icon and tooltip only if the result is a
            // JLabel; any other component is returned as produced.
            Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (component instanceof JLabel)
            {
                JLabel label = (JLabel) component;
                label.setText(value == null ? "" : value.getName());
                // No icon when thumbnails are off, when the value is null (such as the display of
                // an empty list) or when the layer has no thumbnail image.
                label.setIcon(!thumbnail || value == null || value.getThumbnailIcon() == null ? null : new ImageIcon(value.getThumbnailIcon()));
                label.setToolTipText(value == null ? null : value.getName());
            }
            return component;
        }
    }
}
