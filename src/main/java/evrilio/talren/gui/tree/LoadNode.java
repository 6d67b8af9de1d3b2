/*
 * Shows the project's loads as one node of the navigation tree. Its label gives load counts, and
 * its icon and painted badge reflect the worst control gravity over every concrete load. The
 * nested LoadController gathers those controls by feeding one shared ControlSet through each
 * ConcreteLoad. getText, getIcon, customizePaint and the context menu each build a fresh
 * DefaultControlSet and rerun the whole check. Selecting the node swaps in the load property panel
 * and clears the current stage, and the tool set offers selection plus creation and modification
 * tools for distributed and linear loads.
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
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.DistributedLoadCreationTool;
import evrilio.talren.gui.tool.DistributedLoadModificationTool;
import evrilio.talren.gui.tool.LinearLoadCreationTool;
import evrilio.talren.gui.tool.LinearLoadModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

public class LoadNode extends AbstractSubcontrollerNode<LoadNode.LoadController> {

    // CONSTRUCTEUR ---------------------------------------------------------------------------------------------------

    public LoadNode(ProjectNode projectNode) {
        super(projectNode);
        // The subcontroller must be set here, before any painting or menu call, because getText,
        // getIcon, customizePaint and the context menu all read it.
        setSubcontroller(new LoadController());
    }

    // REDEFINITION DE NODE -------------------------------------------------------------------------------------------

    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // With 3 concrete and 5 compiled loads the suffix is " (3 ⇒ 5)", and with 3 and 3 it is "
        // (3)". With no concrete loads it stays empty whatever the compiled count.
        String parenthesis = "";
        int count1 = projectNode.getProject().getConcreteLoadCount();
        int count2 = projectNode.getProject().getCompiledLoadCount();
        if (count1 > 0)
            if (count1 != count2) parenthesis = " (" + count1 + " \u21D2 " + count2 + ")";
            else parenthesis = " (" + count1 + ")";
        // When any control reports a gravity, six non-breaking spaces are appended so the label
        // leaves room for the badge that customizePaint draws after the text.
        return "<b><font size=3>" + Resource.getLabel("surcharges") + "</font></b>" + parenthesis + (subcontroller.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // A null gravity means no control reported anything, so the plain load icon is used;
        // otherwise the matching overlay is layered on it.
        ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR)
            return Image.getIcon("loads_icon.png", "error_message_layered_icon.png");
        else if (controlGravity == ControlGravity.WARNING)
            return Image.getIcon("loads_icon.png", "warning_message_layered_icon.png");
        else if (controlGravity == ControlGravity.INFORMATION)
            return Image.getIcon("loads_icon.png", "info_message_layered_icon.png");
        else return Image.getIcon("loads_icon.png");
    }

    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Width is measured on the pretty-converted text after non-breaking spaces become ordinary
        // spaces and are trimmed. The six padding spaces from getText therefore drop out, and the
        // badge lands 21 pixels past the visible words, one pixel above the top.
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        text = text.replace("\u00A0", " ").trim();
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR)
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
        else if (controlGravity == ControlGravity.WARNING)
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
        else if (controlGravity == ControlGravity.INFORMATION)
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
    }

    // REDEFINITION DE ABSTRACTTALRENNODE -----------------------------------------------------------------------------

    @Override
    public void doSelectionAction() {
        // Wait mode wraps the panel swap and the refresh, which leaves the tree out. Clearing the
        // current stage means no stage is active while loads are edited.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel());
        ProjectUtils.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The what-is-wrong item is enabled only when the load controls do not pass, and it opens
        // the dialog on the subcontroller itself.
        return new JComponent[]{new ContextualTitleLabel(Resource.getLabel("surcharges")), new JPopupMenu.Separator(), new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !subcontroller.getControls(new DefaultControlSet()).isPassed(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WhatIsWrongDialog.showWhatIsWrongDialog(subcontroller);
            }
        })};
    }

    @Override
    public ToolSet getToolSet() {
        return new ToolSet() {
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                // Indices 1 and 3 are the positions of DistributedLoadCreationTool and
                // LinearLoadCreationTool in getTools, so the two arrays must be changed together.
                return new int[]{1, 3};
            }

            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                return new Tool[]{new CompleteSelectionTool(), new DistributedLoadCreationTool(), new DistributedLoadModificationTool(), new LinearLoadCreationTool(), new LinearLoadModificationTool()};
            }

            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                return CompleteSelectionTool.class;
            }
        };
    }

    // CLASSE INTERNE DE CONTROLE -------------------------------------------------------------------------------------

    class LoadController extends ExternalizableLoadController {
        /**
         * As an inner class, it reads the enclosing node's projectNode so its controls are bound
         * to that node's project.
         */
        LoadController() {
            super(projectNode.getProject());
        }
    }

    /**
     * Static counterpart that needs only a Project, so load controls can be checked without a tree
     * node; its name and class name are both empty strings.
     */
    public static class ExternalizableLoadController implements Controllable {
        private final Project project;

        // CONSTRUCTEUR -----------------------------------------------------------------------------------------------

        public ExternalizableLoadController(Project project) {
            this.project = project;
        }

        // CONTROLABLE ------------------------------------------------------------------------------------------------

        public String getName() {
            return "";
        }

        public String getClassName() {
            return "";
        }

        public ControlSet getControls(ControlSet controlSet) {
            // Each ConcreteLoad adds its own controls into the same set, which is returned as
            // given; with no loads the set comes back unchanged.
            for (ConcreteLoad concreteLoad : project.getConcreteLoads())
                concreteLoad.getControls(controlSet);
            return controlSet;
        }
    }
}
