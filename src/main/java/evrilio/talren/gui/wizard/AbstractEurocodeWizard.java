package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Base des assistants Eurocode : valeur de calcul = valeur caractéristique / coefficient partiel,
 * écrite dans le champ du volet de propriétés (modification annulable comme une saisie).
 */
@SuppressWarnings("serial")
abstract class AbstractEurocodeWizard extends LoggedDialog
{
    protected AbstractEurocodeWizard(String titleKey, final DoubleField field, double defaultPartialFactor)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel(titleKey), true);
        final Formatter formatter = field.getFormatter() != null ? field.getFormatter() : GUIFactory.DECIMAL_FORMATTER_00;
        final JFormattedTextField characteristicField = new JFormattedTextField(formatter);
        final JFormattedTextField factorField = new JFormattedTextField(GUIFactory.DECIMAL_FORMATTER_00);
        final JLabel resultLabel = new JLabel(" ");
        try
        {
            // La valeur du champ sert de point de départ : c'est la valeur caractéristique
            // d'une valeur de calcul obtenue avec le coefficient par défaut
            double current = ((Number) formatter.stringToValue(field.getText())).doubleValue();
            characteristicField.setValue(current * defaultPartialFactor);
        }
        catch (Exception e)
        {
            characteristicField.setValue(0.0);
        }
        factorField.setValue(defaultPartialFactor);

        JPanel fieldsPanel = new JPanel(new GridLayout(3, 2, 5, 5));
        fieldsPanel.add(new JLabel(Resource.getLabel("valeur_caracteristique")));
        fieldsPanel.add(characteristicField);
        fieldsPanel.add(new JLabel(Resource.getLabel("coefficient_partiel")));
        fieldsPanel.add(factorField);
        fieldsPanel.add(new JLabel(Resource.getLabel("valeur_de_calcul")));
        fieldsPanel.add(resultLabel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(Resource.getLabel("ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    characteristicField.commitEdit();
                    factorField.commitEdit();
                    double characteristic = ((Number) characteristicField.getValue()).doubleValue();
                    double factor = ((Number) factorField.getValue()).doubleValue();
                    if (factor <= 0)
                        throw new ParseException(factorField.getText(), 0);
                    field.setTextAndCommit(formatter.valueToString(characteristic / factor));
                    dispose();
                }
                catch (ParseException ex)
                {
                    JOptionPane.showMessageDialog(AbstractEurocodeWizard.this, Resource.getLabel("valeur_invalide"),
                                                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        java.beans.PropertyChangeListener updater = new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                try
                {
                    double factor = ((Number) factorField.getValue()).doubleValue();
                    resultLabel.setText(factor > 0 ? formatter.valueToString(((Number) characteristicField.getValue()).doubleValue() / factor) : " ");
                }
                catch (Exception ex)
                {
                    resultLabel.setText(" ");
                }
            }
        };
        characteristicField.addPropertyChangeListener("value", updater);
        factorField.addPropertyChangeListener("value", updater);
        updater.propertyChange(null);

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.add(fieldsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
