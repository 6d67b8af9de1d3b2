/*
 * Defines a point-and-shear pair belonging to a NailValueHolder, with getters and setters for
 * both, plus control checks, XML export and modification reporting from its parent interfaces.
 */
package evrilio.talren.business.soilaction;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.ModificationSource;
import evrilio.talren.business.control.Controllable;

/** Shear value at a point, held by a NailValueHolder */
public interface VariableShearValue extends Controllable, XMLExportablePrototype, ModificationSource {
	public NailValueHolder getNailValueHolder();

	public double getPoint();

	public void setPoint(double point);

	public double getShear();

	public void setShear(double shear);

	/**
	 * Takes the holder that the returned value will belong to.
	 */
	public VariableShearValue cloneVariableShearValue(NailValueHolder parent);
}
