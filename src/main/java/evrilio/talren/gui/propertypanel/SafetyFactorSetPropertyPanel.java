/*
 * Edits the project's safety factor sets. A combo box picks the set; buttons add, duplicate,
 * delete, export to the set database and import from it; one numeric field per partial factor
 * edits the picked set. Every change to the list goes through fillComboBox, which rebuilds the
 * items from the project and calls showSelectedSet to rebuild the name field and the factor
 * fields; a selection change in the combo box also leads to showSelectedSet. The factor fields
 * reach the set through the parallel GETTERS and SETTERS arrays, which are indexed like
 * FACTOR_LABELS. update() rebuilds the list only when the project's sets no longer match it.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.Field;

/**
 * Volet des jeux de pondérations du projet : choix du jeu, création, duplication, suppression,
 * échanges avec la base de données des jeux, nom et coefficients partiels du jeu choisi. Le retour ramène au volet d'où il a été ouvert
 * (propriétés du projet ou d'une situation).
 */
@SuppressWarnings("serial")
public class SafetyFactorSetPropertyPanel extends AbstractPropertyPanel
{
    /**
     * Libellé et accès de chaque coefficient, dans l'ordre du tableau imprimé des pondérations.
     */
    private static final String[] FACTOR_LABELS = { "coefficient_securite_global", "poids_terre_destabilisateur", "poids_terre_stabilisateur",
                                                     "phi_securite", "effective_cohesion", "undrained_cohesion", "weight_on_loads", "qscl_ab",
                                                     "qscl_es", "qsti_ab", "qsti_es", "qsba", "pl", "aclo", "atir", "aban", "bu", "s3" };
    /**
     * Built once. Each index must stay aligned with FACTOR_LABELS and SETTERS, because
     * showSelectedSet uses the same index i for the label, the read and the write. All three
     * arrays hold 18 entries.
     */
    private static final ToDoubleFunction<SafetyFactorSet>[] GETTERS = getters();
    /**
     * Each setter also sets the set's matching "entered" flag, so any write through a field marks
     * that factor as entered.
     */
    private static final ObjDoubleConsumer<SafetyFactorSet>[] SETTERS = setters();

    /**
     * Holds the project's sets. Its items are rebuilt rather than updated, and selection compares
     * the wrapped set by identity.
     */
    private final JComboBox<SafetyFactorSetItem> setComboBox = new JComboBox<SafetyFactorSetItem>();
    /**
     * Lists the database sets. fillDatabaseComboBox fills it at construction and again after each
     * export.
     */
    private final JComboBox<SafetyFactorSetItem> databaseComboBox = new JComboBox<SafetyFactorSetItem>();
    private final JTextField nameField = new JTextField();
    /**
     * Two columns, label then field, one row per factor; showSelectedSet adds the rows as pairs.
     */
    private final JPanel factorsPanel = new JPanel(new GridLayout(0, 2, 5, 2));
    /**
     * Kept as fields so that showSelectedSet can enable them only while a set is selected.
     */
    private final JButton duplicateButton;
    private final JButton deleteButton;

    public SafetyFactorSetPropertyPanel(final PropertyPanel backPropertyPanel)
    {
        // The back button returns to whichever panel opened this one.
        final BackButtonAndTitlePanel englobingPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("ponderations", "ponderations"), backPropertyPanel);

        final JButton addButton = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_ponderation"));
        duplicateButton = GUIFactory.createButton("", Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_ponderation"));
        deleteButton = GUIFactory.createButton("", Image.getIcon("delete_cross_icon.png"), Resource.getLabel("supprimer_ponderation"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The new set gets a name the project does not use yet, taken from getNewName.
                addSet(new StandardSafetyFactorSet(getProject(), getNewName()));
            }
        });
        duplicateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SafetyFactorSet selected = getSelectedSet();
                if (selected != null)
                {
                    // The copy is bound to the current project and renamed through getNewName, so
                    // it does not share the original's name.
                    SafetyFactorSet copy = selected.cloneSafetyFactorSet(getProject());
                    copy.setName(getNewName());
                    addSet(copy);
                }
            }
        });
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SafetyFactorSet selected = getSelectedSet();
                if (selected == null)
                    return;
                // Nothing is removed unless the user answers yes; closing the dialog counts as no.
                if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_ponderation") + " : " + selected.getName() + " ?",
                                                  Resource.getLabel("attention"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
                // The project's default is cleared first when it is the set being removed, so the
                // default does not keep pointing at a set that has left the list.
                if (getProject().getDefaultSafetyFactorSet() == selected)
                    getProject().setDefaultSafetyFactorSet(null);
                getProject().removeSafetyFactorSet(selected);
                // With no set to select, the combo box keeps its first item selected, or none if
                // the project has no set left.
                fillComboBox(null);
                MainFrame.getMainFrame().updateAll();
            }
        });
        // Échanges avec la base de données des jeux de coefficients
        final JButton exportButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), null, Resource.getLabel("exporter_bouton"));
        exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SafetyFactorSet selected = getSelectedSet();
                if (selected == null)
                    return;
                // Names are compared exactly, case included. A database set with the same name
                // stops the export with a warning, and nothing is added.
                for (SafetyFactorSet databaseSet : SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets())
                {
                    if (databaseSet.getName().equals(selected.getName()))
                    {
                        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("nom_deja_utilise"), Resource.getLabel("attention"),
                                                      JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                // The database receives the result of cloneSafetyFactorSet(null), not the
                // project's set itself. Its list is then reloaded so the new entry shows.
                SafetyFactorSetDatabase.getDatabase().addSafetyFactorSet(selected.cloneSafetyFactorSet(null));
                fillDatabaseComboBox();
            }
        });
        final JButton importButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), null, Resource.getLabel("importer_bouton"));
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The item is null only when the database holds no set.
                SafetyFactorSetItem item = (SafetyFactorSetItem) databaseComboBox.getSelectedItem();
                if (item != null)
                {
                    // The imported set is a clone bound to the current project. If its name
                    // clashes with a project set, it takes a new name from getNewName; otherwise
                    // it keeps the database name.
                    SafetyFactorSet copy = item.getSafetyFactorSet().cloneSafetyFactorSet(getProject());
                    for (SafetyFactorSet set : getProject().getSafetyFactorSets())
                    {
                        if (set.getName().equals(copy.getName()))
                        {
                            copy.setName(getNewName());
                            break;
                        }
                    }
                    addSet(copy);
                }
            }
        });
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(addButton);
        buttonPanel.add(duplicateButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(exportButton);
        final JPanel databasePanel = new JPanel(new BorderLayout(5, 0));
        databasePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("base_de_donnees")));
        databasePanel.setBackground(OBJECT_DATABASE_COLOR);
        databasePanel.add(databaseComboBox, BorderLayout.CENTER);
        databasePanel.add(importButton, BorderLayout.EAST);

        // Both combo boxes wrap their default renderer in ComboBoxToolTipRenderer.
        setComboBox.setRenderer(new ComboBoxToolTipRenderer<SafetyFactorSetItem>(setComboBox.getRenderer()));
        setComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only the SELECTED half of a change is handled. The DESELECTED event for the
                // previous item is ignored, so the fields are rebuilt once per change.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    showSelectedSet();
            }
        });
        nameField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SafetyFactorSet selected = getSelectedSet();
                // Applied when Enter is pressed. A blank or all-space name is ignored and the
                // field keeps what was typed. Names are stored trimmed, so "  Set A " becomes "Set
                // A".
                if (selected != null && !nameField.getText().trim().isEmpty())
                {
                    selected.setName(nameField.getText().trim());
                    // The combo box draws the item's toString, which reads the name live, so a
                    // repaint is enough to show the new name.
                    setComboBox.repaint();
                    MainFrame.getMainFrame().updateAll();
                }
            }
        });

        final JPanel topPanel = new JPanel(new BorderLayout(5, 5));
        topPanel.add(setComboBox, BorderLayout.NORTH);
        topPanel.add(buttonPanel, BorderLayout.CENTER);
        final JPanel namePanel = new JPanel(new BorderLayout(5, 0));
        namePanel.add(new JLabel(Resource.getLabel("nom")), BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        topPanel.add(namePanel, BorderLayout.SOUTH);
        final JPanel northPanel = new JPanel(new BorderLayout(5, 5));
        northPanel.add(databasePanel, BorderLayout.NORTH);
        northPanel.add(topPanel, BorderLayout.CENTER);

        final JPanel centerPanel = new JPanel(new BorderLayout(5, 5));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        centerPanel.add(northPanel, BorderLayout.NORTH);
        final JPanel factorsHolder = new JPanel(new BorderLayout());
        factorsHolder.add(factorsPanel, BorderLayout.NORTH);
        // factorsPanel sits at the NORTH of a holder so its rows keep their preferred height
        // instead of stretching to fill the scroll pane.
        centerPanel.add(GUIFactory.createWheelFastScrollPane(factorsHolder), BorderLayout.CENTER);
        englobingPanel.add(centerPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
        add(englobingPanel);
        databaseComboBox.setRenderer(new ComboBoxToolTipRenderer<SafetyFactorSetItem>(databaseComboBox.getRenderer()));
        fillDatabaseComboBox();
        // This runs last because showSelectedSet uses the name field, the buttons and
        // factorsPanel, which must all exist by then. The panel opens on the project's default
        // set, or on the first set when there is no default.
        fillComboBox(getProject().getDefaultSafetyFactorSet());
    }

    private void fillDatabaseComboBox()
    {
        databaseComboBox.removeAllItems();
        for (SafetyFactorSet set : SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets())
            databaseComboBox.addItem(new SafetyFactorSetItem(set));
    }

    /**
     * Read from ProjectUtils on each call, so the panel always works on the project that is open
     * at that moment.
     */
    private static Project getProject()
    {
        return ProjectUtils.getProject();
    }

    private SafetyFactorSet getSelectedSet()
    {
        SafetyFactorSetItem item = (SafetyFactorSetItem) setComboBox.getSelectedItem();
        // Returns null when the project has no set; callers then do nothing.
        return item == null ? null : item.getSafetyFactorSet();
    }

    /**
     * Starts at the number of sets plus one and counts up until "label number" is free. For
     * example, with sets named "<label> 1" and "<label> 3", n starts at 3, which is taken, so the
     * result is "<label> 4".
     */
    private String getNewName()
    {
        int n = getProject().getSafetyFactorSetCount() + 1;
        String name;
        boolean exists;
        do
        {
            name = Resource.getLabel("ponderation") + " " + n++;
            exists = false;
            for (SafetyFactorSet set : getProject().getSafetyFactorSets())
                exists |= set.getName().equals(name);
        }
        while (exists);
        return name;
    }

    private void addSet(SafetyFactorSet safetyFactorSet)
    {
        getProject().addSafetyFactorSet(safetyFactorSet);
        // Selects the new set, which also rebuilds its factor fields, before the rest of the
        // window refreshes.
        fillComboBox(safetyFactorSet);
        MainFrame.getMainFrame().updateAll();
    }

    private void fillComboBox(SafetyFactorSet selected)
    {
        // The first addItem selects its item and fires SELECTED, so showSelectedSet may already
        // run while the list is being refilled.
        setComboBox.removeAllItems();
        for (SafetyFactorSet set : getProject().getSafetyFactorSets())
            setComboBox.addItem(new SafetyFactorSetItem(set));
        if (selected != null)
            setComboBox.setSelectedItem(new SafetyFactorSetItem(selected));
        // Called explicitly because no selection event fires when the project has no set. In that
        // case the fields are cleared, and the name field and buttons are disabled.
        showSelectedSet();
    }

    /**
     * Construit les champs des coefficients du jeu choisi.
     */
    private void showSelectedSet()
    {
        final SafetyFactorSet selected = getSelectedSet();
        // The fields are rebuilt from nothing on every call, so each one is bound to the set
        // selected now.
        factorsPanel.removeAll();
        nameField.setEnabled(selected != null);
        nameField.setText(selected == null ? "" : selected.getName());
        duplicateButton.setEnabled(selected != null);
        deleteButton.setEnabled(selected != null);
        if (selected != null)
        {
            for (int i = 0; i < FACTOR_LABELS.length; i++)
            {
                // A final copy of i, so that the anonymous source and the listeners can capture
                // it.
                final int index = i;
                factorsPanel.add(GUIFactory.createLabel2(Resource.getLabel(FACTOR_LABELS[i]), Resource.getLabel(FACTOR_LABELS[i] + "_tip")));
                DoubleField field = new DoubleField(new DoubleField.DoubleSource()
                {
                    public double getValue()
                    {
                        // Reads the factor from the set on every call, so updateValueFromSource
                        // shows values that were changed by anything other than this field.
                        return GETTERS[index].applyAsDouble(selected);
                    }

                    public void setValue(double value)
                    {
                        SETTERS[index].accept(selected, value);
                    }
                }, 0.0, 1.0E100, 0.05, PropertyPanel.SAFETY_FACTOR_SET_DECIMAL_FORMATTER, Resource.getLabel("modification_ponderation"));
                // Scrolls the factor list so that the focused field is visible.
                field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // Le champ n'écrit dans la source qu'une valeur qui change : une valeur tapée,
                // égale ou non, marque pourtant le coefficient comme saisi.
                final boolean[] typed = { false };
                field.addKeyListener(new KeyAdapter()
                {
                    public void keyTyped(KeyEvent e)
                    {
                        // Enter leaves the flag as it is, so the commit that Enter triggers still
                        // sees a typed value. Escape clears the flag, and any other key sets it.
                        if (e.getKeyChar() != '\n')
                            typed[0] = e.getKeyChar() != KeyEvent.VK_ESCAPE;
                    }
                });
                field.addFieldChangeListener(new Field.FieldChangeListener()
                {
                    public void fieldChanged(Field.FieldChangedEvent e)
                    {
                        if (typed[0])
                        {
                            typed[0] = false;
                            // Writes back the value the getter returns. The number stays the same,
                            // but the setter marks the factor as entered, even when the typed
                            // value equalled the old one.
                            SETTERS[index].accept(selected, GETTERS[index].applyAsDouble(selected));
                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                });
                factorsPanel.add(field);
            }
        }
        // Without revalidate, the rows added after removeAll would not be laid out.
        factorsPanel.revalidate();
        factorsPanel.repaint();
    }

    @SuppressWarnings("unchecked")
    private static ToDoubleFunction<SafetyFactorSet>[] getters()
    {
        // The order must match FACTOR_LABELS: index 0 reads gamma min for
        // "coefficient_securite_global", and index 17 reads gamma S3 for "s3".
        return new ToDoubleFunction[] { (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaMin,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaS1,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaPrimeS1,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaPhi,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaCPrime,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaCu,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQ,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQsclAb,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQsclEs,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQstiAb,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQstiEs,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaQsba,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaPl,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaAclo,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaAtir,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaAban,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaBu,
                                        (ToDoubleFunction<SafetyFactorSet>) SafetyFactorSet::getGammaS3 };
    }

    /**
     * Chaque coefficient écrit est marqué comme saisi.
     */
    @SuppressWarnings("unchecked")
    private static ObjDoubleConsumer<SafetyFactorSet>[] setters()
    {
        // Same order as getters(); index 6, for example, writes gamma Q and marks it entered.
        return new ObjDoubleConsumer[] {
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaMin(v); s.setGammaMinEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaS1(v); s.setGammaS1Entered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaPrimeS1(v); s.setGammaPrimeS1Entered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaPhi(v); s.setGammaPhiEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaCPrime(v); s.setGammaCPrimeEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaCu(v); s.setGammaCuEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQ(v); s.setGammaQEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQsclAb(v); s.setGammaQsclAbEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQsclEs(v); s.setGammaQsclEsEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQstiAb(v); s.setGammaQstiAbEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQstiEs(v); s.setGammaQstiEsEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaQsba(v); s.setGammaQsbaEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaPl(v); s.setGammaPlEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaAclo(v); s.setGammaAcloEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaAtir(v); s.setGammaAtirEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaAban(v); s.setGammaAbanEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaBu(v); s.setGammaBuEntered(true); },
            (ObjDoubleConsumer<SafetyFactorSet>) (s, v) -> { s.setGammaS3(v); s.setGammaS3Entered(true); } };
    }

    /**
     * La liste n'est refaite que si les jeux du projet ont changé, pour ne pas perdre la saisie
     * en cours ; sinon les champs relisent les coefficients du jeu (après une annulation).
     */
    public void update()
    {
        SafetyFactorSet selected = getSelectedSet();
        // Example: the combo box holds 3 items and a set is removed elsewhere, leaving 2 in the
        // project; the counts differ and the list is rebuilt. When the counts are equal but the
        // selected set has gone (one removed, another added), the contains check also forces a
        // rebuild.
        if (setComboBox.getItemCount() != getProject().getSafetyFactorSetCount()
            || (selected != null && !getProject().getSafetyFactorSets().contains(selected)))
        {
            // Keeps the current selection when it is still in the project; otherwise it falls to
            // the default set, or to the first item when there is no default.
            fillComboBox(selected != null && getProject().getSafetyFactorSets().contains(selected) ? selected : getProject().getDefaultSafetyFactorSet());
        }
        else
        {
            // The repaint shows set names that were changed elsewhere.
            setComboBox.repaint();
            for (Component field : factorsPanel.getComponents())
                if (field instanceof DoubleField)
                    ((DoubleField) field).updateValueFromSource();
        }
    }

    public boolean isCorrect()
    {
        // Always true, because every access to the project goes through getProject().
        return true;
    }
}
