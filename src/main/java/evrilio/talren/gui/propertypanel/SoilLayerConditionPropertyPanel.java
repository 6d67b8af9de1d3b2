/*
 * Shows and edits the pass conditions of one Situation as a scrolling column of rows, one per
 * SoilLayerCondition. Each row has a soil-layer combo box, two condition-type radio buttons, a
 * number label and a remove button. Under the rows sit a pair of relation radio buttons. The
 * undoable components read and write the model through small source callbacks. The add and remove
 * handlers change the Situation first, then resize the row grid, then call MainFrame.updateAll,
 * and update() pulls model values back into every row. A key dispatcher is added to the global
 * focus manager in addNotify and removed in removeNotify, so its lifetime follows the panel being
 * displayable.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

public class SoilLayerConditionPropertyPanel extends AbstractPropertyPanel {

    /**
     * Used as the background of the row list and of each row. The hover highlight restores the
     * outer panel's own background instead.
     */
    private static final Color SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR = MainFrame.LIGHT_BACKGROUND_COLOR;

    /**
     * Holds exactly the SoilLayerConditionPanel rows, in the same order as the situation's
     * conditions; the add and remove handlers keep the two in step.
     */
    private final JPanel soilLayerConditionsPanel;

    /**
     * Kept as a field so the handlers can reset its row count after each add or remove. With zero
     * conditions it starts as GridLayout(0, 1), which is legal because the column count is
     * non-zero, so rows are then derived from the component count.
     */
    private final GridLayout soilLayerConditionsGridLayout;

    private final Situation situation;

    private final UndoableRadioButton<SoilLayerConditionRelation> andRadioButton;

    private final UndoableRadioButton<SoilLayerConditionRelation> orRadioButton;

    private final JButton addButton;

    private final JScrollPane soilLayerConditionsPanelScrollPane;

    /**
     * Border handed to PropertyPanelUtils.updateBorder for the soil-layer combo area of every row;
     * being static, one instance is shared by all rows.
     */
    private static final Border GOOD_SOIL_BORDER = new DropShadowBorder(Tools.getAlphaizedColor(Color.WHITE), 2, 0.0f, 2, true, true, true,
            true);

    /**
     * Upper bound on conditions per situation. It gates the add button in the constructor, after
     * each add and after each remove.
     */
    private static final int SOIL_LAYER_CONDITION_NUMBER_MAX = 2;

    public SoilLayerConditionPropertyPanel(final Situation situation) {

        this.situation = situation;
        // One column and one row per existing condition, so rows are stacked vertically at equal
        // height.
        this.soilLayerConditionsGridLayout = new GridLayout(situation.getSoilLayerConditionCount(), 1);
        soilLayerConditionsPanel = new JPanel(soilLayerConditionsGridLayout);
        // The source reads and writes the relation straight on the situation, so a click changes
        // the model immediately through the undoable component.
        final UndoableRadioButton<SoilLayerConditionRelation>[] radioButtons = UndoableRadioButton.createRadioButtons(
                new UndoableEnumComponent.EnumSource<SoilLayerConditionRelation>() {
                    @Override
                    public SoilLayerConditionRelation getValue() {
                        return situation.getSoilLayerConditionRelation();
                    }

                    @Override
                    public void setValue(final SoilLayerConditionRelation value) {
                        situation.setSoilLayerConditionRelation(value);
                    }
                }, SoilLayerConditionRelation.class, Resource.getLabel("modification_relation_condition"));
        // Only the first two created buttons are placed in the panel.
        andRadioButton = radioButtons[0];
        orRadioButton = radioButtons[1];

        addButton = GUIFactory.createButton(Resource.getLabel("ajouter"), Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_condition"));
        // Example with a maximum of 2: counts 0 and 1 enable the button, a count of 2 disables it.
        if (situation.getSoilLayerConditionCount() < SOIL_LAYER_CONDITION_NUMBER_MAX) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }

        // The rest of the body is added into this panel's CENTER further down, and that panel
        // becomes this panel's only child.
        final JPanel soilLayerConditionPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("condition_passage_titre", "condition_passage"),
                new SituationPropertyPanel(situation));

        // Rows are created in index order, so row k edits condition k and the grid order matches
        // the model order.
        for (int i = 0; i < situation.getSoilLayerConditionCount(); i++) {
            soilLayerConditionsPanel.add(new SoilLayerConditionPanel(situation.getSoilLayerCondition(i)));
        }

        final JPanel addButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        addButtonPanel.add(addButton);
        final JPanel soilLayerConditionsPanelLayout = new JPanel(new BorderLayout());
        // Placing the grid in NORTH gives it only its preferred height, so a few rows are not
        // stretched to fill a tall viewport.
        soilLayerConditionsPanelLayout.add(soilLayerConditionsPanel, BorderLayout.NORTH);
        soilLayerConditionsPanelLayout.setBackground(SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);
        soilLayerConditionsPanelScrollPane = GUIFactory.createWheelFastScrollPane(soilLayerConditionsPanelLayout, 20, 30);
        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(soilLayerConditionsPanelScrollPane, BorderLayout.CENTER);
        // The add button sits above the scroll pane, so it stays visible however many rows are
        // scrolled.
        topPanel.add(addButtonPanel, BorderLayout.NORTH);

        final JPanel bottomPanel = new JPanel(new BorderLayout());
        final JPanel andRadioButtonPanel = new JPanel(new BorderLayout());
        final JPanel orRadioButtonPanel = new JPanel(new BorderLayout());
        andRadioButtonPanel.add(andRadioButton, BorderLayout.WEST);
        orRadioButtonPanel.add(orRadioButton, BorderLayout.WEST);

        final JPanel conditionRelationRadioButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final GUIFactory.PJLabel conditionRelationLabel = GUIFactory.createLabel2(Resource.getLabel("coordination_de_conditions"),
                Resource.getLabel("coordination_de_conditions_tip"));
        conditionRelationRadioButtons.add(conditionRelationLabel);
        conditionRelationRadioButtons.add(andRadioButtonPanel);
        conditionRelationRadioButtons.add(orRadioButtonPanel);
        bottomPanel.add(conditionRelationRadioButtons, BorderLayout.NORTH);

        final JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(topPanel, BorderLayout.CENTER);
        centerPanel.add(bottomPanel, BorderLayout.SOUTH);
        soilLayerConditionPropPanel.add(centerPanel, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
        this.add(soilLayerConditionPropPanel);

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The model is changed before the row is built, so the new row wraps the condition
                // found at the last index after the add.
                situation.addSoilLayerCondition();
                final int i = situation.getSoilLayerConditionCount() - 1;
                final SoilLayerConditionPanel soilLayerConditionPanel = new SoilLayerConditionPanel(situation.getSoilLayerCondition(i));
                soilLayerConditionsPanel.add(soilLayerConditionPanel);
                // Example: going from one condition to two sets the grid to 2 rows; without this
                // the fixed row count would not match the component count.
                soilLayerConditionsGridLayout.setRows(situation.getSoilLayerConditionCount());
                soilLayerConditionsPanel.revalidate();
                soilLayerConditionsPanelScrollPane.getViewport().scrollRectToVisible(soilLayerConditionPanel.getBounds());
                // Equality check: adding the second condition (count becomes 2) disables the
                // button until a remove brings the count back below the maximum.
                if (situation.getSoilLayerConditionCount() == SOIL_LAYER_CONDITION_NUMBER_MAX)
                    addButton.setEnabled(false);
                // Refreshes the rest of the window after the model change; this panel's own
                // update() is the part that re-reads values into rows.
                MainFrame.getMainFrame().updateAll();
            }
        });

        tabKeyDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(final java.awt.event.KeyEvent e) {
                // The dispatcher is registered on the global focus manager while the panel is
                // displayed; it also unregisters itself on the first key event after the open
                // project changes, passing the event on untouched.
                if (project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Shift+Tab is passed through untouched, so backward focus traversal keeps its
                // normal order.
                if (e.isShiftDown())
                    return false;
                // Only a Tab press while the "or" radio button has focus, and only while adding is
                // allowed, is redirected to the add button. Returning true consumes the event so
                // normal traversal does not also move focus; any other key or state returns false.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
                        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == orRadioButton && addButton.isEnabled()) {
                    addButton.requestFocusInWindow();
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Declared after the constructor but assigned inside it; being final, it must be assigned
     * exactly once there.
     */
    private final KeyEventDispatcher tabKeyDispatcher;

    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens only once the panel is displayable, matching the removal in
        // removeNotify.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify so the global dispatcher stops reacting as soon as the
        // panel leaves the hierarchy.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
        super.removeNotify();
    }

    public Situation getSituation() {
        return situation;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCorrect() {
        // Scans every stage of the current project and compares situations by identity, not
        // equals. It returns false once this situation has been removed or another project is
        // open.
        for (final Stage stage : ProjectUtils.getProject().getStages()) {
            for (final Situation situation : stage.getSituations()) {
                if (situation == this.situation)
                    return true;
            }
        }
        return false;
    }

    /**
     * Non-static inner row class: its handlers use the outer situation, grid layout and add button
     * directly.
     */
    private class SoilLayerConditionPanel extends JPanel {

        private final UndoableComboBox<SoilLayer> soilLayerComboBox;

        private final UndoableRadioButton<SoilLayerConditionType> imposedRadioButton;

        private final UndoableRadioButton<SoilLayerConditionType> refusedRadioButton;

        private final JPanel mainPanel;

        private final SoilLayerCondition soilLayerCondition;

        private final JPanel soilLayersComboBoxPanel;

        private final GUIFactory.PJLabel numeroCondition;

        public SoilLayerCondition getSoilLayerCondition() {
            return soilLayerCondition;
        }

        public GUIFactory.PJLabel getNumeroCondition() {
            return numeroCondition;
        }

        private SoilLayerConditionPanel(final SoilLayerCondition soilLayerCondition) {
            this.soilLayerCondition = soilLayerCondition;

            // Label zones use the left part of the mesh and input zones the right part. The
            // soil-layer pair shares zone row 0, and the condition-type label and buttons start at
            // zone row 1.
            final JPanel meshLayoutMainPanel = new JPanel(new MeshLayout(8, 3));
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

            final GUIFactory.PJLabel soilLayerCharacteristicLabel = GUIFactory.createLabel2(Resource.getLabel("jeu_caracteristique_sol"),
                    Resource.getLabel("jeu_caracteristique_sol_tip"));

            final JPanel soilLayerCharacteristicPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            soilLayerCharacteristicPanel.add(soilLayerCharacteristicLabel);
            // The combo box lists the current project's soil layers at construction time, and its
            // source reads and writes the soil layer of this row's condition.
            soilLayerComboBox = new UndoableComboBox<SoilLayer>(new UndoableComboBox.ObjectSource<SoilLayer>() {
                @Override
                public SoilLayer getValue() {
                    return getSoilLayerCondition().getSoilLayer();
                }

                @Override
                public void setValue(final SoilLayer value) {
                    // soilLayerComboBox is read through the enclosing instance when setValue runs,
                    // not captured when the source is built. A null choice leaves the previous
                    // tooltip in place before the model is set.
                    if (value != null)
                        soilLayerComboBox.setToolTipText(value.getName());
                    getSoilLayerCondition().setSoilLayer(value);
                }
            }, ProjectUtils.getProject().getSoilLayers(), SoilLayer.class, Resource.getLabel("modification_jeu_caracteristique_sol"));
            // Wraps the combo box's existing renderer instead of replacing it.
            soilLayerComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(soilLayerComboBox.getRenderer()));
            // Starting tooltip shows the chosen layer's name; with no layer chosen, the tooltip is
            // left to updateBordersAndTooltips at the end of the constructor.
            if (soilLayerCondition.getSoilLayer() != null)
                soilLayerComboBox.setToolTipText(soilLayerCondition.getSoilLayer().getName());
            soilLayersComboBoxPanel = new JPanel(new BorderLayout());
            soilLayersComboBoxPanel.add(soilLayerComboBox, BorderLayout.CENTER);

            final GUIFactory.PJLabel passageConditionLabel = GUIFactory.createLabel2(Resource.getLabel("condition_passage_un"),
                    Resource.getLabel("condition_passage_un_tip"));

            final JPanel passageConditionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            passageConditionPanel.add(passageConditionLabel);

            meshLayoutMainPanel.add(soilLayerCharacteristicPanel, new MeshLayout.MeshZone(0, 0, 4, 1));
            meshLayoutMainPanel.add(soilLayersComboBoxPanel, new MeshLayout.MeshZone(4, 0, 4, 1));
            meshLayoutMainPanel.add(passageConditionPanel, new MeshLayout.MeshZone(0, 1, 4, 1));

            final JPanel removeButtonPanel = new JPanel(new BorderLayout());
            final JButton removeButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_condition_tip"));
            removeButtonPanel.add(removeButton, BorderLayout.WEST);

            // Condition type is read and written on this row's condition only; each row creates
            // its own button pair.
            final UndoableRadioButton<SoilLayerConditionType>[] radioButtons = UndoableRadioButton.createRadioButtons(
                    new UndoableEnumComponent.EnumSource<SoilLayerConditionType>() {
                        @Override
                        public SoilLayerConditionType getValue() {
                            return getSoilLayerCondition().getSoilLayerConditionType();
                        }

                        @Override
                        public void setValue(final SoilLayerConditionType value) {
                            getSoilLayerCondition().setSoilLayerConditionType(value);
                        }
                    }, SoilLayerConditionType.class, Resource.getLabel("modification_type_condition_passage"));
            imposedRadioButton = radioButtons[0];
            refusedRadioButton = radioButtons[1];

            // The zone row advances with i, so the first button lands in zone row 1 and the second
            // in zone row 2, both in the right-hand columns.
            int i = 0;
            for (final UndoableRadioButton<SoilLayerConditionType> radioButton : radioButtons) {
                final JPanel radioButtonPanel = new JPanel(new BorderLayout());
                radioButtonPanel.add(radioButton, BorderLayout.WEST);
                meshLayoutMainPanel.add(radioButtonPanel, new MeshLayout.MeshZone(4, i + 1, 4, 1));
                i++;
            }

            removeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The index is looked up before anything is removed, then the model condition
                    // is dropped at that index. After that the row is taken out of its parent,
                    // which is the grid panel, and the row count is reset. Example: with 2
                    // conditions, removing one leaves 1 row and re-enables the add button.
                    situation.removeSoilLayerCondition(situation.getSoilLayerConditions().indexOf2(getSoilLayerCondition()));
                    final JPanel panel = (JPanel) getParent();
                    panel.remove(SoilLayerConditionPanel.this);
                    soilLayerConditionsGridLayout.setRows(situation.getSoilLayerConditionCount());
                    panel.revalidate();
                    if (situation.getSoilLayerConditionCount() < SOIL_LAYER_CONDITION_NUMBER_MAX)
                        addButton.setEnabled(true);
                    MainFrame.getMainFrame().updateAll();
                }
            });

            numeroCondition = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
                public String getText() {
                    // Computed on every read from the condition's live position in the situation's
                    // list, so after a remove the remaining rows renumber on the next refresh.
                    // Example: the condition at index 0 shows "1".
                    return "" + (situation.getSoilLayerConditions().indexOf2(SoilLayerConditionPanel.this.getSoilLayerCondition()) + 1);
                }
            });

            numeroCondition.setToolTipText(Resource.getLabel("numero_condition_passage"));
            numeroCondition.setPreferredSize(new Dimension(20, 30));
            final JPanel numeroConditionLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            numeroConditionLabel.add(numeroCondition);
            // The titled etched border frames the number without a title text.
            numeroCondition.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
            mainPanel.add(numeroConditionLabel, BorderLayout.WEST);
            mainPanel.add(removeButtonPanel, BorderLayout.EAST);

            // Added without a constraint, so it goes to CENTER and fills the width between the
            // number on the WEST and the remove button on the EAST.
            mainPanel.add(new JPanel());
            // 0 is the value of EtchedBorder.RAISED.
            mainPanel.setBorder(BorderFactory.createEtchedBorder(0));
            this.add(mainPanel);
            this.setBackground(SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);

            // Hover highlight: entering the row turns it orange and leaving restores the outer
            // panel's background. Moving onto a child that has its own mouse listener counts as
            // leaving mainPanel, so each child below repeats the same enter and exit pair to keep
            // the highlight on.
            mainPanel.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // Without this, pointing at the radio button would fire mainPanel's exit and drop the
            // highlight while still inside the row.
            imposedRadioButton.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            refusedRadioButton.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // The number label is a child with its own listener, so it needs the same pair to keep
            // the highlight.
            numeroCondition.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // Same hover pair for the remove button, so the row stays highlighted just before a
            // delete click.
            removeButton.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            mainPanel.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // Labels get listeners here too: once a component has a mouse listener it receives the
            // events itself instead of its container.
            passageConditionLabel.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            soilLayerCharacteristicLabel.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // On exit the colour comes from the outer panel's current background, not from
            // SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR.
            soilLayerComboBox.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mouseEntered(final MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }

            });

            // Runs once so a row created with no soil layer is marked at once, before any update()
            // call.
            updateBordersAndTooltips();

        }

        /**
         * Re-reads the combo box and the type buttons from the condition, for example after an
         * undo, then recomputes the error border and tooltip.
         */
        public void update() {
            soilLayerComboBox.updateValueFromSource();
            imposedRadioButton.updateValueFromSource();
            updateBordersAndTooltips();
        }

        private void updateBordersAndTooltips() {
            // A fresh DefaultControlSet is filled by the condition on each call, so results from
            // earlier checks never carry over.
            final ControlSet controlSet = getSoilLayerCondition().getControls(new DefaultControlSet());
            // Both the border and the tooltip are keyed on the null-soil-layer error class, so the
            // combo area reflects whether a soil layer is chosen.
            PropertyPanelUtils.updateBorder(soilLayersComboBoxPanel, GOOD_SOIL_BORDER, controlSet, SoilLayerConditionNullSoilLayerError.class);
            PropertyPanelUtils.updateTooltip(soilLayerComboBox, controlSet, SoilLayerConditionNullSoilLayerError.class);
        }
    }

    @Override
    public void update() {
        // Only SoilLayerConditionPanel children are refreshed; any other component in the grid is
        // skipped.
        for (final Component component : soilLayerConditionsPanel.getComponents())
            if (component instanceof SoilLayerConditionPanel)
                ((SoilLayerConditionPanel) component).update();
        andRadioButton.updateValueFromSource();
        // Repaints so the computed number labels and new values show at once, even if no component
        // reported a change.
        repaint();
    }

}
