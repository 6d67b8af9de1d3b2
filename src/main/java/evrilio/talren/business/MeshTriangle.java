package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Represents one triangle of a mesh, used for hydraulic computations. In addition to its three
 * nodes, it contains hydraulic flows through each node.
 */
public interface MeshTriangle extends Controllable, XMLExportablePrototype, ModificationSource {

	/**
	 * Returns the meshable, to which this triangle is associated.
	 * 
	 * @return The associated meshable.
	 */
	public Meshable getMeshable();

	/**
	 * Returns the first node connected to this triangle.
	 * 
	 * @return The first node field.
	 */
	public MeshNode getNode1();

	/** Modifies the first node of this triangle. */
	public void setNode1(MeshNode newNode1);

	/**
	 * Returns the second node connected to this triangle.
	 * 
	 * @return The second node field.
	 */
	public MeshNode getNode2();

	/** Modifies the second node of this triangle. */
	public void setNode2(MeshNode newNode2);

	/**
	 * Returns the third node connected to this triangle.
	 * 
	 * @return The third node field.
	 */
	public MeshNode getNode3();

	/** Modifies the third node of this triangle. */
	public void setNode3(MeshNode newNode3);

	/**
	 * Returns the infiltration flux through node 1, following the horizontal (= X) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 1, on horizontal axis.
	 */
	public double getNode1FlowX();

	/**
	 * Sets a new value for the infiltration flux through node 1, following the horizontal (= X)
	 * axis of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 1, on horizontal axis.
	 */
	public void setNode1FlowX(double newFlow);

	/**
	 * Returns the infiltration flux through node 1, following the vertical (= Y) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 1, on vertical axis.
	 */
	public double getNode1FlowY();

	/**
	 * Sets a new value for the infiltration flux through node 1, following the vertical (= Y) axis
	 * of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 1, on vertical axis.
	 */
	public void setNode1FlowY(double newFlow);

	/**
	 * Returns the infiltration flux through node 2, following the horizontal (= X) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 2, on horizontal axis.
	 */
	public double getNode2FlowX();

	/**
	 * Sets a new value for the infiltration flux through node 2, following the horizontal (= X)
	 * axis of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 2, on horizontal axis.
	 */
	public void setNode2FlowX(double newFlow);

	/**
	 * Returns the infiltration flux through node 2, following the vertical (= Y) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 2, on vertical axis.
	 */
	public double getNode2FlowY();

	/**
	 * Sets a new value for the infiltration flux through node 2, following the vertical (= Y) axis
	 * of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 2, on vertical axis.
	 */
	public void setNode2FlowY(double newFlow);

	/**
	 * Returns the infiltration flux through node 3, following the horizontal (= X) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 3, on horizontal axis.
	 */
	public double getNode3FlowX();

	/**
	 * Sets a new value for the infiltration flux through node 3, following the horizontal (= X)
	 * axis of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 3, on horizontal axis.
	 */
	public void setNode3FlowX(double newFlow);

	/**
	 * Returns the infiltration flux through node 3, following the vertical (= Y) axis of the
	 * Cartesian coordinate system.
	 * 
	 * @return The infiltration flux through node 3, on vertical axis.
	 */
	public double getNode3FlowY();

	/**
	 * Sets a new value for the infiltration flux through node 3, following the vertical (= Y) axis
	 * of the Cartesian coordinate system.
	 * 
	 * @param newFlow The new infiltration flux through node 3, on vertical axis.
	 */
	public void setNode3FlowY(double newFlow);

	/** Changes the flows of the three nodes on the horizontal axis. */
	public void setFlowX(double newFlow1, double newFlow2, double newFlow3);

	/** Changes the flows of the three nodes on the vertical axis. */
	public void setFlowY(double newFlow1, double newFlow2, double newFlow3);

}
