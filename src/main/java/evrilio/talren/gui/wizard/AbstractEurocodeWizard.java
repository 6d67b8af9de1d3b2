package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Base des assistants Eurocode. Le dialogue montre les valeurs Eurocode que le projet garde et
 * enregistre ; leurs modifications passent par les éditions annulables, comme celles des autres
 * champs. Il en tire la valeur caractéristique du renforcement et, sur OK, l'écrit telle quelle
 * dans le champ du volet de propriétés, comme une saisie annulable : le calcul la divise ensuite
 * par le coefficient partiel de l'acier du jeu de la situation. Le dialogue montre ce coefficient
 * dans le jeu de coefficients par défaut du projet (le bouton de l'assistant n'est montré que si
 * ce jeu est de type Eurocode) et la valeur de calcul qui en résulte. Les valeurs sont en kN et
 * kPa, puis converties dans le système d'unités du projet.
 */
@SuppressWarnings("serial")
abstract class AbstractEurocodeWizard extends LoggedDialog
{
    private final DoubleField field;
    /**
     * The grid has two columns, label then component, so every row must add exactly two cells.
     */
    private final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 5));
    /**
     * These fields must have their pending text committed when OK is clicked.
     */
    private final List<Field> wizardFields = new ArrayList<Field>();
    private final JLabel characteristicLabel = new JLabel(" ");
    private final JLabel factorLabel = new JLabel(" ");
    private final JLabel resultLabel = new JLabel(" ");

    protected AbstractEurocodeWizard(String titleKey, DoubleField field)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel(titleKey), true);
        this.field = field;
    }

    /**
     * @return la valeur caractéristique dans le système kN, NaN si les valeurs n'en donnent pas
     */
    protected abstract double getCharacteristicValue();

    /**
     * @return le coefficient partiel de l'acier de ce renforcement dans le jeu de coefficients
     */
    protected abstract double getPartialFactor(SafetyFactorSet safetyFactorSet);

    protected void addIntegerRow(String labelKey, final IntSupplier getter, final IntConsumer setter)
    {
        // The range starts at 0, so negative counts cannot be entered.
        addRow(labelKey, new IntegerField(new IntegerField.IntegerSource()
        {
            public int getValue()
            {
                return getter.getAsInt();
            }

            public void setValue(int value)
            {
                setter.accept(value);
            }
        }, 0, Integer.MAX_VALUE, Resource.getLabel(labelKey)));
    }

    protected void addDoubleRow(String labelKey, final DoubleSupplier getter, final DoubleConsumer setter)
    {
        // The range runs from 0 to 1e10 with a step of 1, shown with two decimals.
        addRow(labelKey, new DoubleField(new DoubleField.DoubleSource()
        {
            public double getValue()
            {
                return getter.getAsDouble();
            }

            public void setValue(double value)
            {
                setter.accept(value);
            }
        }, 0, 1e10, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel(labelKey)));
    }

    protected <T extends Enum<T>> void addEnumRow(String labelKey, Class<T> enumClass, final Supplier<T> getter, final Consumer<T> setter)
    {
        UndoableEnumComboBox<T> comboBox = new UndoableEnumComboBox<T>(new UndoableEnumComponent.EnumSource<T>()
        {
            public T getValue()
            {
                return getter.get();
            }

            public void setValue(T value)
            {
                setter.accept(value);
            }
        }, enumClass, Resource.getLabel(labelKey));
        // Après l'écouteur de la liste, qui garde la valeur dans le projet
        comboBox.addItemListener(e -> SwingUtilities.invokeLater(this::updateResult));
        addRow(labelKey, comboBox);
    }

    private void addRow(String labelKey, JComponent component)
    {
        if (component instanceof Field)
        {
            wizardFields.add((Field) component);
            ((Field) component).addFieldChangeListener(e -> updateResult());
        }
        fieldsPanel.add(new JLabel(Resource.getLabel(labelKey)));
        fieldsPanel.add(component);
    }

    /**
     * @return la valeur caractéristique dans le système d'unités du projet, NaN s'il n'y en a pas
     */
    double getWrittenValue()
    {
        double value = getCharacteristicValue();
        // Negative values, and NaN because NaN >= 0 is false, both give NaN. The labels then show
        // "-", and OK writes nothing.
        return value >= 0 ? ProjectUtils.getProject().getUnitSystem().convertValue(value) : Double.NaN;
    }

    private void updateResult()
    {
        SafetyFactorSet safetyFactorSet = ProjectUtils.getProject().getDefaultSafetyFactorSet();
        Formatter formatter = field.getFormatter();
        double characteristic = getWrittenValue();
        // Without a default set the factor is NaN, and both the factor and the design value show
        // "-".
        double factor = safetyFactorSet == null ? Double.NaN : getPartialFactor(safetyFactorSet);
        characteristicLabel.setText(Double.isNaN(characteristic) ? "-" : formatter.getFormat().format(characteristic));
        factorLabel.setText(safetyFactorSet == null ? "-" : GUIFactory.DECIMAL_FORMATTER_00.getFormat().format(factor));
        // !(factor > 0) also rejects NaN and zero, so no division by zero is shown. For example,
        // 200 with a factor of 1.15 gives about 173.9.
        resultLabel.setText(Double.isNaN(characteristic) || !(factor > 0) ? "-" : formatter.getFormat().format(characteristic / factor));
    }

    /**
     * Ajoute les lignes du résultat et les boutons, puis montre le dialogue.
     */
    protected void showDialog()
    {
        // The result rows are added after every input row and before pack, so the grid sizes them
        // with the rest.
        fieldsPanel.add(new JLabel(Resource.getLabel("valeur_caracteristique")));
        fieldsPanel.add(characteristicLabel);
        fieldsPanel.add(new JLabel(Resource.getLabel("coefficient_partiel")));
        fieldsPanel.add(factorLabel);
        fieldsPanel.add(new JLabel(Resource.getLabel("valeur_de_calcul")));
        fieldsPanel.add(resultLabel);
        // This fills the labels from the values stored before the dialog opens.
        updateResult();

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(Resource.getLabel("ok"));
        okButton.addActionListener(e -> {
            // Un champ quitté par le clic sur OK n'a pas encore enregistré sa saisie
            for (Field wizardField : wizardFields)
                wizardField.setTextAndCommit(wizardField.getText());
            // La valeur calculée elle-même, non le texte arrondi au format du champ
            double value = getWrittenValue();
            // The computed value is compared with the current one, so OK adds no edit when the
            // value is unchanged.
            double oldValue = field.getSource().getValue();
            if (!Double.isNaN(value) && value != oldValue)
            {
                MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(oldValue, value, field.getSource(),
                        field.getEditPresentationName(), field.getFormatter()).doo());
                MainFrame.getMainFrame().updateAll();
            }
            // The dialog closes on OK even when nothing is written.
            dispose();
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(e -> dispose());
        buttonPanel.add(cancelButton);

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.add(fieldsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
