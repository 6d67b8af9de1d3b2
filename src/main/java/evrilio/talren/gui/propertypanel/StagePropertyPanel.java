/*
 * Edits one stage's settings through undoable components laid out row by row in an eight-column
 * MeshLayout grid. Each component reads and writes the stage through an anonymous source, and
 * every boolean or enum setter calls updateButtons so the "Define" buttons follow the current
 * options at once. A Define button asks the main frame to show a dedicated panel for that part of
 * the stage's data. update() pulls every component's value back from the stage, and isCorrect()
 * checks that the stage still belongs to the project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Volet de propriétés d'une phase : nom, condition hydraulique (nappe, fond de nappe, nappe
 * extérieure, maillage de pressions interstitielles, ru par couche), multiplicateurs des charges,
 * enveloppe du talus et assistant de poussées/butées. Chaque donnée détaillée s'édite dans son
 * propre volet, ouvert par le bouton « Définir » de sa ligne ; l'activation des polygones, charges
 * et renforcements de la phase se fait avec les outils de la vue graphique.
 */
@SuppressWarnings("serial")
public class StagePropertyPanel extends AbstractPropertyPanel
{
    /**
     * Fichier dont la présence (dans le dossier de travail, à côté du fichier de configuration)
     * met en service l'assistant de poussées et butées.
     */
    public static final File A_P_PRESSURE_WIZARD_FILE = new File("a_p_pressure_wizard");

    /**
     * The stage every source and define button is bound to, fixed for the panel's life.
     */
    private final Stage stage;
    /**
     * Kept as fields so update() can refresh each of them from the stage.
     */
    private final UndoableTextField nameField;
    private final UndoableEnumComboBox<HydraulicConditionType> hydraulicConditionComboBox;
    private final UndoableCheckBox groundwaterBottomCheckBox;
    private final UndoableCheckBox externalGroundwaterCheckBox;
    private final UndoableCheckBox ruValueByLayerCheckBox;
    private final UndoableCheckBox qMultiplicatorCheckBox;
    private final UndoableCheckBox envelopeCheckBox;
    private final UndoableCheckBox earthPressureCheckBox;
    /**
     * Kept as fields so updateButtons can enable or disable them.
     */
    private final JButton groundwaterButton;
    private final JButton groundwaterBottomButton;
    private final JButton externalGroundwaterButton;
    private final JButton meshButton;
    private final JButton ruValueButton;
    private final JButton qMultiplicatorButton;
    private final JButton envelopeButton;
    private final JButton earthPressureButton;

    public StagePropertyPanel(final Stage stage)
    {
        this.stage = stage;
        // Grid width in columns; separators span all of it.
        final int xLayout = 8;
        final JPanel meshLayoutMainPanel = new JPanel(new MeshLayout(xLayout, 12));
        // Next free grid row; each addRow call or separator uses the current value and advances
        // it.
        int row = 0;

        // nom
        nameField = new UndoableTextField(new UndoableTextComponent.TextSource()
        {
            public String getText()
            {
                return stage.getName();
            }

            public void setText(String text)
            {
                stage.setName(text);
            }
        }, Resource.getLabel("modification_nom_phase"));
        // Label, tooltip and name field, with no button.
        addRow(meshLayoutMainPanel, row++, "nom_phase", "nom_phase_tip", nameField, null);
        meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, row++, xLayout, 1));

        // condition hydraulique
        hydraulicConditionComboBox = new UndoableEnumComboBox<HydraulicConditionType>(new UndoableEnumComponent.EnumSource<HydraulicConditionType>()
        {
            public HydraulicConditionType getValue()
            {
                return stage.getHydraulicConditionType();
            }

            public void setValue(HydraulicConditionType value)
            {
                // Which groundwater data apply depends on the condition, so the buttons are
                // recomputed right after the change.
                stage.setHydraulicConditionType(value);
                updateButtons();
            }
        }, HydraulicConditionType.class, Resource.getLabel("modification_condition_hydraulique"));
        hydraulicConditionComboBox.setRenderer(new ComboBoxToolTipRenderer<HydraulicConditionType>(hydraulicConditionComboBox.getRenderer()));
        addRow(meshLayoutMainPanel, row++, "condition_hydraulique", "condition_hydraulique_tip", hydraulicConditionComboBox, null);

        groundwaterButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new GroundwaterPropertyPanel(stage));
            }
        });
        // A label with no editor: the button alone fills the button columns.
        addRow(meshLayoutMainPanel, row++, "nappe_toit_titre", "nappe_toit", null, groundwaterButton);

        // Without a label key, this check box takes the left columns in place of a label.
        groundwaterBottomCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isGroundwaterBottomDefined();
            }

            public void setValue(boolean value)
            {
                stage.setGroundwaterBottomDefined(value);
                updateButtons();
            }
        }, Resource.getLabel("nappe_fond_titre"), Resource.getLabel("modification_fond_nappe"));
        groundwaterBottomButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new GroundwaterBottomPropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, null, null, groundwaterBottomCheckBox, groundwaterBottomButton);

        meshButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new MeshNodeAndMeshTrianglePropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, "nodes_triangles_titre", "nodes_triangles", null, meshButton);

        externalGroundwaterCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isExternalGroundwaterManuallyDefined();
            }

            public void setValue(boolean value)
            {
                stage.setExternalGroundwaterManuallyDefined(value);
                updateButtons();
            }
        }, Resource.getLabel("nappe_exterieure_titre"), Resource.getLabel("modification_nappe_exterieure"));
        externalGroundwaterButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new ExternalGroundwaterPropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, null, null, externalGroundwaterCheckBox, externalGroundwaterButton);

        ruValueByLayerCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isRuValueByLayer();
            }

            public void setValue(boolean value)
            {
                stage.setRuValueByLayer(value);
                updateButtons();
            }
        }, Resource.getLabel("ru_par_couche_titre"), Resource.getLabel("modification_ru_titre"));
        ruValueButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new RuValuePropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, null, null, ruValueByLayerCheckBox, ruValueButton);
        meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, row++, xLayout, 1));

        // multiplicateurs des charges
        qMultiplicatorCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isQMultiplicatorEnabled();
            }

            public void setValue(boolean value)
            {
                stage.setQMultiplicatorEnabled(value);
                updateButtons();
            }
        }, Resource.getLabel("q_par_charge_titre"), Resource.getLabel("modification_q_par_charge"));
        qMultiplicatorButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new QMultiplicatorPropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, null, null, qMultiplicatorCheckBox, qMultiplicatorButton);

        // enveloppe
        envelopeCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isEnvelopeManuallyDefined();
            }

            public void setValue(boolean value)
            {
                stage.setEnvelopeManuallyDefined(value);
                updateButtons();
            }
        }, Resource.getLabel("enveloppe_definie_manuellement"), Resource.getLabel("modifier_enveloppe"));
        envelopeButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new EnvelopePropertyPanel(stage));
            }
        });
        addRow(meshLayoutMainPanel, row++, null, null, envelopeCheckBox, envelopeButton);

        // poussées et butées
        earthPressureCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
        {
            public boolean getValue()
            {
                return stage.isEarthPressureWizard();
            }

            public void setValue(boolean value)
            {
                stage.setEarthPressureWizard(value);
                updateButtons();
            }
        }, Resource.getLabel("modifier_poussee_butee"), Resource.getLabel("poussee_butee_modifiee"));
        earthPressureButton = createDefineButton(new Runnable()
        {
            public void run()
            {
                MainFrame.getMainFrame().setPropertyPanel(new EarthPressurePropertyPanel(stage));
            }
        });
        // The row is added only when the file exists; the check box and button are built
        // regardless, so update() and updateButtons can always use them.
        if (A_P_PRESSURE_WIZARD_FILE.exists())
        {
            addRow(meshLayoutMainPanel, row++, null, null, earthPressureCheckBox, earthPressureButton);
        }

        final JPanel stagePropPanel = new JPanel(new BorderLayout());
        stagePropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
        final JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(GUIFactory.createLabel("propriete_phase", "propriete_phase"));
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(titlePanel, BorderLayout.NORTH);
        final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(stagePropPanel);
        scrollPane.setBorder(null);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        add(mainPanel);
        // Called last because it needs every button assigned.
        updateButtons();
    }

    /**
     * Ajoute une ligne : libellé et bulle d'aide (ou composant à gauche), composant de saisie, bouton.
     */
    private void addRow(JPanel meshPanel, int row, String labelKey, String tooltipKey, JComponent component, JButton button)
    {
        // With a label key, the label takes columns 0 to 3 and the editor columns 4 to 7; without
        // one, the component takes columns 0 to 4; the button takes columns 5 to 7. No call in
        // this class passes a label, an editor and a button together, so these zones do not meet.
        if (labelKey != null)
        {
            final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            labelPanel.add(GUIFactory.createLabel(labelKey, tooltipKey));
            meshPanel.add(labelPanel, new MeshLayout.MeshZone(0, row, 4, 1));
            if (component != null)
            {
                final JPanel componentPanel = new JPanel(new BorderLayout());
                // Border drawn in the panel's background color, so it shows as a gap around the
                // editor rather than a line.
                componentPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                componentPanel.add(component, BorderLayout.CENTER);
                meshPanel.add(componentPanel, new MeshLayout.MeshZone(4, row, 4, 1));
            }
        }
        else if (component != null)
        {
            final JPanel componentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            componentPanel.add(component);
            meshPanel.add(componentPanel, new MeshLayout.MeshZone(0, row, 5, 1));
        }
        // The focus listener is attached whichever columns the component went into.
        if (component != null)
            component.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        if (button != null)
        {
            final JPanel buttonPanel = new JPanel(new BorderLayout());
            buttonPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            buttonPanel.add(button, BorderLayout.CENTER);
            meshPanel.add(buttonPanel, new MeshLayout.MeshZone(5, row, 3, 1));
        }
    }

    private JButton createDefineButton(final Runnable action)
    {
        // Every define button has the same text, icon and tooltip; only the action differs.
        final JButton button = GUIFactory.createButton(Resource.getLabel("definir"), Image.getIcon("go_icon.png"), Resource.getLabel("definir"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                action.run();
            }
        });
        // Buttons get the same focus listener as the editors.
        button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        return button;
    }

    /**
     * Active les boutons des données qui s'appliquent à la condition hydraulique et aux options
     * choisies.
     */
    private void updateButtons()
    {
        // Example: GROUNDWATER with the bottom unchecked enables the water table button and the
        // bottom check box but not the bottom button or the mesh button;
        // INTERSTITIAL_PRESSURES_MESH enables only the mesh button among these four. The remaining
        // buttons follow their own check box alone.
        final HydraulicConditionType type = stage.getHydraulicConditionType();
        groundwaterButton.setEnabled(type == HydraulicConditionType.GROUNDWATER);
        // Only the check box is disabled; the stage's stored bottom setting is left as it is.
        groundwaterBottomCheckBox.setEnabled(type == HydraulicConditionType.GROUNDWATER);
        groundwaterBottomButton.setEnabled(type == HydraulicConditionType.GROUNDWATER && stage.isGroundwaterBottomDefined());
        meshButton.setEnabled(type == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
        externalGroundwaterButton.setEnabled(stage.isExternalGroundwaterManuallyDefined());
        ruValueButton.setEnabled(stage.isRuValueByLayer());
        qMultiplicatorButton.setEnabled(stage.isQMultiplicatorEnabled());
        envelopeButton.setEnabled(stage.isEnvelopeManuallyDefined());
        earthPressureButton.setEnabled(stage.isEarthPressureWizard());
    }

    public Stage getStage()
    {
        return stage;
    }

    public void update()
    {
        // Re-reads every component from the stage, then recomputes the button states from the
        // refreshed options.
        nameField.updateTextFromSource();
        hydraulicConditionComboBox.updateValueFromSource();
        groundwaterBottomCheckBox.updateValueFromSource();
        externalGroundwaterCheckBox.updateValueFromSource();
        ruValueByLayerCheckBox.updateValueFromSource();
        qMultiplicatorCheckBox.updateValueFromSource();
        envelopeCheckBox.updateValueFromSource();
        earthPressureCheckBox.updateValueFromSource();
        updateButtons();
    }

    public boolean isCorrect()
    {
        // True only while this exact stage object (compared by identity, not equals) is still
        // among the project's stages; once it is removed the panel reports itself invalid.
        for (Stage projectStage : ProjectUtils.getProject().getStages())
        {
            if (projectStage == stage)
                return true;
        }
        return false;
    }
}
