package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Vertex;

/**
 * This class provides functionalities of an envelope
 *
 * @param <E> segment type
 * @param <V> point type
 */
public interface GenericEnvelope<E extends Edge<V>, V extends Vertex> {

	/**
	 * @return edges of the {@link GenericEnvelope}
	 */
	public Sequence<E> getEnvelopeEdges();

	/**
	 * @return vertices of the {@link GenericEnvelope}
	 */
	public Sequence<V> getEnvelopeVertices();

    /**
     * @return {@link Edge} with inputting vertex lying at <code>point</code> (test equality of points with {@link Vertex#isEqual(Point2D)} or null
     * if there's no {@link Edge} with inputting vertex at <code>point</code>
     */
    public E getInputtingEdgeAtPoint(Point2D point);

    /**
     * @return {@link Edge} with outputting vertex lying at <code>point</code> (test equality of points with {@link Vertex#isEqual(Point2D)}; or null
     * if there's no {@link Edge} with outputting vertex at <code>point</code>
     */
    public E getOutputtingEdgeAtPoint(Point2D point);

    /**
     * @return {@link Edge} which inputing or outputting vertex lies at <code>point</code> (test equality of
     * points with {@link Vertex#isEqual(Point2D)}; or null if there's no {@link Edge} with inputting or outputting vertex at point
     */
    public E getEdgeAtPoint(Point2D point);

    /**
     * @return vertex which is the inputting vertex of <code>edge</code>, taken from the vertices
     * registered by the envelope so that each point has a unique reference
     */
    public <F extends Edge<? extends V>> V getInputtingVertexForEdge(F edge);

    /**
     * @return vertex which is the inputting vertex of the edge at <code>edgeIndex</code>, taken from
     * the vertices registered by the envelope so that each point has a unique reference
     */
    public V getInputtingVertexForEdgeAt(int edgeIndex);

    /**
     * @return vertex which is the outputting vertex of <code>edge</code>, taken from the vertices
     * registered by the envelope so that each point has a unique reference
     */
    public <F extends Edge<? extends V>> V getOutputtingVertexForEdge(F edge);

    /**
     * @return vertex which is the outputting vertex of the edge at <code>edgeIndex</code>, taken from
     * the vertices registered by the envelope so that each point has a unique reference
     */
    public V getOutputtingVertexForEdgeAt(int edgeIndex);

    /**
     * @return absolute location of <code>point</code> on the envelope; this location is a real number
     * greater than or equal to 0, evaluating the "distance" between leftmost point of the envelope and
     * <code>point</code>. This leftmost point have location = 0. If <code>point</code> is not on
     * envelope, the method returns -1.
     */
    public double getAbsoluteLocationOfPointInEnvelope(Point2D point);

    /**
     * @return {@link Point2D} on the envelope at absolute location <code>location</code>. If
     * parameter <code>location</code> is greter than envelope's length, this method will return
     * the rightmost point of the envelope.
     */
    public Point2D getPointAtAbsoluteLocationInEnvelope(double location);

}
