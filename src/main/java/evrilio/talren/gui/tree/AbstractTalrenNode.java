package evrilio.talren.gui.tree;

import javax.swing.tree.TreeNode;

/**
 * Base des noeuds de l'arbre du projet. Les noeuds sont recréés à chaque appel de getChildAt, donc
 * deux noeuds sont égaux s'ils sont de même classe, ont des parents égaux et occupent la même
 * place parmi leurs frères ; l'arbre retrouve ainsi sa sélection et ses noeuds dépliés.
 */
public abstract class AbstractTalrenNode implements TalrenNode {

	@Override
	public int getTalrenNodeIndexInChildren() {
		TreeNode parent = getParent();
		// A node without a parent, the root, takes index 0.
		return parent == null ? 0 : parent.getIndex(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		// The exact class is compared, so a subclass is never equal to its superclass.
		if (object == null || object.getClass() != getClass()) {
			return false;
		}
		AbstractTalrenNode node = (AbstractTalrenNode) object;
		TreeNode parent = getParent();
		TreeNode otherParent = node.getParent();
		// Parents are compared with equals, so the test climbs the tree up to the root.
		if (parent == null ? otherParent != null : !parent.equals(otherParent)) {
			return false;
		}
		return getTalrenNodeIndexInChildren() == node.getTalrenNodeIndexInChildren();
	}

	@Override
	public int hashCode() {
		// Parents are left out. Equal nodes still share class and index, so this stays consistent
		// with equals.
		return getClass().hashCode() * 31 + getTalrenNodeIndexInChildren();
	}
}
