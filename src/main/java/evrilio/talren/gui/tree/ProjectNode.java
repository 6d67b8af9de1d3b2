/*
 * Acts as the root of the project tree, with a fixed child layout built afresh on each call.
 * Geometry, soil layers, loads and reinforcements sit at indices 0 to 3, then come one StageNode
 * per project stage and a trailing node for adding a stage. getChildAt, getIndex, getChildCount
 * and children must all agree on this layout, since tree code mixes them. The label, icon, painted
 * badge and tooltip each rerun the project's controls into a fresh DefaultControlSet. The context
 * menu offers project-wide actions: calculating every stage, adding stages through undoable edits
 * and deleting all stages.
 */
package evrilio.talren.gui.tree;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.BackgroundPropertyPanel;
import evrilio.talren.gui.propertypanel.ProjectPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.BackgroundModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.undo.StagesDeletionEdit;
import evrilio.talren.gui.wizard.StageAdditionWizard;

public class ProjectNode extends AbstractTalrenNode {
    /**
     * May be null, in which case the node reports no children, counts as a leaf and has an empty
     * label.
     */
    private final Project project;

    // CONSTRUCTEUR ---------------------------------------------------------------------------------------------------

    public ProjectNode(Project project) {
        this.project = project;
    }

    // ACCESSEUR ------------------------------------------------------------------------------------------------------

    public Project getProject() {
        return project;
    }

    // REDEFINITION DE TREENODE ---------------------------------------------------------------------------------------

    @Override
    public TreeNode getChildAt(int childIndex) {
        // Nodes are created anew on every call rather than cached, so callers cannot rely on
        // identity between calls. With 2 stages, indices 4 and 5 give StageNodes for stages 0 and
        // 1, and any index from 6 upward gives the add-stage node.
        if (childIndex == 0)
            return new GeometryNode(this);
        else if (childIndex == 1)
            return new SoilLayerNode(this);
        else if (childIndex == 2)
            return new LoadNode(this);
        else if (childIndex == 3)
            return new ReinforcementNode(this);
        else if (childIndex < project.getStageCount() + 4)
            return new StageNode(this, project.getStage(childIndex - 4));
        else
            return new AddNewStageNode(this);
    }

    @Override
    public int getChildCount() {
        // Four fixed children plus one per stage plus the add-stage node, so 2 stages give 7.
        if (project == null) return 0;
        else return project.getStageCount() + 5;
    }

    @Override
    public TreeNode getParent() {
        // A null parent marks this node as the root.
        return null;
    }

    @Override
    public int getIndex(TreeNode node) {
        // Because child nodes are rebuilt on each request, matching goes by node type, and for
        // stages by identity of the wrapped Stage in the project's sequence.
        if (node instanceof GeometryNode)
            return 0;
        else if (node instanceof SoilLayerNode)
            return 1;
        else if (node instanceof LoadNode)
            return 2;
        else if (node instanceof ReinforcementNode)
            return 3;
        else if (node instanceof AddNewStageNode)
            return project.getStageCount() + 4;
        else if (node instanceof StageNode) {
            Sequence<Stage> stages = project.getStages();
            for (int i = 0; i < stages.size(); i++)
                if (((StageNode) node).getStage() == stages.get(i))
                    return i + 4;
            // A StageNode whose stage is no longer in the project gets -1, as does any
            // unrecognised node type.
            return -1;
        } else return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return project != null;
    }

    @Override
    public boolean isLeaf() {
        return project == null;
    }

    @Override
    public Enumeration children() {
        if (project == null) return new EmptyEnumeration();
        // Built in the same order as getChildAt, so enumeration and indexed access see the same
        // children.
        List2<TreeNode> stageNodes = new SmartList<TreeNode>();
        stageNodes.add(new GeometryNode(this));
        stageNodes.add(new SoilLayerNode(this));
        stageNodes.add(new LoadNode(this));
        stageNodes.add(new ReinforcementNode(this));
        Sequence<Stage> stages = project.getStages();
        for (int i = 0; i < stages.size(); i++)
            stageNodes.add(new StageNode(this, stages.get(i)));
        stageNodes.add(new AddNewStageNode(this));
        return Collections.enumeration(stageNodes);
    }

    // REDEFINITION DE NODE -------------------------------------------------------------------------------------------

    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        if (project == null) return "";
        String parenthesis = "";
        // The suffix counts safety factor sets, for example " (2)" for two, and is omitted at
        // zero.
        if (project.getSafetyFactorSetCount() > 0) parenthesis = " (" + project.getSafetyFactorSetCount() + ")";
        ControlSet controlSet = project.getControls(new DefaultControlSet());
        // An empty calculation title yields just the project label; otherwise the title is shown
        // in double quotes. Either way, six non-breaking spaces reserve room for the gravity badge
        // when any control reports one.
        if (project.getCalculationTitle().isEmpty())
            return "<b><font size=3>" + Resource.getLabel("projet") + " </font></b>" + parenthesis + (controlSet.getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
        return "<b><font size=3>" + Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\"</font></b>" + parenthesis + (controlSet.getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        if (project == null) return null;
        // A null gravity from the controls selects the bare project icon; otherwise the matching
        // overlay is layered on top.
        ControlGravity controlGravity = project.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR)
            return Image.getIcon("project_icon.png", "error_message_layered_icon.png");
        else if (controlGravity == ControlGravity.WARNING)
            return Image.getIcon("project_icon.png", "warning_message_layered_icon.png");
        else if (controlGravity == ControlGravity.INFORMATION)
            return Image.getIcon("project_icon.png", "info_message_layered_icon.png");
        else return Image.getIcon("project_icon.png");
    }

    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Padding spaces are trimmed before measuring, so the badge is drawn 21 pixels past the
        // visible text rather than past the reserved blanks.
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        text = text.replace("\u00A0", " ").trim();
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        ControlGravity controlGravity = project.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR)
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
        else if (controlGravity == ControlGravity.WARNING)
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
        else if (controlGravity == ControlGravity.INFORMATION)
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
    }

    @Override
    public String getTooltip() {
        // The tooltip is the compiled text of every project control, rebuilt on each request.
        return project.getControls(new DefaultControlSet()).compileControlsToString();
    }

    // REDEFINITION DE ABSTRACTTALRENNODE -----------------------------------------------------------------------------

    @Override
    public void doSelectionAction() {
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new ProjectPropertyPanel());
        ProjectUtils.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The labelled break leaves both loops at the first situation not valid for calculation. A
        // stage with no situations leaves the flag set, but a project with no stages clears it, so
        // calculate-all needs at least one stage and every situation valid.
        boolean situationsValidForCalculation = true;
        sit:
        for (Stage stage : project.getStages())
            for (Situation situation : stage.getSituations())
                if (!situation.isValidForCalculation()) {
                    situationsValidForCalculation = false;
                    break sit;
                }
        if (project.getStageCount() == 0) situationsValidForCalculation = false;
        // What-is-wrong is enabled only while the project controls fail, and it opens the dialog
        // on the project itself.
        return new JComponent[]{new ContextualTitleLabel(Resource.getLabel("projet") + " \"" + project.getCalculationTitle() + "\""), new JPopupMenu.Separator(), new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !project.getControls(new DefaultControlSet()).isPassed(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WhatIsWrongDialog.showWhatIsWrongDialog(project);
            }
        }), new ContextualMenuItem(Resource.getLabel("calculer_tout"), Image.getIcon("calculate_all_stages_icon.png"), situationsValidForCalculation, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MenuPanel.calculateAllStagesAction();
            }
        }), new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase"), Image.getIcon(Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a validated wizard changes anything. The edit is applied by doo() and its
                // result registered for undo. A full update that includes the tree follows, since
                // the stage count drives this node's children, and then the new stage is selected.
                StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                if (wizard.isValidated()) {
                    Stage newStage = wizard.getStage();
                    MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
                    MainFrame.getMainFrame().updateAll();
                    MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                }
            }
        }), new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant") + "...", Image.getIcon(Image.getCyclicImageName(project.getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"), "create_layered_icon.png", "wizard_layered_icon.png"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // In ADD_NEW mode the wizard either duplicates an existing stage or creates a
                // fresh one. Both paths insert at the wizard's future index, register the undoable
                // edit, run a full update and select the new stage.
                StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW);
                if (wizard.isValidated()) {
                    if (wizard.isDuplication()) {
                        Stage newStage = wizard.getStage();
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(newStage, wizard.getFutureIndex(), wizard.getDuplicatedStage()).doo());
                        MainFrame.getMainFrame().updateAll();
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    } else {
                        Stage newStage = wizard.getStage();
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).doo());
                        MainFrame.getMainFrame().updateAll();
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    }
                }
            }
        }), new ContextualMenuItem(Resource.getLabel("supprimer_phases"), Image.getIcon("stage1_icon.png", "delete_cross_icon.png"), ProjectUtils.getProject().getStageCount() > 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes every stage of the project returned by ProjectUtils.getProject(), not of
                // this node's field, as one undoable edit; the item is enabled only when that
                // project has stages.
                MainFrame.getMainFrame().getUndoManager().addEdit(new StagesDeletionEdit(ProjectUtils.getProject().getStages()).doo());
                MainFrame.getMainFrame().updateAll();
            }
        })};
    }

    @Override
    public ToolSet getToolSet() {
        return new ToolSet() {
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                return new int[]{};
            }

            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                // A background property panel gets only the background modification tool, which is
                // also the default; any other panel gets just the selection tool, and neither case
                // has separators.
                if (propertyPanel instanceof BackgroundPropertyPanel)
                    return new Tool[]{new BackgroundModificationTool()};
                return new Tool[]{new CompleteSelectionTool()};
            }

            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                if (propertyPanel instanceof BackgroundPropertyPanel) return BackgroundModificationTool.class;
                return CompleteSelectionTool.class;
            }
        };
    }
}
