/*
 * Represents one groundwater point of a holder: the x and y from the mixed-point base class plus
 * an angle of its own. Changing the angle to a new value tells the owning holder it was modified
 * before the value is stored. Cloning, naming and the two x-range controls all go through the
 * holder. Export writes class name, x, y and angle. The nested importer rebuilds the point from
 * the "groundwaterHolder" reference, truncates x and y, and takes the angle unchanged.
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
import evrilio.talren.business.control.GroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterPointXOutsideXMinError;

public class StandardGroundwaterPoint extends AbstractMixedGroundwaterPoint implements GroundwaterPoint,
XMLExportable<StandardGroundwaterPoint,StandardGroundwaterPoint.StandardGroundwaterPointImporter>
{
	
	/**
	 * Starts at 0.0 when built from just a holder; only the four-argument constructor, setAngle or
	 * the importer set another value.
	 */
	private double angle;
	

	public StandardGroundwaterPoint(GroundwaterHolder groundwaterHolder)
	{
		super(groundwaterHolder);
		this.angle = 0.0;
	}
	
	
	public StandardGroundwaterPoint(GroundwaterHolder groundwaterHolder, double x, double y, double angle)
	{
		super(groundwaterHolder, x, y);
		this.angle = angle;
	}
	
	
	@Override
	public double getAngle()
	{
		return angle;
	}
	
	
	@Override
	public void setAngle(double angle)
	{
		// Because the test uses !=, setting the same value causes no notification, while a NaN
		// angle always counts as a change, since NaN is never equal to itself.
		if (this.angle != angle)
		{
			groundwaterHolder.setAsModified(this);
		}
		this.angle = angle;
	}
	
	
	@Override
	public GroundwaterPoint cloneGroundwaterPoint(GroundwaterHolder newGroundwaterHolder){
		// x, y and angle are all copied into a point owned by the new holder.
		return new StandardGroundwaterPoint(newGroundwaterHolder, x ,y, angle);
	}
	

	@Override
	public String getName(){
		// Index in the holder plus one, so the first point is numbered 1.
		return Resource.getLabel("point_nappe")+" "+(groundwaterHolder.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+groundwaterHolder.getName();
	}


	@Override
	public String getClassName(){
		return Resource.getLabel("point_nappe");
	}


	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// Both x checks receive the point and its holder; the caller's set is returned after they
		// are added.
		controlSet.addControl(new GroundwaterPointXOutsideXMinError(this, groundwaterHolder));
		controlSet.addControl(new GroundwaterPointXOutsideXMaxError(this, groundwaterHolder));
		return controlSet;
	}
	

	/**
	 * Compared by reference, so only the exact holder object makes this return true.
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
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		// The angle is exported unrounded, just like the coordinates.
		element.setAttribute2("angle", angle);
		return element;
	}
	
	
	public static class StandardGroundwaterPointImporter implements XMLImporter<StandardGroundwaterPoint>
	{
		@Override
		public StandardGroundwaterPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// Fails through the container unless a "groundwaterHolder" reference has been
			// registered first.
			StandardGroundwaterPoint groundwaterPoint = new StandardGroundwaterPoint((GroundwaterHolder)referenceContainer.getReference("groundwaterHolder"));
			// x and y are truncated with GUIFactory.DECIMAL_FORMATTER_000 and set on the fields
			// directly, without any modification notice.
			groundwaterPoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
			groundwaterPoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
			// Unlike x and y, the angle is not truncated, so it keeps the full value read from the
			// element.
			groundwaterPoint.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			return groundwaterPoint;
		}	
	}

}
