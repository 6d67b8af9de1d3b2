package evrilio.talren.file;

/*
 * Forme lue : dans le fichier .plx (OLE2), le répertoire "Geometry" et ses documents "Points" et
 * "Clusters", chacun dans la forme "listes" décrite dans POIReader :
 * - "Points" : listes POINTSX/R (abscisses) et POINTSY/R (ordonnées), de même taille ; le point i
 *   (à partir de 1) prend le nom "i" ;
 * - "Clusters" : liste CLUSTERS/T, une ligne par zone de sol : le numéro du matériau (à partir de 1,
 *   dans l'ordre des matériaux du fichier .mat) puis les numéros des points de son contour, dans
 *   l'ordre, sans répéter le premier ; séparés par des blancs.
 */

import java.io.IOException;

import org.apache.poi.poifs.filesystem.DocumentNode;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.GraphicalPanel;

/**
 * Lecteur de la géométrie d'un fichier Plaxis .plx : ajoute les points au projet et garde les zones
 * de sol (clusters), dont les segments, les polygones et les couches sont faits par
 * {@link #computeClusterProp()} une fois les matériaux lus.
 */
public class PLXReader extends POIReader
{
    /**
     * Name of the OLE2 directory whose documents are read; the two names below are the documents
     * kept in it.
     */
    private static final String GEOMETRY = "Geometry";
    private static final String POINTS = "Points";
    private static final String CLUSTERS = "Clusters";

    private final Project project;
    private final List2<Cluster> clusters;

    /**
     * @param project Le projet rempli.
     */
    public PLXReader(final Project project)
    {
        super();
        this.project = project;
        this.clusters = new SmartList<Cluster>();
        // Registering these names is what makes only "Geometry/Points" and "Geometry/Clusters"
        // reach readNode.
        this.nodeDescs.add(GEOMETRY);
        this.docNodeDescs.add(POINTS);
        this.docNodeDescs.add(CLUSTERS);
    }

    @Override
    public void readNode(final DocumentNode documentNode) throws IOException
    {
        final SmartElement lists = readLists(documentNode);
        if (POINTS.equals(documentNode.getName()))
        {
            // Each child holds one value, in file order; the child at index i becomes point i + 1.
            final List2<SmartElement> xs = new SmartList<SmartElement>(lists.getChild2("POINTSXR").getChildren2());
            final List2<SmartElement> ys = new SmartList<SmartElement>(lists.getChild2("POINTSYR").getChildren2());
            // If the two lists differ in size, the extra values of the longer one are ignored.
            for (int i = 0; i < Math.min(xs.size(), ys.size()); i++)
            {
                // The name "i + 1" and the position in the project are what Cluster.getContour
                // later resolves through pointNumber - 1.
                this.project.addPoint(new StandardPoint(this.project, Integer.toString(i + 1),
                        Tools.truncateValue(GraphicalPanel.smartParseDouble(xs.get(i).getText()), GUIFactory.DECIMAL_FORMATTER_000),
                        Tools.truncateValue(GraphicalPanel.smartParseDouble(ys.get(i).getText()), GUIFactory.DECIMAL_FORMATTER_000)));
            }
        }
        else if (CLUSTERS.equals(documentNode.getName()))
        {
            for (final SmartElement value : lists.getChild2("CLUSTERST").getChildren2())
            {
                // Fields are split on any run of blanks; the first is the material number, the
                // rest are point numbers, so a line "2 1 4 5" gives material 2 and points 1, 4, 5.
                final String[] fields = value.getText().trim().split("\\s+");
                final int[] pointNumbers = new int[fields.length - 1];
                for (int i = 1; i < fields.length; i++)
                {
                    pointNumbers[i - 1] = GraphicalPanel.smartParseInteger(fields[i]);
                }
                // Only the numbers are kept here: the points may not be in the project yet when
                // this document is read.
                this.clusters.add(new Cluster(this.project, GraphicalPanel.smartParseInteger(fields[0]), pointNumbers));
            }
        }
    }

    /**
     * @return Les zones de sol lues.
     */
    public List2<Cluster> getClusters()
    {
        return this.clusters;
    }

    /**
     * Fait les segments du contour de chaque zone, les polygones, et donne à chaque polygone la
     * couche de sol de son matériau.
     */
    public void computeClusterProp()
    {
        // First pass: one segment per pair of consecutive contour points, shared between clusters
        // that border each other.
        for (final Cluster cluster : this.clusters)
        {
            final List2<Point> contour = cluster.getContour();
            for (int i = 0; i < contour.size(); i++)
            {
                final Point point1 = contour.get(i);
                // The modulo closes the contour: the last point is joined back to the first, which
                // the file does not repeat.
                final Point point2 = contour.get((i + 1) % contour.size());
                boolean exists = false;
                for (final Segment segment : this.project.getSegments())
                {
                    // Segments are matched by point identity in either direction, so a border
                    // already made by a neighbouring cluster is not added twice.
                    if ((segment.getPoint1() == point1 && segment.getPoint2() == point2) || (segment.getPoint1() == point2 && segment.getPoint2() == point1))
                    {
                        exists = true;
                        break;
                    }
                }
                // A pair made of the same point twice, as in a one-point contour, gives no
                // segment.
                if (!exists && point1 != point2)
                {
                    this.project.addSegment(new StandardSegment(this.project, SegmentUtils.getNextValidNumber(0, this.project), point1, point2));
                }
            }
        }
        // Polygons can only be identified once every cluster's segments exist.
        this.project.runPolygonization();
        for (final Cluster cluster : this.clusters)
        {
            // A copy of the contour is passed, so the call cannot change a list another caller
            // holds.
            final Polygon polygon = this.project.identifyPolygon(cluster.getContour().cloneList());
            // Material numbers start at 1; a number outside 1..layer count, or a contour with no
            // matching polygon, leaves the polygon without a layer.
            if (polygon != null && cluster.getMaterialNumber() >= 1 && cluster.getMaterialNumber() <= this.project.getSoilLayerCount())
            {
                this.project.setAffectedSoilLayerForPolygon(polygon, this.project.getSoilLayer(cluster.getMaterialNumber() - 1));
            }
        }
    }

    /**
     * Zone de sol Plaxis : le numéro de son matériau et les numéros des points de son contour, lus
     * avant les points (POI donne le document "Clusters" avant "Points").
     */
    public static class Cluster
    {
        private final Project project;
        private final int materialNumber;
        private final int[] pointNumbers;

        private Cluster(final Project project, final int materialNumber, final int[] pointNumbers)
        {
            this.project = project;
            this.materialNumber = materialNumber;
            this.pointNumbers = pointNumbers;
        }

        /**
         * @return Le numéro du matériau, à partir de 1.
         */
        public int getMaterialNumber()
        {
            return this.materialNumber;
        }

        /**
         * @return Les points du contour, dans l'ordre, pris dans le projet une fois le fichier lu.
         */
        public List2<Point> getContour()
        {
            final List2<Point> contour = new SmartList<Point>();
            for (final int pointNumber : this.pointNumbers)
            {
                // Point numbers start at 1 while project indices start at 0, so point 3 is the
                // project's third point.
                contour.add(this.project.getPoint(pointNumber - 1));
            }
            return contour;
        }
    }
}
