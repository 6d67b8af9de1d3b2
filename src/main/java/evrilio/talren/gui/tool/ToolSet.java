package evrilio.talren.gui.tool;

import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Le groupe d'outils qu'un noeud de l'arbre propose, selon le panneau de proprietes affiche.
 */
public interface ToolSet
{
	/**
	 * Renvoie les outils proposes, dans l'ordre d'affichage.
	 */
	Tool<?>[] getTools(PropertyPanel propertyPanel);

	/**
	 * Renvoie les indices, dans la liste des outils, avant lesquels un separateur est insere.
	 */
	int[] getSeparatorIndices(PropertyPanel propertyPanel);

	/**
	 * Renvoie la classe de l'outil choisi par defaut ; elle fait partie des outils proposes.
	 */
	Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel);
}
