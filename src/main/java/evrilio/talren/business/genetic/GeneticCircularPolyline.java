/*
 * Builds a polyline that follows a circle of given center and radius across a slope. The
 * constructor keeps only the center and radius; computePoints must then be called with the slope
 * envelope to fill the point array, which stays null until then. Cloning, XML export and XML
 * import all carry only situation, center and radius, so a cloned or imported instance needs
 * computePoints again before getPoints returns points.
 */
package evrilio.talren.business.genetic;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;

/**
 * Genetic surface with circular form over a given slope
 */
public class GeneticCircularPolyline extends GeneticSurface implements XMLExportable<GeneticCircularPolyline, GeneticCircularPolyline.GeneticCircularPolylineImporter>  {

	/**
	 * Circle center point
	 */
	private final ImmutablePoint center;
	
	/**
	 * Circle radius
	 */
	private final double radius;
	
	/**
	 * Polyline points
	 */
	private ImmutablePoint[] points;
	
	/**
	 * Constructor
	 * 
	 * @param situation	situation of the polyline
	 * @param center	point of the circle center
	 * @param radius	radius of the circle
	 */
	public GeneticCircularPolyline(Situation situation, ImmutablePoint center, double radius) {
		super(situation);
		// Only the center is checked; the radius is stored as given, and a radius that yields
		// fewer than two crossings with the slope makes computePoints throw.
		if(center == null) {
			throw new IllegalArgumentException("Center must be not null");
		}
		this.center = center;
		this.radius = radius;
	}
	
	/**
	 * Compute points for polyline
	 */
	public void computePoints(Envelope<Segment, Point> slope) {
		// get slope points
		Sequence<Point> slopePoints = slope.getEnvelopeVertices();
		// make a line string to determine intersection with circle
		Coordinate[] coordinates = new Coordinate[slopePoints.size()];
		// Slope vertices are copied in envelope order, so the line string follows the slope from
		// its first vertex to its last.
		for(int i = 0; i < coordinates.length; ++i) {
			coordinates[i] = new Coordinate(slopePoints.get(i).getX(), slopePoints.get(i).getY());
		}
		LineString slopeString = new LineString(new CoordinateArraySequence(coordinates), ProjectUtils.GEOMETRY_FACTORY); 
		// make a circle string to determine intersection with slope
		GeometricShapeFactory gsf = new GeometricShapeFactory(ProjectUtils.GEOMETRY_FACTORY);
		gsf.setCentre(new Coordinate(center.getX(), center.getY()));
		// GeometricShapeFactory takes a bounding box, so width and height of twice the radius give
		// a circle of the wanted radius centered on center.
		gsf.setWidth(2 * radius);
	    gsf.setHeight(2 * radius);
	    LineString circleString = gsf.createCircle().getExteriorRing();
	    // intersection of two strings
	    Geometry interGeom = circleString.intersection(slopeString);
	    // At least two crossings are needed to bound the arc; a single Point, an empty result or a
	    // line all fall through to the exception below.
	    if(interGeom instanceof MultiPoint && ((MultiPoint) interGeom).getNumPoints() >= 2) {
	        MultiPoint interPoints = (MultiPoint) interGeom;
	        // Only the first two intersection points are used as arc ends, even when the circle
	        // crosses the slope more often.
	        com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) interPoints.getGeometryN(0);
	        // start angle of circle
	        double startAngle = Tools.getAbsoluteAngle(center, new ImmutablePoint(point.getX(), point.getY()));
	        point = (com.vividsolutions.jts.geom.Point) interPoints.getGeometryN(1);
	        // end angle of circle
	        double endAngle = Tools.getAbsoluteAngle(center, new ImmutablePoint(point.getX(), point.getY()));
	        // compute number of points per circle
	        int pointsCount = (int) (point.distance((com.vividsolutions.jts.geom.Point) interPoints.getGeometryN(0)) * 40 / (ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin()));
	        // Three points at least keep the indices 1 and length - 2 used below valid and
	        // distinct from the ends.
	        pointsCount = Math.max(3, pointsCount);
	        // make arc points
	        points = new ImmutablePoint[pointsCount];
	        for (int i = 0; i < points.length; i++) {
				// Factor runs from 0 to 1, so the first point sits at startAngle, the last at
				// endAngle and the others are spaced evenly by angle value.
				double factor = (double) i / (points.length - 1);
				double actualAngle = startAngle * (1.0 - factor) + endAngle * factor;
				points[i] = new ImmutablePoint(
						center.getX() + radius * Math.cos(actualAngle),
						center.getY() + radius * Math.sin(actualAngle));
			}
	        // extend extremities outwards along the first and last chords
	        points[0] = new ImmutablePoint(
	        		2 * points[0].getX() - points[1].getX(),
	        		2 * points[0].getY() - points[1].getY());
	        // The last point is extended only after the first was replaced; with 3 points, index
	        // length - 2 is the middle point, which neither step changes.
	        points[points.length - 1] = new ImmutablePoint(
	        		2 * points[points.length - 1].getX() - points[points.length - 2].getX(),
	        		2 * points[points.length - 1].getY() - points[points.length - 2].getY());
	    } else {
	    	// Thrown when the circle meets the slope in fewer than two points, leaving points
	    	// unchanged.
	    	throw new IllegalArgumentException("Radius and center are incompatibles with slope geometry");
	    }
	}
	
	/**
	 * @return circle center point
	 */
	public ImmutablePoint getCenter() {
		return center;
	}

	/**
	 * @return circle radius
	 */
	public double getRadius() {
		return radius;
	}
	
	@Override
	public GeneticSurface getClone() {
		// Only center and radius are passed, so the clone's points are null until computePoints is
		// called on it.
		return new GeneticCircularPolyline(getSituation(), center, radius);
	}

	/**
	 * @return polyline points
	 */
	public ImmutablePoint[] getPoints() {
		// Returns the internal array itself, or null if computePoints has not run.
		return points;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
        SmartElement se = new DefaultSmartElement(elementName);
    	se.setAttribute2("type", getClass().getSimpleName());
        // Points are not exported; an imported instance must recompute them from the slope.
        se.addContent2(XMLUtils.exportToXML(center, "center"));
        se.setAttribute2("radius", Double.valueOf(radius));
        return se;
	}
	
	/**
	 * Importer of a {@link GeneticCircularPolyline}
	 */
	public static class GeneticCircularPolylineImporter implements XMLImporter<GeneticCircularPolyline> {
		
		@Override
		public GeneticCircularPolyline importFromXML(SmartElement from, ReferenceContainer refCont) throws ReferenceNotFoundException, Exception {
			// The situation is resolved through the reference container under the key "situation",
			// so it must be registered there before import.
			return new GeneticCircularPolyline((Situation) refCont.getReference("situation"),
					new ImmutablePoint(XMLUtils.importPointFromXML(from.getChild2("center"))),
					(Double) from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "radius"));
		}
		
	}




}
