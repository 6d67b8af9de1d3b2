package evrilio.talren.gui.tool;

/**
 * Origine d'une selection transmise a {@link Tool#processSelection(ToolContext)}.
 */
public enum SelectionSource
{
	/** L'objet a ete choisi par un clic de souris (sur le dessin, ou dans un panneau). */
	MOUSE_CLICKED,
	/** L'objet a ete choisi au debut d'un glisser de souris. */
	MOUSE_DRAGGED
}
