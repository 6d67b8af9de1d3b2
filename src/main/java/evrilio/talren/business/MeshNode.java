package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Represents one node of a mesh, also having hydraulic parameters such as potential and pressure.
 */
public interface MeshNode extends Vertex, Paintable, Controllable, XMLExportablePrototype,
		ModificationSource {

	/**
	 * Returns the meshable, to which the node is associated.
	 * 
	 * @return The associated meshable.
	 */
	public Meshable getMeshable();

	/** Changes the location of this vertex. */
	public void setLocation(double newAbscissa, double newOrdinate);

	/** Changes the location of this vertex. */
	public void setLocation(Point2D newLocation);

	/** Changes the location of this vertex. */
	public void setLocation(Vertex newLocation);

	/** Returns the pressure carried by this node. */
	public double getPressure();

	/**
	 * Changes the pressure carried by this node.
	 * 
	 * @param newPressure the new pressure.
	 */
	public void setPressure(double newPressure);

	/** Returns the potential carried by this node. */
	public double getPotential();

	/**
	 * Changes the potential carried by this node.
	 * 
	 * @param newPotential the new potential.
	 */
	public void setPotential(double newPotential);

	/**
	 * Changes both the pressure and the potential.
	 * 
	 * @param newPressure the new pressure.
	 * @param newPotential the new potential.
	 */
	public void setPressureAndPotential(double newPressure, double newPotential);
}
