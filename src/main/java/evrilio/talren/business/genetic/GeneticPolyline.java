/*
 * Holds a polyline given directly as an array of at least two points, checked once in the
 * constructor. The array is stored and returned without copying, and clones share it. XML export
 * writes each point as a "point" child in order, and the importer rebuilds the array from those
 * children in the same order.
 */
package evrilio.talren.business.genetic;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;

/**
 * Genetic polyline
 */
public class GeneticPolyline extends GeneticSurface implements XMLExportable<GeneticPolyline, GeneticPolyline.GeneticPolylineImporter> {

	/**
	 * Array of {@link ImmutablePoint}s forming the polyline
	 */
	private final ImmutablePoint[] points;
	
	/**
	 * @param situation situation of the polyline
	 * @param points array of {@link ImmutablePoint}
	 */
	public GeneticPolyline(Situation situation, ImmutablePoint[] points) {
		super(situation);
		if(points == null) {
			throw new IllegalArgumentException("Points must be not null");
		} else if(points.length < 2) {
			// A single point cannot form a segment; an imported element with fewer than two
			// "point" children also ends here.
			throw new IllegalArgumentException("There must be at least 2 points to make a valid surface");
		}
		this.points = points;

	}

	/**
	 * @return {@link ImmutablePoint} at specified position
	 */
	public ImmutablePoint getPoint(int index) {
		// No bounds check beyond the array's own: an index outside 0 to getPointCount() - 1
		// throws.
		return points[index];
	}

	/**
	 * @return all {@link ImmutablePoint} constituting polyline
	 */
	public ImmutablePoint[] getPoints() {
		return points;
	}
	
	/**
	 * @return number of points composing polyline 
	 */
	public int getPointCount() {
		return points.length;
	}

	@Override
	public GeneticSurface getClone() {
		// The clone receives the same array reference, so both instances share the points.
		return new GeneticPolyline(getSituation(), points);
	}


	@Override
	public SmartElement exportToXML(String elementName) {
        SmartElement se = new DefaultSmartElement(elementName);
    	se.setAttribute2("type", getClass().getSimpleName());
        for (ImmutablePoint point : points) {
            se.addContent2(XMLUtils.exportToXML(point, "point"));
        }
        return se;
	}
	
	/**
	 * Importer of a {@link GeneticPolyline}
	 */
	public static class GeneticPolylineImporter implements XMLImporter<GeneticPolyline> {
		
		@Override
		public GeneticPolyline importFromXML(SmartElement from, ReferenceContainer refCont) throws ReferenceNotFoundException, Exception {
			Sequence<SmartElement> seqPoints = from.getChildren2("point");
			// Array order follows child order, keeping the polyline's point sequence as exported.
			ImmutablePoint[] points = new ImmutablePoint[seqPoints.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = new ImmutablePoint(XMLUtils.importPointFromXML(seqPoints.get(i)));
			}
			return new GeneticPolyline((Situation) refCont.getReference("situation"), points);
		}
	}


}
