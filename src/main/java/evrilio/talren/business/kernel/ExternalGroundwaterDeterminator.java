package evrilio.talren.business.kernel;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.awt.geom.Point2D;
import java.util.Collections;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Staged;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericPoint;

/**
 * This class represents determined external accounting groundwater
 * This groundwater isn't defined by user but determined in compilation
 * process because it lies outside slope. Groundwater is decomposed in
 * snippets for easier computations.
 */
public class ExternalGroundwaterDeterminator {

	/**
	 * Snippet points with joining points inserted between consecutive snippets.
	 */
	private final List2<Vertex> externalGroundwaterPoints;
	private final List2<ExternalGroundwaterSnippet> externalGroundwaterSnippets;
	/**
	 * False if any snippet has ordinates that are not approximately level.
	 */
	private final boolean correct;
	
	/**
	 * Builds the groundwater parts lying outside the slope and the points joining them, in one
	 * pass.
	 */
	public ExternalGroundwaterDeterminator(KernelCompilator kernelCompilator) {
		// fetch defined groundwater data
		Sequence<? extends GenericGroundwaterPoint> groundwaterPoints = kernelCompilator.getProducedGroundwaterPoints();
		double substratumLowest = ProjectUtils.getProject().getSubstratumBottomCotation();
		// compute slope shape
		Sequence<GenericPoint> slopePoints = kernelCompilator.getProducedSlopeEnvelope().getEnvelopeVertices();
		List2<Coordinate> coordinates = new SmartList<Coordinate>();
		for(GenericPoint point : slopePoints) {
			coordinates.add(new Coordinate(point.getX(), point.getY()));
		}
		// The outline is closed down to the substratum bottom under the last and first slope
		// points, so the polygon covers the ground below the surface.
		coordinates.add(new Coordinate(slopePoints.getLast().getX(), substratumLowest));
		coordinates.add(new Coordinate(slopePoints.getFirst().getX(), substratumLowest));
		// a slope is made of its points and substratum bottom
		coordinates.add(new Coordinate(slopePoints.getFirst().getX(), slopePoints.getFirst().getY()));
        LinearRing slopePlainShape = new LinearRing(new CoordinateArraySequence(coordinates.toArray(new Coordinate[coordinates.size()])), ProjectUtils.GEOMETRY_FACTORY);
        Polygon slopeShape = new Polygon(slopePlainShape, new LinearRing[0], ProjectUtils.GEOMETRY_FACTORY);
        // swap to slope points array
        Coordinate[] coords = new Coordinate[slopePoints.size()];
        for(int i = 0; i < coords.length; ++i) {
        	coords[i] = new Coordinate(slopePoints.get(i).getX(), slopePoints.get(i).getY());
        }
        LineString slopeString = new LineString(new CoordinateArraySequence(coords), ProjectUtils.GEOMETRY_FACTORY);
		// swap to groundwater polyline fonctional classes
		coords = new Coordinate[groundwaterPoints.size()];
        for(int i = 0; i < coords.length; ++i) {
        	coords[i] = new Coordinate(groundwaterPoints.get(i).getX(), groundwaterPoints.get(i).getY());
        }
        LineString groundwaterString = new LineString(new CoordinateArraySequence(coords), ProjectUtils.GEOMETRY_FACTORY);
        // determine "intersection" of slope and groundwater
        Geometry interGeom = slopeString.intersection(groundwaterString);
        // list of all points
        List2<Vertex> allPoints = new SmartList<Vertex>();
        // before process of intersection points, add defined groundwater points
        for(GenericGroundwaterPoint gwPoint : groundwaterPoints) {
        	// The defined points go in first so that intersection points with the same coordinates
        	// are dropped as duplicates.
        	addIfNotPresent(allPoints, determineCorrectPoint(gwPoint, slopeShape, kernelCompilator.getStaged()));
        }
        // process if intersection
        if(interGeom instanceof Point) { // intersection is a single point
        	addIfNotPresent(allPoints, determineCorrectPoint((Point) interGeom, slopeShape, kernelCompilator.getStaged()));
        } else if(interGeom instanceof MultiPoint) { // intersection is a group of points
        	MultiPoint interPoints = (MultiPoint) interGeom;
        	for(int i = 0; i < interPoints.getNumGeometries(); ++i) {
        		addIfNotPresent(allPoints, determineCorrectPoint((Point) interPoints.getGeometryN(i), slopeShape, kernelCompilator.getStaged()));
        	}
        } else if(interGeom instanceof LineString) { // groundwater is only in a single place touching slope tangentially => a line as intersection
        	LineString interLine = (LineString) interGeom;
        	for(int i = 0; i < interLine.getNumPoints(); ++i) {
        		addIfNotPresent(allPoints, determineCorrectPoint(interLine.getPointN(i), slopeShape, kernelCompilator.getStaged()));
        	}
        } else if(interGeom instanceof GeometryCollection) { // mixed points and lines
        	GeometryCollection interColl = (GeometryCollection) interGeom;
            for(int i = 0; i < interColl.getNumGeometries(); ++i) {
            	Geometry geom = interColl.getGeometryN(i);
    			if (geom instanceof Point) { // a point among collection
    				addIfNotPresent(allPoints, determineCorrectPoint((Point) geom, slopeShape, kernelCompilator.getStaged()));
    			} else if (geom instanceof LineString) { // a line among collection
    				LineString line = (LineString) geom;
    				for(int j = 0; j < line.getNumPoints(); ++j) {
    					addIfNotPresent(allPoints, determineCorrectPoint(line.getPointN(j), slopeShape, kernelCompilator.getStaged()));
    				}
    			} else {
        			Common.getLogger().warn("Unknown type of geometry inside a GeometryCollection object (" + geom.getClass() + ")");
    			}
            }
        } else {
        	Common.getLogger().warn("Unknown type of geometry (" + interGeom.getClass() + ")");
        }
        // sort points by asbcissa
        Collections.sort(allPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
        // group points into external groundwater snippets
        externalGroundwaterSnippets = new SmartList<ExternalGroundwaterSnippet>();
        List2<Vertex> accountingShallowSegments = new SmartList<Vertex>();
        for(int i = 1; i < allPoints.size(); ++i) {
        	// middle point between each two neighbouring points
        	Vertex p0 = allPoints.get(i - 1);
        	Vertex p1 = allPoints.get(i);
        	Point2D midPoint = new Point2D.Double((p0.getX() + p1.getX()) / 2, (p0.getY() + p1.getY()) / 2);
        	// only keep segment if its middle point is outside the slope shape
            Point point = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(midPoint.getX(), midPoint.getY())}), ProjectUtils.GEOMETRY_FACTORY);
            // The tolerance of 0.0005 treats midpoints lying on the slope border as inside, so
            // segments running along the surface are not counted as outside.
            if(slopeShape.contains(point) || slopeShape.isWithinDistance(point, 0.0005)) { // segment middle point inside or on the slope
            	// close the current snippet, if any
            	if(!accountingShallowSegments.isEmpty()) {
        			externalGroundwaterSnippets.add(new ExternalGroundwaterSnippet(accountingShallowSegments.cloneSequence()));
        			accountingShallowSegments.clear();
            	}
        	} else { // segment lies outside the slope
        		// A snippet begins with the left end of its first outside segment; after that only
        		// right ends are added, so shared points are not repeated.
        		if(accountingShallowSegments.isEmpty()) { // first segment of the snippet => add first point
        			accountingShallowSegments.add(p0);
        		}
        		accountingShallowSegments.add(p1);
        	}
        }
        // if there is left points, evaluate them!
        if(!accountingShallowSegments.isEmpty()) {
        	externalGroundwaterSnippets.add(new ExternalGroundwaterSnippet(accountingShallowSegments.cloneSequence()));
        }
        // keep the current groundwater
		externalGroundwaterPoints = new SmartList<Vertex>();
		boolean correctLocal = true;
		for(int i = 0; i < externalGroundwaterSnippets.size(); ++i) {
			ExternalGroundwaterSnippet snippet = externalGroundwaterSnippets.get(i);
			// The joining points lie 1000 below the snippet ends and are flagged true like the
			// rounded points, which links the snippets through depth.
			if(i > 0) { // join with previous snippet through points lying 1000 below both snippet ends
				ExternalGroundwaterSnippet previousSnippet = externalGroundwaterSnippets.get(i - 1);
				externalGroundwaterPoints.add(new VertexPoint(previousSnippet.getPoints().getLast().getX(), previousSnippet.getPoints().getLast().getY() - 1000, true));
				externalGroundwaterPoints.add(new VertexPoint(snippet.getPoints().getFirst().getX(), snippet.getPoints().getFirst().getY() - 1000, true));
			}
			externalGroundwaterPoints.addAll(snippet.getPoints());
			if(!snippet.isValid()) {
				correctLocal = false;
			}
		}
		correct = correctLocal;
	}
	
	/**
	 * @return points of all external groundwater snippets, consecutive snippets being joined
	 * by points lying 1000 below their ends
	 */
	public Sequence<Vertex> getExternalGroundwaterPoints() {
		return externalGroundwaterPoints.cloneSequence();
	}
	
	/**
	 * @return sequence of computed external groundwater parts lying outside the slope
	 */
	public Sequence<ExternalGroundwaterSnippet> getExternalGroundwaterSnippets() {
		return externalGroundwaterSnippets.cloneSequence();
	}
	
	/**
	 * @return true if all external groundwater snippets have points of approximately equal ordinate
	 */
	public boolean isCorrect() {
		return correct;
	}
	
	/**
	 * @return {@link VertexPoint} with rounded coordinates equivalent to point, shifted if needed
	 * with respect to the slope shape
	 */
	private static Vertex determineCorrectPoint(Point point, Polygon slopeShape, Staged staged) {
		return determineCorrectPoint(new VertexPoint(point.getX(), point.getY()), slopeShape, staged);
	}
	
	/**
	 * @return {@link VertexPoint} with rounded coordinates equivalent to point, shifted if needed
	 * with respect to the slope shape; points at the staged abscissa extremities are returned unchanged
	 */
	private static Vertex determineCorrectPoint(Vertex point, Polygon slopeShape, Staged staged) {
		Vertex outingPoint = point;
		// Exact equality is used here; only points exactly at the staged bounds skip rounding and
		// shifting.
		if(outingPoint.getX() == staged.getXMin() || outingPoint.getX() == staged.getXMax()) {
			// in topography, it's not bad if intersect following extremities
			return outingPoint;
		} else {
			// round coordinates, then check whether rounded point is still in slope
			outingPoint = new VertexPoint(outingPoint.getX(), outingPoint.getY(), true);
	        Point p = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(outingPoint.getX(), outingPoint.getY())}), ProjectUtils.GEOMETRY_FACTORY);
	        // we must test if point is in slope (with a border)
			if(slopeShape.contains(p)) {
				return outingPoint;
			} else {
				// If rounding moved the point left, it is nudged 0.001 to the right, and the
				// reverse if rounding moved it right; the result is not tested again.
				if(outingPoint.getX() < point.getX()) {
					// take right point
					outingPoint = new VertexPoint(outingPoint.getX() + 0.001, outingPoint.getY(), true);
					return outingPoint;
				} else if(outingPoint.getX() > point.getX()) {
					// take left point
					outingPoint = new VertexPoint(outingPoint.getX() - 0.001, outingPoint.getY(), true);
					return outingPoint;
				} else {
					// point still meet border slope
					// take right
					Vertex shiftedPoint = new VertexPoint(outingPoint.getX() + 0.001, outingPoint.getY(), true);
					p = new Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(shiftedPoint.getX(), shiftedPoint.getY())}), ProjectUtils.GEOMETRY_FACTORY);
					if(slopeShape.contains(p)) {
						return shiftedPoint;
					} else {
						// right point is not in slope, take left
						outingPoint = new VertexPoint(outingPoint.getX() - 0.001, outingPoint.getY(), true);
						return outingPoint;
					}
				}
			}
		}
	}
	
	/**
	 * Add a {@link Vertex} to {@link List2} if its coordinates aren't present in it
	 * @param list
	 * @param point
	 */
	private static void addIfNotPresent(List2<Vertex> list, Vertex point) {
		for(Vertex va : list) {
			// Exact coordinate equality is used, so points that differ by any tiny amount are both
			// kept.
			if(va.getX() == point.getX() && va.getY() == point.getY()) {
				return;
			}
		}
		list.add(point);
	}

	/**
	 * Stores a part of external groundwater which lies outside the slope.
	 */
	public static class ExternalGroundwaterSnippet {
		
		private final Sequence<Vertex> points;
		
		/**
		 * Constructor for a new snippet of external groundwater, made of points given by
		 * <code>points</code>.
		 * @param points
		 */
		private ExternalGroundwaterSnippet(Sequence<Vertex> points) {
			this.points = points; 
		}
		
		/**
		 * @return points forming groundwater snippet
		 */
		public Sequence<Vertex> getPoints() {
			return points.cloneSequence();
		}
		
		/**
		 * @return true if all points in snippet have same ordinates
		 */
		public boolean isValid() {
			for(int i = 1; i < points.size(); ++i) {
				// The tolerance of 0.001 matches the 0.001 shifts applied in
				// determineCorrectPoint.
				if(!Tools.areApproximatelyEqual(points.get(i).getY(), points.get(i - 1).getY(), 0.001)) {
					return false;
				}
			}
			return true;
		}

	}

}
