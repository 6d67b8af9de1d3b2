package evrilio.talren.business.genetic;

import evrilio.common.ImmutablePoint;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;

/**
 * Genetic surface being a circle
 */
public class GeneticCircle extends GeneticSurface implements XMLExportable<GeneticCircle, GeneticCircle.GeneticCircleImporter>  {

	/**
	 * Circle center point
	 */
	private final ImmutablePoint center;
	
	/**
	 * Circle radius
	 */
	private final double radius;
	
	/**
	 * Constructor
	 * 
	 * @param situation	situation of the genetic surface
	 * @param center	point of the circle center
	 * @param radius	radius of the circle
	 */
	public GeneticCircle(Situation situation, ImmutablePoint center, double radius) {
		// The situation goes to the superclass before validation, so a null center throws only
		// after the surface base is built.
		super(situation);
		if(center == null) {
			throw new IllegalArgumentException("Center point must be not null");
		}
		// The radius is not checked, so zero or negative values are kept and exported as given.
		this.center = center;
		this.radius = radius;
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
		// The clone shares the same immutable center instance, which is fine because the point
		// cannot change.
		return new GeneticCircle(getSituation(), center, radius);
	}


	@Override
	public SmartElement exportToXML(String elementName) {
        SmartElement se = new DefaultSmartElement(elementName);
    	// The simple class name is written as "type" so a reader of the XML can pick the matching
    	// importer.
    	se.setAttribute2("type", getClass().getSimpleName());
        se.addContent2(XMLUtils.exportToXML(center, "center"));
        // The radius is stored as an attribute and the center as a child element; the importer
        // reads them back from those same places.
        se.setAttribute2("radius", Double.valueOf(radius));
        return se;
	}
	
	/**
	 * Importer of a {@link GeneticCircle}
	 */
	public static class GeneticCircleImporter implements XMLImporter<GeneticCircle> {
		
		@Override
		public GeneticCircle importFromXML(SmartElement from, ReferenceContainer refCont) throws ReferenceNotFoundException, Exception {
			// The situation is not in the element itself; it must already be registered under
			// "situation" in the reference container.
			return new GeneticCircle((Situation) refCont.getReference("situation"),
					new ImmutablePoint(XMLUtils.importPointFromXML(from.getChild2("center"))),
					(Double) from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "radius"));
		}
		
	}
	

}
