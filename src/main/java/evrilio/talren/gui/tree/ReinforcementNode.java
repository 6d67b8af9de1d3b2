/*
 * Tree node for the project's reinforcements. It labels itself with reinforcement counts, marks
 * its icon and painted text with the worst control gravity, and on selection installs the
 * reinforcement property panel and clears the current stage. Each of these recomputes gravity by
 * asking the nested controller to fill a fresh DefaultControlSet with every concrete
 * reinforcement's controls plus an LT-mode warning. The same controller drives the "what is wrong"
 * context menu entry. The tools offered depend on LT mode: only the selection tool there,
 * otherwise creation and modification tools for nails, anchors, strips and struts.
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
import evrilio.talren.business.control.ReinforcementNotAvailableInLtModeWarning;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.tool.AnchorCreationTool;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailCreationTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripCreationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutCreationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

public class ReinforcementNode
	extends AbstractSubcontrollerNode<ReinforcementNode.ReinforcementController> {
	public ReinforcementNode(ProjectNode projectNode) {
		super(projectNode);
		// The subcontroller must be set here, because every rendering and menu method below reads
		// it.
		setSubcontroller(new ReinforcementController());
	}

	public String getText(
		boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		String parenthesis = "";
		int count1 = projectNode.getProject().getConcreteReinforcementCount();
		int count2 = projectNode.getProject().getCompiledReinforcementCount();
		// With no concrete reinforcements there is no parenthesis, whatever the compiled count.
		// For example, 3 concrete and 3 compiled give " (3)", while 3 concrete and 5 compiled give
		// " (3 ⇒ 5)".
		if (count1 > 0) {
			if (count1 == count2) {
				parenthesis = " (" + count1 + ")";
			} else {
				parenthesis = " (" + count1 + " \u21d2 " + count2 + ")";
			}
		}
		// When a worst gravity exists, six non-breaking spaces are appended to reserve room for
		// the marker image that customizePaint draws after the text.
		return "<b><font size=3>" + Resource.getLabel("renforcements") + "</font></b>" + parenthesis + (subcontroller.getControls(new DefaultControlSet()).getWorstGravity() == null ? "" : "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	}

	public Icon getIcon(
		boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		// The base icon gets a layered overlay that matches the worst gravity. A null gravity,
		// meaning no control reported anything, yields the plain icon.
		ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
		if (controlGravity == ControlGravity.ERROR) {
			return Image.getIcon(new String[] {"reinforcements_icon.png", "error_message_layered_icon.png"});
		} else if (controlGravity == ControlGravity.WARNING) {
			return Image.getIcon(new String[] {"reinforcements_icon.png", "warning_message_layered_icon.png"});
		} else if (controlGravity == ControlGravity.INFORMATION) {
			return Image.getIcon(new String[] {"reinforcements_icon.png", "info_message_layered_icon.png"});
		} else {
			return Image.getIcon(new String[] {"reinforcements_icon.png"});
		}
	}

	public void customizePaint(
		Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The label is converted from its HTML form, and the reserved non-breaking spaces are
		// turned into spaces and trimmed. The measured width therefore covers only the visible
		// text, not the padding.
		String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
		text = text.replace("\u00a0", " ").trim(); // \u00a0 is &nbsp;
		double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
		ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
		// The marker is drawn 21 pixels past the text width, one pixel above the top. A width of
		// 90 puts it at x = 111. No gravity means nothing is drawn.
		if (controlGravity == ControlGravity.ERROR) {
			g2d.drawImage(Image.getImage("error_message_layered_icon.png"),  (int)size + 21, -1, null);
		} else if (controlGravity == ControlGravity.WARNING) {
			g2d.drawImage(Image.getImage("warning_message_layered_icon.png"),  (int)size + 21, -1, null);
		} else if (controlGravity == ControlGravity.INFORMATION) {
			g2d.drawImage(Image.getImage("info_message_layered_icon.png"),  (int)size + 21, -1, null);
		}
	}

	/**
	 * The wait cursor is switched on before the panel swap and the refresh, and switched off after
	 * them.
	 */
	public void doSelectionAction() {
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel());
		// Clearing the current stage before updateAll means the refreshed views show the project
		// with no stage selected.
		ProjectUtils.getProject().setCurrentStage(null);
		MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}

	public JComponent[] getContextualMenuContent(int indexInChildren) {
		// The "what is wrong" item is enabled only when the control set does not pass.
		return new JComponent[] {
			new ContextualTitleLabel(Resource.getLabel("renforcements")),
			new JPopupMenu.Separator(),
			new ContextualMenuItem(
				Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
				Image.getIcon(new String[] {"what_is_wrong_icon.png"}),
				!subcontroller.getControls(new DefaultControlSet()).isPassed(),
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						WhatIsWrongDialog.showWhatIsWrongDialog(subcontroller);
					}
				})
		};
	}

	public ToolSet getToolSet() {
		if (Launcher.isLtMode()) {
			// In LT mode the only tool is selection, there are no separators, and selection is the
			// default.
			return new ToolSet() {
				public Tool<?>[] getTools(PropertyPanel propertyPanel) {
					return new Tool<?>[] {
						new CompleteSelectionTool()
					};
				}
				
				public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
					return new int[0];
				}

				public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
					return CompleteSelectionTool.class;
				}
			};
		} else {
			return new ToolSet() {
				public Tool<?>[] getTools(PropertyPanel propertyPanel) {
					return new Tool<?>[] {
						new CompleteSelectionTool(),
						new NailCreationTool(),
						new NailModificationTool(),
						new AnchorCreationTool(),
						new AnchorModificationTool(),
						new StripCreationTool(),
						new StripModificationTool(),
						new StrutCreationTool(),
						new StrutModificationTool()
					};
				}
				
				public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
					// The indices 1, 3, 5 and 7 fall at the start of each creation/modification
					// pair, so selection, nails, anchors, strips and struts form separate groups.
					return new int[] {1, 3, 5, 7};
				}

				public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
					return CompleteSelectionTool.class;
				}
			};
		}
	}

	/**
	 * The inner subclass takes its project from the enclosing node when it is constructed.
	 */
	class ReinforcementController extends ExternalizableReinforcementController {
		ReinforcementController() {
			super(projectNode.getProject());
		}
	}
	
	/**
	 * A static class, so a controller can be built from a Project alone, without a tree node.
	 */
	public static class ExternalizableReinforcementController
		implements Controllable {
		private final Project project;

		public ExternalizableReinforcementController(Project project) {
			this.project = project;
		}

		public String getName() {
			return Resource.getLabel("renforcements");
		}

		public String getClassName() {
			return Resource.getLabel("renforcements");
		}
		
		/**
		 * The caller's set is filled in place and returned. Each concrete reinforcement adds its
		 * own controls first, then one ReinforcementNotAvailableInLtModeWarning is added for this
		 * controller.
		 */
		public ControlSet getControls(ControlSet controlSet) {
			for (ConcreteReinforcement concreteReinforcement : project.getConcreteReinforcements()) {
				concreteReinforcement.getControls(controlSet);
			}
			controlSet.addControl(new ReinforcementNotAvailableInLtModeWarning(this));
			return controlSet;
		}
	}
}
