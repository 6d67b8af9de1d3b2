/*
 * Static helpers for points. They provide a name ordering, coordinate equality within 0.001 per
 * axis, the next free numeric point name in a project, and the direction angle between two
 * locations in [0, 2π). The three getAbsoluteAngle overloads run the same algorithm and differ
 * only in whether each argument is a Point2D or a Vertex. The class holds no state.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

import evrilio.common.Tools;

/**
 * Utility functions involving points.
 */
public final class PointUtils
{
    /**
     * Blocks instantiation of this static-only class.
     */
    private PointUtils()
    {
    }

    /**
     * Orders numeric names first (by value), then the other names alphabetically.
     */
    public static final Comparator<Point> POINT_NAME_COMPARATOR = new Comparator<Point>()
    {
        @Override
        public int compare(Point o1, Point o2)
        {
            int number1, number2;
            boolean isNumber1 = false, isNumber2 = false;
            try
            {
                // parseInt accepts a leading sign, so a name like "-3" counts as numeric. A name
                // with any other character is not numeric.
                number1 = Integer.parseInt(o1.getName());
                isNumber1 = true;
            }
            catch (NumberFormatException e)
            {
                number1 = 0;
            }
            try
            {
                number2 = Integer.parseInt(o2.getName());
                isNumber2 = true;
            }
            catch (NumberFormatException e)
            {
                number2 = 0;
            }
            if (isNumber1 == true)
            {
                if (isNumber2 == true)
                {
                    // Numeric names are compared by value, not as text. Example: "2" against "10"
                    // gives -8, so "2" sorts first, whereas string order would put "10" first.
                    return number1 - number2;
                }
                else
                {
                    // A numeric name always sorts before a non-numeric one.
                    return -1;
                }
            }
            else if (isNumber2 == true)
            {
                return 1;
            }
            // When neither name is numeric, String.compareTo gives a case-sensitive order by
            // character code.
            return o1.getName().compareTo(o2.getName());
        }
    };

    public static boolean equals(Point2D point1, Point2D point2)
    {
        // Both coordinates must match within 0.001 for the points to count as equal.
        return Tools.areApproximatelyEqual(point1.getX(), point2.getX(), 0.001)
                && Tools.areApproximatelyEqual(point1.getY(), point2.getY(), 0.001);
    }

    /**
     * Applies the same 0.001-per-axis check, with the second point given as a Vertex.
     */
    public static boolean equals(Point2D point1, Vertex point2)
    {
        return Tools.areApproximatelyEqual(point1.getX(), point2.getX(), 0.001)
                && Tools.areApproximatelyEqual(point1.getY(), point2.getY(), 0.001);
    }

    /**
     * Returns a valid number for the name of a Point
     * @param o (int) offset added after the highest numeric point name
     */
    public static String getNextValidNumber(int o)
    {
        // Reads the points of the project returned by ProjectUtils.getProject().
        return getNextValidNumber(o, ProjectUtils.getProject());
    }

    /**
     * Returns a valid number for the name of a Point
     * @param o (int) offset added after the highest numeric point name
     */
    public static String getNextValidNumber(int o, Project project)
    {
        // Starting at 0 means that a project with no positive numeric names yields o + 1. Example:
        // names "1", "5" and "A" with o = 0 give "6", and with o = 2 give "8".
        int result = 0;
        for (Point point : project.getPoints())
        {
            try
            {
                // Names that fail to parse are skipped by the empty catch. Negative numbers never
                // raise the result above 0.
                int i = Integer.parseInt(point.getName());
                if (i > result)
                {
                    result = i;
                }
            }
            catch (NumberFormatException e)
            {
            }
        }
        // Concatenating with "" converts the int to its decimal String.
        return (result + o + 1) + "";
    }

    /**
     * Calculate the angle of the segment [origin, absolutePoint], in radian and between 0 and 2 Pi.
     */
    public static double getAbsoluteAngle(Point2D origin, Vertex absolutePoint)
    {
        // A vertical segment is handled before atan so the division below never has a zero
        // denominator. Identical points return 0.
        if (origin.getX() == absolutePoint.getX())
        {
            if (origin.getY() == absolutePoint.getY())
            {
                return 0;
            }
            else if (absolutePoint.getY() > origin.getY())
            {
                return Math.PI / 2;
            }
            else
            {
                return 3 * Math.PI / 2;
            }
        }
        // A horizontal segment maps directly to 0 or π, which skips the quadrant adjustment.
        if (origin.getY() == absolutePoint.getY())
        {
            if (absolutePoint.getX() > origin.getX())
            {
                return 0;
            }
            else
            {
                return Math.PI;
            }
        }
        // atan returns a value in (-π/2, π/2), so the branches below move it into the correct
        // quadrant.
        double angle = Math.atan((absolutePoint.getY() - origin.getY())
                / (absolutePoint.getX() - origin.getX()));
        if (absolutePoint.getX() < origin.getX())
        {
            // Points to the left of the origin need π added. Example: origin (0,0) and point
            // (-1,-1) give atan(1) = π/4, which becomes 5π/4.
            return angle + Math.PI;
        }
        else if (absolutePoint.getY() < origin.getY())
        {
            // Points to the right of and below the origin give a negative atan, so 2π is added.
            // Example: point (1,-1) gives -π/4, which becomes 7π/4.
            return angle + Math.PI * 2;
        }
        return angle;
    }

    /**
     * Calculate the angle of the segment [origin, absolutePoint], in radian and between 0 and 2 Pi.
     */
    public static double getAbsoluteAngle(Vertex origin, Point2D absolutePoint)
    {
        // Follows the same steps as the Point2D/Vertex overload, with the origin given as a
        // Vertex.
        if (origin.getX() == absolutePoint.getX())
        {
            if (origin.getY() == absolutePoint.getY())
            {
                return 0;
            }
            else if (absolutePoint.getY() > origin.getY())
            {
                return Math.PI / 2;
            }
            else
            {
                return 3 * Math.PI / 2;
            }
        }
        if (origin.getY() == absolutePoint.getY())
        {
            if (absolutePoint.getX() > origin.getX())
            {
                return 0;
            }
            else
            {
                return Math.PI;
            }
        }
        double angle = Math.atan((absolutePoint.getY() - origin.getY())
                / (absolutePoint.getX() - origin.getX()));
        if (absolutePoint.getX() < origin.getX())
        {
            return angle + Math.PI;
        }
        else if (absolutePoint.getY() < origin.getY())
        {
            return angle + Math.PI * 2;
        }
        return angle;
    }

    /**
     * Calculate the angle of the segment [origin, absolutePoint], in radian and between 0 and 2 Pi.
     */
    public static double getAbsoluteAngle(Vertex origin, Vertex absolutePoint)
    {
        // Follows the same steps again, with both locations given as Vertex.
        if (origin.getX() == absolutePoint.getX())
        {
            if (origin.getY() == absolutePoint.getY())
            {
                return 0;
            }
            else if (absolutePoint.getY() > origin.getY())
            {
                return Math.PI / 2;
            }
            else
            {
                return 3 * Math.PI / 2;
            }
        }
        if (origin.getY() == absolutePoint.getY())
        {
            if (absolutePoint.getX() > origin.getX())
            {
                return 0;
            }
            else
            {
                return Math.PI;
            }
        }
        double angle = Math.atan((absolutePoint.getY() - origin.getY())
                / (absolutePoint.getX() - origin.getX()));
        if (absolutePoint.getX() < origin.getX())
        {
            return angle + Math.PI;
        }
        else if (absolutePoint.getY() < origin.getY())
        {
            return angle + Math.PI * 2;
        }
        return angle;
    }
}
