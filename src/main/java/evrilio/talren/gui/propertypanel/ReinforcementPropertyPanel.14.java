package evrilio.talren.gui.propertypanel;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStrutNullTrWarning;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StrutFamilyNullTrWarning;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.StripFamily;
import evrilio.talren.business.soilaction.StrutFamily;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * A <code>ReinforcementPropertyPanel</code> is a tabbed panel representing the reinforcements
 * in the property panel.
 * <p>
 * A <code>ReinforcementPropertyPanel</code> is composed of four <code>ReinforcementTab</code>,
 * namely :<br>
 * - <code>NailTab</code> ;<br>
 * - <code>AnchorTab</code> ;<br>
 * - <code>StripTab</code> ;<br>
 * - <code>StrutTab</code> .
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    /**
     * The state of the reinforcement, either project-defined, or database-defined.
     */
    private enum State {
        /**
         * The reinforcement is currently defined in the project.
         */
        REINFORCEMENT_PROJECT_SELECTED,

        /**
         * The reinforcement is currently defined in the application database.
         */
        REINFORCEMENT_DATABASE_SELECTED
    }

    /**
     * The <code>tabbedPane</code> contains the nail tab, the anchor tab, the strip tab
     * and the strut tab.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Tab for struts, at index 3 of the tabbed pane.
     */
    private class StrutTab extends ReinforcementTab<ConcreteStrut, RealStrut> {

        /**
         * Fields of the strut tab. Each checked field sits in its own panel so that a border can
         * mark it while the tooltip is set on the field itself.
         */
        private class StrutFields extends ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields {
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;
            private final JPanel spacingSpinnerPanel;
            private final JPanel trSpinnerPanel;
            private final JPanel nameFieldPanel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;

            /**
             * Reloads every field from the selected strut and then refreshes the control markings.
             * A new field needs its own update call here.
             */
            @Override
            protected void update() {
                nameField.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                trField.updateValueFromSource();
                // Runs after every field has reloaded its value, so the controls are evaluated
                // against the values now shown.
                updateBordersAndTooltips();
            }

            /**
             * Marks the fields whose values fail the strut's controls.
             */
            private void updateBordersAndTooltips() {
                // Controls are computed fresh on each update into a new DefaultControlSet, so
                // borders and tooltips reflect only the current state of the selected strut.
                ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());
                PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet,
                        RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class,
                        ReinforcementFamilyEmptyNameError.class);
                // Marks the x field for both range bounds and for a missing value. Each rule has a
                // real-reinforcement variant and a family variant, so whichever kind is selected,
                // its error is matched.
                PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class,
                        RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class,
                        ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class,
                        ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class,
                        ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
                // The y field is checked only for a missing value and has no range controls.
                PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet,
                        ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
                // Null horizontal spacing is reported as a warning rather than an error, under
                // both the real and the family class.
                PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateTooltip(spacingField, controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                // The tr field is marked only by the strut-specific null-tr warnings, not by the
                // generic reinforcement controls.
                PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet,
                        RealStrutNullTrWarning.class, StrutFamilyNullTrWarning.class);
                PropertyPanelUtils.updateTooltip(trField, controlSet, RealStrutNullTrWarning.class,
                        StrutFamilyNullTrWarning.class);
            }

            @Override
            public String getReinforcementString() {
                // Resource label used when this tab names a strut.
                return Resource.getLabel("un_buton");
            }
        }
    }

    /**
     * Selects, when a tab is shown, the reinforcement chosen in its combo box and the matching
     * modification tool, or clears the selection when the tab has no real reinforcement.
     */
    private class TabbedPaneChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Tab indices are fixed: 0 is nails, 1 is anchors, 2 is strips, and any other index is
            // struts. Adding, removing or reordering tabs means changing these branches and the
            // getComponentAt casts, which would otherwise throw ClassCastException.
            if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 0) {
                Sequence<ConcreteNail> nails = ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class);
                // The tool and selection are set only when the project holds real nails. When the
                // first nail is a NailFamily, or there are none, the else branch falls back to the
                // selection tool and clears the selected element.
                if (!nails.isEmpty() && !(nails.getFirst() instanceof NailFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // Sets CompleteSelectionTool first and only then the paintable, so the
                        // final switch to NailModificationTool finds an element already selected.
                        // The combo box index is used directly as an index into the project's
                        // nails, which holds only while the combo box lists them in the same
                        // order.
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) nails.get(((NailTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(0))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 1) {
                Sequence<ConcreteAnchor> anchors = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteAnchor.class);
                // Same rule as for nails: only a project whose first anchor is not an AnchorFamily
                // gets an anchor selected and the anchor modification tool.
                if (!anchors.isEmpty() && !(anchors.getFirst() instanceof AnchorFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) anchors.get(((AnchorTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(1))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 2) {
                Sequence<ConcreteStrip> strips = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteStrip.class);
                // Same rule as for nails, with StripFamily marking the case with no real strips to
                // select.
                if (!strips.isEmpty() && !(strips.getFirst() instanceof StripFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) strips.get(((StripTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(2))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else {
                Sequence<ConcreteStrut> struts = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteStrut.class);
                // Same rule as for nails, with StrutFamily marking the case with no real struts to
                // select.
                if (!struts.isEmpty() && !(struts.getFirst() instanceof StrutFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // Index 3 is cast to StrutTab. Any selected index other than 0, 1 or 2
                        // reaches this branch, so it relies on exactly four tabs.
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) struts.get(((StrutTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(3))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        }
    }
}
