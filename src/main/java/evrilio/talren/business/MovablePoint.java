package evrilio.talren.business;

/**
 * Represents one point which can be displaced to compute successive situations.
 */
public interface MovablePoint extends Modifiable {

	/**
	 * Returns the polygonal surface holder to which this movable point is associated.
	 * 
	 * @return The associated polygonal surface holder.
	 */
	public PolygonalSurfaceHolder getPolygonalSurfaceHolder();

	/** Returns the X-abscissa of the movable point. */
	public double getX();

	/** Returns the Y-ordinate of the movable point. */
	public double getY();
}
