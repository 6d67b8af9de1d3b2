/*
 * Pairs two kernel points into an edge while keeping the segment it was built from, so length,
 * point-on-edge tests and the equivalent line come from the endpoints' coordinates, while polygon
 * lookups go back to that segment. The getVertex methods give the Edge view and the getPoint
 * methods give the GenericSegment view of the same two endpoints.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.Edge;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.generic.GenericSegment;

/**
 * Wrapper class for a segment that is included in a kernel.
 */
public class KernelSegment implements Edge<KernelPoint>, GenericSegment<KernelPoint> {
    // Fields ****************************************************************

    private final KernelPoint point1;
    private final KernelPoint point2;
    /**
     * Segment passed at construction; getUnderPolygon delegates to it unchanged.
     */
    private final Segment original;

    // Constructors **********************************************************

    public KernelSegment(KernelPoint point1, KernelPoint point2, Segment original) {
        this.point1 = point1;
        this.point2 = point2;
        this.original = original;
    }

    // Getters and setters ***************************************************

    public KernelPoint getPoint1() {
        return point1;
    }

    public KernelPoint getVertex1() {
        return getPoint1();
    }

    public KernelPoint getPoint2() {
        return point2;
    }

    public KernelPoint getVertex2() {
        return getPoint2();
    }

    public Segment getOriginal() {
        return original;
    }

    public Polygon getUnderPolygon(Examinable examinable) {
        return original.getUnderPolygon(examinable);
    }

    // Helpers ***************************************************************

    public boolean isPointOnEdge(Point2D point) {
        // Builds a fresh Line2D from the endpoint coordinates on every call and leaves the
        // on-segment test to SegmentUtils; the Vertex overload below does the same with the other
        // argument type.
        return SegmentUtils.isPointOnSegment(point, new Line2D.Double(getPoint1().getPoint(), getPoint2().getPoint()));
    }

    public boolean isPointOnEdge(Vertex point) {
        return SegmentUtils.isPointOnSegment(point, new Line2D.Double(getPoint1().getPoint(), getPoint2().getPoint()));
    }

    public double getLength() {
        // Euclidean distance between the endpoints, e.g. (0,0) to (3,4) gives 5.
        return point1.getPoint().distance(point2.getPoint());
    }

    public KernelPoint getOtherVertex(KernelPoint vertex) {
        // Compares by reference: passing point1 itself returns point2, and any other argument,
        // including an equal but distinct point, returns point1.
        return (vertex == point1) ? point2 : point1;
    }

    public Line2D getEquivalentLine() {
        return new Line2D.Double(point1.getPoint(), point2.getPoint());
    }

}
