/*
 * Represents the entry under the project in the tree that lets the user add a stage. Selecting it
 * shows the add-stage property panel, clears the project's current stage and refreshes graphics
 * only. Adding runs a StageAdditionWizard; only when it is validated is an undo edit registered,
 * the frame refreshed and the new stage selected in the staging panel. Icons pick one of four
 * stage images from the entry's position among its siblings, and the tool set offers only the
 * inert selection tool.
 */
package evrilio.talren.gui.tree;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AddNewStagePropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.wizard.StageAdditionWizard;

public class AddNewStageNode extends AbstractAddNewNode {


	/**
	 * Project node this entry hangs under; it is returned as the tree parent.
	 */
	private final ProjectNode projectNode;


	public AddNewStageNode(ProjectNode projectNode) {

		this.projectNode = projectNode;
	}


	public ProjectNode getProjectNode() {

		return projectNode;
	}


	@Override
	public TreeNode getParent() {

		return projectNode;
	}


	@Override
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		// Renders as grey size-3 HTML text wrapping the localized add-stage label.
		return "<font size=3 color=#777777>" + Resource.getLabel("ajouter_nouvelle_phase") + "</font>";
	}


	@Override
	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		// Image.getCyclicImageName receives this entry's index among its siblings and four faded
		// stage images, and its choice is layered with the faded creation overlay.
		return Image.getIcon(new String[] {
			Image.getCyclicImageName(indexInChildren, "faded_stage1_icon.png", "faded_stage2_icon.png", "faded_stage3_icon.png", "faded_stage4_icon.png"),
			"faded_create_layered_icon.png"
		});
	}


	@Override
	public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		/* Nothing to paint */
	}


	@Override
	public String getTooltip() {

		return null;
	}


	/**
	 * The current stage is cleared rather than set, because this entry's parent is the project
	 * node, not a stage.
	 */
	@Override
	public void doSelectionAction() {

		// Display the panel page
		MainFrame.getMainFrame().setPropertyPanel(new AddNewStagePropertyPanel());

		// Update project's current stage (not any)
		ProjectUtils.getProject().setCurrentStage(null);

		// Update tool system
		MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
	}


	@Override
	public void doAdditionAction() {

		/* Run the wizard to obtain the new stage */
		StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
		// SILENTLY_ADD_NEW mode takes no stage argument; nothing happens at all when the wizard is
		// not validated.
		if (wizard.isValidated()) {
			// The edit receives only the new stage and the wizard's future index, and the value
			// returned by doo() is what the undo manager stores.
			Stage newStage = wizard.getStage();
			/* Add the new stage into the tree model */
			MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
			/* Update all and maintain the newly selected stage */
			MainFrame.getMainFrame().updateAll();
			MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
		}
	}


	@Override
	public JComponent[] getContextualMenuContent(int indexInChildren) {

		// Menu icons use the same index-based choice as getIcon, but with the non-faded stage
		// images; the first item reuses doAdditionAction.
		return new JComponent[] {
			new TalrenNode.ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase"), Image.getIcon(new String[]{Image.getCyclicImageName(indexInChildren, "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png"}), 1, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doAdditionAction();
				}
			}),
			new TalrenNode.ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...", Image.getIcon(new String[]{Image.getCyclicImageName(indexInChildren, "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png", "wizard_layered_icon.png"}), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					/* Run the wizard to obtain the new stage */
					StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW);
					if (wizard.isValidated()) {
						// Duplication passes the stage the wizard copied from to
						// StageDuplicationEdit; the other branch registers the same
						// StageAdditionEdit as the direct path.
						if (wizard.isDuplication()) {
							Stage newStage = wizard.getStage();
							/* Add the new stage into the tree model */
							MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage, wizard.getFutureIndex(), wizard.getDuplicatedStage()).doo());
							/* Update all and maintain the newly selected stage */
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
						} else {
							Stage newStage = wizard.getStage();
							/* Add the new stage into the tree model */
							MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
							/* Update all and maintain the newly selected stage */
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
						}
					}
				}
			})
		};
	}


	@Override
	public ToolSet getToolSet() {

		// Each call returns a new anonymous ToolSet; getTools builds a new InertSelectionTool each
		// time, with no separators and that tool as default.
		return new ToolSet() {
			@Override
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {

				return new Tool<?>[] {new InertSelectionTool()};
			}
			@Override
			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {

				return new int[] {};
			}
			@Override
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {

				return InertSelectionTool.class;
			}
		};
	}
}
