package evrilio.talren.business;

import com.vividsolutions.jts.algorithm.NonRobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * This class contains a lot of useful static methods for segments.
 */
public final class SegmentUtils
{
    /**
     * The comparator used to compare segments names. Numeric names come
     * first, ordered by value, followed by the other names in natural order.
     */
    public static final Comparator<Segment> SEGMENT_NAME_COMPARATOR =
            new Comparator<Segment>()
            {
                public int compare(Segment o1, Segment o2)
                {
                    // Each name is parsed separately; both flags start true and are cleared only
                    // when parsing fails.
                    int number1 = 0;
                    int number2 = 0;
                    boolean isNumber1 = true;
                    boolean isNumber2 = true;

                    // A name that is null or not a whole int makes parseInt throw
                    // NumberFormatException, which marks the name as non-numeric.
                    try
                    {
                        number1 = Integer.parseInt(o1.getName());
                    }
                    catch (NumberFormatException e)
                    {
                        isNumber1 = false;
                    }

                    try
                    {
                        number2 = Integer.parseInt(o2.getName());
                    }
                    catch (NumberFormatException e)
                    {
                        isNumber2 = false;
                    }

                    // Numeric names always sort before non-numeric ones. "2" comes before "10",
                    // and both come before "A".
                    if (isNumber1)
                    {
                        if (isNumber2)
                            return number1 - number2;

                        // Only o1 is numeric, so it sorts first.
                        return -1;
                    }

                    // Only o2 is numeric, so o1 sorts after it.
                    if (isNumber2)
                        return 1;

                    // Two non-numeric names fall back to String order, which is case-sensitive.
                    // "B" sorts before "a".
                    return o1.getName().compareTo(o2.getName());
                }
            };

    /**
     * Utility class, private constructor.
     */
    private SegmentUtils()
    {
    }

    /**
     * Returns projection of <code>point</code> onto <code>line</code>. If found
     * projection (which is a point on the line) does not actually belong to the
     * line segment (it is outside the segment), one of the points defining
     * <code>line</code> is returned (whichever is closer to the projection).
     *
     * @param line  line to project point on
     * @param point point to be projected
     *
     * @return point on <code>line</code> closest to <code>point</code>
     */
    public static Point2D getNearestPointOnSegment(Line2D line,
            Point2D point)
    {
        // Only the line's endpoints are used, so the same clamping to the segment applies.
        return getNearestPointOnSegment(line.getP1(), line.getP2(), point);
    }

    /**
     * Returns projection of <code>point</code> onto the line (segment)
     * defined by points <code>linePoint1</code> and <code>linePoint2</code>.
     * If found projection (which is a point on the line) does not actually
     * belong to the line segment (it is outside the segment), whichever point
     * of <code>linePoint1</code> and <code>linePoint2</code> is closer to the
     * projection is returned.
     *
     * @param linePoint1 first point defining line (segment) to project point on
     * @param linePoint2 second point defining line (segment) to project point
     *                   on
     * @param point      point to be projected
     *
     * @return point on line (segment) defined by <code>linePoint1</code> and
     *         <code>linePoint2</code> closest to <code>point</code>
     */
    public static Point2D getNearestPointOnSegment(Point2D linePoint1,
            Point2D linePoint2, Point2D point)
    {
        return getNearestPointOnSegment(linePoint1.getX(), linePoint1.getY(),
                linePoint2.getX(), linePoint2.getY(), point);
    }

    /**
     * Returns projection of <code>point</code> onto the line (segment)
     * defined by points <code>linePoint1</code> and <code>linePoint2</code>.
     * If found projection (which is a point on the line) does not actually
     * belong to the line segment (it is outside the segment), whichever point
     * of <code>linePoint1</code> and <code>linePoint2</code> is closer to the
     * projection is returned.
     *
     * @param linePoint1 first point defining line (segment) to project point on
     * @param linePoint2 second point defining line (segment) to project point
     *                   on
     * @param point      point to be projected
     *
     * @return point on line (segment) defined by <code>linePoint1</code> and
     *         <code>linePoint2</code> closest to <code>point</code>
     */
    public static Point2D getNearestPointOnSegment(Vertex linePoint1,
            Vertex linePoint2, Point2D point)
    {
        return getNearestPointOnSegment(linePoint1.getX(), linePoint1.getY(),
                linePoint2.getX(), linePoint2.getY(), point);
    }

    /**
     * Returns projection of <code>point</code> onto the line (segment)
     * defined by points (<code>x1</code>, <code>y1</code>) and
     * (<code>x2</code>, <code>y2</code>). If found projection (which is a
     * point on the line) does not actually belong to the line segment (it is
     * outside the segment), whichever of the two points is closer to the
     * projection is returned.
     *
     * @param x1    x coordinate of the first point defining line (segment) to
     *              project point on
     * @param y1    y coordinate of the first point defining line (segment) to
     *              project point on
     * @param x2    x coordinate of the second point defining line (segment) to
     *              project point on
     * @param y2    y coordinate of the second point defining line (segment) to
     *              project point on
     * @param point point to be projected
     *
     * @return point on line (segment) defined by the two points closest to
     *         <code>point</code>
     */
    public static Point2D getNearestPointOnSegment(double x1, double y1,
            double x2, double y2, Point2D point)
    {
        // The two endpoints become a two-coordinate LineString, so the JTS distance code works on
        // the finite segment, not the infinite line.
        LineString lineString =
                new LineString(
                        new CoordinateArraySequence(
                                new Coordinate[]{new Coordinate(x1, y1),
                                        new Coordinate(x2, y2)}),
                        ProjectUtils.GEOMETRY_FACTORY);

        // Point-to-segment distance clamps to the segment, so a projection that falls beyond an
        // endpoint yields that endpoint. For the segment (0,0)-(10,0), the point (15,3) gives
        // (10,0) and the point (4,3) gives (4,0).
        Coordinate[] closestPoints =
                DistanceOp.closestPoints(lineString,
                        new com.vividsolutions.jts.geom.Point(
                                new CoordinateArraySequence(new Coordinate[]
                                        {new Coordinate(point.getX(),
                                                point.getY())}),
                                ProjectUtils.GEOMETRY_FACTORY));

        // Index 0 holds the closest point on the first geometry, which is the segment. Index 1
        // would be the query point itself.
        return new Point2D.Double(closestPoints[0].x, closestPoints[0].y);
    }

    /**
     * Returns projection of <code>point</code> onto <code>segment</code>. If
     * <code>point</code> cannot be projected onto <code>segment</code> (its
     * projection does not lie between segment endpoints), one of segment
     * endpoints is returned (whichever is closer to <code>point</code>).
     *
     * @param segment segment to be projected onto
     * @param point   point to project
     *
     * @return <code>point</code> projected onto <code>segment</code>
     */
    public static Point2D getNearestPointOnSegment(Segment segment,
            Point2D point)
    {
        // The segment's two points define the segment; the projection is clamped to lie between
        // them.
        return getNearestPointOnSegment(segment.getPoint1(), segment.getPoint2(),
                point);
    }

    /**
     * Returns <code>true</code> if <code>point</code> lies on
     * <code>segment</code>.
     * <p/>
     * Method uses a default threshold value of <code>0.003</code> to compare
     * distance between <code>point</code> and <code>segment</code> with
     * <code>0</code>.
     *
     * @param point   point to be checked for position relative to
     *                <code>segment</code>
     * @param segment segment which <code>point</code> impact on is to be
     *                checked
     *
     * @return <code>true</code> if <code>point</code> lies on
     *         <code>segment</code>
     * @see #isPointOnSegment(Point2D point, Line2D segment, double threshold)
     */
    public static boolean isPointOnSegment(Point2D point,
            Line2D segment)
    {
        // 0.003 is the default tolerance here; it is the same value the Vertex overload passes.
        return isPointOnSegment(point, segment, 0.003);
    }

    /**
     * Returns <code>true</code> if <code>point</code> lies on
     * <code>segment</code>.
     * <p/>
     * Method uses a default threshold value of <code>0.003</code> to compare
     * distance between <code>point</code> and <code>segment</code> with
     * <code>0</code>.
     *
     * @param point   point to be checked for position relative to
     *                <code>segment</code>
     * @param segment segment which <code>point</code> impact on is to be
     *                checked
     *
     * @return <code>true</code> if <code>point</code> lies on
     *         <code>segment</code>
     * @see #isPointOnSegment(Vertex point, Line2D segment, double threshold)
     */
    public static boolean isPointOnSegment(Vertex point,
            Line2D segment)
    {
        // Same default tolerance as the Point2D overload, so both overloads treat points alike.
        return isPointOnSegment(point, segment, 0.003);
    }

    /**
     * Returns <code>true</code> if <code>point</code> lies on
     * <code>segment</code>.
     *
     * @param point     point to be checked for position relative to
     *                  <code>segment</code>
     * @param segment   segment which <code>point</code> impact on is to be
     *                  checked
     * @param threshold tolerance for method calculations
     *
     * @return <code>true</code> if <code>point</code> lies on
     *         <code>segment</code>
     * @see #isPointOnSegment(Point2D point, Line2D segment)
     */
    public static boolean isPointOnSegment(Point2D point, Line2D segment,
            double threshold)
    {
        // ptSegDist measures distance to the finite segment, not the extended line, and the
        // comparison includes the threshold itself. A point 0.003 away counts as on the segment.
        return segment.ptSegDist(point) <= threshold;
    }

    /**
     * Returns <code>true</code> if <code>point</code> lies on
     * <code>segment</code>.
     *
     * @param point     point to be checked for position relative to
     *                  <code>segment</code>
     * @param segment   segment which <code>point</code> impact on is to be
     *                  checked
     * @param threshold tolerance for method calculations
     *
     * @return <code>true</code> if <code>point</code> lies on
     *         <code>segment</code>
     * @see #isPointOnSegment(Vertex point, Line2D segment)
     */
    public static boolean isPointOnSegment(Vertex point, Line2D segment,
            double threshold)
    {
        // The vertex is turned into a Point2D and then checked exactly as in the Point2D overload.
        return segment.ptSegDist(point.getPoint2D()) <= threshold;
    }

    /**
     * Returns the intersection point of two line segments. Method uses
     * <code>NonRobustLineIntersector</code> so the same limitations apply.<br>
     * This version returns <code>null</code> only if segments intersection
     * does not exist; the intersection point is returned whether it is proper
     * or not.
     *
     * @param segment1Point1 first endpoint of the first line segment
     * @param segment1Point2 second endpoint of the first line segment
     * @param segment2Point1 first endpoint of the second line segment
     * @param segment2Point2 second endpoint of the second line segment
     *
     * @return intersection point if exists, <code>null</code> otherwise
     */
    public static Point2D getIntersectionPoint(Point2D segment1Point1,
            Point2D segment1Point2, Point2D segment2Point1,
            Point2D segment2Point2)
    {
        // Delegates with needToBeProper false, so any intersection point found is returned.
        return getIntersectionPoint(segment1Point1.getX(), segment1Point1.getY(),
                segment1Point2.getX(), segment1Point2.getY(),
                segment2Point1.getX(), segment2Point1.getY(),
                segment2Point2.getX(), segment2Point2.getY());
    }

    /**
     * Returns the intersection point of two line segments. Method uses
     * <code>NonRobustLineIntersector</code> so the same limitations apply.<br>
     * This version accepts <code>needToBeProper</code> parameter and will
     * alter its behavior depending on it. If set <code>true</code>, method
     * will return intersection point only if it is proper. If set
     * <code>false</code>, method will always return intersection point if
     * exists regardless whether it is proper.
     *
     * @param segment1Point1 first endpoint of the first line segment
     * @param segment1Point2 second endpoint of the first line segment
     * @param segment2Point1 first endpoint of the second line segment
     * @param segment2Point2 second endpoint of the second line segment
     * @param needToBeProper flag which determines whether return only proper
     *                       intersection point
     *
     * @return intersection point if exists, <code>null</code> otherwise
     */
    public static Point2D getIntersectionPoint(Point2D segment1Point1,
            Point2D segment1Point2, Point2D segment2Point1,
            Point2D segment2Point2, boolean needToBeProper)
    {
        return getIntersectionPoint(segment1Point1.getX(), segment1Point1.getY(),
                segment1Point2.getX(), segment1Point2.getY(),
                segment2Point1.getX(), segment2Point1.getY(),
                segment2Point2.getX(), segment2Point2.getY(),
                needToBeProper);
    }

    /**
     * Returns the intersection point of two line segments. Method uses
     * <code>NonRobustLineIntersector</code> so the same limitations apply.<br>
     * This version returns <code>null</code> only if segments intersection
     * does not exist; the intersection point is returned whether it is proper
     * or not.
     *
     * @param segment1P1X x coordinate of the first endpoint of the first line
     *                    segment
     * @param segment1P1Y y coordinate of the first endpoint of the first line
     *                    segment
     * @param segment1P2X x coordinate of the second endpoint of the first line
     *                    segment
     * @param segment1P2Y y coordinate of the second endpoint of the first line
     *                    segment
     * @param segment2P1X x coordinate of the first endpoint of the second line
     *                    segment
     * @param segment2P1Y y coordinate of the first endpoint of the second line
     *                    segment
     * @param segment2P2X x coordinate of the second endpoint of the second line
     *                    segment
     * @param segment2P2Y y coordinate of the second endpoint of the second line
     *                    segment
     *
     * @return intersection point if exists, <code>null</code> otherwise
     */
    public static Point2D getIntersectionPoint(double segment1P1X,
            double segment1P1Y, double segment1P2X, double segment1P2Y,
            double segment2P1X, double segment2P1Y, double segment2P2X,
            double segment2P2Y)
    {
        // Passing false means endpoint touches and collinear overlaps still return a point.
        return getIntersectionPoint(segment1P1X, segment1P1Y,
                segment1P2X, segment1P2Y, segment2P1X,
                segment2P1Y, segment2P2X, segment2P2Y, false);
    }

    /**
     * Returns the intersection point of two line segments. Method uses
     * <code>NonRobustLineIntersector</code> so the same limitations apply.<br>
     * This version accepts <code>needToBeProper</code> parameter and will
     * alter its behavior depending on it. If set <code>true</code>, method
     * will return intersection point only if it is proper and does not lie
     * on any of the segment endpoints. If set <code>false</code>, method will
     * always return intersection point if exists regardless whether it is
     * proper.
     *
     * @param segment1P1X    x coordinate of the first endpoint of the first
     *                       line segment
     * @param segment1P1Y    y coordinate of the first endpoint of the first
     *                       line segment
     * @param segment1P2X    x coordinate of the second endpoint of the first
     *                       line segment
     * @param segment1P2Y    y coordinate of the second endpoint of the first
     *                       line segment
     * @param segment2P1X    x coordinate of the first endpoint of the second
     *                       line segment
     * @param segment2P1Y    y coordinate of the first endpoint of the second
     *                       line segment
     * @param segment2P2X    x coordinate of the second endpoint of the second
     *                       line segment
     * @param segment2P2Y    y coordinate of the second endpoint of the second
     *                       line segment
     * @param needToBeProper flag which determines whether return only proper
     *                       intersection point
     *
     * @return intersection point if exists, <code>null</code> otherwise
     */
    public static Point2D getIntersectionPoint(double segment1P1X,
            double segment1P1Y, double segment1P2X, double segment1P2Y,
            double segment2P1X, double segment2P1Y, double segment2P2X,
            double segment2P2Y, boolean needToBeProper)
    {
        // A fresh intersector is created on each call, so concurrent callers share no state.
        NonRobustLineIntersector intersector = new NonRobustLineIntersector();
        intersector.computeIntersection(new Coordinate(segment1P1X, segment1P1Y),
                new Coordinate(segment1P2X, segment1P2Y),
                new Coordinate(segment2P1X, segment2P1Y),
                new Coordinate(segment2P2X, segment2P2Y));

        // Segments that do not meet give null whatever needToBeProper says.
        if (intersector.hasIntersection())
        {
            // A non-proper intersection (touching at an endpoint, or collinear overlap) ends the
            // call before any point is built.
            if (needToBeProper && !intersector.isProper())
                return null;

            // For collinear overlapping segments the intersector can report two points; only the
            // first one is returned here.
            Coordinate intersection = intersector.getIntersection(0);
            Point2D   intersectionPoint =
                    new Point2D.Double(intersection.x, intersection.y);

            if (needToBeProper)
            {
                if ((Math.abs(intersectionPoint.getX() - segment1P1X) < 1E-5) &&
                        (Math.abs(intersectionPoint.getY() - segment1P1Y) < 1E-5))
                    return null;

                if ((Math.abs(intersectionPoint.getX() - segment1P2X) < 1E-5) &&
                        (Math.abs(intersectionPoint.getY() - segment1P2Y) < 1E-5))
                    return null;

                if ((Math.abs(intersectionPoint.getX() - segment2P1X) < 1E-5) &&
                        (Math.abs(intersectionPoint.getY() - segment2P1Y) < 1E-5))
                    return null;

                if ((Math.abs(intersectionPoint.getX() - segment2P2X) < 1E-5) &&
                        (Math.abs(intersectionPoint.getY() - segment2P2Y) < 1E-5))
                    return null;
            }

            return intersectionPoint;
        }

        return null;
    }

    /**
     * This method returns the next valid number as a <code>String</code>.
     *
     * @param offset offset from the maximal number used for segments
     *
     * @return the next valid number
     */
    public static String getNextValidNumber(int offset)
    {
        // Uses the project returned by ProjectUtils, so the result depends on which project is
        // current.
        return getNextValidNumber(offset, ProjectUtils.getProject());
    }

    /**
     * This method returns the next valid number as a <code>String</code>.
     *
     * @param offset  offset from the maximal number used for segments
     * @param project the <code>Project</code> for which next valid number
     *                should be returned
     *
     * @return the next valid number
     */
    public static String getNextValidNumber(int offset, Project project)
    {
        int maxNumber = 0;

        for (Segment segment : project.getSegments())
        {
            try
            {
                // Only names that parse completely as an int count. "12a" and " 12" are skipped
                // like any other non-numeric name.
                int i = Integer.parseInt(segment.getName());
                if (i > maxNumber)
                    maxNumber = i;
            }
            catch (NumberFormatException e)
            {
                // non-numeric names are skipped
            }
        }

        // The next name is one past the largest numeric segment name, shifted by offset. Names
        // "3", "7" and "A" with offset 0 give "8"; offset 2 gives "10". With no numeric names, or
        // only negative ones, the result is offset + 1, because maxNumber starts at 0.
        return "" + (maxNumber + offset + 1);
    }
}
