package evrilio.talren.gui.tool;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.talren.business.Paintable;

/**
 * Un outil de la zone de dessin. L'outil courant recoit les evenements de la souris et du clavier
 * de la zone de dessin, choisit les objets selectionnables, se dessine par-dessus le projet et
 * fournit le curseur. Les modifications du projet qu'il fait passent par des editions annulables.
 *
 * @param <T> le type des objets que l'outil selectionne
 */
public interface Tool<T extends Paintable>
{
	/**
	 * Outil marquant la place d'un separateur dans une liste d'outils. Il ne fait rien et n'est egal
	 * qu'a lui-meme.
	 */
	public static final Tool<Paintable> SEPARATOR_TOOL = new Tool<Paintable>()
	{
		public void processMouseClicked(ToolContext<Paintable> toolContext)
		{
		}

		public void processMouseDoubleClicked(ToolContext<Paintable> toolContext)
		{
		}

		public void processMouseRightClicked(ToolContext<Paintable> toolContext)
		{
		}

		public void processMouseDragged(ToolContext<Paintable> toolContext)
		{
		}

		public void processMouseDropped(ToolContext<Paintable> toolContext)
		{
		}

		public void processMouseWheelMoved(ToolContext<Paintable> toolContext)
		{
		}

		public boolean processKeyEvent(ToolContext<Paintable> toolContext)
		{
			// Never handles a key, so the event is reported as not processed.
			return false;
		}

		public void paint(ToolContext<Paintable> toolContext)
		{
		}

		public BufferedImage getCursorImage(ToolContext<Paintable> toolContext)
		{
			// Null here, so code asking any tool for its cursor image or icon must handle a
			// missing image.
			return null;
		}

		public ImageIcon getIcon()
		{
			return null;
		}

		public String getTooltip()
		{
			// Empty strings rather than null, so text callers get no null from the separator.
			return "";
		}

		public String getHelpString()
		{
			return "";
		}

		// This overloads equals with a Tool parameter rather than overriding Object.equals, so
		// another tool equals the separator only by identity, whichever equals is called.
		public boolean equals(Tool<?> anotherTool)
		{
			return anotherTool == this;
		}

		public void load()
		{
		}

		public void unload()
		{
		}
	};

	/** Traite un clic gauche. */
	void processMouseClicked(ToolContext<T> toolContext);

	/** Traite un double clic gauche. */
	void processMouseDoubleClicked(ToolContext<T> toolContext);

	/** Traite un clic droit. */
	void processMouseRightClicked(ToolContext<T> toolContext);

	/** Traite un pas de glisser de la souris. */
	void processMouseDragged(ToolContext<T> toolContext);

	/** Traite la fin d'un glisser de la souris. */
	void processMouseDropped(ToolContext<T> toolContext);

	/** Traite un mouvement de la molette. */
	void processMouseWheelMoved(ToolContext<T> toolContext);

	/**
	 * Traite un evenement clavier.
	 *
	 * @return true si l'evenement a ete traite par l'outil
	 */
	boolean processKeyEvent(ToolContext<T> toolContext);

	/**
	 * Traite la selection d'un objet, en general en affichant son panneau de proprietes. Par defaut,
	 * rien n'est fait.
	 */
	default void processSelection(ToolContext<T> toolContext)
	{
	}

	/**
	 * Renvoie les objets selectionnables sous le point de la souris. Par defaut, aucun.
	 */
	@SuppressWarnings("unchecked")
	default T[] getSelectablePaintables(ToolContext<T> toolContext)
	{
		// The array's runtime type is Paintable[]. The cast passes because T erases to Paintable,
		// but assigning the result to an array variable of a narrower type throws
		// ClassCastException. The result is empty, never null.
		return (T[])new Paintable[0];
	}

	/**
	 * Indique si l'objet selectionne reste selectionne quand l'outil est charge. Par defaut, non.
	 */
	default boolean shouldRemainSelected(Paintable paintable)
	{
		return false;
	}

	/**
	 * Indique si la selection suit l'objet sous la souris au debut d'un glisser. Par defaut, oui.
	 */
	default boolean shouldUpdateSelectionWhenStartingDrag()
	{
		return true;
	}

	/** Dessine l'outil par-dessus le projet, dans le repere reel (y inverse). */
	void paint(ToolContext<T> toolContext);

	/** Renvoie l'image du curseur de la zone de dessin. */
	BufferedImage getCursorImage(ToolContext<T> toolContext);

	/** Renvoie l'icone du bouton de l'outil. */
	ImageIcon getIcon();

	/** Renvoie l'info-bulle du bouton de l'outil. */
	String getTooltip();

	/** Renvoie le texte d'aide de l'outil. */
	String getHelpString();

	/** Indique si l'outil donne est le meme outil que celui-ci. */
	boolean equals(Tool<?> anotherTool);

	/** Appele quand l'outil devient l'outil courant. */
	void load();

	/** Appele quand l'outil cesse d'etre l'outil courant. */
	void unload();
}
