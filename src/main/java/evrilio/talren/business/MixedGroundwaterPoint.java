package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericMixedGroundwaterPoint;

/**
 * Represents a point belonging to a groundwater line for pore water pressures computations.
 */
public interface MixedGroundwaterPoint extends GenericMixedGroundwaterPoint,
		XMLExportablePrototype, Paintable, Controllable, ModificationSource {

	/**
	 * Returns the groundwater holder to which this groundwater point belongs.
	 * 
	 * @return The associated groundwater holder.
	 */
	public GroundwaterHolder getGroundwaterHolder();

}
