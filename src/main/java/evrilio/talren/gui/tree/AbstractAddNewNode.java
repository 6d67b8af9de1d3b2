package evrilio.talren.gui.tree;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;

/**
 * Noeud terminal d'ajout (d'une phase, d'une situation) : un double clic ou le menu lancent
 * l'ajout.
 */
public abstract class AbstractAddNewNode extends AbstractTalrenNode {

	/**
	 * Ajoute le nouvel élément sans passer par l'assistant complet.
	 */
	public abstract void doAdditionAction();

	/**
	 * This is a leaf: no child at any index, -1 for any node, and an empty enumeration, which
	 * matches a child count of 0.
	 */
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
