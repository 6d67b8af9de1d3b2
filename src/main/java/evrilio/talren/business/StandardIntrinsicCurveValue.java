/*
 * Holds one sigma/tau pair of an intrinsic curve for a soil layer value holder, which is fixed at
 * construction. Either setter first compares the new value with the old one and tells the holder
 * only when the value really changes. The name shows sigma through a unit-dependent formatter,
 * falling back to "#" when formatting fails. This object adds no controls. Export writes the class
 * name, sigma and tau, and the nested importer passes the two values straight to the constructor.
 */
package evrilio.talren.business;

import java.text.ParseException;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class StandardIntrinsicCurveValue implements IntrinsicCurveValue,
XMLExportable<StandardIntrinsicCurveValue,StandardIntrinsicCurveValue.StandardIntrinsicCurveValueImporter>
{
	
	/**
	 * Final, so a value never moves to another holder; a copy for a different holder is made with
	 * cloneIntrinsicCurveValue.
	 */
	private final SoilLayerValueHolder soilLayerValueHolder;
	private double sigma;
	private double tau;
	
	public StandardIntrinsicCurveValue(SoilLayerValueHolder soilLayerValueHolder){
		this.soilLayerValueHolder = soilLayerValueHolder;
		this.sigma = 0.0;
		this.tau = 0.0;
	}
	
	
	public StandardIntrinsicCurveValue(SoilLayerValueHolder soilLayerValueHolder, double sigma, double tau){
		this.soilLayerValueHolder = soilLayerValueHolder;
		this.sigma = sigma;
		this.tau = tau;
	}
	
	
	@Override
	public SoilLayerValueHolder getSoilLayerValueHolder() {
		return soilLayerValueHolder;
	}


	@Override
	public double getSigma(){
		return sigma;
	}


	@Override
	public void setSigma(double sigma){
		// Notification happens before the new sigma is stored, and only when the value differs;
		// writing the same sigma again is silent.
		if (this.sigma != sigma)
		{
			// Tell the soilLayerValueHolder that its StandardIntrinsicCurveValue has been modified.
			soilLayerValueHolder.setAsModified(this);
		}
		this.sigma = sigma;
	}


	@Override
	public double getTau(){
		return tau;
	}


	@Override
	public void setTau(double tau){
		// Same rule as setSigma: no notice when tau is unchanged, one notice to the holder when it
		// differs.
		if (this.tau != tau)
		{
			// Tell the soilLayerValueHolder that its StandardIntrinsicCurveValue has been modified.
			soilLayerValueHolder.setAsModified(this);
		}
		this.tau = tau;
	}
	
	
	@Override
	public IntrinsicCurveValue cloneIntrinsicCurveValue(SoilLayerValueHolder newSoilLayerValueHolder){
		// Both numbers are copied into a value owned by the new holder, so later changes to either
		// object do not reach the other.
		return new StandardIntrinsicCurveValue(newSoilLayerValueHolder, sigma, tau);
	}
	
	
	@Override
	public String getName(){
		String value;
		try
		{
			// The formatter comes from PropertyPanelUtils and depends on the current unit system,
			// so the same sigma can read differently when that setting changes.
			value = PropertyPanelUtils.getSystemUnitDependantFormatter().valueToString(sigma);
		}
		catch (ParseException pe)
		{
			// A ParseException from the formatter is not passed on; the name then shows "#" where
			// sigma would appear.
			value = "#";
		}
		return Resource.getLabel("sigma")+" "+value+" "+Resource.getLabel("de")+" "+soilLayerValueHolder.getName();
	}

	
	@Override
	public String getClassName()
	{
		return Resource.getLabel("valeur_courbe_intrinseque");
	}

	
	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// Adds nothing and returns the set unchanged, so a curve value contributes no checks of
		// its own.
		return controlSet;
	}
	
	
	/**
	 * Unlike the point classes, this ignores the Situation entirely.
	 */
	@Override
	public boolean shouldRemoveResultFiles(Situation situation)
	{
		// Result files should always be removed when an IntrinsicCurveValue is modified.
		return true;
	}
	
	
	// ###	XMLExportable	###
	
	
	@Override
	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		// Only the class name and the two numbers are stored; the owning holder is not written and
		// comes back through the reference container on import.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("sigma", sigma);
		element.setAttribute2("tau", tau);
		return element;
	}


	public static class StandardIntrinsicCurveValueImporter implements XMLImporter<StandardIntrinsicCurveValue>
	{
		@Override
		public StandardIntrinsicCurveValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// sigma and tau are read as doubles and used as they are, with no truncation, and the
			// owner must be registered under "soilLayerValueHolder".
			return new StandardIntrinsicCurveValue((SoilLayerValueHolder)referenceContainer.getReference("soilLayerValueHolder"), 
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "sigma"), element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tau"));
		}	
	}
	
	
}
