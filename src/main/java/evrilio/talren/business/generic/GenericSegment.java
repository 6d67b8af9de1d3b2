package evrilio.talren.business.generic;

import evrilio.talren.business.Edge;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.Polygon;

/**
 * Segment of a generic envelope whose end points are generic points; it can build the polygon
 * between itself and an examinable.
 */
public interface GenericSegment<P extends GenericPoint> extends Edge<P> {

	/**
	 * @return {@link Polygon} under the segment and between
	 * 		   segement and passed {@link Examinable}. Returned
	 * 		   polygon is clockwise and contains segment points.
	 */
	public Polygon getUnderPolygon(Examinable examinable);
	
}
