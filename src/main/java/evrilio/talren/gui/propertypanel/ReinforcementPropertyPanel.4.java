package evrilio.talren.gui.propertypanel;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.wizard.AbstractImportWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    /**
     * Project and database sides reuse the general object colors, so reinforcements look like
     * other property panels.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    /**
     * Which of the two combo boxes is active; it drives layout, colors and the active tool.
     */
    private enum State {

        REINFORCEMENT_PROJECT_SELECTED, REINFORCEMENT_DATABASE_SELECTED
    }

    /**
     * Tab holding the project and database reinforcement lists of one kind side by side. CR is the
     * project type and RR the database type. Only one side is active at a time, tracked by State,
     * and a CardLayout shows the fields of the current selection.
     */
    private abstract class ReinforcementTab<CR extends ConcreteReinforcement,
            RR extends RealReinforcement> extends JPanel {

        private State currentState;
        private final String labels[];
        private GUIFactory.PJComboBox<CR> reinforcementsFromProjectComboBox;
        private GUIFactory.PJComboBox<RR> reinforcementsFromDatabaseComboBox;
        private final JButton addReinforcementButton, duplicateReinforcementButton, transformToFamilyButton, deleteReinforcementButton,
                deleteAllReinforcementButton, deleteReinforcementDatabaseButton,
                import2ProjectButton, export2DatabaseButton;
        private final JPanel import2ProjectButtonPanel, export2DatabaseButtonPanel;
        private final JButton projectReinforcementButton;
        private final JLabel projectReinforcementLabel;
        private final JButton databaseReinforcementButton;
        private final JLabel databaseReinforcementLabel;
        private final SmartCardLayout smartCardLayout;
        private final JPanel reinforcementFieldsCardLayout;
        private final JPanel connectProjectPanel, connectDatabasePanel;
        private final ReinforcementFields emptyProjectReinforcementFields;
        private final ReinforcementFields emptyDatabaseReinforcementFields;
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;
        private final JPanel reinforcementsFromProjectComboBoxPanel;
        private final JPanel reinforcementsFromDataBasePanel;
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * @return the addReinforcementButton
         */
        public JButton getAddReinforcementButton() {
            return addReinforcementButton;
        }

        /**
         * @return the connectDatabasePanel
         */
        public JPanel getConnectDatabasePanel() {
            return connectDatabasePanel;
        }

        /**
         * @return the connectProjectPanel
         */
        public JPanel getConnectProjectPanel() {
            return connectProjectPanel;
        }

        /**
         * @return the currentState
         */
        public State getCurrentState() {
            return currentState;
        }

        /**
         * @return the databaseReinforcementButton
         */
        public JButton getDatabaseReinforcementButton() {
            return databaseReinforcementButton;
        }

        /**
         * @return the databaseReinforcementLabel
         */
        public JLabel getDatabaseReinforcementLabel() {
            return databaseReinforcementLabel;
        }

        /**
         * @return the deleteReinforcementButton
         */
        public JButton getDeleteReinforcementButton() {
            return deleteReinforcementButton;
        }

        /**
         * @return the deleteReinforcementDatabaseButton
         */
        public JButton getDeleteReinforcementDatabaseButton() {
            return deleteReinforcementDatabaseButton;
        }

        /**
         * @return the emptyDatabaseReinforcementFields
         */
        public ReinforcementFields getEmptyDatabaseReinforcementFields() {
            return emptyDatabaseReinforcementFields;
        }

        /**
         * @return the emptyProjectReinforcementFields
         */
        public ReinforcementFields getEmptyProjectReinforcementFields() {
            return emptyProjectReinforcementFields;
        }

        /**
         * @return the import2ProjectButton
         */
        public JButton getImport2ProjectButton() {
            return import2ProjectButton;
        }

        /**
         * @return the import2ProjectButtonPanel
         */
        public JPanel getImport2ProjectButtonPanel() {
            return import2ProjectButtonPanel;
        }

        /**
         * @return the export2DatabaseButton
         */
        public JButton getExport2DatabaseButton() {
            return export2DatabaseButton;
        }

        /**
         * @return the export2DatabaseButtonPanel
         */
        public JPanel getExport2DatabaseButtonPanel() {
            return export2DatabaseButtonPanel;
        }

        /**
         * @return the labels
         */
        public String[] getLabels() {
            return labels;
        }

        /**
         * @return the projectReinforcementButton
         */
        public JButton getProjectReinforcementButton() {
            return projectReinforcementButton;
        }

        /**
         * @return the projectReinforcementLabel
         */
        public JLabel getProjectReinforcementLabel() {
            return projectReinforcementLabel;
        }

        /**
         * @return the reinforcementFieldsCardLayout
         */
        public JPanel getReinforcementFieldsCardLayout() {
            return reinforcementFieldsCardLayout;
        }

        /**
         * @return the reinforcementsFromDatabaseComboBox
         */
        public GUIFactory.PJComboBox<RR> getReinforcementsFromDatabaseComboBox() {
            return reinforcementsFromDatabaseComboBox;
        }

        /**
         * @return the reinforcementsFromDatabaseComboBoxPanel
         */
        public JPanel getReinforcementsFromDatabaseComboBox_panel() {
            return reinforcementsFromDatabaseComboBoxPanel;
        }

        /**
         * @return the reinforcementsFromProjectComboBox
         */
        public GUIFactory.PJComboBox<CR> getReinforcementsFromProjectComboBox() {
            return reinforcementsFromProjectComboBox;
        }

        /**
         * @return the reinforcementsFromProjectComboBoxPanel
         */
        public JPanel getReinforcementsFromProjectComboBox_panel() {
            return reinforcementsFromProjectComboBoxPanel;
        }

        /**
         * @return the smartCardLayout
         */
        public SmartCardLayout getSmartCardLayout() {
            return smartCardLayout;
        }

        /**
         * @param currentState the currentState to set
         */
        protected void setCurrentState(State currentState) {
            // The state field is set before the switch so that mouseExited handlers reading
            // currentState see the new value. Each branch rebuilds the layout, the selection in
            // the graphical panel and the active tool for that side.
            this.currentState = currentState;
            switch (this.currentState) {
                case REINFORCEMENT_PROJECT_SELECTED:
                    configureLayoutForProjectReinforcement(reinforcementsFromProjectComboBox.getSelectedItem2());
                    // Only real reinforcements are Paintable here, so a compound selection clears
                    // the graphical selection instead of highlighting.
                    if (reinforcementsFromProjectComboBox.getSelectedItem2() instanceof RealReinforcement) {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) reinforcementsFromProjectComboBox.getSelectedItem2());
                    } else {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    }
                    // The tool depends on the selected project reinforcement, so subclasses can
                    // pick an editing tool per kind.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementsFromProjectComboBox.getSelectedItem2()));
                    break;
                case REINFORCEMENT_DATABASE_SELECTED:
                    configureLayoutForDatabaseReinforcement(reinforcementsFromDatabaseComboBox.getSelectedItem2());
                    // Database entries are not drawn in the project view, so the selection is
                    // cleared and the generic selection tool is used.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    break;
                default:
            }
        }

        protected abstract AbstractImportWizard.ImportWorker<CR> getImportWorker();

        protected abstract ReinforcementFields createEmptyProjectReinforcementFields();

        protected abstract ReinforcementFields createEmptyDatabaseReinforcementFields();

        /**
         * Returns the tool class to activate when this project reinforcement is selected.
         */
        protected abstract Class<? extends Tool<? super RR>> getReinforcementModificationToolClass(CR reinforcement);

        protected void configureLayoutForProjectReinforcement(CR reinforcement) {
            // The empty card is shown only when nothing is selected and the project list is empty.
            // Most editing buttons are disabled then, but adding stays enabled so the first
            // reinforcement can be created.
            if ((reinforcement == null) && getConcreteReinforcementsFromProject().isEmpty()) {
                ((CardLayout) reinforcementFieldsCardLayout.
                        getLayout()).show(reinforcementFieldsCardLayout, "" + emptyProjectReinforcementFields.hashCode());
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(false);
                transformToFamilyButton.setEnabled(false);
                deleteReinforcementButton.setEnabled(false);
                deleteAllReinforcementButton.setEnabled(false);
                export2DatabaseButton.setEnabled(false);
                export2DatabaseButton.setVisible(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(null);
                reinforcementsFromProjectComboBox.setEnabled(false);
            } else {
                // Cards are keyed by the reinforcement's hash code as a string, so each
                // reinforcement gets its fields panel built once and reused on later selections.
                // Two objects with equal hash codes would share one card.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, true, REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).
                        show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Exporting is blocked when a database entry with the same name exists, so names
                // stay unique in the database. Otherwise only real reinforcements may be exported;
                // compound families stay project-only.
                if (databaseReinforcementAlreadyExisted(reinforcement.getName())) {
                    export2DatabaseButton.setEnabled(false);
                } else {
                    export2DatabaseButton.setEnabled(reinforcement instanceof RealReinforcement);
                }
                export2DatabaseButton.setVisible(true);
                addReinforcementButton.setEnabled(true);
                // Duplicating and turning into a family apply only to real reinforcements; the
                // same test also sets their visibility further down.
                duplicateReinforcementButton.setEnabled(reinforcement instanceof RealReinforcement);
                transformToFamilyButton.setEnabled(reinforcement instanceof RealReinforcement);
                deleteReinforcementButton.setEnabled(true);
                deleteAllReinforcementButton.setEnabled(true);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(reinforcement.getName());
                reinforcementsFromProjectComboBox.setEnabled(true);
            }
            // The rest of this method always runs, empty list or not. It marks the project side as
            // active: colored background, wider left border, label instead of button, and hides
            // the database-only controls.
            connectProjectPanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            // Empty border insets are top, left, bottom, right. The active side gets a left inset
            // of 5 and the inactive side 1, for example (0, 5, 5, 1) against (0, 1, 5, 1).
            reinforcementsFromProjectComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromDatabaseComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 1, 5, 1));
            projectReinforcementButton.setVisible(false);
            projectReinforcementLabel.setVisible(true);

            reinforcementsFromDataBasePanel.setBackground(getBackground());
            databaseReinforcementButton.setVisible(true);
            databaseReinforcementLabel.setVisible(false);
            import2ProjectButton.setVisible(false);
            connectDatabasePanel.setVisible(false);
            reinforcementsFromDatabaseComboBox.setEnabled(false);

            addReinforcementButton.setVisible(true);
            duplicateReinforcementButton.setVisible(reinforcement instanceof RealReinforcement);
            transformToFamilyButton.setVisible(reinforcement instanceof RealReinforcement);
            deleteReinforcementButton.setVisible(true);
            deleteAllReinforcementButton.setVisible(true);
            deleteReinforcementDatabaseButton.setVisible(false);
            reinforcementsFromProjectComboBox.setVisible(true);

            reinforcementsFromDatabaseComboBox.setVisible(false);
        }

        private void configureLayoutForDatabaseReinforcement(RR reinforcement) {
            // The empty database card is used only when there is no selection and the database
            // array has zero length.
            if ((reinforcement == null) && (getReinforcementsFromDatabase().length <= 0)) {

                ((CardLayout) reinforcementFieldsCardLayout.
                        getLayout()).show(reinforcementFieldsCardLayout, "" + emptyDatabaseReinforcementFields.hashCode());
                import2ProjectButton.setVisible(false);
                import2ProjectButton.setEnabled(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromDatabaseComboBox.setToolTipText(null);
                reinforcementsFromDatabaseComboBox.setEnabled(false);
            } else {
                // Same card cache as on the project side, keyed by hash code. A database
                // reinforcement is passed to createFields as CR with isProjectReinforcement false
                // and the database color, so one factory serves both sides.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(
                            createFields((CR) reinforcement, false, REINFORCEMENT_DATABASE_COLOR),
                            "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).
                        show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Importing is blocked when the project already holds a reinforcement with this
                // name, which keeps project names unique.
                if (projectReinforcementAlreadyExisted(
                        reinforcementsFromDatabaseComboBox.getSelectedItem2().getName())) {
                    import2ProjectButton.setEnabled(false);
                } else {
                    import2ProjectButton.setEnabled(true);
                }
                if (reinforcementsFromDatabaseComboBox.getSelectedItem2() != null) {
                    deleteReinforcementDatabaseButton.setEnabled(true);
                } else {
                    deleteReinforcementDatabaseButton.setEnabled(false);
                    reinforcementsFromDatabaseComboBox.setToolTipText(null);
                }
                import2ProjectButton.setVisible(true);
                reinforcementsFromDatabaseComboBox.setEnabled(true);
                reinforcementsFromDatabaseComboBox.setToolTipText(reinforcement.getName());
            }
            // Project editing buttons are always disabled and hidden while the database side is
            // active; only delete-from-database and import remain.
            addReinforcementButton.setEnabled(false);
            duplicateReinforcementButton.setEnabled(false);
            transformToFamilyButton.setEnabled(false);
            deleteReinforcementButton.setEnabled(false);
            deleteAllReinforcementButton.setEnabled(false);
            // Mirror of the project layout: the database side gets the color, the wider border and
            // the label, and the project controls are hidden.
            connectDatabasePanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(getBackground());
            projectReinforcementButton.setVisible(true);
            projectReinforcementLabel.setVisible(false);
            reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            reinforcementsFromDatabaseComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromProjectComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 1, 5, 1));
            databaseReinforcementButton.setVisible(false);
            databaseReinforcementLabel.setVisible(true);
            export2DatabaseButton.setVisible(false);
            connectProjectPanel.setVisible(false);
            reinforcementsFromProjectComboBox.setEnabled(false);

            addReinforcementButton.setVisible(false);
            duplicateReinforcementButton.setVisible(false);
            transformToFamilyButton.setVisible(false);
            deleteReinforcementButton.setVisible(false);
            deleteAllReinforcementButton.setVisible(false);
            deleteReinforcementDatabaseButton.setVisible(true);
            reinforcementsFromProjectComboBox.setVisible(false);

            reinforcementsFromDatabaseComboBox.setVisible(true);
        }

        protected abstract ReinforcementFields createFields(CR reinforcement,
                boolean isProjectReinforcement, Color color);

        protected abstract Sequence<CR> getConcreteReinforcementsFromProject();

        protected abstract Class<CR> getConcreteReinforcementClass();

        protected abstract int getCompiledReinforcementCountFromProject();

        protected abstract RR[] getReinforcementsFromDatabase();

        protected abstract boolean databaseReinforcementAlreadyExisted(String name);

        protected abstract boolean projectReinforcementAlreadyExisted(String name);

        protected abstract int getDatabaseReinforcementCount();

        protected abstract RR getNewReinforcementInstance(String name);

        protected abstract ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(String name);

        protected abstract void removeDatabaseReinforcement(int index);

        protected abstract void removeDatabaseReinforcement(RR reinforcement);

        protected abstract void addDatabaseReinforcement(RR database_reinforcement);

        /**
         * Copies a database reinforcement for the given source. The flag asks for a fresh default
         * name instead of the copied one.
         */
        protected abstract RR cloneReinforcement(
                RR reinforcement, Reinforceable source, boolean new_default_name);

        protected abstract String[] createReinforcementLabels();

        protected abstract void update();

        /**
         * Pressing the project combo box makes the project side active. Hovering only tints its
         * panel temporarily.
         */
        private class ReinforcementsFromProjectComboBoxMouseListener extends MouseAdapter {

            // switch component under the cursor
            @Override
            public void mousePressed(MouseEvent e) {
                setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // On exit the tint is kept only if the project side is the active one; otherwise
                // the panel goes back to the default background.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(getBackground());
                        break;
                    default:
                }
            }
        }

        /**
         * Database counterpart of the project listener: pressing activates the database side,
         * hovering tints it.
         */
        private class ReinforcementsFromDatabaseComboBoxMouseListener extends MouseAdapter {

            // switch component under the cursor
            @Override
            public void mousePressed(MouseEvent e) {
                setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Keeps the database tint after the cursor leaves only while the database side is
                // active.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(getBackground());
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
                        break;
                    default:
                }
            }
        }

        /**
         * Wraps an existing renderer and only replaces the text, so the look of the wrapped
         * renderer is kept.
         */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer {

            private final ListCellRenderer renderer;

            public ReinforcementComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast assumes the wrapped renderer returns a JLabel, as the default list
                // renderer does.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);

                // Values that are not reinforcements keep the text set by the wrapped renderer.
                if (value instanceof ConcreteReinforcement) {
                    String string = ((ConcreteReinforcement) value).getName();
                    // Compound reinforcements get the localized family label before their name, so
                    // families stand out in the list and its tooltip.
                    if (value instanceof CompoundReinforcement) {
                        string = Resource.getLabel("famille") + " " + string;
                    }
                    label.setText(string);
                    label.setToolTipText(string);
                }

                return label;
            }
        }
    }

}
