/*
 * Represents the project's geometry in the tree: its label counts points and segments, and its
 * icon and painted marker reflect the worst gravity among controls gathered over every point,
 * segment and polygon. Controls come from GeometryController, an inner subclass of
 * ExternalizableGeometryController bound to this node's project. getText, getIcon, customizePaint
 * and the context menu each build a fresh DefaultControlSet and rerun the checks. Selecting shows
 * the geometry panel under a wait cursor, clears the current stage and refreshes all but the tree.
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
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.GeometryDuplicatedPointsError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.PointModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

public class GeometryNode extends AbstractSubcontrollerNode<GeometryNode.GeometryController> {


	public GeometryNode(ProjectNode projectNode) {

		super(projectNode);
		// The controller is created only after the superclass constructor has run, because
		// GeometryController reads projectNode from this node.
		setSubcontroller(new GeometryController());
	}


	@Override
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		String parenthesis = "";
		// Counts are shown only if either is non-zero: 3 points and 2 segments give " (3 / 2)", 0
		// and 1 give " (0 / 1)", 0 and 0 give no parenthesis.
		if (projectNode.getProject().getPointCount() > 0 || projectNode.getProject().getSegmentCount() > 0) {
			parenthesis = " (" + projectNode.getProject().getPointCount() + " / " + projectNode.getProject().getSegmentCount() + ")";
		}
		// When any control gravity exists, seven non-breaking spaces are appended so the label
		// leaves room for the marker that customizePaint draws after the text.
		return "<b><font size=3>" + Resource.getLabel("geometrie") + "</font></b>" + parenthesis + (subcontroller.getControls(new DefaultControlSet()).getWorstGravity() != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
	}


	@Override
	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		// ERROR, WARNING and INFORMATION each add their own overlay to the geometry image; a null
		// gravity yields the plain image.
		ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
		if (controlGravity == ControlGravity.ERROR) {
			return Image.getIcon(new String[] {"geometry_icon.png", "error_message_layered_icon.png"});
		} else if (controlGravity == ControlGravity.WARNING) {
			return Image.getIcon(new String[] {"geometry_icon.png", "warning_message_layered_icon.png"});
		} else if (controlGravity == ControlGravity.INFORMATION) {
			return Image.getIcon(new String[] {"geometry_icon.png", "info_message_layered_icon.png"});
		} else {
			return Image.getIcon(new String[] {"geometry_icon.png"});
		}
	}


	@Override
	public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

		/* Measure the node text to place the problem icon after it */
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12.0f));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
		// Turning the non-breaking spaces into plain spaces and trimming drops the padding from
		// getText, so the width covers only the visible text.
		text = text.replace("\u00A0", " ").trim();
		double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());

		/* Paint the problem icon */
		ControlGravity controlGravity = subcontroller.getControls(new DefaultControlSet()).getWorstGravity();
		// The marker is drawn 21 pixels past the measured text width at y = -1; a null gravity
		// draws nothing.
		if (controlGravity == ControlGravity.ERROR) {
			g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
		} else if (controlGravity == ControlGravity.WARNING) {
			g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
		} else if (controlGravity == ControlGravity.INFORMATION) {
			g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
		}
	}


	@Override
	public void doSelectionAction() {

		// Indicate that the application is busy
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

		// Display the geometry panel page
		MainFrame.getMainFrame().setPropertyPanel(new GeometryPropertyPanel());

		// Update project's current stage (not any)
		ProjectUtils.getProject().setCurrentStage(null);

		// Update cursor state, tool box and graphical display
		MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);

		// Indicate that the application's busy state is over
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}


	@Override
	public JComponent[] getContextualMenuContent(int indexInChildren) {

		return new JComponent[] {
			new TalrenNode.ContextualTitleLabel(Resource.getLabel("geometrie")),
			new JPopupMenu.Separator(),
			new TalrenNode.ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon(new String[] {"what_is_wrong_icon.png"}), !subcontroller.getControls(new DefaultControlSet()).isPassed(), new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					/* Show the dialog that describes the controlSet issues */
					WhatIsWrongDialog.showWhatIsWrongDialog(subcontroller);
				}
			})
		};
	}


	@Override
	public ToolSet getToolSet() {

		return new ToolSet() {
			@Override
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {

				// Three new tool instances per call, with CompleteSelectionTool first and also
				// returned as the default.
				return new Tool<?>[] {new CompleteSelectionTool(), new GeometryCreationTool(), new PointModificationTool()};
			}
			@Override
			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {

				return new int[] {1};
			}
			@Override
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {

				return CompleteSelectionTool.class;
			}
		};
	}


	/**
	 * Binds the externalizable controller to the project of the enclosing node.
	 */
	class GeometryController extends ExternalizableGeometryController {

		/**
		 * Creates a new GeometryController for the node.
		 */
		GeometryController() {
			super(GeometryNode.this.projectNode.getProject());
		}
	}


	/**
	 * Static, so it can run the geometry checks for any Project, with or without a tree node.
	 */
	public static class ExternalizableGeometryController implements Controllable {

		private final Project project;


		public ExternalizableGeometryController(Project project) {

			this.project = project;
		}


		@Override
		public String getName() {

			return Resource.getLabel("points");
		}


		@Override
		public String getClassName() {

			return Resource.getLabel("geometrie");
		}


		/**
		 * Controls are collected in this order: points, then segments, then polygons, and last a
		 * GeometryDuplicatedPointsError added on every call; whether that one reports anything
		 * depends on that control. The same set passed in is returned, so callers can chain
		 * getWorstGravity or isPassed.
		 */
		@Override
		public ControlSet getControls(ControlSet controlSet) {

			/* Iterate the points */
			for (Point point : project.getPoints()) {
				// Each point adds its own controls into the shared set.
				point.getControls(controlSet);
			}

			/* Iterate the segments */
			for (Segment segment : project.getSegments()) {
				segment.getControls(controlSet);
			}

			/* Iterate the polygons */
			for (Polygon polygon : project.getPolygons()) {
				polygon.getControls(controlSet);
			}

			/* Add the duplication not-allowed error */
			controlSet.addControl(new GeometryDuplicatedPointsError(this));

			/* Return the aggregated controlSet */
			return controlSet;
		}
	}
}
