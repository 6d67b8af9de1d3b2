package evrilio.talren.gui.tool;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Un point vu a la fois dans le repere du composant de dessin (en pixels) et dans le repere reel
 * du projet.
 */
public class ComboPoint
{
	/** Le point dans le repere du composant. */
	private final Point componentPoint;

	/** Le point dans le repere reel. */
	private final Point2D realPoint;

	/**
	 * Both references are stored as given, without copying, and nothing checks that they describe
	 * the same location.
	 */
	public ComboPoint(Point componentPoint, Point2D realPoint)
	{
		this.componentPoint = componentPoint;
		this.realPoint = realPoint;
	}

	public Point getComponentPoint()
	{
		return componentPoint;
	}

	public Point2D getRealPoint()
	{
		return realPoint;
	}
}
