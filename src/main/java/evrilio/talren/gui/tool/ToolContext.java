package evrilio.talren.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Le contexte d'un appel a un outil : les points de la souris, la selection, les informations de
 * dessin et l'evenement en cours. Un contexte est construit par {@link ToolContextBuilder} et ne
 * change plus ensuite ; les valeurs non renseignees sont nulles (0 pour le cran de molette).
 *
 * @param <T> le type des objets que l'outil selectionne
 */
public class ToolContext<T extends Paintable>
{
	private final ComboPoint point;
	private final ComboPoint initialPoint;
	private final ComboPoint currentPoint;
	private final ComboPoint finalPoint;
	private final T selectedPaintable;
	private final T previouslySelectedPaintable;
	private final PaintInfo paintInfo;
	private final Graphics2D graphics2D;
	private final KeyEvent keyEvent;
	/**
	 * A primitive, so an unset value reads as 0 and cannot be told apart from a zero rotation.
	 */
	private final int wheelRotation;
	private final SelectionSource selectionSource;

	/**
	 * Copies each builder field once, so setters called on the builder afterwards leave this
	 * context unchanged. Referenced objects such as the points and the Graphics2D are shared, not
	 * copied.
	 */
	ToolContext(ToolContextBuilder<T> builder)
	{
		point = builder.point;
		initialPoint = builder.initialPoint;
		currentPoint = builder.currentPoint;
		finalPoint = builder.finalPoint;
		selectedPaintable = builder.selectedPaintable;
		previouslySelectedPaintable = builder.previouslySelectedPaintable;
		paintInfo = builder.paintInfo;
		graphics2D = builder.graphics2D;
		keyEvent = builder.keyEvent;
		wheelRotation = builder.wheelRotation;
		selectionSource = builder.selectionSource;
	}

	/** Le point de la souris (clic, molette, survol). */
	public ComboPoint getPoint()
	{
		return point;
	}

	/** Le point ou le glisser de la souris a commence. */
	public ComboPoint getInitialPoint()
	{
		return initialPoint;
	}

	/** Le point courant d'un glisser de la souris. */
	public ComboPoint getCurrentPoint()
	{
		return currentPoint;
	}

	/** Le point ou le glisser de la souris s'est termine. */
	public ComboPoint getFinalPoint()
	{
		return finalPoint;
	}

	/** L'objet selectionne, ou null. */
	public T getSelectedPaintable()
	{
		return selectedPaintable;
	}

	/** L'objet selectionne avant l'evenement, ou null. */
	public T getPreviouslySelectedPaintable()
	{
		return previouslySelectedPaintable;
	}

	public PaintInfo getPaintInfo()
	{
		return paintInfo;
	}

	/** Le contexte graphique, pour le dessin de l'outil. */
	public Graphics2D getGraphics2D()
	{
		return graphics2D;
	}

	/**
	 * Null unless the builder was given a key event.
	 */
	public KeyEvent getKeyEvent()
	{
		return keyEvent;
	}

	/** Le nombre de crans de la molette : negatif vers le haut, positif vers le bas. */
	public int getWheelRotation()
	{
		return wheelRotation;
	}

	/**
	 * Null unless the builder was given a selection source.
	 */
	public SelectionSource getSelectionSource()
	{
		return selectionSource;
	}
}
