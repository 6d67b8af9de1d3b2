package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Represents a manual envelope of edges. This envelope allows to define through which vertices of
 * the envelope edges the envelope is inputted and outputted.
 */
public class ManualEnvelope<E extends Edge<V>, V extends Vertex> extends
		AbstractEnvelope<E, V> {

	/** Flag indicating if this envelope is a valid one. */
	private final boolean validEnvelope;

	/**
	 * Instantiates a new manual envelope for the given list of edges inputting and outputting the
	 * group of soils.
	 * 
	 * @param parentEnvelopeDeterminator The envelope determinator for which these edges are computed
	 * @param inputOutputEdges The ordered edges of the envelope.
	 * @param validEnvelope Specifies whether the envelope is valid or not.
	 */
	public ManualEnvelope(EnvelopeDeterminator parentEnvelopeDeterminator,
			Sequence<E> inputOutputEdges, boolean validEnvelope) {
		super(parentEnvelopeDeterminator, inputOutputEdges);
		this.validEnvelope = validEnvelope;
	}

	/** {@inheritDoc} */
	public <F extends Edge<? extends V>> V getInputtingVertexForEdge(F edge) {
		// An edge not in the list gives index -1, which the indexed method turns into null.
		return getInputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
	}

	/** {@inheritDoc} */
	public V getInputtingVertexForEdgeAt(int edgeIndex) {
		// An invalid envelope answers null to every query rather than throwing.
		if (!validEnvelope) {
			return null;
		}

		// Not fancy... Maybe throw an exception when parameter is invalid
		if (edgeIndex < 0 || edgeIndex >= envelopeEdges.size()) {
			return null;
		}

		// If it is the first edge, inputting vertex is the one not in the next segment.
		if (edgeIndex == 0) {
			// If there is only 1 edge, input vertex is the one with minimal abscissa.
			if (envelopeEdges.size() == 1) {
				// With a single edge there is no neighbour, so direction comes from which end sits
				// at the determinator's minimum abscissa within 0.001.
				if (Tools.areApproximatelyEqual(
						envelopeEdges.getFirst().getVertex1().getX(),
						this.envelopeDeterminator.getXMin(), 0.001)) {
					return envelopeEdges.getFirst().getVertex1();
				}
				else {
					return envelopeEdges.getFirst().getVertex2();
				}
			}
			// Vertices are compared by identity; two distinct vertex objects at the same place are
			// not treated as shared.
			if (envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex1()
					|| envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex2()) {
				return envelopeEdges.getFirst().getVertex2();
			}
			return envelopeEdges.getFirst().getVertex1();
		}

		// Otherwise, inputting vertex is the one shared with the previous segment.
		if (envelopeEdges.get(edgeIndex).getVertex1() != envelopeEdges.get(edgeIndex - 1)
				.getVertex1()
				&& envelopeEdges.get(edgeIndex).getVertex1() != envelopeEdges.get(edgeIndex - 1)
						.getVertex2()) {
			return envelopeEdges.get(edgeIndex).getVertex2();
		}
		return envelopeEdges.get(edgeIndex).getVertex1();
	}

	/** {@inheritDoc} */
	public <F extends Edge<? extends V>> V getOutputtingVertexForEdge(F edge) {
		return getOutputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
	}

	/** {@inheritDoc} */
	public V getOutputtingVertexForEdgeAt(int edgeIndex) {
		if (!validEnvelope) {
			return null;
		}

		// Not fancy... Maybe throw an exception when parameter is invalid
		if (edgeIndex < 0 || edgeIndex >= envelopeEdges.size()) {
			return null;
		}

		// If it is the last edge, outputting vertex is the one not in the previous segment.
		if (edgeIndex == envelopeEdges.size() - 1) {
			// If there is only 1 edge, output vertex is the one not at minimal abscissa.
			if (envelopeEdges.size() == 1) {
				if (Tools.areApproximatelyEqual(
						envelopeEdges.getLast().getVertex1().getX(),
						this.envelopeDeterminator.getXMin(), 0.001)) {
					return envelopeEdges.getLast().getVertex2();
				}
				else {
					return envelopeEdges.getLast().getVertex1();
				}
			}
			// Mirrors the first-edge case: the last edge's output end is the one not shared with
			// the edge before it.
			if (envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2)
					.getVertex1()
					|| envelopeEdges.getLast().getVertex1() == envelopeEdges
							.get(envelopeEdges.size() - 2).getVertex2()) {
				return envelopeEdges.getLast().getVertex2();
			}
			return envelopeEdges.getLast().getVertex1();
		}

		// Otherwise, outputting vertex is the one shared with the next segment.
		if (envelopeEdges.get(edgeIndex).getVertex1() != envelopeEdges.get(edgeIndex + 1)
				.getVertex1()
				&& envelopeEdges.get(edgeIndex).getVertex1() != envelopeEdges.get(edgeIndex + 1)
						.getVertex2()) {
			return envelopeEdges.get(edgeIndex).getVertex2();
		}
		return envelopeEdges.get(edgeIndex).getVertex1();
	}

	/** {@inheritDoc} */
	public E getInputtingEdgeAtPoint(Point2D point) {
		if (!validEnvelope) {
			return null;
		}
		// Backward on the envelope edges to find the last one inputting.
		for (int counter = envelopeEdges.size() - 1; counter >= 0; counter--) {
			if (envelopeEdges.get(counter).isPointOnEdge(point)) {
				return envelopeEdges.get(counter);
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	public E getOutputtingEdgeAtPoint(Point2D point) {
		if (!validEnvelope) {
			return null;
		}
		// Forward on the envelope edges to find the first one outputting.
		for (int counter = 0; counter < envelopeEdges.size(); counter++) {
			if (envelopeEdges.get(counter).isPointOnEdge(point)) {
				return envelopeEdges.get(counter);
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	public Sequence<V> getEnvelopeVertices() {
		if (!validEnvelope) {
			return null;
		}
		// Returns the sequence of vertices implied by the envelope. The vertex type argument of
		// the Edge interface implemented by the first edge is searched by reflection first; if it
		// cannot be found, no vertices are returned.
		try {
			// Search for the <Edge<V1>> interface implemented by the class.
			Class<?> implementedVertexType = null;
			Type[] interfaces;
			// An empty edge list throws here, which the catch turns into null.
			interfaces = envelopeEdges.getFirst().getClass().getGenericInterfaces();
			for (Type interfaze : interfaces) {
				// If the class implements this interface, then search its generic argument.
				if (interfaze instanceof ParameterizedType
						&& ((ParameterizedType) interfaze).getRawType().equals(Edge.class)) {
					// Only a directly implemented Edge interface with a class argument counts; a
					// type variable argument fails the cast and also yields null.
					implementedVertexType = (Class<?>) ((ParameterizedType) interfaze)
							.getActualTypeArguments()[0];
					break;
				}
			}
			if (implementedVertexType == null) {
				return null;
			}

			List2<V> newVertices = new SmartList();

			// For each edge.
			for (int edgeCounter = 0; edgeCounter < envelopeEdges.size(); edgeCounter++) {
				// One inputting vertex per edge plus the final outputting one gives edges plus one
				// vertices for a connected chain.
				newVertices.add(getInputtingVertexForEdgeAt(edgeCounter));
			}
			// The last outputting vertex is missing
			newVertices.add(getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1));
			return newVertices.cloneSequence();
		}
		catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Returns <code>true</code> if the given segments form one single chain going from the X-min
	 * side of the project to its X-max side, with no segment left over.
	 * 
	 * @param targetProject The project for which we want to determine if segments ends on each side
	 *            of the project.
	 * @param envelopeSegments The envelope to inspect.
	 * @return <code>true</code> if the envelope splits the project, <code>false</code> otherwise.
	 */
	public static boolean isValidEnvelope(Project targetProject, Sequence<Segment> envelopeSegments) {
		// Search for the first segment attached to the X-min side of the project.
		// If found, store it, break and continue from there.
		Segment firstSegment = null;
		for (Segment currentSegment : envelopeSegments) {
			// The first segment touching the minimum abscissa within 0.001 is taken; with several
			// such segments, later ones must be reached by the walk.
			if (Tools.areApproximatelyEqual(currentSegment.getPoint1().getX(),
					targetProject.getXMin(), 0.001)
					|| Tools
							.areApproximatelyEqual(currentSegment.getPoint2().getX(),
									targetProject.getXMin(), 0.001)) {
				firstSegment = currentSegment;
				break;
			}
		}

		// Search for the first segment attached to the X-max side of the project.
		// If found, store it, break and continue from there.
		Segment lastSegment = null;
		for (Segment currentSegment : envelopeSegments) {
			if (Tools.areApproximatelyEqual(currentSegment.getPoint1().getX(),
					targetProject.getXMax(), 0.001)
					|| Tools
							.areApproximatelyEqual(currentSegment.getPoint2().getX(),
									targetProject.getXMax(), 0.001)) {
				lastSegment = currentSegment;
				break;
			}
		}

		// If one of them has not been found, then stop now.
		if (firstSegment == null || lastSegment == null) {
			return false;
		}

		// Clone the list of segments, and removes the first one initially found.
		List2<Segment> remainingSegments = new SmartList(envelopeSegments);
		// Only the starting segment is removed; the end segment stays and must be consumed by the
		// walk.
		remainingSegments.remove(firstSegment);

		// Starting from the segment at X-min side of the project, travel across the remaining
		// segments until the X-max side of the project is reached.

		// Get the first point to start from.
		Point currentPoint;
		// Start from the end away from the minimum side, so the walk heads inward.
		if (Tools
				.areApproximatelyEqual(firstSegment.getPoint1().getX(), targetProject.getXMin(), 0.001)) {
			currentPoint = firstSegment.getPoint2();
		}
		else {
			currentPoint = firstSegment.getPoint1();
		}

		// While we haven't reached the X-max side of the project.
		while (Tools.areApproximatelyEqual(currentPoint.getX(), targetProject.getXMax(), 0.001) == false) {
			// Looks for a remaining segment having one point equal to the current one. If found,
			// sets it as the next segment, and sets the other point attached to the segment as the
			// current point for the next search.
			Segment nextSegment = null;
			for (Segment currentSegment : remainingSegments) {
				// Points are matched by identity, so segments that only meet at equal coordinates
				// are not joined.
				if (currentSegment.getPoint1() == currentPoint) {
					nextSegment = currentSegment;
					currentPoint = nextSegment.getOtherPoint(currentPoint);
					break;
				}
				if (currentSegment.getPoint2() == currentPoint) {
					nextSegment = currentSegment;
					currentPoint = nextSegment.getOtherPoint(currentPoint);
					break;
				}
			}

			// If no segment could be found, stop travelling.
			if (nextSegment == null) {
				// A dead end stops the walk, and the leftover segments then make the result false.
				break;
			}

			// Removes the found segment from the list of "remaining segments".
			remainingSegments.remove(nextSegment);
		}

		// If there remains no segment, then the envelope is valid.
		if (remainingSegments.isEmpty()) {
			// An empty input returns false earlier, since no segment touches either side.
			return true;
		}

		// Some segments were not travelled across.
		return false;
	}
}
