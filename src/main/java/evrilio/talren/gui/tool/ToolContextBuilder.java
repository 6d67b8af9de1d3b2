package evrilio.talren.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Constructeur de {@link ToolContext}. On part d'un constructeur vide, ou d'un contexte existant dont
 * les valeurs sont reprises, on renseigne les valeurs utiles a l'appel, puis on construit le
 * contexte avec la methode buildFor... de la methode de l'outil appelee.
 *
 * @param <T> le type des objets que l'outil selectionne
 */
public class ToolContextBuilder<T extends Paintable>
{
	/**
	 * Package-private so the ToolContext constructor can read them directly. Unset references stay
	 * null and wheelRotation stays 0.
	 */
	ComboPoint point;
	ComboPoint initialPoint;
	ComboPoint currentPoint;
	ComboPoint finalPoint;
	T selectedPaintable;
	T previouslySelectedPaintable;
	PaintInfo paintInfo;
	Graphics2D graphics2D;
	KeyEvent keyEvent;
	int wheelRotation;
	SelectionSource selectionSource;

	/**
	 * Instances come only from the static builder methods.
	 */
	private ToolContextBuilder()
	{
	}

	/**
	 * Renvoie un constructeur vide.
	 */
	public static <T extends Paintable> ToolContextBuilder<T> builder()
	{
		return new ToolContextBuilder<T>();
	}

	/**
	 * Renvoie un constructeur qui reprend toutes les valeurs du contexte donne.
	 */
	public static <T extends Paintable> ToolContextBuilder<T> builder(ToolContext<T> toolContext)
	{
		// Same as passing false: the previous selection is copied as it is.
		return builder(toolContext, false);
	}

	/**
	 * Renvoie un constructeur qui reprend toutes les valeurs du contexte donne. Si
	 * selectedAsPreviouslySelected est vrai, l'objet selectionne du contexte donne devient l'objet
	 * selectionne precedemment du nouveau contexte, comme lorsqu'on cherche les objets selectionnables
	 * sous la souris.
	 */
	public static <T extends Paintable> ToolContextBuilder<T> builder(ToolContext<T> toolContext, boolean selectedAsPreviouslySelected)
	{
		// Copies all eleven fields. A new field must be added here, to the builder fields and to
		// the ToolContext constructor, or copies will silently drop it.
		ToolContextBuilder<T> builder = new ToolContextBuilder<T>();
		builder.point = toolContext.getPoint();
		builder.initialPoint = toolContext.getInitialPoint();
		builder.currentPoint = toolContext.getCurrentPoint();
		builder.finalPoint = toolContext.getFinalPoint();
		builder.selectedPaintable = toolContext.getSelectedPaintable();
		// The selected object stays selected as well. With the flag, both fields refer to the same
		// object; without it, the previous selection is carried over unchanged.
		builder.previouslySelectedPaintable = selectedAsPreviouslySelected ? toolContext.getSelectedPaintable() : toolContext.getPreviouslySelectedPaintable();
		builder.paintInfo = toolContext.getPaintInfo();
		builder.graphics2D = toolContext.getGraphics2D();
		builder.keyEvent = toolContext.getKeyEvent();
		builder.wheelRotation = toolContext.getWheelRotation();
		builder.selectionSource = toolContext.getSelectionSource();
		return builder;
	}

	/**
	 * Setters return this for chaining and accept null, which clears the value.
	 */
	public ToolContextBuilder<T> setPoint(ComboPoint point)
	{
		this.point = point;
		return this;
	}

	public ToolContextBuilder<T> setInitialPoint(ComboPoint initialPoint)
	{
		this.initialPoint = initialPoint;
		return this;
	}

	public ToolContextBuilder<T> setCurrentPoint(ComboPoint currentPoint)
	{
		this.currentPoint = currentPoint;
		return this;
	}

	public ToolContextBuilder<T> setFinalPoint(ComboPoint finalPoint)
	{
		this.finalPoint = finalPoint;
		return this;
	}

	public ToolContextBuilder<T> setSelectedPaintable(T selectedPaintable)
	{
		this.selectedPaintable = selectedPaintable;
		return this;
	}

	public ToolContextBuilder<T> setPreviouslySelectedPaintable(T previouslySelectedPaintable)
	{
		this.previouslySelectedPaintable = previouslySelectedPaintable;
		return this;
	}

	public ToolContextBuilder<T> setPaintInfo(PaintInfo paintInfo)
	{
		this.paintInfo = paintInfo;
		return this;
	}

	public ToolContextBuilder<T> setGraphics2D(Graphics2D graphics2D)
	{
		this.graphics2D = graphics2D;
		return this;
	}

	public ToolContextBuilder<T> setKeyEvent(KeyEvent keyEvent)
	{
		this.keyEvent = keyEvent;
		return this;
	}

	public ToolContextBuilder<T> setWheelRotation(int wheelRotation)
	{
		this.wheelRotation = wheelRotation;
		return this;
	}

	public ToolContextBuilder<T> setSelectionSource(SelectionSource selectionSource)
	{
		this.selectionSource = selectionSource;
		return this;
	}

	/** Contexte de {@link Tool#processMouseClicked(ToolContext)} : point, selection, informations de dessin. */
	public ToolContext<T> buildForProcessMouseClicked()
	{
		// Every buildFor method builds the same full context from all fields. None checks that the
		// values listed for its call are set, and none clears the others. The builder can be
		// reused, and each call gives an independent context.
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processMouseDoubleClicked(ToolContext)} : point, selection, informations de dessin. */
	public ToolContext<T> buildForProcessMouseDoubleClicked()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processMouseRightClicked(ToolContext)} : point, selection, informations de dessin. */
	public ToolContext<T> buildForProcessMouseRightClicked()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processMouseDragged(ToolContext)} : points initial et courant, selection. */
	public ToolContext<T> buildForProcessMouseDragged()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processMouseDropped(ToolContext)} : points initial et final, selection. */
	public ToolContext<T> buildForProcessMouseDropped()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processMouseWheelMoved(ToolContext)} : point et crans de molette. */
	public ToolContext<T> buildForProcessMouseWheelMoved()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processKeyEvent(ToolContext)} : evenement clavier et selection. */
	public ToolContext<T> buildForProcessKeyEvent()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#processSelection(ToolContext)} : objet selectionne et origine de la selection. */
	public ToolContext<T> buildForProcessSelection()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#getSelectablePaintables(ToolContext)} : point et selection precedente. */
	public ToolContext<T> buildForGetSelectablePaintables()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#paint(ToolContext)} : contexte graphique, selection, informations de dessin. */
	public ToolContext<T> buildForPaint()
	{
		return new ToolContext<T>(this);
	}

	/** Contexte de {@link Tool#getCursorImage(ToolContext)} : point, selection, informations de dessin. */
	public ToolContext<T> buildForGetCursorImage()
	{
		return new ToolContext<T>(this);
	}
}
