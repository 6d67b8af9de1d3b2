package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.generic.GenericEnvelope;

/**
 * Represents soils or soil layers envelopes used to determine some relations between soils of a
 * mesh, such as the vertices inputting and outputting a soil.
 */
public interface Envelope<E extends Edge<V>, V extends Vertex> extends GenericEnvelope<E, V> {

	/**
	 * Returns the associated envelope determinator thanks to which the envelope was computed.
	 * 
	 * @return The associated envelope determinator.
	 */
	public EnvelopeDeterminator getEnvelopeDeterminator();

	/**
	 * Determines if the edge is somewhere in the envelope.
	 * 
	 * @param edge The edge.
	 * @return <code>true</code> if there is a part of the envelope hitting the edge.
	 */
	public <F extends Edge<? extends V>> boolean isEdgeInEnvelope(F edge);

	/**
	 * Verify that the point lies inside this envelope.
	 * 
	 * @param pt The point to test if it lies inside, on the border, or exactly on the vertex of the
	 *            envelope.
	 * @return <code>true</code> if the point is inside (any part) the envelope.
	 */
	public boolean isPointInEnvelope(Point2D pt);

	/**
	 * Prints the edges of the envelope, for debugging.
	 */
	public void printEdges();

	/**
	 * Prints the vertices of the envelope, for debugging.
	 */
	public void printVertices();

	/**
	 * Returns the points of the interface lying on this abscissa.
	 * 
	 * @param abscissa The abscissa.
	 * @return The points lying on the envelope at this abscissa.
	 */
	public Sequence<Point2D> getAbscissaPoints(double abscissa);

}
