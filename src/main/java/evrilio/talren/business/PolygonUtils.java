/*
 * Turns the project's polygons and AWT areas into JTS geometry, compares shapes within a
 * tolerance, puts segments and holes into a fixed order, and computes surfaces and ring
 * orientation. The shoelace sum in approxArea is shared by getSurface and isOuterRing.
 * getLinearRingsFrom walks an area's path into rings of segments, merges nearly collinear
 * segments, and rotates each ring to a canonical start point and direction. It returns the last
 * path ring first and the others after it, and getSmartJTSPolygonFrom(SecureArea) uses them as
 * shell and holes. The Polygon overloads instead chain segment endpoints into closed coordinate
 * arrays and subtract each hole with a JTS difference.
 */
package evrilio.talren.business;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

public final class PolygonUtils {

    /**
     * Sorts larger surfaces first: a bigger surface compares as smaller. The same polygon, equal
     * polygons or equal surfaces give 0.
     */
    public static final Comparator<Polygon> SURFACE_COMPARATOR = new Comparator<Polygon>() {
        public int compare(final Polygon o1, final Polygon o2) {
            if ((o1 == o2) || o1.equals(o2)) {
                return 0;
            } else {
                final double surface1 = o1.getSurface();
                final double surface2 = o2.getSurface();
                if (surface1 > surface2) {
                    return -1;
                } else if (surface2 > surface1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Compares by x first and falls back to y when the x values lie within 0.001 of each other.
     * Both values are scaled by 1000 and truncated to int before subtracting. For example,
     * (1.0004, 2) against (1.0, 5) has x counted equal, then 2000 - 5000 = -3000, so the first
     * point is smaller.
     */
    public static final Comparator<Point2D> POINT_COORDINATE_COMPARATOR = new Comparator<Point2D>() {
        public int compare(final Point2D o1, final Point2D o2) {
            if (Tools.areApproximatelyEqual(o1.getX(), o2.getX(), 0.001)) {
                return (((int) (o1.getY() * 1000.0)) - (int) (o2.getY() * 1000.0));
            }
            return (((int) (o1.getX() * 1000.0)) - (int) (o2.getX() * 1000.0));
        }
    };

    private PolygonUtils() {
    }

    /**
     * The absolute value makes the result independent of ring orientation. A path whose sum turns
     * NaN yields positive infinity.
     */
    public static double getSurface(final SecureArea area) {
        return Math.abs(approxArea(area.getPathIterator(null)));
    }

    /**
     * Returns the signed area enclosed by the path (its sign depends on the
     * orientation), or positive infinity if it cannot be computed.
     */
    private static double approxArea(final PathIterator i) {
        // Runs the shoelace formula: each straight edge adds x1*y2 - x2*y1, and the total is
        // halved. For the square (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1 and 0, which gives
        // 2 and an area of 1.
        double a = 0;
        final double[] coords = new double[6];
        double origX = Double.NaN;
        double origY = Double.NaN;
        // Starts as all NaN, so an edge with no preceding MOVETO adds NaN to the sum and the
        // result turns into infinity.
        final Line2D line = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        while (!i.isDone()) {
            final int segType = i.currentSegment(coords);
            final double x = coords[0];
            final double y = coords[1];
            switch (segType) {

                case PathIterator.SEG_MOVETO:
                    origX = x;
                    origY = y;
                    // Only the end point is set here, so the next LINETO takes this point as its
                    // start.
                    line.setLine(Double.NaN, Double.NaN, x, y);
                    break;

                case PathIterator.SEG_LINETO:
                    line.setLine(line.getX2(), line.getY2(), x, y);
                    a += hexArea(line);
                    break;

                case PathIterator.SEG_CLOSE:
                    // The implicit closing edge runs back to the subpath origin. Without it, the
                    // square above would lose its last term and the area would be wrong for any
                    // shape whose closing edge adds a nonzero term.
                    line.setLine(line.getX2(), line.getY2(), origX, origY);
                    a += hexArea(line);
                    origX = origY = Double.NaN;
                    line.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
                    break;

                // Quadratic and cubic segments add nothing, and the next edge still starts from
                // the last straight endpoint.
                default:
                    break;
            }
            i.next();
        }
        if (Double.isNaN(a)) {
            return Double.POSITIVE_INFINITY;
        }
        return 0.5 * a;
    }

    private static double hexArea(final Line2D seg) {
        return seg.getX1() * seg.getY2() - seg.getX2() * seg.getY1();
    }

    /**
     * Counts a ring as outer when its signed area is negative. The square listed in the reverse
     * order, (0,0),(0,1),(1,1),(1,0), gives -1 and is therefore outer.
     */
    public static boolean isOuterRing(final Point2D... points) {
        return (approxArea(new DoublePolygon(points).getPathIterator(null)) < 0);
    }

    public static boolean isOuterRing(final LinearRing linearRing) {
        // A JTS ring repeats its first coordinate at the end, and that extra zero-length edge adds
        // 0 to the shoelace sum.
        final Point2D[] points = new Point2D[linearRing.getNumPoints()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2D.Double(linearRing.getCoordinateN(i).x, linearRing.getCoordinateN(i).y);
        }
        return isOuterRing(points);
    }

    /**
     * Equal polygon areas short-circuit. Otherwise JTS equalsExact requires matching vertex order
     * and count, with each coordinate within 0.0001.
     */
    public static boolean areApproximatelyEqualForPolygonization(final Polygon polygon1, final Polygon polygon2) {
        if (polygon1.getPolygonArea().equals(polygon2.getPolygonArea())) {
            return true;
        } else {
            final com.vividsolutions.jts.geom.Polygon polygon1_ = getSmartJTSPolygonFrom(polygon1);
            final com.vividsolutions.jts.geom.Polygon polygon2_ = getSmartJTSPolygonFrom(polygon2);
            return polygon1_.equalsExact(polygon2_, 0.0001);
        }
    }

    public static boolean areApproximatelyEqualForPolygonization(final SecureArea area1, final SecureArea area2) {
        if (area1.equals(area2)) {
            return true;
        } else {
            final com.vividsolutions.jts.geom.Polygon polygon1_ = getSmartJTSPolygonFrom(area1);
            final com.vividsolutions.jts.geom.Polygon polygon2_ = getSmartJTSPolygonFrom(area2);
            // Two areas that both fail conversion count as equal, while a single failure counts as
            // different.
            if (polygon1_ == null && polygon2_ == null) {
                return true;
            } else if (polygon1_ == null || polygon2_ == null) {
                return false;
            } else {
                return polygon1_.equalsExact(polygon2_, 0.0001);
            }
        }
    }

    /**
     * Tries the segment-based conversion first. If subtracting the holes gives something other
     * than a single polygon, for example a multipolygon, it rebuilds the polygon from the area's
     * path instead.
     */
    public static com.vividsolutions.jts.geom.Polygon getSmartJTSPolygonFrom(final Polygon polygon) {
        final Geometry geometry = getSmartJTSGeometryFrom(polygon);
        if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
            return (com.vividsolutions.jts.geom.Polygon) geometry;
        }
        return getSmartJTSPolygonFrom(polygon.getPolygonArea());
    }

    public static Geometry getSmartJTSGeometryFrom(final Polygon polygon) {
        Sequence<Point> points = getOrderedPointsForLinearRing(polygon.getSegments());
        // Holds one slot more than there are points. The modulo wraps the last index back to point
        // 0, so the ring closes as JTS requires; with 4 points, index 4 repeats point 0.
        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        for (int i = 0; i < coordinates.length; i++) {
            coordinates[i] =
                    new Coordinate(points.get(i % points.size()).getX(),
                            points.get(i % points.size()).getY());
        }
        Geometry newGeometry =
                new com.vividsolutions.jts.geom.Polygon(new LinearRing(new CoordinateArraySequence(coordinates), ProjectUtils.GEOMETRY_FACTORY),
                        new LinearRing[0],
                        ProjectUtils.GEOMETRY_FACTORY);
        for (final Sequence<Segment> hole : polygon.getInnerSegments()) {
            points = getOrderedPointsForLinearRing(hole);
            coordinates = new Coordinate[points.size() + 1];
            for (int i = 0; i < coordinates.length; i++) {
                coordinates[i] =
                        new Coordinate(points.get(i % points.size()).getX(),
                                points.get(i % points.size()).getY());
            }
            final com.vividsolutions.jts.geom.Polygon holePolygon =
                    new com.vividsolutions.jts.geom.Polygon(new LinearRing(new CoordinateArraySequence(coordinates), ProjectUtils.GEOMETRY_FACTORY),
                            new LinearRing[0],
                            ProjectUtils.GEOMETRY_FACTORY);
            // Each hole is cut out with a boolean difference instead of being passed as an
            // interior ring. The result type can therefore change from one hole to the next.
            newGeometry = newGeometry.difference(holePolygon);
        }
        return newGeometry;
    }

    public static com.vividsolutions.jts.geom.Polygon getSmartJTSPolygonFrom(final SecureArea area) {
        final Sequence<LinearRing> linearRings = getLinearRingsFrom(area);
        if (linearRings != null) {
            // The first ring is the shell and every later one becomes a hole. A null ring list
            // gives a null polygon.
            final LinearRing[] subarray = new LinearRing[linearRings.size() - 1];
            for (int i = 0; i < subarray.length; i++) {
                subarray[i] = linearRings.get(i + 1);
            }
            return new com.vividsolutions.jts.geom.Polygon(linearRings.getFirst(), subarray, ProjectUtils.GEOMETRY_FACTORY);
        }
        return null;
    }

    public static Sequence<LinearRing> getLinearRingsFrom(final SecureArea area) {
        final PathIterator pathIterator = area.getPathIterator(null);
        final List2<List2<Line2D>> rings = new SmartList<List2<Line2D>>();
        List2<Line2D> currentRing = new SmartList<Line2D>();
        final double[] coords = new double[6];
        double origX = Double.NaN;
        double origY = Double.NaN;
        final Line2D line = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        while (!pathIterator.isDone()) {
            final int segType = pathIterator.currentSegment(coords);
            // Coordinates are truncated with the six-digit formatter before use, so equal vertices
            // from different paths line up.
            final double x = Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000);
            final double y = Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000);

            switch (segType) {
                case PathIterator.SEG_MOVETO:
                    origX = x;
                    origY = y;
                    line.setLine(Double.NaN, Double.NaN, x, y);
                    break;
                case PathIterator.SEG_LINETO:
                    line.setLine(line.getX2(), line.getY2(), x, y);
                    // A copy is stored because the working line is overwritten on every segment.
                    currentRing.add(new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2()));
                    break;
                case PathIterator.SEG_CLOSE:
                    line.setLine(line.getX2(), line.getY2(), origX, origY);
                    // A closing edge shorter than 0.0001 is not kept. Instead, the last segment's
                    // end is moved onto the origin, so the ring still closes exactly.
                    if (line.getP1().distance(line.getP2()) > 0.0001) {
                        currentRing.add(new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2()));
                    } else if (!currentRing.isEmpty()) {
                        currentRing.getLast().setLine(currentRing.getLast().getX1(),
                                currentRing.getLast().getY1(),
                                line.getX2(),
                                line.getY2());
                    }
                    // A subpath that produced no edges, such as a MOVETO followed directly by
                    // CLOSE, adds no ring.
                    if (!currentRing.isEmpty()) {
                        rings.add(currentRing);
                        currentRing = new SmartList<Line2D>();
                    }
                    origX = origY = Double.NaN;
                    line.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
                    break;
                default:
                    break;
            }
            pathIterator.next();
        }

        if (rings.isEmpty()) {
            return null;
        }

        // Iterates over an array copy, so removing a ring in the catch block does not disturb the
        // loop.
        for (final List2<Line2D> ring : rings.toArray(new List2[rings.size()])) {
            try {
                for (int i = 0; i < ring.size(); i++) {
                    final Line2D currentSegment = ring.get(i);
                    final Line2D nextSegment = i == ring.size() - 1 ? ring.getFirst() : ring.get(i + 1);
                    final Point2D point1 = currentSegment.getP1();
                    final Point2D point2 = currentSegment.getP2();
                    final Point2D point3 = nextSegment.getP2();
                    final Line2D tempLine = new Line2D.Double(point1, point3);
                    // Two consecutive segments whose shared point lies within 0.002 of the direct
                    // line are merged into that line. For example, (0,0)-(1,0.001) and
                    // (1,0.001)-(2,0) become (0,0)-(2,0) because the middle point is 0.001 away.
                    if (tempLine.ptSegDist(point2) < 0.002) {
                        // At the last segment the next one wraps to index 0. Both are removed, the
                        // merged segment is appended, and the scan stops.
                        if (i == ring.size() - 1) {
                            ring.remove(0);
                            ring.remove(ring.size() - 1);
                            ring.add(tempLine);
                            break;
                        } else {
                            ring.remove(i);
                            ring.remove(i);
                            // The post-decrement together with the loop's increment re-examines
                            // the merged segment at the same index against its new neighbour.
                            ring.add(i--, tempLine);
                        }
                    }
                }
            } catch (final IndexOutOfBoundsException e) {
                // drop those rings!
                rings.remove(ring);
            }
        }

        // Each ring becomes the list of its segments' start points. The end points are implied by
        // the next start.
        final List2<List2<Point2D>> rings2 = new SmartList<List2<Point2D>>();
        for (final List2<Line2D> ring : rings) {
            final List2<Point2D> ring2 = new SmartList<Point2D>();
            for (final Line2D line_ : ring) {
                ring2.add(line_.getP1());
            }
            rings2.add(ring2);
        }

        // Rotates each ring to begin at its smallest point, ordered by x then y, and walks towards
        // the smaller of its two neighbours. Rings with the same vertices therefore produce the
        // same sequence, which the order-sensitive equalsExact relies on. For [(1,0),(0,0),(0,1)],
        // the start is (0,0), (0,1) beats (1,0), and the result is (0,0),(0,1),(1,0).
        for (int i = 0; i < rings2.size(); i++) {
            List2<Point2D> ring2 = rings2.get(i);
            final int indexOfMin = ring2.indexOf(Collections.min(ring2, POINT_COORDINATE_COMPARATOR));
            final int indexOfNextAfterMin = (indexOfMin + 1) % ring2.size();
            final int indexOfPreviousBeforeMin = ((indexOfMin - 1) + ring2.size()) % ring2.size();
            final List2<Point2D> newRing2 = new SmartList<Point2D>();
            if (POINT_COORDINATE_COMPARATOR.compare(ring2.get(indexOfNextAfterMin), ring2.get(indexOfPreviousBeforeMin)) < 0) {
                for (int j = indexOfMin; j < ring2.size(); j++) {
                    newRing2.add(ring2.get(j));
                }
                for (int j = 0; j < indexOfMin; j++) {
                    newRing2.add(ring2.get(j));
                }
            } else {
                for (int j = indexOfMin; j >= 0; j--) {
                    newRing2.add(ring2.get(j));
                }
                for (int j = ring2.size() - 1; j > indexOfMin; j--) {
                    newRing2.add(ring2.get(j));
                }
            }
            rings2.set(i, newRing2);
        }

        // The last ring produced by the path is taken as the shell, and every earlier ring as a
        // hole.
        final List2<Point2D> mainRing2 = rings2.getLast();
        final Coordinate[] mainCoordinates = new Coordinate[mainRing2.size() + 1];
        for (int i = 0; i < mainCoordinates.length - 1; i++) {
            mainCoordinates[i] = new Coordinate(mainRing2.get(i).getX(), mainRing2.get(i).getY());
        }
        mainCoordinates[mainCoordinates.length - 1] = new Coordinate(mainRing2.getFirst().getX(), mainRing2.getFirst().getY());
        // A JTS LinearRing needs at least four coordinates (three distinct points plus the closing
        // repeat). A shorter shell makes the whole result null.
        if (mainCoordinates.length < 4) {
            return null;
        }
        final LinearRing mainLinearRing = new LinearRing(new CoordinateArraySequence(mainCoordinates), ProjectUtils.GEOMETRY_FACTORY);

        final List2<LinearRing> holeLinearRings = new SmartList<LinearRing>();
        if (rings2.size() > 1) {
            for (int i = 0; i < rings2.size() - 1; i++) {
                final List2<Point2D> holeRing2 = rings2.get(i);
                final Coordinate[] holeCoordinates = new Coordinate[holeRing2.size() + 1];
                for (int j = 0; j < holeCoordinates.length - 1; j++) {
                    holeCoordinates[j] = new Coordinate(holeRing2.get(j).getX(), holeRing2.get(j).getY());
                }
                holeCoordinates[holeCoordinates.length - 1] = new Coordinate(holeRing2.getFirst().getX(), holeRing2.getFirst().getY());
                // Holes that are too short are left out without any error.
                if (holeCoordinates.length >= 4) {
                    holeLinearRings.add(new LinearRing(new CoordinateArraySequence(holeCoordinates), ProjectUtils.GEOMETRY_FACTORY));
                }
            }
        }

        final List2<LinearRing> linearRings = new SmartList<LinearRing>();
        linearRings.add(mainLinearRing);
        linearRings.addAll(holeLinearRings);

        // Shell first and holes after is the order getSmartJTSPolygonFrom(SecureArea) depends on.
        return linearRings.cloneSequence();
    }

    @SuppressWarnings("unused")
    private static String temp(final List2<Line2D> lines) {
        String s = "[";
        for (final Line2D line : lines) {
            s +=
                    line.getX1() +
                            "/" +
                            line.getY1() +
                            " --- " +
                            line.getX2() +
                            "/" +
                            line.getY2() +
                            ", ";
        }
        s = s.substring(0, s.length() - 2) + "]";
        return s;
    }

    private static DoublePolygon getPolygon(final Sequence<Segment> segments) {
        return getPolygon(segments, false);
    }

    /**
     * When reverseY is set, every y is negated.
     */
    public static DoublePolygon getPolygon(final Sequence<Segment> segments, final boolean reverseY) {
        Sequence<Point> points = getOrderedPointsForLinearRing(segments);
        final Point2D[] newPoints = new Point2D[points.size()];
        for (int i = 0; i < newPoints.length; i++) {
            if (reverseY) {
                newPoints[i] = new Point2D.Double(points.get(i).getX(), -points.get(i).getY());
            } else {
                newPoints[i] = points.get(i).getLocation();
            }
        }
        return new DoublePolygon(newPoints);
    }

    /**
     * For each segment, emits the endpoint it shares with the following segment, wrapping from the
     * last segment to the first. Endpoints are compared by identity, so adjacent segments must
     * hold the same Point objects. For A(P,Q), B(Q,R), C(R,P) the points come out as Q, R, P.
     */
    private static Sequence<Point> getOrderedPointsForLinearRing(final Sequence<Segment> segments) {
        final List2<Point> points = new SmartList<Point>();
        for (int i = 0; i < segments.size(); i++) {
            final Segment currentSegment = segments.get(i);
            final Segment nextSegment = segments.get(i == segments.size() - 1 ? 0 : i + 1);
            if (currentSegment.getPoint1() == nextSegment.getPoint1() ||
                currentSegment.getPoint1() == nextSegment.getPoint2()) {
                points.add(currentSegment.getPoint1());
            } else {
                points.add(currentSegment.getPoint2());
            }
        }
        return points.cloneSequence();
    }

    /**
     * Rotates the cycle to start at the segment with the smallest name while keeping the cyclic
     * order. Numeric names come before others and are compared by value; non-numeric names are
     * compared as strings. With names "10", "3" and "A", the rotation starts at "3".
     */
    public static Sequence<Segment> sortSegments(final Sequence<Segment> segments) {
        final Segment[] sortedSegments = new Segment[segments.size()];
        final int indexOfMin = segments.indexOf2(Collections.min(new SmartList<Segment>(segments), new Comparator<Segment>() {
            public int compare(final Segment o1, final Segment o2) {
                int i1, i2;
                boolean b1, b2;
                try {
                    i1 = Integer.parseInt(o1.getName());
                    b1 = true;
                } catch (final NumberFormatException e) {
                    i1 = 0;
                    b1 = false;
                }
                try {
                    i2 = Integer.parseInt(o2.getName());
                    b2 = true;
                } catch (final NumberFormatException e) {
                    i2 = 0;
                    b2 = false;
                }

                if (b1 == true) {
                    if (b2 == true) {
                        return (i1 - i2);
                    } else {
                        return -1;
                    }
                } else {
                    if (b2 == true) {
                        return 1;
                    } else {
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            }
        }));

        for (int i = 0; i < sortedSegments.length; i++) {
            sortedSegments[i] = segments.get((i + indexOfMin) % sortedSegments.length);
        }
        return new SmartList<Segment>(sortedSegments);
    }

    /**
     * Rotates each hole with sortSegments, then rotates the list of holes so the one whose first
     * segment name is smallest comes first. Here names are compared only as strings, so "10"
     * precedes "9". Empty input gives an empty list.
     */
    public static Sequence<Sequence<Segment>> sortHoleSegments(final Sequence<Sequence<Segment>> segments) {
        if (segments.isEmpty()) {
            return new SmartList<Sequence<Segment>>();
        }
        final List2<Sequence<Segment>> semiSortedSegments = new SmartList<Sequence<Segment>>();
        for (int i = 0; i < segments.size(); i++) {
            semiSortedSegments.add(sortSegments(segments.get(i)));
        }
        final List2<Sequence<Segment>> sortedSegments = new SmartList<Sequence<Segment>>();
        final int indexOfMin =
                semiSortedSegments.indexOf2(Collections.min(semiSortedSegments, new Comparator<Sequence<Segment>>() {
                    public int compare(final Sequence<Segment> o1, final Sequence<Segment> o2) {
                        return o1.getFirst().getName().compareTo(o2.getFirst().getName());
                    }
                }));
        for (int i = 0; i < semiSortedSegments.size(); i++) {
            sortedSegments.add(semiSortedSegments.get((i + indexOfMin) % semiSortedSegments.size()));
        }
        return new SmartList<Sequence<Segment>>(sortedSegments);
    }

    public static String getNextValidNumber(final int offset) {
        return getNextValidNumber(offset, ProjectUtils.getProject());
    }

    /**
     * Non-numeric polygon names are skipped. The result is the highest numeric name plus offset
     * plus 1, so names "2", "7" and "x" with offset 1 give "9", and a project with no numeric
     * names and offset 0 gives "1".
     */
    public static String getNextValidNumber(final int offset, final Project project) {
        int maxNumber = 0;
        for (final Polygon polygon : project.getPolygons()) {
            try {
                final int i = Integer.parseInt(polygon.getName());
                if (i > maxNumber) {
                    maxNumber = i;
                }
            } catch (final NumberFormatException e) {
            }
        }
        return "" + (maxNumber + offset + 1);
    }
}
