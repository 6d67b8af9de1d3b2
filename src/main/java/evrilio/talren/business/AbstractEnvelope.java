/*
 * Holds an ordered chain of edges with its determinator and answers geometric questions about it:
 * whether a point lies on it, where a point sits as a fraction of the chain's total length, which
 * point lies at a given fraction, and where a vertical line at a given x crosses it. Which end of
 * each edge comes first is decided by getInputtingVertexForEdge and its siblings, which subclasses
 * supply, so both fraction methods rely on them. Subclasses read the same edge sequence through
 * the protected field.
 */
package evrilio.talren.business;

import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * @param <E> Edge type.
 * @param <V> Vertex type.
 */
public abstract class AbstractEnvelope<E extends Edge<V>, V extends Vertex> implements Envelope<E, V> {

    protected final EnvelopeDeterminator envelopeDeterminator;
    /**
     * Sequence order is the walk order; the fraction methods accumulate lengths in this order.
     */
    protected final Sequence<E> envelopeEdges;

    protected AbstractEnvelope(final EnvelopeDeterminator envelopeDeterminator, final Sequence<E> envelopeEdges) {
        this.envelopeDeterminator = envelopeDeterminator;
        this.envelopeEdges = envelopeEdges;
    }

    @Override
    public EnvelopeDeterminator getEnvelopeDeterminator() {
        return envelopeDeterminator;
    }

    @Override
    public <F extends Edge<? extends V>> boolean isEdgeInEnvelope(final F edge) {
        return envelopeEdges.contains2(edge);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isPointInEnvelope(final Point2D point) {
        for(final E envelopeEdge : envelopeEdges) {
            if(envelopeEdge.isPointOnEdge(point)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getAbsoluteLocationOfPointInEnvelope(final Point2D point) {
        if(!isPointInEnvelope(point)) {
            return Double.NaN;
        }

        // The first edge in sequence order that contains the point is used, so a point on a vertex
        // shared by two consecutive edges is measured on the earlier one; the guard above means
        // one is found.
        E concernedEdge = null;
        for(final E edge : envelopeEdges) {
            if(edge.isPointOnEdge(point)) {
                concernedEdge = edge;
                break;
            }
        }

        // Compute sum of lengths
        double totalLength = 0;
        for(final E edge : envelopeEdges) {
            totalLength += edge.getLength();
        }

        // Compute length to the point to find
        double currentLength = 0;
        // Edges are compared by identity, summing the lengths of every edge before the concerned
        // one.
        for(final E edge : envelopeEdges) {
            if(edge == concernedEdge) {
                break;
            }
            currentLength += edge.getLength();
        }
        // Adds the distance from the edge's entry vertex. Example: lengths 3, 5 and 2 (total 10)
        // with the point on the second edge 1 away from its inputting vertex give (3 + 1) / 10 =
        // 0.4.
        currentLength += getInputtingVertexForEdge(concernedEdge).distance(point);

        return currentLength / totalLength;
    }

    @Override
    public Point2D getPointAtAbsoluteLocationInEnvelope(double absoluteLocation) {
        if(Double.isNaN(absoluteLocation)) {
            return null;
        }

        // Out-of-range fractions are clamped, so -0.2 yields the chain's start vertex and 1.5 its
        // end vertex.
        if(absoluteLocation < 0) {
            absoluteLocation = 0;
        } else if(absoluteLocation > 1) {
            absoluteLocation = 1;
        }

        if(absoluteLocation == 0) {
            return getInputtingVertexForEdgeAt(0).getPoint2D();
        } else if(absoluteLocation == 1) {
            return getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1).getPoint2D();
        }

        // Compute lengths of edges and their sum
        final double[] edgeLengths = new double[envelopeEdges.size()];
        double totalLength = 0;
        for(int i = 0; i < envelopeEdges.size(); i++) {
            edgeLengths[i] = envelopeEdges.get(i).getLength();
            totalLength += edgeLengths[i];
        }

        // Compute relative lengths of edges
        for(int i = 0; i < envelopeEdges.size(); i++) {
            edgeLengths[i] /= totalLength;
        }

        // Find the edge containing the location and interpolate on it
        for(int i = 0; i < envelopeEdges.size(); i++) {
            // Walks the shares, subtracting each one passed. Example: lengths 3, 5, 2 give shares
            // 0.3, 0.5, 0.2; for 0.4 the first edge is passed leaving 0.1, which is below 0.5, so
            // factor 0.2 puts the point 20% of the way from the second edge's inputting to its
            // outputting vertex.
            if(absoluteLocation < edgeLengths[i]) {
                final double factor = absoluteLocation / edgeLengths[i];
                final V inputtingVertex = getInputtingVertexForEdgeAt(i);
                final V outputtingVertex = getOutputtingVertexForEdgeAt(i);
                return new Point2D.Double((1 - factor) * inputtingVertex.getX() + factor * outputtingVertex.getX(),
                        (1 - factor) * inputtingVertex.getY() + factor * outputtingVertex.getY());
            }
            absoluteLocation -= edgeLengths[i];
        }
        // Reached when rounding leaves the remainder at or above the last share; the chain end is
        // returned.
        return getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1).getPoint2D();
    }

    @Override
    public Sequence<E> getEnvelopeEdges() {
        return envelopeEdges.cloneSequence();
    }

    @Override
    public void printEdges() {
        System.out.println(envelopeEdges.toString());
    }

    @SuppressWarnings("UseOfSystemOutOrSystemErr")
    @Override
    public void printVertices() {
        System.out.println(getEnvelopeVertices().toString());
    }

    @Override
    public E getEdgeAtPoint(final Point2D point) {
        for(final E envelopeEdge : envelopeEdges) {
            if(envelopeEdge.isPointOnEdge(point)) {
                return envelopeEdge;
            }
        }
        return null;
    }

    @Override
    public Sequence<Point2D> getAbscissaPoints(final double abscissa) {
        final List2<Point2D> abscissaPoints = new SmartList<>();
        // Created on first use and reused for every edge; each computeIntersection call replaces
        // the previous result.
        RobustLineIntersector lineIntersector = null;
        for(final E envelopeEdge : envelopeEdges) {
            // The vertical probe reaches 1 below the edge's lowest y and 1 above its highest, so
            // it spans the whole edge height and only the x decides whether they meet.
            final double y1 = Math.min(envelopeEdge.getVertex1().getY(), envelopeEdge.getVertex2().getY()) - 1;
            final double y2 = Math.max(envelopeEdge.getVertex1().getY(), envelopeEdge.getVertex2().getY()) + 1;
            if(lineIntersector == null) {
                lineIntersector = new RobustLineIntersector();
            }
            lineIntersector.computeIntersection(
                    new Coordinate(envelopeEdge.getVertex1().getX(), envelopeEdge.getVertex1().getY()),
                    new Coordinate(envelopeEdge.getVertex2().getX(), envelopeEdge.getVertex2().getY()),
                    new Coordinate(abscissa, y1),
                    new Coordinate(abscissa, y2)
            );
            if(!lineIntersector.hasIntersection()) {
                continue;
            }
            // Only the first intersection point is kept; when an edge lies on the vertical line
            // the segments overlap and any second point is dropped.
            final Coordinate intersection = lineIntersector.getIntersection(0);
            final Point2D pointToAdd = new Point2D.Double(intersection.x, intersection.y);
            boolean sameFound = false;
            // A point already found, such as a vertex shared by two edges, is not added again;
            // comparison uses Point2D equality.
            for(final Point2D abscissaPoint : abscissaPoints) {
                if(abscissaPoint.equals(pointToAdd)) {
                    sameFound = true;
                    break;
                }
            }
            if(!sameFound) {
                abscissaPoints.add(pointToAdd);
            }
        }
        return abscissaPoints.cloneSequence();
    }
}
