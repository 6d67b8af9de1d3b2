package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * This interface represents information for describing a SoilLayer of a SoilLayerConditionable object.<br>
 * This information includes:<br>
 * A <code>SoilLayer</code> to condition a <code>SoilLayerConditionable</code> (relationship),<br>
 * and a <code>SoilLayerConditionType</code>.
 */
public interface SoilLayerCondition extends Controllable, XMLExportablePrototype, ModificationSource {

	/**
	 * The object this condition describes a SoilLayer for.
	 */
	public SoilLayerConditionable getSoilLayerConditionable();

	/**
	 * Returns the SoilLayer part of this SoilLayerCondition object.
	 */
	public SoilLayer getSoilLayer();

	/**
	 * Sets the SoilLayer part of this SoilLayerCondition object.
	 */
	public void setSoilLayer(SoilLayer soilLayer);

	/**
	 * Returns the SoilLayerConditionType of this SoilLayerCondition object.
	 */
	public SoilLayerConditionType getSoilLayerConditionType();

	/**
	 * Sets the SoilLayerConditionType of this SoilLayerCondition.
	 */
	public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType);

	/**
	 * The copy is attached to the given owner.
	 */
	SoilLayerCondition cloneSoilLayerCondition(SoilLayerConditionable owner);
}
