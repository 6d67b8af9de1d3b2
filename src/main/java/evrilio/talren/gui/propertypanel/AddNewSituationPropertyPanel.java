/*
 * Shows two buttons that add a situation to the stage held by a StageNode. The plain button runs
 * SituationAdditionWizard in SILENTLY_ADD_NEW mode; the assistant button runs it in ADD_NEW mode,
 * where the wizard may instead report that it duplicated an existing situation. When the wizard is
 * validated, the matching edit is applied through doo() and recorded in the main frame's undo
 * manager. Then every view is refreshed with updateAll and the new situation is selected in the
 * staging panel. A cancelled wizard changes nothing, and isCorrect tells whether the panel's stage
 * still belongs to the project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

/**
 * Property panel for staging nodes.
 */
public class AddNewSituationPropertyPanel extends AbstractPropertyPanel
{
    /**
     * The stage node associated with the panel.
     */
    private final StageNode stageNode;

    /**
     * @param stageNode
     *            The stage node associated with this property panel
     */
    public AddNewSituationPropertyPanel(final StageNode stageNode)
    {
        // Kept for the panel's lifetime; both listeners read it through getStageNode at click time
        // to find the stage that receives the new situation.
        this.stageNode = stageNode;

        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Two rows, one per button, with a 2-pixel vertical gap; each button sits at
        // BorderLayout.WEST of its own panel so it keeps its preferred width instead of stretching
        // across the row.
        final JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));

        final JPanel addSituationButtonPanel = new JPanel(new BorderLayout());
        final JButton addSituationButton = GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_situation"));
        addSituationButton.setIcon(Image.getIcon("situation_icon.png", "create_layered_icon.png"));
        addSituationButtonPanel.add(addSituationButton, BorderLayout.WEST);

        final JPanel addSituationAssistantButtonPanel = new JPanel(new BorderLayout());
        final JButton addSituationAssistantButton = GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_situation_avec_assistant")
                                                                            + "...");
        // Same situation and create icons as the plain button, plus a wizard overlay that marks
        // this button as the assistant path.
        addSituationAssistantButton.setIcon(Image.getIcon("situation_icon.png", "create_layered_icon.png", "wizard_layered_icon.png"));
        addSituationAssistantButtonPanel.add(addSituationAssistantButton, BorderLayout.WEST);

        buttonsLayout.add(addSituationButtonPanel);
        buttonsLayout.add(addSituationAssistantButtonPanel);

        mainPanel.add(buttonsLayout);

        final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                               Resource.getLabel("propriete_situation")));
        // The scroll pane is the only child of the 1x1 grid set up by AbstractPropertyPanel, so it
        // fills the whole panel.
        add(jScrollPane);

        addSituationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Nothing is applied unless isValidated returns true, so a cancelled wizard leaves
                // both the project and the undo history untouched.
                final SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_ADD_NEW,
                                                                                   getStageNode().getStage());
                if (wizard.isValidated())
                {
                    final Situation newSituation = wizard.getSituation();
                    // doo() performs the insertion at wizard.getFutureIndex() in this stage, and
                    // its result is what the undo manager records, so undo reverses this exact
                    // insertion.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, wizard.getFutureIndex(),
                                                                                                getStageNode().getStage()).doo());

                    // Refreshes the UI after the model change and before the selection is moved
                    // onto the new situation.
                    MainFrame.getMainFrame().updateAll();

                    // Adjust selection.
                    MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                }
            }
        });

        addSituationAssistantButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.ADD_NEW,
                                                                                   getStageNode().getStage());
                // Same validation gate as the plain button; the branch below only decides which
                // undoable edit gets recorded.
                if (wizard.isValidated())
                {
                    // New Situation created
                    if (wizard.isDuplication())
                    {
                        // Duplication: Retrieve the newly duplicated situation
                        final Situation newSituation = wizard.getSituation();
                        // A duplication edit also carries the source situation from
                        // getDuplicatedSituation, alongside the copy, its target index and the
                        // stage.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDuplicationEdit(newSituation,
                                                                                                       wizard.getFutureIndex(),
                                                                                                       getStageNode().getStage(),
                                                                                                       wizard.getDuplicatedSituation()).doo());
                        MainFrame.getMainFrame().updateAll();

                        // Adjust selection.
                        MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                    }
                    else
                    {
                        // Regular addition
                        final Situation newSituation = wizard.getSituation();
                        // No source situation here, so this records the same SituationAdditionEdit
                        // as the plain button.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation,
                                                                                                    wizard.getFutureIndex(),
                                                                                                    getStageNode().getStage()).doo());
                        MainFrame.getMainFrame().updateAll();

                        // Adjust selection.
                        MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                    }
                }
            }
        });
    }

    /**
     * Only fixed labels and buttons are shown, so nothing depends on model values that could need
     * redrawing.
     */
    public void update()
    {
        // No need to update.
    }

    /**
     * @return the stageNode
     */
    public StageNode getStageNode()
    {
        return stageNode;
    }

    public boolean isCorrect()
    {
        // Valid only while the project's stage list still holds this node's stage, as checked by
        // contains2; once that stage leaves the project, the panel no longer matches the model.
        return ProjectUtils.getProject().getStages().contains2(stageNode.getStage());
    }
}
