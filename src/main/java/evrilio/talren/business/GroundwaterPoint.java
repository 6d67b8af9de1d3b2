package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Represents a point belonging to a groundwater line, for pore water pressure computations.
 */
public interface GroundwaterPoint extends MixedGroundwaterPoint {

	/**
	 * Changes the location of this point.
	 * 
	 * @param x The new X-abscissa of the point.
	 * @param y The new Y-ordinate of the point.
	 */
	public void setLocation(double x, double y);

	/**
	 * Changes the location of this point.
	 * 
	 * @param pt The new location of the point.
	 */
	public void setLocation(Point2D pt);

	/**
	 * Changes the location of this point.
	 * 
	 * @param pt The new location of the point.
	 */
	public void setLocation(Vertex pt);

	/**
	 * Returns the angle of the segment representing the local drawdown.
	 * 
	 * @return The angle of the local drawdown segment.
	 */
	public double getAngle();

	/**
	 * Changes the angle of the segment representing the local drawdown.
	 * 
	 * @param newAngle The new angle of the local drawdown segment.
	 */
	public void setAngle(double newAngle);

	/**
	 * Clones the groundwater point, by associating it with another groundwater holder.
	 * 
	 * @param holder the holder of the new groundwater point
	 * @return the cloned groundwater point
	 */
	public GroundwaterPoint cloneGroundwaterPoint(GroundwaterHolder holder);

}
