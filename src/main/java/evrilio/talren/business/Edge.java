package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Represents an edge (for example a segment or a side of an element) which is bounded by 2
 * vertices.
 */
public interface Edge<V extends Vertex> {

	/**
	 * Determines if a point lies exactly on the segment.
	 * 
	 * @param point The point to test if it lies on the edge.
	 * @return <code>true</code> if the point lies exactly on the edge, <code>false</code> otherwise.
	 */
	public boolean isPointOnEdge(Point2D point);

	/**
	 * Returns the length of the edge.
	 * 
	 * @return The length of the edge.
	 */
	public double getLength();

	/**
	 * Returns the first bounding vertex of this edge.
	 * 
	 * @return The first vertex of the edge.
	 */
	public V getVertex1();

	/**
	 * Returns the second bounding vertex of this edge.
	 * 
	 * @return The second vertex of the edge.
	 */
	public V getVertex2();

	/**
	 * Returns the vertex of the edge different from the given vertex.
	 * 
	 * @param otherVertex The vertex at one end of the edge.
	 * @return The vertex at the other end of the edge.
	 */
	public V getOtherVertex(V otherVertex);

	/**
	 * Returns an equivalent straight line to this edge (which may be directly the edge itself, or its
	 * chord).
	 * 
	 * @return A straight line equivalent to the edge (the edge or its chord).
	 */
	public Line2D getEquivalentLine();

	/**
	 * Compares two {@link Edge} using their distance to a reference point given at construction. The
	 * distance used for computation is the distance to the segment, i.e. 0 if the point lies on the
	 * edge.
	 */
	public static class EdgeDistanceComparator<E extends Edge<V>, V extends Vertex> implements
			Comparator<E> {

		/** The reference point at which the edges are compared. */
		private final Point2D referencePoint;

		/**
		 * Instantiates a new edge distance comparator, using the given reference point.
		 * 
		 * @param referencePoint the reference point
		 */
		public EdgeDistanceComparator(Point2D referencePoint) {
			// The point is kept by reference; moving it later changes every comparison made
			// afterwards.
			this.referencePoint = referencePoint;
		}

		/** {@inheritDoc} */
		public int compare(E edge1, E edge2) {
			// ptSegDist measures to the segment, not the infinite line, so a point beyond an end
			// is compared by its distance to the nearer end.
			return Double.compare(edge1.getEquivalentLine().ptSegDist(referencePoint), edge2
					.getEquivalentLine().ptSegDist(referencePoint));
		}

	}

}
