/*
 * Leaf node of the project tree whose tooltip lists the controls of a subcontroller, with the
 * project node given at construction as its fixed parent. Subclasses must call setSubcontroller
 * before any tooltip is asked for.
 */
package evrilio.talren.gui.tree;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;

/**
 * Noeud terminal placé sous le projet (géométrie, couches, surcharges, renforcements) dont les
 * contrôles sont rassemblés par un sous-contrôleur.
 */
public abstract class AbstractSubcontrollerNode<C extends Controllable> extends AbstractTalrenNode {

	protected final ProjectNode projectNode;
	protected C subcontroller;

	public AbstractSubcontrollerNode(ProjectNode projectNode) {
		this.projectNode = projectNode;
	}

	protected void setSubcontroller(C subcontroller) {
		this.subcontroller = subcontroller;
	}

	@Override
	public String getTooltip() {
		// Each call fills a new DefaultControlSet, so the text follows the current controls.
		return subcontroller.getControls(new DefaultControlSet()).compileControlsToString();
	}

	/**
	 * The inherited equality compares class, this parent and the position under it.
	 */
	@Override
	public TreeNode getParent() {
		return projectNode;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		// A leaf has no children, so every node gives -1.
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public Enumeration children() {
		return new EmptyEnumeration();
	}
}
