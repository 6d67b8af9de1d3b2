/*
 * Tree node for a project's soil layer definitions, showing a bold label with the layer count and
 * a gravity badge. Each time text, icon, paint or the context menu needs control results, the
 * nested controller runs every soil layer's controls into a fresh DefaultControlSet. The worst
 * gravity found picks the icon overlay and the badge drawn after the label. Selecting the node
 * installs the soil layer property panel, clears the current stage and refreshes everything except
 * the tree. The tool set offers complete selection by default, plus soil layer affectation.
 */
package evrilio.talren.gui.tree;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.SoilLayerAffectationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Node that represents the definition of the soil layers in the GUI.
 */
public class SoilLayerNode extends AbstractSubcontrollerNode<SoilLayerNode.SoilLayerController> {

  /**
   * The controller is built after super because SoilLayerController's constructor reads
   * projectNode, which must already be set.
   */
  public SoilLayerNode(ProjectNode projectNode) {
    super(projectNode);
    setSubcontroller(new SoilLayerController());
  }

  @Override
  public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
    // The count suffix appears only when layers exist: three layers give " (3)", and zero layers
    // give no parentheses.
    String parenthesis = "";
    if (projectNode.getProject().getSoilLayerCount() > 0) {
      parenthesis = " (" + projectNode.getProject().getSoilLayerCount() + ")";
    }

    // When any control reports a gravity, six non-breaking spaces are appended to reserve room for
    // the badge that customizePaint draws after the label.
    return "<b><font size=3>" + Resource.getLabel("caracteristiques_sol") + "</font></b>" + parenthesis
            + (subcontroller.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
  }

  @Override
  public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
    // A null worst gravity means no control reported anything, so the plain soil layer icon is
    // used with no overlay.
    ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
    if (controlGravity == ControlGravity.ERROR) {
      return Image.getIcon("soil_layers_icon.png", "error_message_layered_icon.png");
    } else if (controlGravity == ControlGravity.WARNING) {
      return Image.getIcon("soil_layers_icon.png", "warning_message_layered_icon.png");
    } else if (controlGravity == ControlGravity.INFORMATION) {
      return Image.getIcon("soil_layers_icon.png", "info_message_layered_icon.png");
    } else {
      return Image.getIcon("soil_layers_icon.png");
    }
  }

  @Override
  public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
    // Bold 12 is the font used to measure the label width below, which places the badge.
    g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
    // The render text holds &nbsp; padding appended by getText when a control fails; removing and
    // trimming it keeps the measured width to the visible label only, so the badge sits just after
    // the words.
    text = text.replace("\u00A0", " ").trim(); // Removes the HTML &nbsp; spaces if there are some
    // Measuring the stripped text gives the pixel width of the visible words, and the badge starts
    // from that width.
    double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
    ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
    if (controlGravity == ControlGravity.ERROR) {
      // The badge x position is the truncated width plus 21: a measured width of 120.6 gives x =
      // 141. The badge is drawn one pixel above the top.
      g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
    } else if (controlGravity == ControlGravity.WARNING) {
      g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
    } else if (controlGravity == ControlGravity.INFORMATION) {
      g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
    }
  }

  @Override
  public void doSelectionAction() {
    // Wait mode is switched on before the panel swap and full refresh, and switched back off only
    // after updateAll returns.
    MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
    MainFrame.getMainFrame().setPropertyPanel(new SoilLayerPropertyPanel());
    // A null current stage means no construction stage is selected while soil layers are being
    // edited.
    ProjectUtils.getProject().setCurrentStage(null);
    MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
    MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
  }

  @Override
  public JComponent[] getContextualMenuContent(int indexInChildren) {
    // The "what is wrong" item is enabled only when the collected controls do not pass. It opens a
    // dialog on this node's controller.
    return new JComponent[]{new TalrenNode.ContextualTitleLabel(Resource.getLabel("caracteristiques_sol")), new JPopupMenu.Separator(),
      new TalrenNode.ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
              Image.getIcon("what_is_wrong_icon.png"),
              !subcontroller.getControls(new DefaultControlSet()).isPassed(),
              new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  WhatIsWrongDialog.showWhatIsWrongDialog(SoilLayerNode.this.subcontroller);
                }
              }),};
  }

  class SoilLayerController extends ExternalizableSoilLayerController {

    SoilLayerController() {
      super(projectNode.getProject());
    }
  }

  /**
   * Static controller that needs only a Project, so the soil layer checks can run without a tree
   * node. Its name and class name are empty strings.
   */
  public static class ExternalizableSoilLayerController implements Controllable {

    private final Project project;

    public ExternalizableSoilLayerController(Project project) {
      this.project = project;
    }

    @Override
    public String getName() {
      return "";
    }

    @Override
    public String getClassName() {
      return "";
    }

    @Override
    public ControlSet getControls(ControlSet contraintes) {
      // Each layer adds its results into the caller's set, and the same set is returned. With no
      // layers, it comes back unchanged.
      for (SoilLayer soilLayer : project.getSoilLayers()) {
        soilLayer.getControls(contraintes);
      }
      return contraintes;
    }
  }

  @Override
  public ToolSet getToolSet() {
    return new ToolSet() {

      @Override
      public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
        // Index 1 puts the separator between complete selection and soil layer affectation.
        return new int[]{1};
      }

      @Override
      public Tool<?>[] getTools(PropertyPanel propertyPanel) {
        return new Tool<?>[]{new CompleteSelectionTool(), new SoilLayerAffectationTool()};
      }

      @Override
      public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
        // Complete selection is the tool active when this node's tool set is first shown.
        return CompleteSelectionTool.class;
      }
    };
  }
}
