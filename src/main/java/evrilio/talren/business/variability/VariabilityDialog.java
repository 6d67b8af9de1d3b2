/*
 * Builds a dialog for editing the variable parameters of one situation's sensitivity study, using
 * three cards that share one window: a main list, an add wizard and a modification form. In the
 * add card, three lists form a cascade: the provider class chosen filters the provider list, and
 * the provider chosen filters the available parameters. A list is refreshed by installing a new
 * model, which rebuilds its contents from the situation's variability manager and the project.
 * Adding and removing parameters go through undoable edits registered with the main frame's undo
 * manager, followed by a global `updateAll()`. The modification card holds exactly one form at a
 * time: it is inserted on entry and removed by the return button.
 */
package evrilio.talren.business.variability;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.event.InterfaceWithArgumentsImpl;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.undo.VariableParameterAdditionEdit;
import evrilio.talren.gui.undo.VariableParameterDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Modal dialog bound to a single situation; every model and edit in it reads or changes
 * `situation.getVariabilityManager()`.
 */
public class VariabilityDialog extends LoggedDialog {

   /**
    * Situation whose variability manager is read and modified by every list model, combo box
    * source and edit in this dialog.
    */
   private final Situation situation;

/**
 * View containing all panels.
 */

   private final SmartCardLayout cardLayout;
   /**
    * Content pane; its children are switched by `cardLayout` under the keys MAIN, ADD and MODIFY.
    */
   private final JPanel cardPanel;

/**
 * Main panel. Presents variable parameters and study properties.
 */

   private static final String MAIN = "main";
   private final JPanel mainPanel;

   /**
    * Holds the declared parameter list; its border must stay a `TitledBorder` because
    * `updateVariableParameterBorderTitle` casts it.
    */
   private final JPanel parameterPanel;

   /**
    * Single-selection list of the study's declared parameters; its selection drives the remove
    * button and double-click editing.
    */
   private final JList<VariableParameter> parameterList;
   private final JScrollPane parameterScrollPane;

   private final JButton addParameterButton;
   /**
    * Enabled only while `parameterList` has a selection, so its handler can rely on a valid
    * selected index.
    */
   private final JButton removeParameterButton;

   private final JLabel studyTypeLabel;
   private final UndoableComboBox<VariabilityManager.StudyType> studyTypeComboBox;
   private final JLabel sensibilityStudyTypeLabel;
   /**
    * Created disabled together with its label.
    */
   private final UndoableComboBox<VariabilityManager.SensibilityStudyType> sensibilityStudyTypeComboBox;

   private final JButton launchCalculationButton;
   private final JButton closeButton;

/**
 * Add panel. Selects new parameter to be added to the study.
 */

   private static final String ADD = "add";
   private final JPanel addPanel;

   /**
    * First stage of the add cascade; index 0 holds null, meaning all provider classes.
    */
   private final JList<Class<? extends VariabilityProvider>> variabilityProviderClassList;
   private final JScrollPane variabilityProviderClassScrollPane;
   /**
    * Second stage of the add cascade; when filled, index 0 holds null, meaning all objects.
    */
   private final JList<VariabilityProvider> variabilityProviderList;
   private final JScrollPane variabilityProviderScrollPane;
   /**
    * Last stage of the add cascade; a selection here is what enables `createButton`.
    */
   private final JList<AvailableParameter> availableParameterList;
   private final JScrollPane availableParameterScrollPane;

   private final JButton cancelButton;
   /**
    * Enabled only while `availableParameterList` has a selection; every cascade reset disables it
    * again.
    */
   private final JButton createButton;

/**
 * Modification panel. Modifies specified parameter.
 */

   private static final String MODIFY = "modify";
   private final JPanel modifyPanel;

   /**
    * Single-cell grid that receives the form built by `createModificationPanel`; the return button
    * removes child 0, so exactly one form must be present while MODIFY is shown.
    */
   private final JPanel modifyCenterPanel;

   private final JButton returnButton;


   /**
 * File indicating that RSM functionality is enabled.
 */

   public static final File RSM_FILE = new File("rsm");


   /**
    * Builds all three cards, wires their listeners and finally shows the dialog centred on the
    * main frame, on the MAIN card.
    */
   public VariabilityDialog(Situation situation) {

      // The title is the localized label followed by the situation name in double quotes.
      super(MainFrame.getMainFrame(), Resource.getLabel("etude_sensibilite_sur_situation") + " \"" + situation.getName() + "\"", true);
      this.situation = situation;

   // Main view.

      cardLayout = new SmartCardLayout();
      // The card layout must be installed on this panel before the cards are added under their
      // string keys.
      cardPanel = new JPanel(cardLayout);
      setContentPane(cardPanel);

   // Main panel.

      mainPanel = new JPanel(new BorderLayout());
      cardPanel.add(mainPanel, MAIN);

   // Main center panel.

      JPanel mainCenterPanel = new JPanel(new BorderLayout());
      mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
      mainCenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

   // Parameter panel.

      parameterPanel = new JPanel(new BorderLayout());
      mainCenterPanel.add(parameterPanel, BorderLayout.CENTER);
      // Placeholder title; a `TitledBorder` is needed here because
      // `updateVariableParameterBorderTitle` casts to it and sets the real text as soon as the
      // list exists.
      parameterPanel.setBorder(BorderFactory.createTitledBorder("-"));

   // Parameter list.

      parameterList = new JList<VariableParameter>(new VariableParameterModel());
      // Called right after the list is created, so the title shows the current count from the
      // start.
      updateVariableParameterBorderTitle();
      parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      parameterList.setCellRenderer(new VariableParameterRenderer());

      // Keeps the remove button in step with the selection; `JList.setModel` clears the selection,
      // so this also disables the button whenever the model is replaced.
      parameterList.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent event) {
            removeParameterButton.setEnabled(!parameterList.isSelectionEmpty());
         }
      });

      // A left double-click on a selected parameter opens its modification form; a click that
      // leaves no selection does nothing.
      parameterList.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent event) {
            if (!SwingUtilities.isLeftMouseButton(event)) return;
            if (event.getClickCount() != 2) return;
            VariableParameter variableParameter = (VariableParameter) parameterList.getSelectedValue();
            if (variableParameter == null) return;
            // Adds the new form as the only child of the single-cell grid; the return button
            // removes it again at index 0.
            modifyCenterPanel.add(createModificationPanel(variableParameter));
            modifyCenterPanel.revalidate();
            cardLayout.show(cardPanel, MODIFY);
         }
      });

      parameterScrollPane = new JScrollPane(parameterList);
      parameterPanel.add(parameterScrollPane, BorderLayout.CENTER);
      parameterScrollPane.setBorder(null);

   // Parameter button panel.

      JPanel parameterButtonPanel = new JPanel();
      parameterPanel.add(parameterButtonPanel, BorderLayout.SOUTH);

   // Add parameter button.

      addParameterButton = new JButton(Resource.getLabel("ajouter_parametre_sensible"));

      // Opens the add card and resets the whole cascade: a fresh class list and empty provider and
      // parameter lists, so no selection remains from an earlier visit.
      addParameterButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            cardLayout.show(cardPanel, ADD);
            // A new class model is built each time so that parameters added since the last visit
            // drop out of the offered classes.
            variabilityProviderClassList.setModel(new VariabilityProviderClassModel());
            variabilityProviderClassList.clearSelection();
            variabilityProviderClassScrollPane.revalidate();
            variabilityProviderList.setModel(new VariabilityProviderModel());
            variabilityProviderList.clearSelection();
            variabilityProviderScrollPane.revalidate();
            availableParameterList.setModel(new AvailableParameterModel());
            availableParameterList.clearSelection();
            availableParameterScrollPane.revalidate();
            // Nothing is selected in the parameter list after the reset, so creation stays
            // disabled until a parameter is chosen again.
            createButton.setEnabled(false);
            if (variabilityProviderList.getModel().getSize() == 2) variabilityProviderList.setSelectedIndex(1);
         }
      });

      parameterButtonPanel.add(addParameterButton);

   // Remove parameter button.

      removeParameterButton = new JButton(Resource.getLabel("supprimer_parametre"));
      removeParameterButton.setEnabled(false);

      // Deletes the selected parameter through an undoable edit, then rebuilds the list and moves
      // the selection to a neighbour.
      removeParameterButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            int selectedIndex = parameterList.getSelectedIndex();
            // `doo()` applies the deletion and its result is what the undo manager stores, so the
            // removal can be undone from the main frame.
            MainFrame.getMainFrame().getUndoManager().addEdit(new VariableParameterDeletionEdit(situation.getVariabilityManager().getVariableParameter(selectedIndex), situation).doo());
            MainFrame.getMainFrame().updateAll();
            // A new model is installed instead of firing events; this clears the selection, so the
            // index was saved beforehand.
            parameterList.setModel(new VariableParameterModel());
            updateVariableParameterBorderTitle();
            parameterScrollPane.revalidate();
            if (parameterList.getModel().getSize() == 0) {
               parameterList.clearSelection();
            }
            else {
               // Keeps the same position, or the new last one if the removed row was last; for
               // example, removing index 2 of 3 leaves 2 rows, so min(2, 1) selects index 1.
               parameterList.setSelectedIndex(Math.min(selectedIndex, parameterList.getModel().getSize() - 1));
               parameterList.ensureIndexIsVisible(Math.min(selectedIndex, parameterList.getModel().getSize() - 1));
            }
         }
      });

      parameterButtonPanel.add(removeParameterButton);

   // Combo box panel.

      JPanel comboBoxPanel = new JPanel(new GridLayout(2, 1));
      mainCenterPanel.add(comboBoxPanel, BorderLayout.SOUTH);
      comboBoxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("proprietes_etude")));

   // Study type combo box.

      VariabilityManager.StudyType[] proposedStudyTypes;
      if (RSM_FILE.exists()) {
         proposedStudyTypes = VariabilityManager.StudyType.values();
      }
      else {
         proposedStudyTypes = new VariabilityManager.StudyType[] {VariabilityManager.StudyType.NONE, VariabilityManager.StudyType.SENSIBILITY_STUDY};
      }
      // The source reads and writes the study type directly on the manager; the combo box records
      // each change as an undoable edit described by the given label.
      studyTypeComboBox = new UndoableComboBox<VariabilityManager.StudyType>(new UndoableComboBox.ObjectSource<VariabilityManager.StudyType>() {
         @Override
         public VariabilityManager.StudyType getValue() {
            return situation.getVariabilityManager().getStudyType();
         }
         @Override
         public void setValue(VariabilityManager.StudyType value) {
            situation.getVariabilityManager().setStudyType(value);
         }
      }, proposedStudyTypes, Resource.getLabel("modification_type_etude"));
      studyTypeLabel = new JLabel(Resource.getLabel("type_etude"));
      comboBoxPanel.add(createPanel(studyTypeLabel, studyTypeComboBox));

   // Sensibility study type combo box.

      sensibilityStudyTypeComboBox = new UndoableComboBox<VariabilityManager.SensibilityStudyType>(new UndoableComboBox.ObjectSource<VariabilityManager.SensibilityStudyType>() {
         @Override
         public VariabilityManager.SensibilityStudyType getValue() {
            return situation.getVariabilityManager().getSensibilityStudyType();
         }
         @Override
         public void setValue(VariabilityManager.SensibilityStudyType value) {
            situation.getVariabilityManager().setSensibilityStudyType(value);
         }
      }, VariabilityManager.SensibilityStudyType.values(), Resource.getLabel("modification_type_etude_sensibilite"));
      sensibilityStudyTypeComboBox.setEnabled(false);
      sensibilityStudyTypeLabel = new JLabel(Resource.getLabel("type_etude_sensibilite"));
      sensibilityStudyTypeLabel.setEnabled(false);
      comboBoxPanel.add(createPanel(sensibilityStudyTypeLabel, sensibilityStudyTypeComboBox));

   // Main button panel.

      JPanel mainButtonPanel = new JPanel();
      mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);

   // Low priority label.

      JLabel label = new JLabel(Resource.getLabel("notez_changements_automatiquement_enregistres"));
      label.setFont(label.getFont().deriveFont(Font.ITALIC));
      mainButtonPanel.add(label);
      mainButtonPanel.add(Box.createHorizontalStrut(50));

   // Close button.

      closeButton = new JButton(Resource.getLabel("fermer"));

      closeButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            VariabilityDialog.this.dispose();
         }
      });

      mainButtonPanel.add(closeButton);

   // Launch calculation button.

      launchCalculationButton = new JButton(Resource.getLabel("lancer_calcul"));
      launchCalculationButton.setFont(launchCalculationButton.getFont().deriveFont(Font.BOLD));

      // Closes the dialog before starting the calculation on the situation, so the calculation
      // does not run with this dialog still open.
      launchCalculationButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            VariabilityDialog.this.dispose();
            MenuPanel.calculateAction(situation);
         }
      });

      mainButtonPanel.add(launchCalculationButton);

   // Add panel.

      addPanel = new JPanel(new BorderLayout());
      cardPanel.add(addPanel, ADD);

   // Add center panel.

      JPanel addCenterPanel = new JPanel(new GridLayout(3, 1));
      addPanel.add(addCenterPanel, BorderLayout.CENTER);
      addCenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

   // Variability provider class list.

      variabilityProviderClassList = new JList<Class<? extends VariabilityProvider>>(new VariabilityProviderClassModel());
      variabilityProviderClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      variabilityProviderClassList.setCellRenderer(new VariabilityProviderClassRenderer());

      // First step of the cascade: an empty selection empties the provider list, while any
      // selection, including the null "all types" entry, rebuilds it for that class.
      variabilityProviderClassList.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent event) {
            if (variabilityProviderClassList.isSelectionEmpty()) {
               variabilityProviderList.setModel(new VariabilityProviderModel());
            }
            else {
               variabilityProviderList.setModel(new VariabilityProviderModel(variabilityProviderClassList.getSelectedValue()));
            }
            // Everything below this list is reset, so a provider or parameter left from the
            // previous class cannot stay selected.
            variabilityProviderList.clearSelection();
            variabilityProviderScrollPane.revalidate();
            availableParameterList.setModel(new AvailableParameterModel());
            availableParameterList.clearSelection();
            availableParameterScrollPane.revalidate();
            createButton.setEnabled(false);
            // A size of 2 means the null entry plus one real provider, so that provider at index 1
            // is selected automatically, which in turn fills the parameter list.
            if (variabilityProviderList.getModel().getSize() == 2) variabilityProviderList.setSelectedIndex(1);
         }
      });

      variabilityProviderClassScrollPane = new JScrollPane(variabilityProviderClassList);
      addCenterPanel.add(variabilityProviderClassScrollPane);
      variabilityProviderClassScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("type_objet")));

   // Variability provider list.

      variabilityProviderList = new JList<VariabilityProvider>(new VariabilityProviderModel());
      variabilityProviderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      variabilityProviderList.setCellRenderer(new VariabilityProviderRenderer());

      // Second step: the chosen provider, or null for all objects, is combined with the chosen
      // class to rebuild the parameter list.
      variabilityProviderList.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent event) {
            if (variabilityProviderList.isSelectionEmpty()) {
               availableParameterList.setModel(new AvailableParameterModel());
            }
            else {
               // Passing the class selection too lets the null "all objects" entry still be
               // filtered by the chosen type.
               availableParameterList.setModel(new AvailableParameterModel(variabilityProviderList.getSelectedValue(), variabilityProviderClassList.getSelectedValue()));
            }
            availableParameterList.clearSelection();
            availableParameterScrollPane.revalidate();
            createButton.setEnabled(false);
            // A single remaining parameter is selected automatically, which enables `createButton`
            // through the listener below.
            if (availableParameterList.getModel().getSize() == 1) availableParameterList.setSelectedIndex(0);
         }
      });

      variabilityProviderScrollPane = new JScrollPane(variabilityProviderList);
      addCenterPanel.add(variabilityProviderScrollPane);
      variabilityProviderScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("objet")));

   // Available parameter list.

      availableParameterList = new JList<AvailableParameter>(new AvailableParameterModel());
      availableParameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      availableParameterList.setCellRenderer(new AvailableParameterRenderer());

      // Creation is possible only while a parameter is chosen.
      availableParameterList.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent event) {
            createButton.setEnabled(!availableParameterList.isSelectionEmpty());
         }
      });

      availableParameterScrollPane = new JScrollPane(availableParameterList);
      addCenterPanel.add(availableParameterScrollPane);
      availableParameterScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametre_variable")));

   // Add button panel.

      JPanel addButtonPanel = new JPanel();
      addPanel.add(addButtonPanel, BorderLayout.SOUTH);

   // Cancel button.

      cancelButton = new JButton(Resource.getLabel("annuler"));

      // Returns to the main card without changing the study; the add lists are rebuilt on the next
      // visit.
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            cardLayout.show(cardPanel, MAIN);
         }
      });

      addButtonPanel.add(cancelButton);

   // Create button.

      createButton = new JButton(Resource.getLabel("creer"));
      createButton.setFont(createButton.getFont().deriveFont(Font.BOLD));

      // Builds the chosen parameter, appends it to the study as an undoable edit, selects it in
      // the main list and jumps straight to its modification form.
      createButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            VariableParameter variableParameter = ((AvailableParameter) availableParameterList.getSelectedValue()).buildVariableParameter();
            // The insertion index is the current parameter count, so the new parameter goes at the
            // end; this is why the last row is selected below.
            MainFrame.getMainFrame().getUndoManager().addEdit(new VariableParameterAdditionEdit(variableParameter, situation, situation.getVariabilityManager().getVariableParameterCount()).doo());
            MainFrame.getMainFrame().updateAll();
            parameterList.setModel(new VariableParameterModel());
            updateVariableParameterBorderTitle();
            parameterScrollPane.revalidate();
            // After the new model is installed, the last index is the parameter just added.
            parameterList.setSelectedIndex(parameterList.getModel().getSize() - 1);
            parameterList.ensureIndexIsVisible(parameterList.getModel().getSize() - 1);
            modifyCenterPanel.add(createModificationPanel(variableParameter));
            modifyCenterPanel.revalidate();
            cardLayout.show(cardPanel, MODIFY);
         }
      });

      createButton.setEnabled(false);
      addButtonPanel.add(createButton);

   // Modification panel.

      modifyPanel = new JPanel(new BorderLayout());
      cardPanel.add(modifyPanel, MODIFY);

   // Modification center panel.

      modifyCenterPanel = new JPanel(new GridLayout(1, 1));
      modifyPanel.add(modifyCenterPanel, BorderLayout.CENTER);
      modifyCenterPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("proprietes_parametre")));

   // Modification button panel.

      JPanel modifyButtonPanel = new JPanel();
      modifyPanel.add(modifyButtonPanel, BorderLayout.SOUTH);

   // Return button.

      returnButton = new JButton(Resource.getLabel("retour"));
      modifyButtonPanel.add(returnButton);
      returnButton.setFont(returnButton.getFont().deriveFont(Font.BOLD));

      // Shows the main card and drops the form, leaving the grid empty for the next double-click
      // or creation.
      returnButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            cardLayout.show(cardPanel, MAIN);
            // Index 0 is the only child, because each entry into MODIFY adds exactly one form.
            modifyCenterPanel.remove(0);
            modifyCenterPanel.revalidate();
         }
      });

   // Finish frame creation.

      cardLayout.show(cardPanel, MAIN);
      // The dialog is disposed on close, like the close and launch buttons do.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(600, 500);
      setResizable(false);
      setLocationRelativeTo(MainFrame.getMainFrame());
      setVisible(true);

   }


/**
 * Update title of border protecting the {@code {@link #parameterList}}.
 */

   private void updateVariableParameterBorderTitle() {

      // With no parameters the bare label is shown; otherwise the count is appended, for example 3
      // parameters give "label (3)".
      if (parameterList.getModel().getSize() == 0) {
         ((TitledBorder) parameterPanel.getBorder()).setTitle(Resource.getLabel("parametres_variables_declares"));
      }
      else {
         ((TitledBorder) parameterPanel.getBorder()).setTitle(Resource.getLabel("parametres_variables_declares") + " (" + parameterList.getModel().getSize() + ")");
      }

   }


/**
 * Creates panel used to modify variable parameter in parameter {@code variableParameter}.
 *
 * @param variableParameter Variable parameter.
 *
 * @return panel.
 */

   private static JPanel createModificationPanel(VariableParameter variableParameter) {

      // Thirteen fixed rows of two cells; the seven pairs added below fill the top rows and the
      // rest stay empty, which keeps every row at one thirteenth of the height.
      JPanel mainPanel = new JPanel(new GridLayout(13, 2));
      JLabel label;

   // Variability provider class name.

      label = new JLabel(Resource.getLabel("type_element_concerne"));
      mainPanel.add(createPanel(label));
      // Read-only values are bold labels with a light grey line border; a leading space keeps
      // left-aligned text off the border.
      label = new JLabel(" " + variableParameter.getVariabilityProvider().getClassName());
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setHorizontalAlignment(JLabel.LEFT);
      label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      mainPanel.add(createPanel(label));

   // Variability provider name.

      label = new JLabel(Resource.getLabel("nom_element_concerne"));
      mainPanel.add(createPanel(label));
      label = new JLabel(" " + variableParameter.getVariabilityProvider().getName());
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setHorizontalAlignment(JLabel.LEFT);
      label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      mainPanel.add(createPanel(label));

   // Designation.

      label = new JLabel(Resource.getLabel("designation_parametre"));
      mainPanel.add(createPanel(label));
      label = new JLabel(" " + Tools.convertToPretty(variableParameter.getDescriptor2().getName(variableParameter.getVariabilityProvider())));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setHorizontalAlignment(JLabel.LEFT);
      label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      mainPanel.add(createPanel(label));

   // Mean.

      String unit = variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider());
      // The unit suffix is built once and reused for the mean and the standard deviation; an empty
      // unit shows the "no unit" label instead.
      if (!unit.isEmpty()) unit = " (" + unit + ")"; else unit = " (" + Resource.getLabel("sans_unite") + ")";
      label = new JLabel(Resource.getLabel("valeur_parametre") + unit);
      mainPanel.add(createPanel(label));
      // Numeric values use the parameter descriptor's formatter, are right-aligned and end with a
      // space to keep them off the border.
      label = new JLabel(Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setHorizontalAlignment(JLabel.RIGHT);
      label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      mainPanel.add(createPanel(label));

   // Variation coefficient field.

      label = new JLabel(Resource.getLabel("coefficient_variation") + " (" + Resource.getLabel("sans_unite") + ")");
      mainPanel.add(createPanel(label));

      // Local adapter giving the field direct read and write access to the parameter's variation
      // coefficient.
      class VariationCoefficientSource implements DoubleField.DoubleSource {

         private final VariableParameter variableParameter;

         VariationCoefficientSource(VariableParameter variableParameter) {
            this.variableParameter = variableParameter;
         }

         @Override
         public double getValue() {
            return variableParameter.getVariationCoefficient();
         }

         @Override
         public void setValue(double value) {
            variableParameter.setVariationCoefficient(value);
         }

      }

      // Edits to the coefficient go through the field and are recorded with the given undo
      // description.
      DoubleField doubleField = new DoubleField(new VariationCoefficientSource(variableParameter), 0.0, 1e100, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_coefficient_variation"));
      mainPanel.add(createPanel(doubleField));

   // Standard deviation field.

      label = new JLabel(Resource.getLabel("ecart_type") + unit);
      mainPanel.add(createPanel(label));
      // Declared final so the change listener below can update this same label.
      final JLabel standardDeviationLabel = new JLabel(Tools.formatValue(variableParameter.getInitialStandardDeviation(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
      standardDeviationLabel.setFont(standardDeviationLabel.getFont().deriveFont(Font.BOLD));
      standardDeviationLabel.setHorizontalAlignment(JLabel.RIGHT);
      standardDeviationLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      mainPanel.add(createPanel(standardDeviationLabel));

   // Law type combo box.

      label = new JLabel(Resource.getLabel("type_loi"));
      mainPanel.add(createPanel(label));

      // Local adapter that lets the combo box read and write the parameter's law type.
      class LawTypeSource implements UndoableComboBox.ObjectSource<VariableParameter.LawType> {

         private final VariableParameter variableParameter;

         LawTypeSource(VariableParameter variableParameter) {
            this.variableParameter = variableParameter;
         }

         @Override
         public VariableParameter.LawType getValue() {
            return variableParameter.getLawType();
         }

         @Override
         public void setValue(VariableParameter.LawType value) {
            variableParameter.setLawType(value);
         }

      }

      final UndoableComboBox<VariableParameter.LawType> lawTypeComboBox = new UndoableComboBox<VariableParameter.LawType>(new LawTypeSource(variableParameter), VariableParameter.LawType.values(), Resource.getLabel("modification_type_loi"));
      mainPanel.add(createPanel(lawTypeComboBox));

   // Update standard deviation label whenever variation coefficient is modified.

      abstract class FieldChangeListenerWithArguments extends InterfaceWithArgumentsImpl<FieldChangeListenerWithArguments> implements Field.FieldChangeListener {
        public FieldChangeListenerWithArguments(Object... arguments) {
          super(arguments);
        }
      }
      // Arguments are passed in a fixed order: index 0 is the label and index 1 is the parameter,
      // matching the casts in `fieldChanged`.
      doubleField.addFieldChangeListener(new FieldChangeListenerWithArguments(standardDeviationLabel, variableParameter) {
         @Override
         public void fieldChanged(Field.FieldChangedEvent event) {
            // After each change of the coefficient, the standard deviation is read again from the
            // parameter and formatted like the mean.
            VariableParameter variableParameter = (VariableParameter) getArgument(1);
            ((JLabel) getArgument(0)).setText(Tools.formatValue(variableParameter.getInitialStandardDeviation(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " ");
         }
      });

   // Configure field sequences.

      doubleField.setNextComponent(lawTypeComboBox);

      return mainPanel;

   }


/**
 * Creates panel just containing two components.
 *
 * @param component1 First component.
 * @param component2 Second component.
 *
 * @return panel.
 */

   private static JPanel createPanel(Component component1, Component component2) {
      // Two equal halves with a 3 px margin; used for label and value pairs throughout the dialog.
      JPanel panel = new JPanel(new GridLayout(1, 2));
      panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      panel.add(component1);
      panel.add(component2);
      return panel;
   }


/**
 * Idem as {@code {@link #createPanel(Component, Component)}} yet with only one element.
 *
 * @param component Component.
 *
 * @return panel.
 */

   private static JPanel createPanel(Component component) {
      // Single-cell version with the same 3 px margin, so single components line up with the
      // pairs.
      JPanel panel = new JPanel(new GridLayout(1, 1));
      panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      panel.add(component);
      return panel;
   }


/**
 * Model containing all study variable parameters.
 */

   private class VariableParameterModel extends AbstractListModel<VariableParameter> {

      /**
       * Reads the count from the manager each time; the dialog still installs a new model after
       * each change so the list refreshes.
       */
      @Override
      public int getSize() {
         return situation.getVariabilityManager().getVariableParameterCount();
      }

      @Override
      public VariableParameter getElementAt(int index) {
         // Index order is the manager's order, which is also the order used for deletion by index.
         return situation.getVariabilityManager().getVariableParameter(index);
      }

   }


/**
 * Renderer for an element of {@code {@link VariableParameterModel}}.
 */

   private class VariableParameterRenderer implements ListCellRenderer<VariableParameter> {

      /**
       * One label instance is reused for every cell; its overridden `paintComponent` draws the
       * cell contents itself.
       */
      private final DefaultListCellRenderer defaultListCellRenderer;
      /**
       * Parameter of the cell being rendered; set in `getListCellRendererComponent` just before
       * the shared label is painted.
       */
      private VariableParameter currentVariableParameter;

      private VariableParameterRenderer() {
         defaultListCellRenderer = new DefaultListCellRenderer() {
            @Override
            protected void paintComponent(Graphics g) {

               // The default painting runs first so the selection background appears under the
               // custom text.
               super.paintComponent(g);
               Graphics2D g2d = (Graphics2D) g;
               g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
               g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
               g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
               g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
               g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
               g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

               // Read from the field because the painted component has no reference to the list
               // value.
               VariableParameter variableParameter = currentVariableParameter;
               g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
               Font plainFont = g2d.getFont();
               Font boldFont = plainFont.deriveFont(Font.BOLD);

            // Variability provider class name.

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s1 = Resource.getLabel("type_element_concerne") + " : ";
               double s1Width = Tools.getStringWidth(s1, plainFont, g2d.getFontRenderContext());
               // Left column: labels start at x = 12 on baselines 20, 38 and 56, and each value
               // starts right after its measured label width.
               g2d.drawString(s1, 12.0F, 20.0F);

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               g2d.drawString(variableParameter.getVariabilityProvider().getClassName(), 12 + (float) s1Width, 20);

            // Variability provider thumbnail icon and name.

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s2 = Resource.getLabel("nom_element_concerne") + " : ";
               double s2Width = Tools.getStringWidth(s2, plainFont, g2d.getFontRenderContext());
               g2d.drawString(s2, 12.0F, 38.0F);
               // The thumbnail goes right after the label at y = 26; the name is drawn 20 px
               // further on, leaving room for the icon.
               g2d.drawImage(variableParameter.getVariabilityProvider().getThumbnailIcon(), 12 + (int) s2Width, 26, null);

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               g2d.drawString(variableParameter.getVariabilityProvider().getName(), 32 + (float) s2Width, 38);

            // Designation.

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s3 = Resource.getLabel("designation_parametre") + " : ";
               double s3Width = Tools.getStringWidth(s3, plainFont, g2d.getFontRenderContext());
               g2d.drawString(s3, 12.0F, 56.0F);

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               g2d.drawString(Tools.convertToPretty(variableParameter.getDescriptor2().getName(variableParameter.getVariabilityProvider())), 12 + (float) s3Width, 56);

            // Mean.

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               String s4b = Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " " + variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider());
               double s4bWidth = Tools.getStringWidth(s4b, boldFont, g2d.getFontRenderContext());
               // Right column is aligned to the right edge: the value ends 10 px from it and the
               // label goes before the value; for example, with width 500, value width 40 and
               // label width 100, the value starts at 450 and the label at 350.
               g2d.drawString(s4b, (float) getWidth() - (float) s4bWidth - 10, 20);

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s4a = Resource.getLabel("valeur_parametre") + " : ";
               double s4aWidth = Tools.getStringWidth(s4a, plainFont, g2d.getFontRenderContext());
               // The label's x subtracts both widths, so the label ends where the value begins.
               g2d.drawString(s4a, (float) getWidth() - (float) s4bWidth - (float) s4aWidth - 10, 20);

            // Variation coefficient.

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               // The coefficient uses the fixed decimal formatter that the edit field also uses.
               String s5b = Tools.formatValue(variableParameter.getVariationCoefficient(), GUIFactory.DECIMAL_FORMATTER_000);
               double s5bWidth = Tools.getStringWidth(s5b, boldFont, g2d.getFontRenderContext());
               g2d.drawString(s5b, (float) getWidth() - (float) s5bWidth - 10, 38);

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s5a = Resource.getLabel("coefficient_variation") + " : ";
               double s5aWidth = Tools.getStringWidth(s5a, plainFont, g2d.getFontRenderContext());
               g2d.drawString(s5a, (float) getWidth() - (float) s5bWidth - (float) s5aWidth - 10, 38);

            // Law type.

               g2d.setColor(Color.BLUE);
               g2d.setFont(boldFont);
               String s6b = variableParameter.getLawType().toString();
               double s6bWidth = Tools.getStringWidth(s6b, boldFont, g2d.getFontRenderContext());
               g2d.drawString(s6b, (float) getWidth() - (float) s6bWidth - 10, 56);

               g2d.setColor(Color.BLACK);
               g2d.setFont(plainFont);
               String s6a = Resource.getLabel("type_loi") + " : ";
               double s6aWidth = Tools.getStringWidth(s6a, plainFont, g2d.getFontRenderContext());
               g2d.drawString(s6a, (float) getWidth() - (float) s6bWidth - (float) s6aWidth - 10, 56);

            };
         };

         // No parameter until the first render call supplies one.
         currentVariableParameter = null;

      }

      @Override
      public Component getListCellRendererComponent(JList<? extends VariableParameter> list, VariableParameter value, int index, boolean isSelected, boolean cellHasFocus) {
         // Must be set before the label is returned, because painting happens afterwards and reads
         // this field.
         currentVariableParameter = value;
         JLabel label = (JLabel)defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         // The default text is cleared so that only the custom painting shows.
         label.setText("");
         label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLoweredSoftBevelBorder()));
         // 70 px height fits the three drawn rows plus the border.
         label.setPreferredSize(new Dimension(200, 70));
         return label;
      }

   }


/**
 * Model containing all variability provider classes.
 */

   private class VariabilityProviderClassModel extends AbstractListModel<Class<? extends VariabilityProvider>> {

      /**
       * Distinct provider classes offered for adding; entry 0 is null, meaning all types.
       */
      private final List2<Class<? extends VariabilityProvider>> list = new SmartList();

      private VariabilityProviderClassModel() {
         // The null "all types" entry is always first, even when no classes follow.
         list.add(null);
         for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
            // Parameters already in the study are skipped, so a class appears only if at least one
            // of its parameters can still be added.
            if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
            Class<? extends VariabilityProvider> variabilityProviderClass = availableParameter.getVariabilityProvider().getClass();
            // Each class is listed once, in the order of its first eligible parameter.
            if (!list.contains(variabilityProviderClass)) list.add(variabilityProviderClass);
         }
      }

      @Override
      public int getSize() {
         return list.size();
      }

      @Override
      public Class<? extends VariabilityProvider> getElementAt(int index) {
         return list.get(index);
      }

   }


/**
 * Renderer for an element of {@code {@link VariabilityProviderClassModel}}.
 */

   private class VariabilityProviderClassRenderer implements ListCellRenderer<Class<? extends VariabilityProvider>> {

      private final DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

      @Override
      public Component getListCellRendererComponent(JList<? extends Class<? extends VariabilityProvider>> list, Class<? extends VariabilityProvider> value, int index, boolean isSelected, boolean cellHasFocus) {
         // The display name of a class is taken from the first available parameter whose provider
         // has that exact class.
         JLabel label = (JLabel)defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (value != null) {
            for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
               if (availableParameter.getVariabilityProvider().getClass().equals(value)) {
                  label.setFont(label.getFont().deriveFont(Font.BOLD));
                  label.setText(availableParameter.getVariabilityProvider().getClassName());
                  break;
               }
            }
         }
         else {
            // The null entry is plain and wrapped in angle brackets to set it apart from the bold
            // real types.
            label.setFont(label.getFont().deriveFont(Font.PLAIN));
            label.setText("<< " + Resource.getLabel("tous_les_types") + " >>");
         }
         return label;
      }

   }


/**
 * Model containing all variability providers according to selection in {@code {@link #variabilityProviderClassList}}.
 */

   private class VariabilityProviderModel extends AbstractListModel<VariabilityProvider> {

      /**
       * Empty when built with no argument; the class-based constructor puts the null "all objects"
       * entry first.
       */
      private final List2<VariabilityProvider> list = new SmartList();

      /**
       * Empty model, used when no class is selected or when the add card is reset.
       */
      private VariabilityProviderModel() {
      }

      /**
       * A null class accepts providers of every class; otherwise only providers whose class is
       * exactly the given one are kept.
       */
      private VariabilityProviderModel(Class<? extends VariabilityProvider> variabilityProviderClass) {
         this();
         list.add(null);
         if (variabilityProviderClass == null) {
            for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
               // As in the class model, a provider is listed only if it still has a parameter not
               // yet in the study, and only once.
               if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
               VariabilityProvider variabilityProvider = availableParameter.getVariabilityProvider();
               if (!list.contains(variabilityProvider)) list.add(variabilityProvider);
            }
         }
         else {
            for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
               if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
               VariabilityProvider variabilityProvider = availableParameter.getVariabilityProvider();
               if (variabilityProvider.getClass().equals(variabilityProviderClass) && !list.contains(variabilityProvider)) list.add(variabilityProvider);
            }
         }
      }

      @Override
      public int getSize() {
         return list.size();
      }

      @Override
      public VariabilityProvider getElementAt(int index) {
         return list.get(index);
      }

   }


/**
 * Renderer for an element of {@code {@link VariabilityProviderModel}}.
 */

   private class VariabilityProviderRenderer implements ListCellRenderer<VariabilityProvider> {

      private final DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

      @Override
      public Component getListCellRendererComponent(JList<? extends VariabilityProvider> list, VariabilityProvider value, int index, boolean isSelected, boolean cellHasFocus) {
         JLabel label = (JLabel)defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         // Icon on the left, text on its right, vertically centred.
         label.setVerticalTextPosition(JLabel.CENTER);
         label.setHorizontalTextPosition(JLabel.RIGHT);
         if (value == null) {
            label.setFont(label.getFont().deriveFont(Font.PLAIN));
            label.setText("<< " + Resource.getLabel("tous_les_objets") + " >>");
            label.setIcon(null);
         }
         else {
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setIcon(new ImageIcon(value.getThumbnailIcon()));
            // When a specific class is chosen (index > 0) the type is already known, so only the
            // name is shown; otherwise the class name is added before the quoted name.
            if (variabilityProviderClassList.getSelectedIndex() > 0) {
               label.setText(value.getName());
            }
            else {
               label.setText(value.getClassName() + " \"" + value.getName() + "\"");
            }
         }
         return label;
      }

   }


/**
 * Model containing all available parameters according to selection in {@code {@link #variabilityProviderList}}.
 */

   private class AvailableParameterModel extends AbstractListModel<AvailableParameter> {

      /**
       * Parameters not yet in the study that match the current provider and class selection.
       */
      private final List2<AvailableParameter> list = new SmartList();

      /**
       * Empty model, used when no provider is selected.
       */
      private AvailableParameterModel() {
      }

      private AvailableParameterModel(VariabilityProvider variabilityProvider, Class<? extends VariabilityProvider> variabilityProviderClass) {
         this();
         // A null provider means the "all objects" entry: all available parameters are used,
         // filtered by exact provider class unless the class is also null.
         if (variabilityProvider == null) {
            if (variabilityProviderClass == null) {
               for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                  if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
                  list.add(availableParameter);
               }
            }
            else {
               for (AvailableParameter availableParameter : ProjectUtils.getProject().getAllAvailableParameters()) {
                  if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
                  if (availableParameter.getVariabilityProvider().getClass().equals(variabilityProviderClass)) list.add(availableParameter);
               }
            }
         }
         else {
            // A real provider supplies its own parameters, without any class filter.
            for (AvailableParameter availableParameter : variabilityProvider.getAvailableParameters()) {
               if (situation.getVariabilityManager().alreadyContains(availableParameter)) continue;
               list.add(availableParameter);
            }
         }
      }

      @Override
      public int getSize() {
         return list.size();
      }

      @Override
      public AvailableParameter getElementAt(int index) {
         return list.get(index);
      }

   }


/**
 * Renderer for an element of {@code {@link AvailableParameterModel}}.
 */

   private class AvailableParameterRenderer implements ListCellRenderer<AvailableParameter> {

      private final DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer();

      @Override
      public Component getListCellRendererComponent(JList<? extends AvailableParameter> list, AvailableParameter value, int index, boolean isSelected, boolean cellHasFocus) {
         JLabel label = (JLabel)defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         label.setFont(label.getFont().deriveFont(Font.BOLD));
         // With a specific provider chosen (index > 0) the descriptor name is enough; otherwise
         // the parameter's `toString` is used.
         if (variabilityProviderList.getSelectedIndex() > 0) {
            label.setText(value.getDescriptor2().getName(value.getVariabilityProvider()));
         }
         else {
            label.setText(value.toString());
         }
         return label;
      }

   }

}
