/*
 * Represents one bottom point of a groundwater holder, with its x and y held in the mixed-point
 * base class and its owning holder fixed at construction. The holder gives the point its position
 * in the name and is the reference for both x-range controls. It is also the object compared
 * against a Situation's examinable. Export stores the runtime class name plus x and y. The nested
 * importer rebuilds a point, taking its owner from the "groundwaterHolder" reference and
 * truncating the coordinates.
 */
package evrilio.talren.business;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMinError;

public class StandardGroundwaterBottomPoint extends AbstractMixedGroundwaterPoint implements GroundwaterBottomPoint, 
XMLExportable<StandardGroundwaterBottomPoint,StandardGroundwaterBottomPoint.StandardGroundwaterBottomPointImporter>
{	
	
	public StandardGroundwaterBottomPoint(GroundwaterHolder groundwaterHolder)
	{
		super(groundwaterHolder);
	}
	
	
	public StandardGroundwaterBottomPoint(GroundwaterHolder groundwaterHolder, double x, double y)
{
		super(groundwaterHolder, x, y);
	}
	
	
	@Override
	public GroundwaterBottomPoint cloneGroundwaterBottomPoint(GroundwaterHolder newGroundwaterHolder){
		// The clone shares nothing with this point except its coordinate values, and it belongs to
		// the new holder passed in.
		return new StandardGroundwaterBottomPoint(newGroundwaterHolder, x, y);
	}
	

	@Override
	public String getName(){
		// The displayed number is index in the holder plus one; a point at index 0 reads as bottom
		// point 1 of that holder.
		return Resource.getLabel("point_bas_nappe")+" "+(groundwaterHolder.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+groundwaterHolder.getName();
	}


	@Override
	public String getClassName(){
		return Resource.getLabel("point_bas_nappe");
	}
	

	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// Each control gets both the point and its holder, which gives it what it needs to compare
		// x with the holder's range; the given set is returned after the two additions.
		controlSet.addControl(new GroundwaterBottomPointXOutsideXMinError(this, groundwaterHolder));
		controlSet.addControl(new GroundwaterBottomPointXOutsideXMaxError(this, groundwaterHolder));
		return controlSet;
	}
	
	
	/**
	 * Equality here is reference identity, so a different holder object with the same content does
	 * not trigger removal.
	 */
	@Override
	public boolean shouldRemoveResultFiles(Situation situation)
	{
		// Result files should be removed if our groundwaterHolder is an examinable of the Situation.
		return (situation.getExaminable() ==  groundwaterHolder);
	}
	
	
	
	
	
	// ###	XMLExportable	###
	
	
	@Override
	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		// The runtime simple class name goes into "type", and the coordinates are written as held,
		// with no rounding.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		return element;
	}
	
	
	
	public static class StandardGroundwaterBottomPointImporter implements XMLImporter<StandardGroundwaterBottomPoint>
	{
		@Override
		public StandardGroundwaterBottomPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// The holder reference must be present in the container under "groundwaterHolder"
			// before this element is imported.
			StandardGroundwaterBottomPoint groundwaterBottomPoint = new StandardGroundwaterBottomPoint((GroundwaterHolder)referenceContainer.getReference("groundwaterHolder"));
			// Each coordinate is trimmed with Tools.truncateValue and
			// GUIFactory.DECIMAL_FORMATTER_000 and then assigned to the field directly, so the
			// loaded point keeps only the precision that formatter retains.
			groundwaterBottomPoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
			groundwaterBottomPoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
			return groundwaterBottomPoint;
		}	
	}

}
