/*
 * Models a named polygon made of a geometry's segments, with optional holes and a list of attached
 * comments. The constructor validates the outer ring and sorts it and the holes through
 * PolygonUtils. Area, surface, centre, graphical bounds and selection zone are all derived from
 * those sorted sequences, and the filled area is cached against a hash of the endpoint
 * coordinates. Renaming and comment edits are reported to the owning GeometryBased through
 * setAsModified. exportToXML and the nested StandardPolygonImporter share one encoding: segments
 * are stored as indices into the geometry's segment or point lists, or by name for dummy points.
 */
package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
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
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class StandardPolygon implements Polygon, ComplexPaintable<StandardPolygon.StandardPolygonPainterHelper>, XMLExportable<StandardPolygon,StandardPolygon.StandardPolygonImporter>{

	/**
	 * Owning geometry: it resolves point and segment indices during export and import, receives
	 * modification notices and supplies the stage and snap step.
	 */
	private final GeometryBased geometryBased;
	
	private String name;
	
	/**
	 * Outer ring in the order returned by PolygonUtils.sortSegments; getActivableName and equals
	 * both depend on that order.
	 */
	private final Sequence<Segment> segments;
	
	/**
	 * One sorted segment sequence per hole; an empty sequence means the polygon has no holes.
	 */
	private final Sequence<Sequence<Segment>> innerSegments;
	
	private final List2<Comment> comments;

	/**
	 * Interior point written by refresh and exposed to painters; both coordinates stay 0 until a
	 * refresh succeeds.
	 */
	private double currentCalculatedX = 0;
	
	private double currentCalculatedY = 0;
	
	/**
	 * Coordinate hash stored when an area is first built; 0 means no area has been computed yet.
	 */
	private int hash = 0;
	
	/**
	 * Cached area in model orientation, returned by getPolygonArea().
	 */
	private SecureArea area1 = null;

	/**
	 * Cached area with the Y axis reversed, returned to painters through getPainterHelper.
	 */
	private SecureArea area2 = null;

	/**
	 * Throws IllegalArgumentException for a null name, a null segment list, any null segment, or
	 * fewer than three segments; the holes argument goes to sortHoleSegments without its own null
	 * check here.
	 */
	public StandardPolygon(GeometryBased geometryBased, String name, Sequence<Segment> segments, Sequence<Sequence<Segment>> innerSegments) {
		this.geometryBased = geometryBased;
		if(name == null)
			throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		if(segments == null)
			throw new IllegalArgumentException("Segments must be not null");
		for(Segment segment : segments)
			if(segment == null)
				throw new IllegalArgumentException("Segment must be not null");
		if(segments.size() < 3)
			throw new IllegalArgumentException("A polygon must be created with at least three segments");
		this.segments = PolygonUtils.sortSegments(segments);
		this.innerSegments = PolygonUtils.sortHoleSegments(innerSegments);

		comments = new SmartList<Comment>();
	}

	public GeometryBased getGeometryBased() {
		return geometryBased;
	}
	
	public String getName() {
		return name;
	}
	
	public String getClassName() {
		return Resource.getLabel("polygone2");
	}

	/**
	 * Builds a label listing the ring's vertex names in walking order, with a hole count appended
	 * when there are holes.
	 */
	public String getActivableName() {
		String s = Resource.getLabel("polygone_entre_points")+" ";
		Point lastPoint;
		// The start vertex is the endpoint of the first segment that is not shared with the second
		// one. For segments AB, BC, CA, point A is on neither end of BC, so the walk starts at A.
		if(segments.getFirst().getPoint1()!=segments.get(1).getPoint1() && segments.getFirst().getPoint1()!=segments.get(1).getPoint2())
			lastPoint = segments.getFirst().getPoint1();
		else
			lastPoint = segments.getFirst().getPoint2();
		// Each step appends the current vertex, then moves to the far end of segment i. For AB,
		// BC, CA this gives A, B, C, so the list reads "A,B,C" with no trailing comma.
		for(int i=0;i<segments.size();i++) {
			s+= lastPoint.getName();
			if(i<segments.size()-1)
				s+=",";
			lastPoint = segments.get(i).getOtherPoint(lastPoint);
		}
		if(innerSegments.isEmpty() == false)
			s+=" ("+innerSegments.size()+" "+Resource.getLabel("trous")+")";
		return s;
	}
	
	public void setName(String name) {
		if(name == null)
			throw new IllegalArgumentException("Name must be not null");
		// The owner is notified only when the name actually changes, so setting the same name
		// again has no side effect.
		if(this.name.equals(name) == false)
			geometryBased.setAsModified(this);
		this.name = name;
	}

	/**
	 * Returns a copy, so callers cannot reorder or edit the internal ring.
	 */
	public Sequence<Segment> getSegments() {
		return segments.cloneSequence();
	}
	
	/**
	 * Copies each hole and then the outer list, so neither level is shared with the caller.
	 */
	public Sequence<Sequence<Segment>> getInnerSegments() {
		List2<Sequence<Segment>> list = new SmartList<Sequence<Segment>>();
		for(int i=0;i<innerSegments.size();i++)
			list.add(innerSegments.get(i).cloneSequence());
		return list.cloneSequence();
	}
	
	public boolean isSubstratumPolygon() {
		// A polygon counts as substratum when any of its outer segments is a DummySegment named
		// after DummyLocation.BOTTOM.
		for(Segment segment : segments)
			if(segment instanceof DummySegment && segment.getName().equals(DummyLocation.BOTTOM.toString()))
				return true;
		return false;
	}
	
	/**
	 * Averages both endpoints of every segment. In a closed ring each vertex is counted twice, so
	 * the result equals the mean of the vertices. Example: for a triangle (0,0),(4,0),(0,2), the x
	 * sum is 8 and the y sum is 4 over 6 endpoints, giving (1.33, 0.67).
	 */
	public Point2D getGravityCenter() {
		double x=0, y=0;
		for(Segment segment : segments) {
			x+=segment.getPoint1().getX();
			y+=segment.getPoint1().getY();
			x+=segment.getPoint2().getX();
			y+=segment.getPoint2().getY();
		}
		x/=2*segments.size();
		y/=2*segments.size();
		return new Point2D.Double(x,y);
	}
	
	public double getSurface() {
		return PolygonUtils.getSurface(getPolygonArea());
	}
	
	public SecureArea getPolygonArea() {
		return getPolygonArea(false);
	}
	
	/**
	 * Synchronized because the hash and the two cached areas are read and written together. A
	 * cached area is returned only when the stored hash is non-zero and equals the current
	 * coordinate hash.
	 */
	private synchronized SecureArea getPolygonArea(boolean reverseY) {
		int currentHash = computeHash();
		if(hash!=0 && hash == currentHash) {
			if(reverseY && area2 != null)
				return area2;
			else if(reverseY == false && area1 != null)
				return area1;
		}
		// The stored hash is assigned only while it is still zero.
		if(hash == 0)
			hash = currentHash;
		// Both caches are cleared before rebuilding, so computing one orientation discards the
		// other one.
		area2 = null;
		area1 = null;
		// Builds the outer ring as a shape, then removes each hole from it, so the result is the
		// filled region only.
		SecureArea area = new SecureArea(PolygonUtils.getPolygon(segments, reverseY));
		for(int i=0;i<innerSegments.size();i++)
			area.subtract(new SecureArea(PolygonUtils.getPolygon(innerSegments.get(i), reverseY)));
		if(reverseY)
			area2 = area;
		else
			area1 = area;
		return area;
	}
	
	/**
	 * Mixes the segment and hole counts and the raw bits of every endpoint coordinate. Each
	 * coordinate gets its own multiplier, so swapping x and y changes the result. Each double is
	 * folded to an int with the high-word XOR low-word step used by Double.hashCode, and int
	 * overflow simply wraps.
	 */
	private int computeHash() {
		int result = 97;
		result = 47 * result + segments.size();
		for(Segment segment : segments) {
		    long l = Double.doubleToLongBits(segment.getPoint1().getX());
		    result = 61 * result + (int) (l ^ (l >>> 32));
			l = Double.doubleToLongBits(segment.getPoint1().getY());
			result = 89 * result + (int) (l ^ (l >>> 32));
			l = Double.doubleToLongBits(segment.getPoint2().getX());
			result = 73 * result + (int) (l ^ (l >>> 32));
			l = Double.doubleToLongBits(segment.getPoint2().getY());
			result = 59 * result + (int) (l ^ (l >>> 32));
		}
		result = 53 * result + innerSegments.size();
		for(Sequence<Segment> hole : innerSegments) {
			result = 127 * result + hole.size();
			for(Segment segment : hole) {
			    long l = Double.doubleToLongBits(segment.getPoint1().getX());
			    result = 53 * result + (int) (l ^ (l >>> 32));
				l = Double.doubleToLongBits(segment.getPoint1().getY());
				result = 67 * result + (int) (l ^ (l >>> 32));
				l = Double.doubleToLongBits(segment.getPoint2().getX());
				result = 101 * result + (int) (l ^ (l >>> 32));
				l = Double.doubleToLongBits(segment.getPoint2().getY());
				result = 113 * result + (int) (l ^ (l >>> 32));
			}
		}
		return result;
	}
	
	public SecureArea getHolesArea() {
		return getHolesArea(false);
	}
	
	/**
	 * Returns the union of all holes; a hole whose shape construction throws is left out of the
	 * union.
	 */
	private SecureArea getHolesArea(boolean reverseY) {
		SecureArea area = new SecureArea();
		for(int i=0;i<innerSegments.size();i++)
			try {
				area.add(new SecureArea(PolygonUtils.getPolygon(innerSegments.get(i), reverseY)));
			} catch(Exception e) {}
		return area;
	}
	
	/**
	 * Stores an interior point of the polygon for use as a painting anchor. If the computation
	 * throws, the previous coordinates are kept.
	 */
	public void refresh() {
		try {
			com.vividsolutions.jts.geom.Point interiorPoint = PolygonUtils.getSmartJTSPolygonFrom(this).getInteriorPoint();
			currentCalculatedX = interiorPoint.getX();
			currentCalculatedY = interiorPoint.getY();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Polygons are equal when their outer rings and holes have the same sizes and, position by
	 * position, each pair of segments is either the same instance or of the same class and equal.
	 * The comparison relies on both sides being in the sorted order set by the constructor. Name
	 * and comments are not compared.
	 */
	public boolean equals(Object o) {
		if(o instanceof StandardPolygon == false)
			return false;
		StandardPolygon p = (StandardPolygon) o;
		if(p.segments.size() != segments.size())
			return false;
		if(p.innerSegments.size() != innerSegments.size())
			return false;
		for(int i=0;i<innerSegments.size();i++)
			if((p.innerSegments.get(i).size() != innerSegments.get(i).size()))
				return false;
		for(int i=0;i<segments.size();i++)
			if(p.segments.get(i) != segments.get(i) && (p.segments.get(i).getClass().equals(segments.get(i).getClass()) == false || p.segments.get(i).equals(segments.get(i)) == false))
			  return false;
		for(int i=0;i<innerSegments.size();i++)
			for(int j=0;j<innerSegments.get(i).size();j++)
				if(p.innerSegments.get(i).get(j) != innerSegments.get(i).get(j) && (p.innerSegments.get(i).get(j).getClass().equals(innerSegments.get(i).get(j).getClass()) == false || p.innerSegments.get(i).get(j).equals(innerSegments.get(i).get(j)) == false))
					return false;
		return true;
	}
	
	public String toString() {
		return name;
	}
	
	public interface StandardPolygonPainterHelper extends ComplexPaintable.PainterHelper {
		
		public Shape getPolygonArea();
		
		public double getCurrentCalculatedX();
		
		public double getCurrentCalculatedY();
		
	}

	/**
	 * The helper reads live state through StandardPolygon.this, so it reflects later refresh calls
	 * and area changes. It gives painters the Y-reversed area.
	 */
	public StandardPolygonPainterHelper getPainterHelper() {
		return new StandardPolygonPainterHelper() {
			public Shape getPolygonArea() {
				return StandardPolygon.this.getPolygonArea(true);
			}
			public double getCurrentCalculatedX() {
				return StandardPolygon.this.currentCalculatedX;
			}
			public double getCurrentCalculatedY() {
				return StandardPolygon.this.currentCalculatedY;
			}
		};
	}

	/**
	 * When a current stage with a current situation exists and the stage disables this polygon, it
	 * returns a bounds object built with the flag true instead of the area's rectangle.
	 */
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		if(geometryBased.getCurrentStage() != null && geometryBased.getCurrentStage().getCurrentSituation() != null && geometryBased.getCurrentStage().isPolygonEnabled(this) == false)
			return new DefaultGraphicalBounds(true);
		return new DefaultGraphicalBounds(getPolygonArea().getBounds2D());
	}

	/**
	 * Uses the same disabled-polygon check as getGraphicalBounds, but returns an empty selection.
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		if(geometryBased.getCurrentStage() != null && geometryBased.getCurrentStage().getCurrentSituation() != null && geometryBased.getCurrentStage().isPolygonEnabled(this) == false)
			return new NullSelectionBounds();
		SecureArea zone = new SecureArea(getPolygonArea());
		// Stroke width is twice the geometry's snap step, adapted through paintInfo.
		AdaptiveStroke stroke = new AdaptiveStroke(geometryBased.getSnapToGeometryStep() * 2.0F, 2, 1, paintInfo);
		// Subtracting the stroked outline removes a band along every edge, including hole edges,
		// so only the inner part of the filled area remains selectable.
		zone.subtract(new SecureArea(stroke.createStrokedShape(zone)));
		return new ShapeSelectionBounds(zone);
	}

	public String getPaintName() {
		return Resource.getLabel("polygone")+" "+name;
	}
	
	public Comment getComment(int index) {
		return comments.get(index);
	}
	
	public Sequence<Comment> getComments() {
		return comments.cloneSequence();
	}
	
	public int getCommentCount() {
		return comments.size();
	}

	/**
	 * Appends at the end by inserting at index size().
	 */
	public void addComment(Comment comment) {
		addComment(comment, comments.size());
	}
	
	/**
	 * Inserts at the given position, so later comments shift up by one; an out-of-range index is
	 * handled by the list's add.
	 */
	public void addComment(Comment comment, int index) {
		if(comment == null)
			throw new IllegalArgumentException("Comment must be not null");
		comments.add(index, comment);
		geometryBased.setAsModified(this);
	}
	
	public void removeComment(int index) {
		comments.remove(index);
		geometryBased.setAsModified(this);
	}

	/**
	 * The owner is notified only if the comment was actually found and removed.
	 */
	public void removeComment(Comment comment) {
		if(comment == null)
			throw new IllegalArgumentException("Comment must be not null");
		if(comments.remove(comment))
			geometryBased.setAsModified(this);
	}
	
	public void removeComments() {
		// The check comes before clear, because afterwards the list would always be empty and no
		// change could be detected.
		if(comments.isEmpty() == false)
			geometryBased.setAsModified(this);
		comments.clear();
	}
	
	/**
	 * Comments are anchored at the vertex mean from getGravityCenter, not at the interior point
	 * from refresh.
	 */
	public Point2D getAnchorForComments() {
		return getGravityCenter();
	}
	
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}
	
	public boolean shouldRemoveResultFiles(Situation situation) {
		return true;
	}
	
	public void setAsModified(ModificationSource source) {
		geometryBased.setAsModified(source);
	}
	
	/**
	 * Writes the name, then one segment element per outer segment, one hole element per hole
	 * holding the same segment encoding, and finally the comments. The technicalSupport attribute
	 * is descriptive text only; the importer reads the dummy, type, dummyIndex, point1, point2 and
	 * index attributes.
	 */
	public SmartElement exportToXML(String tagName) {
		SmartElement element = new DefaultSmartElement(tagName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		for(Segment segment : segments) {
			SmartElement elt = new DefaultSmartElement("segment");
			// Dummy segments are split by which endpoints are DummyPoints. Type 1 has two real
			// points, both stored as point indices. Type 2 has one dummy point, stored by name,
			// with dummyIndex telling which end it is. Type 3 has two dummy points, both stored by
			// name.
			if(segment instanceof DummySegment) {
				DummySegment dummySegment = (DummySegment)segment;
				if(dummySegment.getPoint1() instanceof DummyPoint == false && dummySegment.getPoint2() instanceof DummyPoint == false) {
					elt.setAttribute2("technicalSupport", "segment fictif entre point "+dummySegment.getPoint1().getName()+" et point "+dummySegment.getPoint2().getName());
					elt.setAttribute2("dummy", true);
					elt.setAttribute2("type", 1);
					elt.setAttribute2("point1",geometryBased.getPoints().indexOf2(dummySegment.getPoint1()));
					elt.setAttribute2("point2",geometryBased.getPoints().indexOf2(dummySegment.getPoint2()));
				}
				else if(dummySegment.getPoint1() instanceof DummyPoint && dummySegment.getPoint2() instanceof DummyPoint == false) {
					elt.setAttribute2("technicalSupport", "segment fictif entre point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint1().getName()+"» et point "+dummySegment.getPoint2().getName());
					elt.setAttribute2("dummy", true);
					elt.setAttribute2("type", 2);
					elt.setAttribute2("dummyIndex", 1);
					elt.setAttribute2("point1",dummySegment.getPoint1().getName());
					elt.setAttribute2("point2",geometryBased.getPoints().indexOf2(dummySegment.getPoint2()));
				}
				else if(dummySegment.getPoint1() instanceof DummyPoint == false && dummySegment.getPoint2() instanceof DummyPoint) {
					elt.setAttribute2("technicalSupport", "segment fictif entre point "+dummySegment.getPoint1().getName()+" et point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint2().getName()+"»");
					elt.setAttribute2("dummy", true);
					elt.setAttribute2("type", 2);
					elt.setAttribute2("dummyIndex", 2);
					elt.setAttribute2("point1",geometryBased.getPoints().indexOf2(dummySegment.getPoint1()));
					elt.setAttribute2("point2",dummySegment.getPoint2().getName());
				}
				else {
					elt.setAttribute2("technicalSupport", "segment fictif entre point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint1().getName()+"» et point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint2().getName()+"»");
					elt.setAttribute2("dummy", true);
					elt.setAttribute2("type", 3);
					elt.setAttribute2("point1",dummySegment.getPoint1().getName());
					elt.setAttribute2("point2",dummySegment.getPoint2().getName());
				}
			}
			else {
				// A regular segment is stored only as its index in the geometry's segment list and
				// is looked up by that index on import.
				elt.setAttribute2("technicalSupport", "segment "+segment.getName()+" entre point "+segment.getPoint1().getName()+" et point "+segment.getPoint2().getName());
				elt.setAttribute2("index",geometryBased.getSegments().indexOf2(segment));
			}
			element.addContent2(elt);
		}
		// Holes use the same per-segment encoding as the outer ring, nested under a hole element
		// each.
		for(Sequence<Segment> hole : innerSegments) {
			SmartElement holeElement = new DefaultSmartElement("hole");
			for(Segment segment : hole) {
				SmartElement elt = new DefaultSmartElement("segment");
				if(segment instanceof DummySegment) {
					DummySegment dummySegment = (DummySegment)segment;
					if(dummySegment.getPoint1() instanceof DummyPoint == false && dummySegment.getPoint2() instanceof DummyPoint == false) {
						elt.setAttribute2("technicalSupport", "segment fictif entre point "+dummySegment.getPoint1().getName()+" et point "+dummySegment.getPoint2().getName());
						elt.setAttribute2("dummy", true);
						elt.setAttribute2("type", 1);
						elt.setAttribute2("point1",geometryBased.getPoints().indexOf2(dummySegment.getPoint1()));
						elt.setAttribute2("point2",geometryBased.getPoints().indexOf2(dummySegment.getPoint2()));
					}
					else if(dummySegment.getPoint1() instanceof DummyPoint && dummySegment.getPoint2() instanceof DummyPoint == false) {
						elt.setAttribute2("technicalSupport", "segment fictif entre point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint1().getName()+"» et point "+dummySegment.getPoint2().getName());
						elt.setAttribute2("dummy", true);
						elt.setAttribute2("type", 2);
						elt.setAttribute2("dummyIndex", 1);
						elt.setAttribute2("point1",dummySegment.getPoint1().getName());
						elt.setAttribute2("point2",geometryBased.getPoints().indexOf2(dummySegment.getPoint2()));
					}
					else if(dummySegment.getPoint1() instanceof DummyPoint == false && dummySegment.getPoint2() instanceof DummyPoint) {
						elt.setAttribute2("technicalSupport", "segment fictif entre point "+dummySegment.getPoint1().getName()+" et point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint2().getName()+"»");
						elt.setAttribute2("dummy", true);
						elt.setAttribute2("type", 2);
						elt.setAttribute2("dummyIndex", 2);
						elt.setAttribute2("point1",geometryBased.getPoints().indexOf2(dummySegment.getPoint1()));
						elt.setAttribute2("point2",dummySegment.getPoint2().getName());
					}
					else {
						elt.setAttribute2("technicalSupport", "segment fictif entre point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint1().getName()+"» et point «"+DummyLocation.BOTTOM.toString()+"/"+dummySegment.getPoint2().getName()+"»");
						elt.setAttribute2("dummy", true);
						elt.setAttribute2("type", 3);
						elt.setAttribute2("point1",dummySegment.getPoint1().getName());
						elt.setAttribute2("point2",dummySegment.getPoint2().getName());
					}
				}
				else {
					elt.setAttribute2("technicalSupport", "segment "+segment.getName()+" entre point "+segment.getPoint1().getName()+" et point "+segment.getPoint2().getName());
					elt.setAttribute2("index",geometryBased.getSegments().indexOf2(segment));
				}
				holeElement.addContent2(elt);
			}
			element.addContent2(holeElement);
		}
		for(Comment comment : comments)
			element.addContent2(comment, "comment");
		return element;
	}
	
	/**
	 * Rebuilds a polygon from the elements written by exportToXML. It needs a GeometryBased
	 * registered under "geometryBased" in the reference container.
	 */
	public static class StandardPolygonImporter implements XMLImporter<StandardPolygon> {
		
		@SuppressWarnings("unchecked")
		public StandardPolygon importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			GeometryBased geometryBased = (GeometryBased)referenceContainer.getReference("geometryBased");
			List2<Segment> segments = new SmartList<Segment>();
			for(SmartElement segmentElement : element.getChildren2("segment")) {
				// Segments without a true dummy attribute are treated as regular segments, and a
				// missing type is read as 1.
				if(segmentElement.attributeExists2("dummy") && segmentElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "dummy")) {
					int type = segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "type", 1);
					if(type == 1) {
						Point point1 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
						Point point2 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
						// For type 1, the dummy location comes from the first point.
						segments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point1, geometryBased), point1, point2));
						continue;
					}
					if(type == 2) {
						if(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "dummyIndex") == 1) {
							String point1Name = (String)segmentElement.getAttributeValue2("point1");
							// A dummy point is rebuilt at the geometry's substratum bottom level.
							// Its x is getXMin when the stored name is "xMin" and getXMax for any
							// other name.
							DummyPoint point1 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
							Point point2 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
							// For type 2, the dummy location is taken from whichever endpoint is a
							// real point.
							segments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point2, geometryBased), point1, point2));
						}
						else {
							Point point1 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
							String point2Name = (String)segmentElement.getAttributeValue2("point2");
							DummyPoint point2 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
							segments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point1, geometryBased), point1, point2));
						}
					}
					else {
						String point1Name = (String)segmentElement.getAttributeValue2("point1");
						DummyPoint point1 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
						String point2Name = (String)segmentElement.getAttributeValue2("point2");
						DummyPoint point2 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
						// For type 3, both ends are dummy points and the location is always
						// BOTTOM.
						segments.add(new DummySegment(geometryBased, DummyLocation.BOTTOM, point1, point2));
					}
				}
				else
					segments.add(geometryBased.getSegment(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index")));
			}
			List2<Sequence<Segment>> holes = new SmartList<Sequence<Segment>>();
			// Each hole element becomes one segment sequence, decoded exactly like the outer ring.
			for(SmartElement holeElement : element.getChildren2("hole")) {
				List2<Segment> holeSegments = new SmartList<Segment>();
				for(SmartElement segmentElement : holeElement.getChildren2("segment")) {
					if(segmentElement.attributeExists2("dummy") && segmentElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "dummy")) {
						int type = segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "type", 1);
						if(type == 1) {
							Point point1 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
							Point point2 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
							holeSegments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point1, geometryBased), point1, point2));
							continue;
						}
						if(type == 2) {
							if(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "dummyIndex") == 1) {
								String point1Name = (String)segmentElement.getAttributeValue2("point1");
								DummyPoint point1 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
								Point point2 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
								holeSegments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point2, geometryBased), point1, point2));
							}
							else {
								Point point1 = geometryBased.getPoint(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
								String point2Name = (String)segmentElement.getAttributeValue2("point2");
								DummyPoint point2 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
								holeSegments.add(new DummySegment(geometryBased, DummyLocation.getDummyLocation(point1, geometryBased), point1, point2));
							}
						}
						else {
							String point1Name = (String)segmentElement.getAttributeValue2("point1");
							DummyPoint point1 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
							String point2Name = (String)segmentElement.getAttributeValue2("point2");
							DummyPoint point2 = new DummyPoint(geometryBased, DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin") ? geometryBased.getXMin() : geometryBased.getXMax(), geometryBased.getSubstratumBottomCotation()));
							holeSegments.add(new DummySegment(geometryBased, DummyLocation.BOTTOM, point1, point2));
						}
					}
					else
						holeSegments.add(geometryBased.getSegment(segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index")));
				}
				holes.add(holeSegments.cloneSequence());
			}
			// The constructor re-runs all validation, so a file with fewer than three outer
			// segments fails here.
			StandardPolygon polygon = new StandardPolygon(geometryBased, (String)element.getAttributeValue2("name"), segments.cloneSequence(), holes.cloneSequence());
			// The polygon is registered as "commentable" before its comments are imported, so it
			// is in the container while each comment is read.
			referenceContainer.addReference("commentable",polygon);
			for(SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment without a type attribute is imported as a StandardComment.
				if(commentElement.attributeExists2("type"))
					type = (String)commentElement.getAttributeValue2("type");
				else
					type = StandardComment.class.getSimpleName();
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// Comments are added straight to the list rather than through addComment, so
				// importing does not mark the geometry as modified. Comments of an unknown type
				// are skipped with a warning.
				if(comment != null)
					polygon.comments.add(comment);
				else
					Common.getLogger().warn("Unknown type of comment found ("+type+")");
			}
			return polygon;
		}
		
	}
	
}
