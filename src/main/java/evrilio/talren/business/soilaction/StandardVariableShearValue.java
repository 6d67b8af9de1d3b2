package evrilio.talren.business.soilaction;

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
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.ControlSet;

/**
 * A single value of nail shear. It is used in a list that permits
 * to handle a variability in shear on the nail (the point is
 * just an abscissa, no y).
 */
public class StandardVariableShearValue implements
		VariableShearValue,
		XMLExportable<StandardVariableShearValue,
				StandardVariableShearValue.StandardVariableShearValueImporter> {

	/**
	 * Nail shear value importer from XMLSerializer. Do not use.
	 */
	public static class StandardVariableShearValueImporter
			implements XMLImporter<StandardVariableShearValue> {

		@Override
		public StandardVariableShearValue importFromXML(
				SmartElement element,
				ReferenceContainer referenceContainer)
						throws ReferenceNotFoundException, Exception {
			// Needs the owning holder registered under "nailValueHolder", and both point and shear
			// attributes present, since neither has a default.
			return new StandardVariableShearValue(
					(NailValueHolder)referenceContainer.getReference("nailValueHolder"),
					((Double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
							"point")).doubleValue(),
					((Double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
							"shear")).doubleValue());
		}

	}

	/**
	 * Owner.
	 */
	private final NailValueHolder nailValueHolder;

	/**
	 * Value of point (h).
	 */
	private double point;
	
	/**
	 * Value of shear at point.
	 */
	private double shear;

	/**
	 * Constructor.
	 * 
	 * @param nailValueHolder Owner
	 */
	public StandardVariableShearValue(
			NailValueHolder nailValueHolder) {
		this.nailValueHolder = nailValueHolder;
		point = 0D;
		shear = 0D;
	}

	/**
	 * Constructor. Do not use if you don't know what you are doing.
	 * 
	 * @param nailValueHolder Parent
	 * @param point Point
	 * @param shear Shear
	 */
	public StandardVariableShearValue(
			NailValueHolder nailValueHolder,
			double point, double shear) {
		this.nailValueHolder = nailValueHolder;
		this.point = point;
		this.shear = shear;
	}

	/**
	 * Gets the owner of the shear value point.
	 * 
	 * @return The owner of the shear value point
	 */
	@Override
	public NailValueHolder getNailValueHolder() {
		return nailValueHolder;
	}

	/**
	 * Gets the point.
	 * 
	 * @return The point
	 */
	@Override
	public double getPoint() {
		return point;
	}

	/**
	 * Set the point.
	 * 
	 * @param point Point
	 */
	@Override
	public void setPoint(double point) {
		// Exact double comparison: the holder is notified only when the stored value really
		// changes.
		if (this.point != point) {
			nailValueHolder.setAsModified(this);
		}
		this.point = point;
	}

	/**
	 * Gets the shear.
	 * 
	 * @return The shear
	 */
	@Override
	public double getShear() {
		return shear;
	}

	/**
	 * Set the shear.
	 * 
	 * @param shear Shear
	 */
	@Override
	public void setShear(double shear) {
		if (this.shear != shear) {
			nailValueHolder.setAsModified(this);
		}
		this.shear = shear;
	}

	/**
	 * Clones a shear value point and returns it.
	 * 
	 * @param newNailValueHolder New owner
	 * @return The clone of this shear value point
	 */
	@Override
	public VariableShearValue cloneVariableShearValue(
			NailValueHolder newNailValueHolder) {
		// The clone carries the same point and shear but belongs to the new holder, so later edits
		// notify that holder rather than the original.
		return new StandardVariableShearValue(
				newNailValueHolder, point, shear);
	}

	@Override
	public String getName() {
		// The name embeds the point formatted to two decimals and the holder's name, so it follows
		// any change to either.
		return Resource.getLabel("point")
				+ " "
				+ Tools.formatValue(point, GUIFactory.DECIMAL_FORMATTER_00)
				+ " " + Resource.getLabel("de")
				+ " " + nailValueHolder.getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("valeur_cisaillement");
	}

	@Override
	public ControlSet getControls(
			ControlSet controlSet) {
		// A shear value adds no controls of its own.
		return controlSet;
	}

	@Override
	public boolean shouldRemoveResultFiles(Situation situation) {
		return true;
	}

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("point", Double.valueOf(point));
		element.setAttribute2("shear", Double.valueOf(shear));
		return element;
	}

}
