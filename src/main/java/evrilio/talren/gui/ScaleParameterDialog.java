/*
 * Builds a modal dialog that edits the scale settings of a ScaleParameterable: one radio button
 * per ScaleChoiceType, a spinner for the manual 1/N scale and one checkbox per KutchScale. The
 * constructor loads the current values into these controls, lays them out and shows the dialog.
 * Because the dialog is modal, the constructor returns only once the dialog is closed. OK writes
 * the control states back through validateParameters and then disposes; Cancel disposes without
 * writing anything.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;

/**
 * Dialogue modal des paramètres d'échelle d'une impression (projet, réglages généraux ou cliché) :
 * le mode d'échelle, l'échelle manuelle et les échelles normalisées retenues. Les valeurs ne sont
 * écrites dans l'objet qu'à la validation.
 */
public class ScaleParameterDialog extends LoggedDialog {

    private final ScaleParameterable scaleParameterable;
    /**
     * Each choiceButtons[i] stands for ScaleChoiceType.values()[i], and validateParameters relies
     * on that index match.
     */
    private final JRadioButton[] choiceButtons;
    private final JSpinner manualScaleSpinner;
    /**
     * Each checkbox is tied to the KutchScale constant at the same index in KutchScale.values().
     */
    private final JCheckBox[] kutchScaleCheckBoxes;

    public ScaleParameterDialog(Window owner, String title, ScaleParameterable scaleParameterable) {
        super(owner, title, true);
        this.scaleParameterable = scaleParameterable;

        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Mode d'échelle
        ScaleChoiceType[] choiceTypes = ScaleChoiceType.values();
        choiceButtons = new JRadioButton[choiceTypes.length];
        ButtonGroup buttonGroup = new ButtonGroup();
        JPanel choicePanel = new JPanel(new GridLayout(choiceTypes.length, 1));
        for (int i = 0; i < choiceTypes.length; i++) {
            // Only the button equal to the current choice starts selected. If none matches, no
            // button is selected, and validateParameters then leaves the choice type unchanged.
            choiceButtons[i] = new JRadioButton(choiceTypes[i].toString(), choiceTypes[i] == scaleParameterable.getScaleChoiceType());
            // The ButtonGroup keeps at most one mode selected at a time.
            buttonGroup.add(choiceButtons[i]);
            choicePanel.add(choiceButtons[i]);
        }
        mainPanel.add(choicePanel, BorderLayout.NORTH);

        // Echelle manuelle 1/N
        manualScaleSpinner = new JSpinner(new SpinnerNumberModel(Math.max(1.0, scaleParameterable.getManualScale()), 1.0, 1.0E7, 10.0));
        JPanel manualPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        manualPanel.add(new JLabel(ScaleChoiceType.MANUAL_SCALE.toString() + " : 1/"));
        manualPanel.add(manualScaleSpinner);

        // Echelles normalisées
        KutchScale[] kutchScales = KutchScale.values();
        Sequence<KutchScale> selectedKutchScales = scaleParameterable.getSelectedKutchScales();
        kutchScaleCheckBoxes = new JCheckBox[kutchScales.length];
        // Zero rows with six columns lets the row count follow the number of scales: for example,
        // 14 scales give three rows.
        JPanel kutchPanel = new JPanel(new GridLayout(0, 6));
        kutchPanel.setBorder(BorderFactory.createTitledBorder(ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE.toString()));
        for (int i = 0; i < kutchScales.length; i++) {
            // A scale starts checked only if the object's current selection contains it.
            kutchScaleCheckBoxes[i] = new JCheckBox(kutchScales[i].toString(), selectedKutchScales.contains(kutchScales[i]));
            kutchPanel.add(kutchScaleCheckBoxes[i]);
        }

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(manualPanel, BorderLayout.NORTH);
        centerPanel.add(kutchPanel, BorderLayout.CENTER);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        // Boutons
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The values must be written before dispose, while the controls still hold what
                // the user set.
                validateParameters();
                dispose();
            }
        });
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(mainPanel);
        pack();
        setLocationRelativeTo(owner);
        // On a modal dialog this call blocks until dispose, so everything the listeners need must
        // be built before it.
        setVisible(true);
    }

    private void validateParameters() {
        ScaleChoiceType[] choiceTypes = ScaleChoiceType.values();
        for (int i = 0; i < choiceTypes.length; i++) {
            // If no button is selected, nothing is written here and the previous choice type
            // stays.
            if (choiceButtons[i].isSelected()) {
                scaleParameterable.setScaleChoiceType(choiceTypes[i]);
            }
        }
        // The model's minimum of 1.0 keeps the written scale at 1 or more.
        scaleParameterable.setManualScale(((Number) manualScaleSpinner.getValue()).doubleValue());
        // Checked scales are collected in enum order, whatever order the user ticked them in.
        List2<KutchScale> selectedKutchScales = new SmartList<KutchScale>();
        KutchScale[] kutchScales = KutchScale.values();
        for (int i = 0; i < kutchScales.length; i++) {
            if (kutchScaleCheckBoxes[i].isSelected()) {
                selectedKutchScales.add(kutchScales[i]);
            }
        }
        scaleParameterable.setSelectedKutchScales(selectedKutchScales.cloneSequence());
    }
}
