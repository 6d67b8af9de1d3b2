package evrilio.talren.business;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequenceFactory;

import java.awt.Font;
import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.result.UnavailableResultContainerException;

/**
 * Provides utilities and shortcuts for business project handling.
 */
public final class ProjectUtils {

    // - CACHE STUFF -------------------------------------------------------------------------------

    private static Project project;

    // - XML-RELATED -------------------------------------------------------------------------------

    public static final String USER_XML_CONTENT_NAME = "userXMLContent";

    /**
     * XML element name for the project history.
     */
    public static final String HISTORY_NAME = "history";

    /**
     * XML element name for one history event.
     */
    public static final String HISTORY_EVENT_NAME = "event";

    // - BUSINESS-RELATED --------------------------------------------------------------------------

    public static final int BOUNDARY_SEGMENT_NUMBER_MAX = 30;

    public static final int SOIL_LAYER_NUMBER_MAX = 50;

    public static final int DISTRIBUTED_LOAD_NUMBER_MAX = 10;

    public static final int LINEAR_LOAD_NUMBER_MAX = 10;

    public static final int REINFORCEMENT_NUMBER_MAX = 50;

    /**
     * Lines per portrait page for raw results.
     */
    public static final int NB_LIGNES_PAR_PAGE_RESULTATS_BRUTS_PORTRAIT = 87;

    public static final int MAX_ROWS_COUNT_IN_TABLE_PORTRAIT = 58;

    public static final int MAX_ROWS_COUNT_IN_TABLE_LANDSCAPE = 40;

    public static final Font STANDARD_FONT = new Font("Verdana", Font.PLAIN, 10);

    // - JTS-RELATED -------------------------------------------------------------------------------

    public static final GeometryFactory GEOMETRY_FACTORY =
            new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING));

    /**
     * Tolerance in project units; part-of checks allow twice this, 0.002, as a gap.
     */
    public static final double GLOBAL_GEOMETRY_PRECISION = 0.001;

    // - OTHERS ------------------------------------------------------------------------------------

    /** Provides comparator to sort path according to their ordinates (lowest path corresponds to minimal box value) */
    public static final Comparator<List2<Segment>> PATH_ORDINATE_COMPARATOR = new Comparator<List2<Segment>>() {
        // Orders paths by the area between each path and the x axis, so the lowest path sorts
        // first.
        public int compare(List2<Segment> path1, List2<Segment> path2) {
            double value1 = 0;
            for (Segment segment : path1) {
                // vertical segments have no horizontal span and thus add nothing
                double segmentHorizontalSpan = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
                // Rectangle under the lower end, e.g. y 2 to 4 over span 3 gives 2 * 3 = 6.
                value1 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * segmentHorizontalSpan;
                // Triangle above that rectangle, e.g. (4 - 2) * 3 / 2 = 3, for a total of 9.
                value1 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * segmentHorizontalSpan / 2.0;
            }
            double value2 = 0;
            for (Segment segment : path2) {
                double segmentHorizontalSpan = Math.abs(segment.getPoint1().getX() - segment.getPoint2().getX());
                value2 += Math.min(segment.getPoint1().getY(), segment.getPoint2().getY()) * segmentHorizontalSpan;
                value2 += Math.abs(segment.getPoint1().getY() - segment.getPoint2().getY()) * segmentHorizontalSpan / 2.0;
            }
            if (value1 > value2) {
                return 1;
            }
            else if (value1 < value2) {
                return -1;
            }
            return 0;
        }

    };

    /**
     * Empty file marking the null project.
     */
    public static final File NULL_FILE = new File("");

    public static final Project NULL_PROJECT;

    static {
        // NULL_PROJECT is final, so a local variable is filled first and then assigned once.
        Project nullProject;
        try {
            nullProject = new StandardProject(NULL_FILE) {
                @Override
                public boolean isNull() {
                    return true;
                }
            };
        }
        catch (UnavailableResultContainerException e) {
            // If construction fails, NULL_PROJECT and the current project are both null.
            nullProject = null;
        }
        NULL_PROJECT = nullProject;
        // The current project starts as the null project rather than null.
        project = NULL_PROJECT;
    }

    private ProjectUtils() {
    }

    /**
     * Returns the project file's directory joined with its upper-cased name minus a four-character
     * extension; a name shorter than that gives an empty file.
     */
    public static File getHistoricalWorkingDirectory(File projectFile) {
        try {
            String projectFileName = projectFile.getName().toUpperCase(Locale.ROOT);
            // Cuts four characters whatever the real extension is, e.g. "site.t5p" becomes "SITE".
            projectFileName = projectFileName.substring(0, projectFileName.length() - ".t5p".length());
            return new File(projectFile.getParentFile().getAbsolutePath() + File.separator + projectFileName);
        }
        catch (IndexOutOfBoundsException e) {
            return new File("");
        }
    }

    /**
     * Checks whether a polygon is part of the main polygon
     * @param mainPolygon - the main polygon which may contain a part of the polygon
     * @param supposedlySubpolygon - the polygon for which we want to know whether it is a part of the former
     * @return true if the polygon is a part (includes parts), false in all other cases
     */
    public static boolean isPolygonPartOf(Polygon mainPolygon, Polygon supposedlySubpolygon) {
        // Checks the interior point first, then each distinct vertex; any point farther than 0.002
        // fails.
        try {
            Geometry mainZone = PolygonUtils.getSmartJTSGeometryFrom(mainPolygon);
            com.vividsolutions.jts.geom.Polygon potentialSubzone = PolygonUtils.getSmartJTSPolygonFrom(supposedlySubpolygon);

            com.vividsolutions.jts.geom.Point subpolygonInteriorPoint = potentialSubzone.getInteriorPoint();
            if (!mainZone.contains(subpolygonInteriorPoint)
                    && mainZone.distance(subpolygonInteriorPoint) > 2 * GLOBAL_GEOMETRY_PRECISION) {
                return false;
            }
            // Segments share ends, so each point is checked once.
            List2<Point> verifiedPoints = new SmartList<>();
            for (Segment s : supposedlySubpolygon.getSegments()) {
                for (Point p : new Point[]{s.getPoint1(), s.getPoint2()}) {
                    if (!verifiedPoints.contains2(p)) {
                        com.vividsolutions.jts.geom.Point oneOfItsPoints = new com.vividsolutions.jts.geom.Point(
                                new CoordinateArraySequence(new Coordinate[]{new Coordinate(p.getX(), p.getY())}),
                                GEOMETRY_FACTORY);
                        if (!mainZone.contains(oneOfItsPoints)
                                && mainZone.distance(oneOfItsPoints) > 2 * GLOBAL_GEOMETRY_PRECISION) {
                            return false;
                        }
                        verifiedPoints.add(p);
                    }
                }
            }
        }
        catch (TopologyException e) {
            // A topology error counts as not being a part.
            Common.getLogger().warn("Error in Project.isPartOf(...): " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Creates a JTS segment.
     * A segment is formed by two points passed as parameters.
     * Points may not be already created before this method is called.
     * @param x1 - x-coordinate of the first point
     * @param y1 - y-coordinate of the first point
     * @param x2 - x-coordinate of the second point
     * @param y2 - y-coordinate of the second point
     * @return the JTS line string resulting of these two points
     */
    public static LineString createLineString(double x1, double y1, double x2, double y2) {
        return new LineString(
                CoordinateArraySequenceFactory.instance().create(
                        new Coordinate[]{new Coordinate(x1, y1), new Coordinate(x2, y2)}),
                GEOMETRY_FACTORY);
    }

    /**
     * Creates a JTS segment from its ends
     * @param point1 first end
     * @param point2 second end
     * @return a LineString instance corresponding to the segment
     */
    public static LineString createLineString(Vertex point1, Vertex point2) {
        return createLineString(point1.getX(), point1.getY(), point2.getX(), point2.getY());
    }

    /**
     * True only when the segments match in both count and order.
     */
    public static boolean arePolygonBoundsEqualTo(Polygon polygon, Segment[] expectedBounds) {
        if (polygon.getSegments().size() != expectedBounds.length) {
            return false;
        }
        for (int i = 0; i < expectedBounds.length; i++) {
            if (!polygon.getSegments().get(i).equals(expectedBounds[i])) {
                return false;
            }
        }
        return true;
    }

    public static Project getProject() {
        return project;
    }

    /**
     * Null is replaced by NULL_PROJECT, so getProject never returns null unless NULL_PROJECT
     * itself failed to build.
     */
    public static void setProject(Project project) {
        if (project == null) {
            ProjectUtils.project = NULL_PROJECT;
        }
        else {
            ProjectUtils.project = project;
        }
    }

}
