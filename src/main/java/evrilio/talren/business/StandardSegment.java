/*
 * Models a segment between two distinct Point objects owned by a GeometryBased model. It answers
 * geometric queries, finds the polygons whose outer boundary or holes contain it, decides whether
 * and where it is painted and selectable, and holds an ordered list of comments. Every geometric
 * test goes through getEquivalentLine, which rebuilds a Line2D from the current point coordinates,
 * so results follow point moves. Renaming and comment changes report to the owning GeometryBased
 * through setAsModified. XML export stores the endpoints as indices into the model's point list,
 * and the nested importer resolves them through the "geometryBased" reference, so that model must
 * already hold its points.
 */
package evrilio.talren.business;

import com.vividsolutions.jts.algorithm.NonRobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardSegment
implements
Segment,
Edge<Point>,
XMLExportable<StandardSegment,StandardSegment.StandardSegmentImporter> {

    public StandardSegment(GeometryBased geometryBased,String name,Point point1,Point point2) {
        this.geometryBased=geometryBased;
        if (name==null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name=name;
        if (point1==null) {
            throw new IllegalArgumentException("Point 1 must be not null");
        }
        this.point1=point1;
        if (point2==null) {
            throw new IllegalArgumentException("Point 2 must be not null");
        }
        this.point2=point2;
        // Compares instances with ==, not coordinates, so two distinct Point objects at the same
        // location are accepted.
        if (point1==point2) {
            throw new IllegalArgumentException("Point 1 and 2 must be different");
        }
        this.comments=new SmartList<Comment>();
    }

    public GeometryBased getGeometryBased() {
        return this.geometryBased;
    }

    public String getName() {
        return this.name;
    }

    public String getClassName() {
        return Resource.getLabel("segment");
    }

    public void setName(String name) {
        if (name==null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        // The model is marked modified only when the name really changes; refresh still runs on
        // every call.
        if (!this.name.equals(name)) {
            this.geometryBased.setAsModified(this);
        }
        this.name=name;
        this.refresh();
    }

    public Point getPoint1() {
        return this.point1;
    }

    public Point getVertex1() {
        return this.getPoint1();
    }

    public Point getPoint2() {
        return this.point2;
    }

    public Point getVertex2() {
        return this.getPoint2();
    }

    public Point2D getCenter() {
        // Midpoint of the endpoints: (0,0) and (4,2) give (2,1).
        return new Point2D.Double((this.point1.getX()+this.point2.getX())/2,(this.point1.getY()+this.point2.getY())/2);
    }

    public double getLength() {
        return this.point1.distance(this.point2.getPoint2D());
    }

    public Point2D getNearestPointOf(Point2D point) {
        return SegmentUtils.getNearestPointOnSegment(this,point);
    }

    public boolean isPointOnEdge(Point2D point) {
        return this.isPointOnSegment(point);
    }

    /**
     * Checks if a point is on the segment.
     */
    public boolean isPointOnSegment(Point2D point) {
        return SegmentUtils.isPointOnSegment(point,this.getEquivalentLine());
    }

    public boolean isPointOnSegment(Vertex point) {
        return SegmentUtils.isPointOnSegment(point,this.getEquivalentLine());
    }

    /**
     * Returns true for equal segments, when an endpoint of each lies on the other, or when one
     * segment lies wholly on the other. The inequality tests exclude segments that only share an
     * endpoint. For (0,0)-(2,0) and (2,0)-(4,0), the shared point (2,0) fails every first-four
     * branch, and neither segment holds both ends of the other, so the result is false. For
     * (0,0)-(4,0) and (2,0)-(6,0), (2,0) lies on this, (4,0) lies on the other and they differ, so
     * the result is true.
     */
    public boolean collinearlyIntersects(Segment anotherSegment) {
        if (this.equals(anotherSegment)) {
            return true;
        }
        // are the segments overlapping each other?
        if (this.isPointOnSegment(anotherSegment.getPoint1()) && anotherSegment.isPointOnSegment(this.point2) && !this.point2.equals(anotherSegment.getPoint1())) {
            return true;
        } else if (this.isPointOnSegment(anotherSegment.getPoint1()) && anotherSegment.isPointOnSegment(this.point1) && !this.point1.equals(anotherSegment.getPoint1())) {
            return true;
        } else if (this.isPointOnSegment(anotherSegment.getPoint2()) && anotherSegment.isPointOnSegment(this.point2) && !this.point2.equals(anotherSegment.getPoint2())) {
            return true;
        } else if (this.isPointOnSegment(anotherSegment.getPoint2()) && anotherSegment.isPointOnSegment(this.point1) && !this.point1.equals(anotherSegment.getPoint2())) {
            return true;
        } else if (this.isPointOnSegment(anotherSegment.getPoint1()) && this.isPointOnSegment(anotherSegment.getPoint2())) {
            return true;
        } else if (anotherSegment.isPointOnSegment(this.point1) && anotherSegment.isPointOnSegment(this.point2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a crossing at interior points: any endpoint lying on the other segment, as at
     * a shared vertex or a T-junction, gives false before the plain intersection test runs.
     */
    public boolean strictlyIntersects(Segment anotherSegment) {
        if (this.isPointOnSegment(anotherSegment.getPoint1())) {
            return false;
        }
        if (this.isPointOnSegment(anotherSegment.getPoint2())) {
            return false;
        }
        if (anotherSegment.isPointOnSegment(this.point1)) {
            return false;
        }
        if (anotherSegment.isPointOnSegment(this.point2)) {
            return false;
        }
        return this.intersects(anotherSegment);
    }

    public boolean strictlyIntersects(Line2D anotherSegment) {
        if (this.isPointOnSegment(anotherSegment.getP1())) {
            return false;
        }
        if (this.isPointOnSegment(anotherSegment.getP2())) {
            return false;
        }
        // This segment's endpoints are tested against the Line2D with a fixed 0.001 distance
        // tolerance instead of isPointOnSegment.
        if (anotherSegment.ptSegDist(this.point1.getPoint2D())<0.001) {
            return false;
        }
        if (anotherSegment.ptSegDist(this.point2.getPoint2D())<0.001) {
            return false;
        }
        return this.intersects(anotherSegment);
    }

    public boolean intersects(Segment anotherSegment) {
        // Line2D.intersectsLine also counts touching endpoints and collinear overlap as
        // intersecting.
        return this.getEquivalentLine().intersectsLine(anotherSegment.getEquivalentLine());
    }

    public boolean intersects(Line2D anotherSegment) {
        return this.getEquivalentLine().intersectsLine(anotherSegment);
    }

    /**
     * @return <code>null</code> if the two segments do not intersect
     */
    public Point2D getIntersectionPoint(Segment anotherSegment) {
        if (!this.intersects(anotherSegment)) {
            return null;
        } else {
            // After the guard, the JTS intersector computes the crossing from the four endpoints.
            // For a collinear overlap it can report two points, and only the first is returned.
            NonRobustLineIntersector lineIntersector=new NonRobustLineIntersector();
            lineIntersector.computeIntersection(
                new Coordinate(this.point1.getX(),this.point1.getY()),
                new Coordinate(this.point2.getX(),this.point2.getY()),
                new Coordinate(anotherSegment.getPoint1().getX(),anotherSegment.getPoint1().getY()),
                new Coordinate(anotherSegment.getPoint2().getX(),anotherSegment.getPoint2().getY()));
            Coordinate intersection=lineIntersector.getIntersection(0);
            return new Point2D.Double(intersection.x,intersection.y);
        }
    }

    public Point getOtherPoint(Point point) {
        // An endpoint matches either by identity or, when both are DummyPoint, by identity of
        // their dummy locations. A point that matches neither endpoint throws.
        boolean p1Equality=point==this.point1;
        if (!p1Equality && point instanceof DummyPoint && this.point1 instanceof DummyPoint && ((DummyPoint)point).getDummyLocation()==((DummyPoint)this.point1).getDummyLocation()) {
            p1Equality=true;
        }
        boolean p2Equality=point==this.point2;
        if (!p2Equality && point instanceof DummyPoint && this.point2 instanceof DummyPoint && ((DummyPoint)point).getDummyLocation()==((DummyPoint)this.point2).getDummyLocation()) {
            p2Equality=true;
        }
        if (!p1Equality && !p2Equality) {
            throw new IllegalArgumentException("Point is not on this segment");
        }
        // Repeats the point1 test, so a point matching point1 yields point2 and any other match
        // yields point1.
        if (point==this.point1 || (point instanceof DummyPoint && this.point1 instanceof DummyPoint && ((DummyPoint)point).getDummyLocation()==((DummyPoint)this.point1).getDummyLocation())) {
            return this.point2;
        }
        return this.point1;
    }

    public Point getOtherVertex(Point point) {
        return this.getOtherPoint(point);
    }

    public Sequence<Polygon> getLinkedPolygons(boolean acceptSubstratum) {
        return this.getLinkedPolygons(this.geometryBased,acceptSubstratum);
    }

    /**
     * Substratum polygons are skipped unless requested. A polygon is added at most once: continue
     * skips the hole scan after an outer-boundary match, and break stops after the first hole that
     * holds this segment.
     */
    public Sequence<Polygon> getLinkedPolygons(
    GeometryBased geometryBased,
    boolean acceptSubstratum) {

        List2<Polygon> polygons=new SmartList<Polygon>();
        for (Polygon polygon:geometryBased.getPolygons()) {
            if (!acceptSubstratum && polygon.isSubstratumPolygon()) {
                continue;
            }
            if (polygon.getSegments().contains2(this)) {
                polygons.add(polygon);
                continue;
            }
            Iterator<Sequence<Segment>> iterator2=polygon.getInnerSegments().iterator();
            while (iterator2.hasNext()) {
                Sequence<Segment> hole=iterator2.next();
                if (hole.contains2(this)) {
                    polygons.add(polygon);
                    break;
                }
            }
        }
        return polygons.cloneSequence();
    }

    public Sequence<Polygon> getLinkedEnabledPolygons(
    Stage stage,
    boolean acceptSubstratum) {

        return this.getLinkedEnabledPolygons(
            stage,
            this.geometryBased,
            acceptSubstratum);
    }

    public Sequence<Polygon> getLinkedEnabledPolygons(
    Examinable examinable,
    GeometryBased geometryBased,
    boolean acceptSubstratum) {

        List2<Polygon> polygons=new SmartList<Polygon>();
        for (Polygon polygon:geometryBased.getPolygons()) {
            if (!acceptSubstratum && polygon.isSubstratumPolygon()) {
                continue;
            }
            // Same search as getLinkedPolygons, except that polygons the examinable reports as
            // disabled are skipped before any segment matching.
            if (!examinable.isPolygonEnabled(polygon)) {
                continue;
            }
            if (polygon.getSegments().contains2(this)) {
                polygons.add(polygon);
                continue;
            }
            Iterator<Sequence<Segment>> iterator2=polygon.getInnerSegments().iterator();
            while (iterator2.hasNext()) {
                Sequence<Segment> hole=iterator2.next();
                if (hole.contains2(this)) {
                    polygons.add(polygon);
                    break;
                }
            }
        }
        return polygons.cloneSequence();
    }

    public Polygon getUnderPolygon(Examinable examinable) {
        return this.getUnderPolygon(examinable,this.geometryBased);
    }

    /**
     * Returns the linked polygon containing a point just below the middle of the segment.
     * The first linked polygon is returned if the segment is vertical or if none
     * of the two first linked polygons contains that point.
     */
    public Polygon getUnderPolygon(
    Examinable examinable,
    GeometryBased geometryBased) {

        Sequence<Polygon> linkedPolygons;
        // With no examinable, every linked polygon counts, enabled or not. Substratum polygons are
        // always included here.
        if (examinable!=null) {
            linkedPolygons=this.getLinkedEnabledPolygons(examinable,geometryBased,true);
        } else {
            linkedPolygons=this.getLinkedPolygons(geometryBased,true);
        }
        if (linkedPolygons.isEmpty()) {
            return null;
        }
        if (linkedPolygons.size()==1) {
            return linkedPolygons.getFirst();
        }
        // in case of a vertical segment the result will be wrong (bug)
        if (this.point1.getX()==this.point2.getX()) {
            return linkedPolygons.getFirst();
        } else {
            // Probes 0.001 beneath the midpoint in y: (0,0)-(4,2) gives (2,0.999). Only the first
            // two linked polygons are tested, even when more are linked.
            Point2D searchPoint=new Point2D.Double(
                (this.point1.getX()+this.point2.getX())/2,
                (this.point1.getY()+this.point2.getY())/2-0.001);
            if (linkedPolygons.getFirst().getPolygonArea().contains(searchPoint)) {
                return linkedPolygons.getFirst();
            } else if (linkedPolygons.get(1).getPolygonArea().contains(searchPoint)) {
                return linkedPolygons.get(1);
            } else {
                Common.getLogger().warn("None of the two linked polygons is under this segment (" + this.getName() + ")");
                return linkedPolygons.getFirst();
            }
        }
    }

    public void refresh() {
    }

    /**
     * Two segments are equal if they have the same geometry ;
     * their names are not taken into account.
     */
    public int compareTo(Segment segment) {
        // A null segment sorts first. Each segment's endpoints are put in Point.compareTo order,
        // so A-B and B-A compare equal. The lower endpoints are then compared, with the upper
        // endpoints breaking a tie.
        if (segment==null) {
            return 1;
        }
        Point[] thisPoints;
        if (this.point1.compareTo(this.point2)>0) {
            thisPoints=new Point[] {this.point2,this.point1};
        } else {
            thisPoints=new Point[] {this.point1,this.point2};
        }
        Point[] oPoints;
        if (segment.getPoint1().compareTo(segment.getPoint2())>0) {
            oPoints=new Point[] {segment.getPoint2(),segment.getPoint1()};
        } else {
            oPoints=new Point[] {segment.getPoint1(),segment.getPoint2()};
        }
        int minPointsCompareValue=thisPoints[0].compareTo(oPoints[0]);
        if (minPointsCompareValue==0) {
            return thisPoints[1].compareTo(oPoints[1]);
        } else {
            return minPointsCompareValue;
        }
    }

    /**
     * Two segments are equal if they have the same geometry.
     */
    public boolean equals(Object o) {
        // Any Segment implementation can be equal to this one, because the test uses geometry only
        // through compareTo.
        if (!(o instanceof Segment)) {
            return false;
        }
        return this.compareTo((Segment)o)==0;
    }

    public int hashCode() {
        // Symmetric in the two endpoints, so A to B and B to A hash alike.
        return this.point1.hashCode()+this.point2.hashCode();
    }

    public String toString() {
        return this.name;
    }

    /**
     * A segment should not be painted if it is not on a polygon border
     * or on two superposed polygons at the same soil layer.
     */
    public boolean shouldActuallyPaint() {
        // The current stage and its situation are passed on. With no stage, the situation is null
        // too, and the overload then returns true.
        return this.shouldActuallyPaint(
            this.geometryBased.getCurrentStage(),
            this.geometryBased.getCurrentStage()!=null ? this.geometryBased.getCurrentStage().getCurrentSituation() : null);
    }

    /**
     * The situation is used only for the null check. With 0 enabled linked polygons the segment is
     * hidden, with 1 or 3 or more it is shown, and with 2 it is shown only if their affected soil
     * layers are different instances. A hidden segment is still painted when it belongs to a
     * manually defined stage envelope.
     */
    public boolean shouldActuallyPaint(Stage stage,Situation situation) {
        if (stage==null || situation==null) {
            return true;
        }
        Sequence<Polygon> linkedEnabledPolygons=this.getLinkedEnabledPolygons(stage,true);
        boolean paint;
        if (linkedEnabledPolygons.isEmpty()) {
            paint=false;
        } else if (linkedEnabledPolygons.size()==1) {
            paint=true;
        } else if (linkedEnabledPolygons.size()==2) {
            paint=stage.getAffectedSoilLayerForPolygon(linkedEnabledPolygons.getFirst())!=stage.getAffectedSoilLayerForPolygon(linkedEnabledPolygons.get(1));
        } else {
            paint=true;
        }
        if (!paint) {
            if (stage.isEnvelopeManuallyDefined() && stage.getEnvelopeSegments().contains2(this)) {
                paint=true;
            }
        }
        return paint;
    }

    /**
     * No line width should be taken into account for calculating the return value.
     */
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Hidden segments return the empty bounds without the line union.
        if (!this.shouldActuallyPaint()) {
            return new DefaultGraphicalBounds(true);
        }
        return new DefaultGraphicalBounds(true).setAsUnionWithLine(this.point1.getPoint2D(),this.point2.getPoint2D());
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        if (!this.shouldActuallyPaint()) {
            return new NullSelectionBounds();
        }
        // factor is the snap step divided by the on-screen length. With a snap step of 5, a length
        // of 20 and a zoom of 2, factor is 5/40=0.125. With a length of 4 it is 0.625, which
        // exceeds 0.5, so there is no selection area. A zero length or zoom gives an infinite
        // factor and also lands there.
        double factor=this.geometryBased.getSnapToGeometryStep()
            / (this.getLength() * paintInfo.getZoomFactor());
        if (factor>0.5) {
            return new NullSelectionBounds();
        }
        // The two barycenters swap their weights, so each end of the selection segment is pulled
        // in from one endpoint by the same fraction of the length. The width is the snap step in
        // model units.
        return new SegmentSelectionBounds(
            Tools.getBarycenter(
                this.point1.getPoint2D(),
                factor,
                this.point2.getPoint2D(),
                1-factor),
            Tools.getBarycenter(
                this.point1.getPoint2D(),
                1-factor,
                this.point2.getPoint2D(),
                factor),
            this.geometryBased.getSnapToGeometryStep()
            / paintInfo.getZoomFactor());
    }

    /**
     * A new Line2D is built on every call, so callers may alter it without affecting the segment.
     */
    public Line2D getEquivalentLine() {
        return new Line2D.Double(this.point1.getX(),this.point1.getY(),this.point2.getX(),this.point2.getY());
    }

    public String getPaintName() {
        return Resource.getLabel("segment") + " " + this.name;
    }

    public Comment getComment(int index) {
        return this.comments.get(index);
    }

    public Sequence<Comment> getComments() {
        return this.comments.cloneSequence();
    }

    public int getCommentCount() {
        return this.comments.size();
    }

    public void addComment(Comment comment) {
        // Appends at the current end of the list.
        this.addComment(comment,this.comments.size());
    }

    public void addComment(Comment comment,int index) {
        if (comment==null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        // The model is marked modified only after the insert, so a failing insert leaves the
        // modification state unchanged.
        this.comments.add(index,comment);
        this.geometryBased.setAsModified(this);
    }

    public void removeComment(int index) {
        // Marks the model modified unconditionally, unlike removeComment(Comment), which does so
        // only when something was removed.
        this.comments.remove(index);
        this.geometryBased.setAsModified(this);
    }

    public void removeComment(Comment comment) {
        if (comment==null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        if (this.comments.remove(comment)) {
            this.geometryBased.setAsModified(this);
        }
    }

    public void removeComments() {
        // Checks for emptiness before clearing, because clearing first would hide whether anything
        // changed.
        if (!this.comments.isEmpty()) {
            this.geometryBased.setAsModified(this);
        }
        this.comments.clear();
    }

    public Point2D getAnchorForComments() {
        return this.getCenter();
    }

    public ControlSet getControls(ControlSet controlSet) {
        // Segments contribute no controls and return the given set unchanged.
        return controlSet;
    }

    public boolean shouldRemoveResultFiles(Situation situation) {
        // Any change to a segment invalidates result files for every situation.
        return true;
    }

    public void setAsModified(ModificationSource source) {
        this.geometryBased.setAsModified(source);
    }

    public SmartElement exportToXML(String elementName) {
        SmartElement element=new DefaultSmartElement(elementName);
        // The type attribute is the runtime class name, and technicalSupport is a human-readable
        // note that the importer does not read back.
        element.setAttribute2("type",this.getClass().getSimpleName());
        element.setAttribute2("name",this.name);
        element.setAttribute2(
            "technicalSupport",
            "entre point " + this.point1.getName() + " et point " + this.point2.getName());
        // Endpoints are saved as positions in the model's point list, so that list must be in the
        // same order when the file is imported.
        element.setAttribute2("point1",Integer.valueOf(this.geometryBased.getPoints().indexOf2(this.point1)));
        element.setAttribute2("point2",Integer.valueOf(this.geometryBased.getPoints().indexOf2(this.point2)));
        Iterator<Comment> iterator=this.comments.iterator();
        while (iterator.hasNext()) {
            Comment comment=iterator.next();
            element.addContent2(comment,"comment");
        }
        return element;
    }

    private final GeometryBased geometryBased;

    private String name;

    private final Point point1;
    private final Point point2;

    private final List2<Comment> comments;

    public static class StandardSegmentImporter
    implements
    XMLImporter<StandardSegment> {

        public StandardSegment importFromXML(
        SmartElement element,
        ReferenceContainer referenceContainer)  throws
        ReferenceNotFoundException,
        Exception {

            GeometryBased geometryBased=(GeometryBased)referenceContainer.getReference("geometryBased");
            StandardSegment segment=new StandardSegment(
                (GeometryBased)referenceContainer.getReference("geometryBased"),
                element.getAttributeValue2("name"),
                geometryBased.getPoint(((Integer)element.getAttributeValue2(XMLExportablePrototype.INTEGER,"point1")).intValue()),
                geometryBased.getPoint(((Integer)element.getAttributeValue2(XMLExportablePrototype.INTEGER,"point2")).intValue()));
            // The segment is registered as "commentable" in the shared container before its
            // comments are imported, so each comment importer can resolve its owner.
            referenceContainer.addReference("commentable",segment);
            Iterator<SmartElement> iterator2=element.getChildren2("comment").iterator();
            while (iterator2.hasNext()) {
                SmartElement commentElement=iterator2.next();
                String type;
                // Comment elements without a type attribute are read as StandardComment.
                if (commentElement.attributeExists2("type")) {
                    type=commentElement.getAttributeValue2("type");
                } else {
                    type=StandardComment.class.getSimpleName();
                }
                // The importer is chosen by type name. A null result means an unknown type, which
                // is logged and skipped rather than failing the load.
                Comment comment=(Comment)AutomaticXMLImporter.instance(Comment.class).importFromXML(type,commentElement,referenceContainer);
                if (comment!=null) {
                    // Adds to the field directly, bypassing addComment, so loading does not mark
                    // the model modified.
                    segment.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }
            return segment;
        }
    }
}
