/*
 * Presents one Stage as a node of the project tree. Its children are one SituationNode per
 * situation of the stage, followed by a single AddNewSituationNode; these are built anew on each
 * call rather than cached. The label, icon, painted gravity badge and tooltip all come from
 * running the stage's controls with a fresh DefaultControlSet, so they follow the stage's current
 * state. Selecting the node makes the stage current and shows its StagePropertyPanel. The
 * right-click menu applies situation and stage changes through undoable edits, each followed by a
 * MainFrame refresh, and the tool set maps each kind of property panel to the tools offered for
 * it.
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

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.EarthPressurePropertyPanel;
import evrilio.talren.gui.propertypanel.EnvelopePropertyPanel;
import evrilio.talren.gui.propertypanel.ExternalGroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.GroundwaterBottomPropertyPanel;
import evrilio.talren.gui.propertypanel.GroundwaterPropertyPanel;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;
import evrilio.talren.gui.tool.EnvelopeDefinitionTool;
import evrilio.talren.gui.tool.ExternalGroundwaterDrawingTool;
import evrilio.talren.gui.tool.GroundwaterBottomDrawingTool;
import evrilio.talren.gui.tool.GroundwaterDrawingTool;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.LoadActivationTool;
import evrilio.talren.gui.tool.MeshSelectionTool;
import evrilio.talren.gui.tool.MixedActivationTool;
import evrilio.talren.gui.tool.PointAModificationTool;
import evrilio.talren.gui.tool.PointBModificationTool;
import evrilio.talren.gui.tool.PolygonActivationTool;
import evrilio.talren.gui.tool.ReinforcementActivationTool;
import evrilio.talren.gui.tool.StageSoilLayerAffectationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.undo.SituationsDeletionEdit;
import evrilio.talren.gui.undo.StageAdditionEdit;
import evrilio.talren.gui.undo.StageDeletionEdit;
import evrilio.talren.gui.undo.StageDuplicationEdit;
import evrilio.talren.gui.undo.StagesSwitchEdit;
import evrilio.talren.gui.wizard.SituationAdditionWizard;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * Tree node whose parent is a ProjectNode. It sits among the project node's children at an offset
 * of four, which the contextual menu subtracts to recover the stage's index in the project.
 */
public class StageNode extends AbstractTalrenNode {
    
    /**
     * Parent returned by getParent. It is the only upward link the node holds.
     */
    private final ProjectNode projectNode;
    /**
     * Model object behind the node. Its situations supply the children, and its controls drive the
     * label, icon, badge and tooltip; it is fixed for the node's life.
     */
    private final Stage stage;
    
    
    /**
     * Stores both references as given, without checks. The node keeps no copy of the situations,
     * so children always reflect what the stage holds at the moment they are asked for.
     */
    public StageNode (final ProjectNode projectNode, final Stage stage) {
        this.projectNode = projectNode;
        this.stage = stage;
        
    }
    

    /**
     * Plain accessors; the menu and selection code use getStage to build the StagePropertyPanel.
     */
    public ProjectNode getProjectNode() { return projectNode; }
    public Stage getStage() { return stage; }
    
    
    //...............................................................
    // implémentation des méthodes de javax.swing.tree.TreeNode
    @Override
    public TreeNode getChildAt (final int childIndex) {
        // Indices below the situation count map one-to-one onto situations, and any higher index
        // yields the trailing add node. With 3 situations, indices 0 to 2 give SituationNodes and
        // index 3 gives the AddNewSituationNode.
        if (childIndex < stage.getSituationCount()) {
            return new SituationNode(this, stage.getSituation(childIndex));
        }
        return new AddNewSituationNode(this);
    }
    @Override
    public int getChildCount() {
        // One more than the situation count because of the add node, so a stage with no situations
        // still reports one child.
        return stage.getSituationCount() + 1;
    }
    @Override
    public TreeNode getParent() {
        return projectNode;
    }
    @Override
    public int getIndex (final TreeNode node) {
        // The add node always sits last, at index situationCount; with 3 situations it answers 3,
        // matching getChildAt.
        if (node instanceof AddNewSituationNode) {
            return stage.getSituationCount();
        }
        // SituationNode objects are recreated on every getChildAt or children call, so node
        // identity cannot be compared. The match is made on the wrapped Situation by reference,
        // and its position in the stage's sequence is the index.
        if (node instanceof SituationNode) {
            Sequence<Situation> situations = stage.getSituations();
            for (int i = 0; i < situations.size(); i++) {
                if (((SituationNode) node).getSituation() == situations.get(i)) {
                    return i;
                }
            }
            // Returns -1 for a situation that does not belong to this stage, and below for any
            // other node type, as the TreeNode contract expects for a non-child.
            return -1;
        }
        return -1;
    }
    @Override
    public boolean getAllowsChildren() {
        return true;
    }
    @Override
    public boolean isLeaf() {
        // Always non-leaf, even with zero situations, because the add node is always present as a
        // child.
        return false;
    }
    @Override
    public Enumeration children() {
        // Builds the same sequence as getChildAt, in the same order: situation nodes first, then
        // the add node last, wrapped as an Enumeration over a fresh list.
        List2<TreeNode> situationNodes = new SmartList<TreeNode>();
        
        Sequence<Situation> situations = stage.getSituations();
        for (int i = 0; i < situations.size(); i++) {
            situationNodes.add(new SituationNode(this, situations.get(i)));
        }
        situationNodes.add(new AddNewSituationNode(this));
        
        return Collections.enumeration(situationNodes);
    }
    
    
    //...............................................................
    // implémentation des méthodes abstraites de talren.gui.tree.TalrenNode
    @Override
    public String getText (final boolean mouseOnNode,
                           final boolean selected,
                           final boolean expanded,
                           final boolean hasFocus,
                           final int indexInChildren) {
        // HTML label made of the localized stage word and the quoted stage name, in bold. When the
        // controls report any gravity at all, six non-breaking spaces are appended; they leave
        // room for the badge that customizePaint draws after the name.
        return "<b><font size=3>" + Resource.getLabel("phase") + " "
               + "\"" + stage.getName() + "\"</font></b>"
               + (stage.getControls(new DefaultControlSet()).getWorstGravity() != null ?
                   "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
               : "");
    }
    @Override
    public javax.swing.Icon getIcon (final boolean mouseOnNode,
                                     final boolean selected,
                                     final boolean expanded,
                                     final boolean hasFocus,
                                     final int indexInChildren) {
        
        // The wizard layer shows only for stages flagged by isEarthPressureWizard. Otherwise
        // empty_icon.png is passed in its place, so every branch below passes the wizard layer in
        // the same position.
        String earthPressureWizardLayeredIcon = "empty_icon.png";
        if (stage.isEarthPressureWizard()) {
            earthPressureWizardLayeredIcon =
                                     "earth_pressure_wizard_layered_icon.png";
        }
        
        // Worst gravity among the stage's controls. A null result means no control reported
        // anything, which falls through to the last branch with no message layer.
        ControlGravity controlGravity =
                stage.getControls(new DefaultControlSet()).getWorstGravity();
        
        if (controlGravity == ControlGravity.ERROR) {
            // The base image is one of the four stage images picked by Image.getCyclicImageName
            // from indexInChildren. The wizard layer goes on top of it, then the error layer. The
            // two branches after this one differ only in the message layer.
            return Image.getIcon(Image.getCyclicImageName(indexInChildren,
                                                          "stage1_icon.png",
                                                          "stage2_icon.png",
                                                          "stage3_icon.png",
                                                          "stage4_icon.png"),
                                 earthPressureWizardLayeredIcon,
                                 "error_message_layered_icon.png");
        } else if (controlGravity == ControlGravity.WARNING) {
            return Image.getIcon(Image.getCyclicImageName(indexInChildren,
                                                          "stage1_icon.png",
                                                          "stage2_icon.png",
                                                          "stage3_icon.png",
                                                          "stage4_icon.png"),
                                 earthPressureWizardLayeredIcon,
                                 "warning_message_layered_icon.png");
        } else if (controlGravity == ControlGravity.INFORMATION) {
            return Image.getIcon(Image.getCyclicImageName(indexInChildren,
                                                          "stage1_icon.png",
                                                          "stage2_icon.png",
                                                          "stage3_icon.png",
                                                          "stage4_icon.png"),
                                 earthPressureWizardLayeredIcon,
                                 "info_message_layered_icon.png");
        } else {
            // No gravity reported: only the base stage image and the wizard layer are combined.
            return Image.getIcon(Image.getCyclicImageName(indexInChildren,
                                                          "stage1_icon.png",
                                                          "stage2_icon.png",
                                                          "stage3_icon.png",
                                                          "stage4_icon.png"),
                                 earthPressureWizardLayeredIcon);
        }
    }
    @Override
    public void customizePaint (final Graphics2D g2d,
                                final boolean mouseOnNode,
                                final boolean selected,
                                final boolean expanded,
                                final boolean hasFocus,
                                final int indexInChildren) {
        
        // The font and antialiasing are set before measuring, so the width computed below is taken
        // in the bold 12-point font used to place the badge.
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12.0f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        
        // getText is rebuilt here with the same arguments. Its controls therefore run once more on
        // each paint, on top of the separate run just below.
        String text = Tools.convertToPretty(getText(mouseOnNode,
                                                    selected,
                                                    expanded,
                                                    hasFocus,
                                                    indexInChildren));
        // Tools.convertToPretty turns the &nbsp; padding of getText into U+00A0 characters; they
        // are made plain spaces and trimmed so the measured width covers only the visible name,
        // otherwise the gravity icon would be pushed further right.
        text = text.replace("\u00A0", " ").trim(); // à cause de
                                                   // &nbsp; dans texte
        double size = Tools.getStringWidth(text,
                                           g2d.getFont(),
                                           g2d.getFontRenderContext());
        
        // Same ERROR, WARNING, INFORMATION ladder as getIcon. Nothing is drawn when the gravity is
        // null, which is also the case where getText adds no padding.
        ControlGravity controlGravity =
                stage.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR) {
            // The icon goes 21 pixels past the end of the bold 12-point text, over the room left
            // by the &nbsp; padding in getText; y is -1 to align it with the text row.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"),
                          (int) size + 21, -1, null);
        } else if (controlGravity == ControlGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"),
                          (int) size + 21, -1, null);
        } else if (controlGravity == ControlGravity.INFORMATION) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"),
                          (int) size + 21, -1, null);
        }
    }
    @Override
    public String getTooltip() {
        // Multi-line text compiled from the stage's control results, taken from a fresh
        // DefaultControlSet on each request.
        return stage.getControls(new DefaultControlSet()).compileControlsToString();
    }
    @Override
    public void doSelectionAction() {
        // The wait cursor spans the panel swap, the change of current stage and the refresh, and
        // it is switched off only after updateAll returns.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
            MainFrame.getMainFrame()
                     .setPropertyPanel(new StagePropertyPanel(getStage()));
            // Makes this stage the project's current stage and clears its current situation, so
            // after the stage node is selected, no situation of the stage remains current.
            ProjectUtils.getProject().setCurrentStage(stage);
            stage.setCurrentSituation(null);
            // Refreshes every view except the tree, which is where the selection came from.
            MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }
    @Override
    public JComponent[] getContextualMenuContent (int indexInChildren) {
        // After the shift, the value is the stage index: the project node's fifth child, at index
        // 4, becomes stage 0. The move and delete items below read this shifted value.
        indexInChildren -= 4; // les 4 noeuds précédant les phases
        
        // Calculation is enabled only if every situation passes isValidForCalculation. The loop
        // stops at the first situation that fails.
        boolean situationsValidForCalculation = true;
        for (Situation situation : stage.getSituations()) {
            if (!situation.isValidForCalculation()) {
                situationsValidForCalculation = false;
                break;
            }
        }
        // An empty stage also disables calculation, because the loop above would leave the flag
        // true when it has nothing to check.
        if (stage.getSituationCount() == 0) {
            situationsValidForCalculation = false;
        }
        
        // Loading is enabled when at least one situation has result files that exist but are not
        // yet loaded. The loop stops at the first such situation.
        boolean situationsToLoad = false;
        for (Situation situation : stage.getSituations()) {
            if (situation.resultFilesExist() && !situation.areResultFilesLoaded()) {
                situationsToLoad = true;
                break;
            }
        }
        
        // The items come in three groups separated by separators: diagnostics and situation
        // actions, then stage moves and deletion, then stage creation. Items built without a
        // boolean argument use the ContextualMenuItem constructor that takes no enabled flag.
        return new JComponent[] {
                   new ContextualTitleLabel(Resource.getLabel("phase") + " "
                                            + "\"" + stage.getName() + "\""),
                   new JPopupMenu.Separator(),
                   new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
                                          Image.getIcon("what_is_wrong_icon.png"),
                                          !stage.getControls(new DefaultControlSet()).isPassed(),
                                          new ActionListener() {
                                              // Enabled only while the stage's controls are not
                                              // passed; opens WhatIsWrongDialog for this stage.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  WhatIsWrongDialog.showWhatIsWrongDialog(stage);
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("calculer_situations"),
                                          Image.getIcon("calculate_all_situations_icon.png"),
                                          situationsValidForCalculation,
                                          new ActionListener() {
                                              // Hands the whole stage to MenuPanel to calculate
                                              // all its situations. The item can be clicked only
                                              // when situationsValidForCalculation was true when
                                              // the menu was built.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  MenuPanel.calculateAllSituationsAction(stage);
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("charger_resultats"),
                                          Image.getIcon("load_result_icon.png"),
                                          situationsToLoad,
                                          new ActionListener() {
                                              // Repeats the situationsToLoad test at click time
                                              // and selects each matching situation in the staging
                                              // panel in turn. The stage itself is selected last.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  for (Situation situation : stage.getSituations()) {
                                                      if (situation.resultFilesExist() && !situation.areResultFilesLoaded()) {
                                                          MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(situation);
                                                      }
                                                  }
                                                  MainFrame.getMainFrame().getStagingPanel().setSelectedStage(stage);
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation"),
                                          Image.getIcon("situation_icon.png",
                                                        "create_layered_icon.png"),
                                          new ActionListener() {
                                              // Silent wizard mode. When the wizard is validated,
                                              // the new situation is applied through a
                                              // SituationAdditionEdit at the index the wizard
                                              // chose, and the edit returned by doo() is
                                              // registered for undo. Views are then refreshed
                                              // before the new situation is selected.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.SILENTLY_ADD_NEW,
                                                                                                               stage);
                                                  if (wizard.isValidated()) {
                                                      Situation newSituation = wizard.getSituation();
                                                      MainFrame.getMainFrame()
                                                               .getUndoManager()
                                                               .addEdit(new SituationAdditionEdit(newSituation,
                                                                                        wizard.getFutureIndex(),
                                                                                        stage).doo());
                                                      MainFrame.getMainFrame().updateAll();
                                                      MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                                                  }
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation_avec_assistant") + "...",
                                          Image.getIcon("situation_icon.png",
                                                        "create_layered_icon.png",
                                                        "wizard_layered_icon.png"),
                                          new ActionListener() {
                                              // Interactive wizard mode, in which the user may
                                              // duplicate an existing situation or create a new
                                              // one. The two branches differ only in the edit:
                                              // SituationDuplicationEdit also receives the source
                                              // situation from the wizard. Both branches then
                                              // refresh and select the new situation.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  SituationAdditionWizard wizard = new SituationAdditionWizard(SituationAdditionWizard.Mode.ADD_NEW,
                                                                                                               stage);
                                                  if (wizard.isValidated()) {
                                                      if (wizard.isDuplication()) {
                                                          Situation newSituation = wizard.getSituation();
                                                          MainFrame.getMainFrame()
                                                                   .getUndoManager()
                                                                   .addEdit(new SituationDuplicationEdit(newSituation,
                                                                                           wizard.getFutureIndex(),
                                                                                           stage,
                                                                                           wizard.getDuplicatedSituation()).doo());
                                                          MainFrame.getMainFrame().updateAll();
                                                          MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                                                      } else {
                                                          Situation newSituation = wizard.getSituation();
                                                          MainFrame.getMainFrame()
                                                                   .getUndoManager()
                                                                   .addEdit(new SituationAdditionEdit(newSituation,
                                                                                        wizard.getFutureIndex(),
                                                                                        stage).doo());
                                                          MainFrame.getMainFrame().updateAll();
                                                          MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
                                                      }
                                                  }
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("supprimer_situations"),
                                          Image.getIcon("situation_icon.png",
                                                        "delete_cross_icon.png"),
                                          stage.getSituationCount() > 0,
                                          new ActionListener() {
                                              // Passes the stage's whole situation sequence, so
                                              // all situations are removed in one undoable edit.
                                              // The item is enabled only when the stage has at
                                              // least one situation.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  MainFrame.getMainFrame()
                                                           .getUndoManager()
                                                           .addEdit(new SituationsDeletionEdit(stage.getSituations(),
                                                                                               stage).doo());
                                                  MainFrame.getMainFrame().updateAll();
                                              }
                                          }),
                   new JPopupMenu.Separator(),
                   new ContextualMenuItem(Resource.getLabel("monter_phase"),
                                          Image.getIcon("push_up_icon.png"),
                                          indexInChildren > 0,
                                          new ActionListener() {
                                              // Swaps this stage with the previous one. The
                                              // enabling flag uses the shifted menu index, while
                                              // the action recomputes the node's position with
                                              // getTalrenNodeIndexInChildren() at click time and
                                              // subtracts 4 again. For stage 2, which is child 6,
                                              // the partner is getStage(6 - 1 - 4), stage 1.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  MainFrame.getMainFrame()
                                                           .getUndoManager()
                                                           .addEdit(new StagesSwitchEdit(stage,
                                                                           ProjectUtils.getProject()
                                                                                       .getStage(getTalrenNodeIndexInChildren() - 1 - 4)).doo());
                                                  MainFrame.getMainFrame().updateAll();
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("descendre_phase"),
                                          Image.getIcon("push_down_icon.png"),
                                          indexInChildren < ProjectUtils.getProject().getStageCount() - 1,
                                          new ActionListener() {
                                              // Swaps this stage with the next one. It is enabled
                                              // only below the last stage index: with 3 stages,
                                              // stage 2 is disabled because 2 < 2 fails. For stage
                                              // 0, which is child 4, the partner is getStage(4 + 1
                                              // - 4), stage 1.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  MainFrame.getMainFrame()
                                                           .getUndoManager()
                                                           .addEdit(new StagesSwitchEdit(stage,
                                                                           ProjectUtils.getProject()
                                                                                       .getStage(getTalrenNodeIndexInChildren() + 1 - 4)).doo());
                                                  MainFrame.getMainFrame().updateAll();
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("supprimer_phase"),
                                          Image.getIcon(Image.getCyclicImageName(indexInChildren,
                                                                                 "stage1_icon.png",
                                                                                 "stage2_icon.png",
                                                                                 "stage3_icon.png",
                                                                                 "stage4_icon.png"),
                                                        "delete_cross_icon.png"),
                                          new ActionListener() {
                                              // Removes this stage through one undoable
                                              // StageDeletionEdit, then refreshes every view. The
                                              // item's icon reuses the stage image picked from the
                                              // shifted index, with a delete cross layered on top.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  MainFrame.getMainFrame()
                                                           .getUndoManager()
                                                           .addEdit(new StageDeletionEdit(stage).doo());
                                                  MainFrame.getMainFrame().updateAll();
                                              }
                                          }),
                   new JPopupMenu.Separator(),
                   new ContextualMenuItem(Resource.getLabel("dupliquer_phase"),
                                          Image.getIcon("duplicate_icon.png"),
                                          new ActionListener() {
                                              // Silent duplication. The wizard builds the copy and
                                              // its future index, and StageDuplicationEdit
                                              // receives both together with the source stage the
                                              // wizard reports. After the refresh, the copy is
                                              // selected in the staging panel.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_DUPLICATE,
                                                                                                       stage);
                                                  if (wizard.isValidated()) {
                                                      Stage newStage = wizard.getStage();
                                                      MainFrame.getMainFrame()
                                                               .getUndoManager()
                                                               .addEdit(new StageDuplicationEdit(newStage,
                                                                                wizard.getFutureIndex(),
                                                                                wizard.getDuplicatedStage()).doo());
                                                      MainFrame.getMainFrame().updateAll();
                                                      MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                                                  }
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("inserer_phase_avant"),
                                          Image.getIcon("push_up_icon.png",
                                                        "create_layered_icon.png"),
                                          new ActionListener() {
                                              // Silent insertion before this stage. The wizard
                                              // supplies the new stage and the index it will take,
                                              // StageAdditionEdit places it there, and the new
                                              // stage is selected after the refresh.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_INSERT_BEFORE,
                                                                                                       stage);
                                                  if (wizard.isValidated()) {
                                                      Stage newStage = wizard.getStage();
                                                      MainFrame.getMainFrame()
                                                               .getUndoManager()
                                                               .addEdit(new StageAdditionEdit(newStage,
                                                                                wizard.getFutureIndex()).doo());
                                                      MainFrame.getMainFrame().updateAll();
                                                      MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                                                  }
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("inserer_phase_apres"),
                                          Image.getIcon("push_down_icon.png",
                                                        "create_layered_icon.png"),
                                          new ActionListener() {
                                              // Same flow as the insert-before action, with the
                                              // wizard in SILENTLY_INSERT_AFTER mode, so the index
                                              // it returns places the new stage after this one.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_INSERT_AFTER,
                                                                                                       stage);
                                                  if (wizard.isValidated()) {
                                                      Stage newStage = wizard.getStage();
                                                      MainFrame.getMainFrame()
                                                               .getUndoManager()
                                                               .addEdit(new StageAdditionEdit(newStage,
                                                                                wizard.getFutureIndex()).doo());
                                                      MainFrame.getMainFrame().updateAll();
                                                      MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                                                  }
                                              }
                                          }),
                   new ContextualMenuItem(Resource.getLabel("dupliquer_inserer_phase_avec_assistant") + "...",
                                          Image.getIcon("duplicate_icon.png",
                                                        "create_layered_icon.png",
                                                        "wizard_layered_icon.png"),
                                          new ActionListener() {
                                              // Interactive wizard that either duplicates or
                                              // inserts. isDuplication chooses between
                                              // StageDuplicationEdit, which also takes the source
                                              // stage, and StageAdditionEdit. Both branches then
                                              // refresh and select the new stage.
                                              @Override
                                              public void actionPerformed (final ActionEvent e) {
                                                  StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.DUPLICATE_OR_INSERT,
                                                                                                       stage);
                                                  if (wizard.isValidated()) {
                                                      if (wizard.isDuplication()) {
                                                          Stage newStage = wizard.getStage();
                                                          MainFrame.getMainFrame()
                                                                   .getUndoManager()
                                                                   .addEdit(new StageDuplicationEdit(newStage,
                                                                                                     wizard.getFutureIndex(),
                                                                                                     wizard.getDuplicatedStage()).doo());
                                                          MainFrame.getMainFrame().updateAll();
                                                          MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                                                      } else {
                                                          Stage newStage = wizard.getStage();
                                                          MainFrame.getMainFrame()
                                                                   .getUndoManager()
                                                                   .addEdit(new StageAdditionEdit(newStage,
                                                                                wizard.getFutureIndex()).doo());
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
        // A new ToolSet is created on each call. Its three methods branch on the property panel's
        // class in the same order, so a panel that matches several checks gets the first matching
        // case in all three.
        return new ToolSet() {
            @Override
            public Tool<?>[] getTools (final PropertyPanel propertyPanel) {
                // Each listed panel type gets its own drawing or selection tools. Any panel not
                // listed falls through to a single InertSelectionTool.
                if (propertyPanel instanceof GroundwaterPropertyPanel) {
                    return new Tool<?>[] { new GroundwaterDrawingTool() };
                } else if (propertyPanel instanceof GroundwaterBottomPropertyPanel) {
                    return new Tool<?>[] { new GroundwaterBottomDrawingTool() };
                } else if (propertyPanel instanceof ExternalGroundwaterPropertyPanel) {
                    return new Tool<?>[] { new ExternalGroundwaterDrawingTool() };
                } else if (propertyPanel instanceof EnvelopePropertyPanel) {
                    return new Tool<?>[] { new EnvelopeDefinitionTool() };
                } else if (propertyPanel instanceof EarthPressurePropertyPanel) {
                    // Earth pressure panels get two tools, PointAModificationTool and then
                    // PointBModificationTool. The first of them is the default chosen below.
                    return new Tool<?>[] { new PointAModificationTool(), new PointBModificationTool() };
                } else if (propertyPanel instanceof MeshNodeAndMeshTrianglePropertyPanel) {
                    return new Tool<?>[] { new MeshSelectionTool() };
                } else if (propertyPanel instanceof StagePropertyPanel) {
                    // Five tools for the stage panel. Their order fixes the index returned by
                    // getSeparatorIndices and the default returned by getDefaultToolClass.
                    return new Tool<?>[] { new MixedActivationTool(),
                                           new PolygonActivationTool(),
                                           new LoadActivationTool(),
                                           new ReinforcementActivationTool(),
                                           new StageSoilLayerAffectationTool() };
                } else {
                    return new Tool<?>[] { new InertSelectionTool() };
                }
            }
            @Override
            public int[] getSeparatorIndices (final PropertyPanel propertyPanel) {
                if (propertyPanel instanceof StagePropertyPanel) {
                    // Index 4 is the position of StageSoilLayerAffectationTool in the stage
                    // panel's array, which sets it apart from the four activation tools before it.
                    // Every other panel gets an empty array and no separator.
                    return new int[] { 4 };
                }
                return new int[] { };
            }
            @Override
            public Class<? extends Tool<?>> getDefaultToolClass (final PropertyPanel propertyPanel) {
                // Each default is the first tool in the array that getTools returns for the same
                // panel type. A new panel case therefore has to be added to both methods, in the
                // same order.
                if (propertyPanel instanceof GroundwaterPropertyPanel) {
                    return GroundwaterDrawingTool.class;
                } else if (propertyPanel instanceof GroundwaterBottomPropertyPanel) {
                    return GroundwaterBottomDrawingTool.class;
                } else if (propertyPanel instanceof ExternalGroundwaterPropertyPanel) {
                    return ExternalGroundwaterDrawingTool.class;
                } else if (propertyPanel instanceof EnvelopePropertyPanel) {
                    return EnvelopeDefinitionTool.class;
                } else if (propertyPanel instanceof EarthPressurePropertyPanel) {
                    return PointAModificationTool.class;
                } else if (propertyPanel instanceof MeshNodeAndMeshTrianglePropertyPanel) {
                    return MeshSelectionTool.class;
                } else if (propertyPanel instanceof StagePropertyPanel) {
                    return MixedActivationTool.class;
                } else {
                    return InertSelectionTool.class;
                }
            }
        };
    }
    
}
