/*
 * Represents the entry under a stage in the project tree that lets the user add a situation to
 * that stage. Selecting it shows the add-situation property panel, makes its stage the project's
 * current stage with no current situation, and refreshes graphics only. Adding runs a
 * SituationAdditionWizard. Only when the wizard is validated is an undo edit registered, the frame
 * refreshed and the new situation selected in the staging panel. Its tool set offers only the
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
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AddNewSituationPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

public class AddNewSituationNode extends AbstractAddNewNode {


	/**
	 * Stage that new situations go into; it is also reported as this entry's tree parent and
	 * supplies the stage for every action below.
	 */
	private final StageNode stageNode;


	public AddNewSituationNode(StageNode stageNode) {

		this.stageNode = stageNode;
	}


	public StageNode getStageNode() {

		return stageNode;
	}


	@Override
	public TreeNode getParent() {

		return stageNode;
	}


	@Override
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		// Renders as grey size-3 HTML text wrapping the localized add-situation label.
		return "<font size=3 color=#777777>" + Resource.getLabel("ajouter_nouvelle_situation") + "</font>";
	}


	@Override
	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		// Passes the faded situation image and the faded creation overlay together to
		// Image.getIcon.
		return Image.getIcon(new String[] {"faded_situation_icon.png", "faded_create_layered_icon.png"});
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
	 * The current stage and the cleared situation are set before the final refresh, so the
	 * graphics update already sees this stage with no situation selected.
	 */
	@Override
	public void doSelectionAction() {

		// Display the panel page
		MainFrame.getMainFrame().setPropertyPanel(new AddNewSituationPropertyPanel(stageNode));

		// Update project's current stage
		ProjectUtils.getProject().setCurrentStage(stageNode.getStage());

		// Do not show any selected situation
		stageNode.getStage().setCurrentSituation(null);

		// Update tool system
		MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
	}


	@Override
	public void doAdditionAction() {

		/* Run the wizard to obtain the new situation */
		SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_ADD_NEW, stageNode.getStage());
		// The wizard is built in SILENTLY_ADD_NEW mode for this entry's stage; if it is not
		// validated, nothing is added, refreshed or selected.
		if (wizard.isValidated()) {
			// The edit receives the wizard's situation, its future index and the stage, and
			// whatever doo() returns is what the undo manager keeps.
			Situation newSituation = wizard.getSituation();
			/* Add the new situation into the tree model */
			MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).doo());
			/* Update all and maintain the newly available selected situation */
			MainFrame.getMainFrame().updateAll();
			MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
		}
	}


	@Override
	public JComponent[] getContextualMenuContent(int indexInChildren) {

		// Two items: the first reuses doAdditionAction, the second runs the wizard in ADD_NEW
		// mode, where the result can be either a new situation or a duplicate.
		return new JComponent[] {
			new TalrenNode.ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation"), Image.getIcon(new String[]{"situation_icon.png", "create_layered_icon.png"}), 1, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doAdditionAction();
				}
			}),
			new TalrenNode.ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation_avec_assistant") + "...", Image.getIcon(new String[]{"situation_icon.png", "create_layered_icon.png", "wizard_layered_icon.png"}), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					/* Run the wizard to obtain the new situation */
					SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.ADD_NEW, stageNode.getStage());
					if (wizard.isValidated()) {
						// A duplication uses SituationDuplicationEdit, which also receives the
						// situation the wizard copied from; otherwise the same
						// SituationAdditionEdit as the direct path is registered.
						if (wizard.isDuplication()) {
							Situation newSituation = wizard.getSituation();
							/* Add the new situation into the tree model */
							MainFrame.getMainFrame().getUndoManager().addEdit(new SituationDuplicationEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage(), wizard.getDuplicatedSituation()).doo());
							/* Update all and maintain the newly available selected situation */
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
						} else {
							Situation newSituation = wizard.getSituation();
							/* Add the new situation into the tree model */
							MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, wizard.getFutureIndex(), stageNode.getStage()).doo());
							/* Update all and maintain the newly available selected situation */
							MainFrame.getMainFrame().updateAll();
							MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
						}
					}
				}
			})
		};
	}


	@Override
	public ToolSet getToolSet() {

		// Each call returns a new anonymous ToolSet, and each getTools call builds a new
		// InertSelectionTool.
		return new ToolSet() {
			@Override
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {

				return new Tool<?>[] {new InertSelectionTool()};
			}
			@Override
			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {

				// Empty array, since a single tool needs no separator.
				return new int[] {};
			}
			@Override
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {

				return InertSelectionTool.class;
			}
		};
	}
}
