/*
 * Envelope that works out each edge's walk direction from how consecutive edges share vertices,
 * with no stored orientation. An edge enters at the vertex it shares with the previous edge and
 * leaves at the one it shares with the next; the first and last edges apply the opposite rule
 * against their single neighbour. Sharing is tested by object identity, so consecutive edges must
 * hold the same vertex instances, not just equal coordinates.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

public class AutomaticEnvelope<E extends Edge<V>, V extends Vertex> extends AbstractEnvelope<E, V> {

    public AutomaticEnvelope(final EnvelopeDeterminator envelopeDeterminator, final Sequence<E> envelopeEdges) {
        super(envelopeDeterminator, envelopeEdges);
    }

    @Override
    public <F extends Edge<? extends V>> V getInputtingVertexForEdge(final F edge) {
        return getInputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
    }

    @Override
    public V getInputtingVertexForEdgeAt(final int index) {
        if(index < 0 || index >= envelopeEdges.size()) {
            return null;
        }
        // A lone edge has no neighbour, so the vertex at the determinator's xMin (within 0.001) is
        // taken as the start and the other as the end.
        if(index == 0) {
            if(envelopeEdges.size() == 1) {
                if(Tools.areApproximatelyEqual(envelopeEdges.getFirst().getVertex1().getX(), envelopeDeterminator.getXMin(), 0.001D)) {
                    return envelopeEdges.getFirst().getVertex1();
                }
                return envelopeEdges.getFirst().getVertex2();
            }
            // The first edge leaves at the vertex it shares with edge 1, so the other one is the
            // entry. Example: edges (p,q) then (r,q) share q, so the chain starts at p.
            if(envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex1()
                    || envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex2()) {
                return envelopeEdges.getFirst().getVertex2();
            }
            return envelopeEdges.getFirst().getVertex1();
        } else {
            // Later edges enter at the vertex shared with the previous edge; with (p,q) then
            // (r,q), edge 1 enters at q.
            if(envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex1()
                    || envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex2()) {
                return envelopeEdges.get(index).getVertex1();
            }
            return envelopeEdges.get(index).getVertex2();
        }
    }

    @Override
    public <F extends Edge<? extends V>> V getOutputtingVertexForEdge(final F edge) {
        return getOutputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
    }

    @Override
    public V getOutputtingVertexForEdgeAt(final int index) {
        if(index < 0 || index >= envelopeEdges.size()) {
            return null;
        }
        if(index == envelopeEdges.size() - 1) {
            if(envelopeEdges.size() == 1) {
                if(Tools.areApproximatelyEqual(envelopeEdges.getLast().getVertex1().getX(), envelopeDeterminator.getXMin(), 0.001D)) {
                    return envelopeEdges.getLast().getVertex2();
                }
                return envelopeEdges.getLast().getVertex1();
            }
            if(envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex1()
                    || envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex2()) {
                return envelopeEdges.getLast().getVertex2();
            }
            return envelopeEdges.getLast().getVertex1();
        } else {
            if(envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex1()
                    || envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex2()) {
                return envelopeEdges.get(index).getVertex1();
            }
            return envelopeEdges.get(index).getVertex2();
        }
    }

    @Override
    public E getInputtingEdgeAtPoint(final Point2D point) {
        // Searching from the end returns the later of two edges meeting at a shared vertex;
        // getOutputtingEdgeAtPoint searches from the start and returns the earlier one.
        for(int i = envelopeEdges.size() - 1; i >= 0; i--) {
            if(envelopeEdges.get(i).isPointOnEdge(point)) {
                return envelopeEdges.get(i);
            }
        }
        return null;
    }

    @Override
    public E getOutputtingEdgeAtPoint(final Point2D point) {
        for(int i = 0; i < envelopeEdges.size(); i++) {
            if(envelopeEdges.get(i).isPointOnEdge(point)) {
                return envelopeEdges.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Sequence<V> getEnvelopeVertices() {
        try {
            Class vertexType = null;
            // Only interfaces the first edge's class names directly are inspected; if none is a
            // parameterized Edge the method returns null.
            final Type[] interfaces = envelopeEdges.getFirst().getClass().getGenericInterfaces();
            for(final Type interfaze : interfaces) {
                if(interfaze instanceof ParameterizedType) {
                    if(((ParameterizedType) interfaze).getRawType().equals(Edge.class)) {
                        vertexType = (Class) ((ParameterizedType) interfaze).getActualTypeArguments()[0];
                        break;
                    }
                }
            }
            if(vertexType == null) {
                return null;
            }
            final List2<V> envelopeVertices = new SmartList<>();
            // Collects the entry vertex of each edge plus the exit of the last, so n edges give n
            // + 1 vertices in walk order.
            for(int i = 0; i < envelopeEdges.size(); i++) {
                envelopeVertices.add(getInputtingVertexForEdgeAt(i));
            }
            envelopeVertices.add(getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1));
            return envelopeVertices.cloneSequence();
        } catch(final Exception ignore) {
            return null;
        }
    }
}
