/*
 * Offers two buttons that add a stage to the project. The plain button runs StageAdditionWizard in
 * SILENTLY_ADD_NEW mode; the assistant button runs it in ADD_NEW mode, where the wizard may
 * instead duplicate an existing stage. A validated wizard yields a StageAdditionEdit or a
 * StageDuplicationEdit, which is applied with doo() and recorded in the main frame's undo manager.
 * The UI is then refreshed and the new stage is selected in the staging panel. The panel holds no
 * model object of its own, so update does nothing and isCorrect always returns true.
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
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * Property panel for the Staging node in the project explorer tree.
 */
public class AddNewStagePropertyPanel extends AbstractPropertyPanel
{
    /**
     * No-arg constructor.
     */
    public AddNewStagePropertyPanel()
    {
        // The FlowLayout centres the buttons and the two-row grid stacks them; each button sits at
        // BorderLayout.WEST of its own panel so it keeps its preferred width.
        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));

        final JPanel addStageButtonPanel = new JPanel(new BorderLayout());
        final JButton addStageButton = GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_phase"));
        // Image.getCyclicImageName picks one of the four stage images from the project's stage
        // count at construction time; the icon is not recomputed when stages are added later.
        addStageButton.setIcon(Image.getIcon(Image.getCyclicImageName(ProjectUtils.getProject().getStageCount(), "stage1_icon.png",
                                                                      "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
                                             "create_layered_icon.png"));
        addStageButtonPanel.add(addStageButton, BorderLayout.WEST);

        final JPanel addStageAssistantButtonPanel = new JPanel(new BorderLayout());
        final JButton addStageAssistantButton = GUIFactory.createButton(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant")
                                                                        + "...");
        // Same stage icon choice as the plain button, with an extra wizard overlay marking the
        // assistant path.
        addStageAssistantButton.setIcon(Image.getIcon(Image.getCyclicImageName(ProjectUtils.getProject().getStageCount(), "stage1_icon.png",
                                                                               "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
                                                      "create_layered_icon.png", "wizard_layered_icon.png"));
        addStageAssistantButtonPanel.add(addStageAssistantButton, BorderLayout.WEST);

        buttonsLayout.add(addStageButtonPanel);
        buttonsLayout.add(addStageAssistantButtonPanel);

        mainPanel.add(buttonsLayout);

        final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                               Resource.getLabel("propriete_phase")));
        // The titled scroll pane is the only child of the inherited 1x1 grid, so it fills the
        // panel.
        add(jScrollPane);

        addStageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only the mode is passed here; the wizard's result is used only when isValidated
                // is true, so cancelling changes nothing.
                final StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);

                if (wizard.isValidated())
                {
                    final Stage newStage = wizard.getStage();
                    // doo() inserts the stage at wizard.getFutureIndex(), and its result goes to
                    // the undo manager so the insertion can be undone.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
                    MainFrame.getMainFrame().updateAll();

                    // Adjust selection.
                    MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                }
            }
        });

        addStageAssistantButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW);

                if (wizard.isValidated())
                {
                    // New Stage created
                    if (wizard.isDuplication())
                    {
                        // Duplication: Retrieve the newly duplicated stage
                        final Stage newStage = wizard.getStage();
                        // The duplication edit also receives the source stage from
                        // getDuplicatedStage, next to the new stage and its index.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage,
                                                                                                   wizard.getFutureIndex(),
                                                                                                   wizard.getDuplicatedStage()).doo());
                        MainFrame.getMainFrame().updateAll();

                        // Adjust selection.
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    }
                    else
                    {
                        // Regular addition
                        final Stage newStage = wizard.getStage();
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());

                        // The refresh runs after the edit is applied and before the new stage is
                        // selected.
                        MainFrame.getMainFrame().updateAll();

                        // Adjust selection.
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    }

                }
            }
        });
    }

    public void update()
    {
    // No need to update.
    }

    @Override
    public boolean isCorrect()
    {
        // The panel is bound to no particular stage, so there is nothing that could fall out of
        // step with the project.
        return true;
    }
}
