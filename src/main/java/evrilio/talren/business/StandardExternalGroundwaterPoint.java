/*
 * Represents one external groundwater point that belongs to a groundwater holder, with x and y
 * kept in the shared mixed-point base class. The holder gives the point its number in its display
 * name. Both x controls check the point against that holder. Export writes the runtime class name
 * and the raw coordinates to one XML element. The nested importer reverses this: it first looks up
 * the owning holder in the reference container and then fills in truncated coordinates.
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
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMinError;

public class StandardExternalGroundwaterPoint extends AbstractMixedGroundwaterPoint implements ExternalGroundwaterPoint, 
XMLExportable<StandardExternalGroundwaterPoint,StandardExternalGroundwaterPoint.StandardExternalGroundwaterPointImporter>
{	

	public StandardExternalGroundwaterPoint(GroundwaterHolder groundwaterHolder)
	{
		super(groundwaterHolder);
	}

	
	public StandardExternalGroundwaterPoint(GroundwaterHolder groundwaterHolder, double x, double y)
	{
		super(groundwaterHolder, x, y);
	}
	
	
	@Override
	public ExternalGroundwaterPoint cloneExternalGroundwaterPoint(GroundwaterHolder newGroundwaterHolder){
		// Only the coordinates are copied, and the copy is attached to the holder passed in, not
		// to this point's owner; e.g. cloning into holder B yields a point whose getName and
		// controls refer to B.
		return new StandardExternalGroundwaterPoint(newGroundwaterHolder, x, y);
	}
	

	@Override
	public String getName(){
		// The shown number is the holder's zero-based index plus one, so the point at index 2 is
		// labelled 3.
		return Resource.getLabel("point_nappe_exterieure")+" "+(groundwaterHolder.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+groundwaterHolder.getName();
	}


	@Override
	public String getClassName(){
		return Resource.getLabel("point_nappe_exterieure");
	}


	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// The min and max checks are appended to the caller's set, and that same set is returned
		// so several objects can fill it in turn.
		controlSet.addControl(new ExternalGroundwaterPointXOutsideXMinError(this, groundwaterHolder));
		controlSet.addControl(new ExternalGroundwaterPointXOutsideXMaxError(this, groundwaterHolder));
		return controlSet;
	}
	

	/**
	 * The check compares references with ==, so only the exact holder object counts, not an equal
	 * one.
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
		// The simple name of the runtime class is stored as "type", and x and y are written
		// unrounded; any truncation happens only on import.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		return element;
	}
	
	
	public static class StandardExternalGroundwaterPointImporter implements XMLImporter<StandardExternalGroundwaterPoint>
	{
		@Override
		public StandardExternalGroundwaterPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// The owner must already be registered as "groundwaterHolder" in the container, since
			// the constructor needs it before the coordinates exist.
			StandardExternalGroundwaterPoint externalGroundwaterPoint = new StandardExternalGroundwaterPoint((GroundwaterHolder)referenceContainer.getReference("groundwaterHolder"));
			// Coordinates go through Tools.truncateValue with GUIFactory.DECIMAL_FORMATTER_000 and
			// are written straight to the fields, so a point read back can differ from the
			// exported value in the digits that formatter drops.
			externalGroundwaterPoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
			externalGroundwaterPoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
			return externalGroundwaterPoint;
		}	
	}

}
