/*
 * Represents one mesh triangle as three node references plus an X and Y flow value for each node,
 * all owned by a Meshable. Each setter compares the new value with the stored one and, when they
 * differ, reports this triangle to the owner through setAsModified before storing the value.
 * Export writes each node as its position in the owner's current node sequence. The nested
 * importer turns those positions back into nodes through the "meshable" reference taken from the
 * reference container. That owner's nodes must therefore already be in place when a triangle is
 * read.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.MeshTriangleNotDistinctNodesError;
import evrilio.talren.business.control.MeshTriangleNullNode1Error;
import evrilio.talren.business.control.MeshTriangleNullNode2Error;
import evrilio.talren.business.control.MeshTriangleNullNode3Error;

public class StandardMeshTriangle implements MeshTriangle, XMLExportable<StandardMeshTriangle, StandardMeshTriangle.StandardMeshTriangleImporter>
{
	/**
	 * Owner that receives change notifications, supplies the node sequence used for index export
	 * and gives the triangle its position in getName.
	 */
	private final Meshable meshable;
	
	private MeshNode node1;
	private MeshNode node2;
	private MeshNode node3;
	
	private double node1FlowX;
	private double node1FlowY;
	private double node2FlowX;
	private double node2FlowY;
	private double node3FlowX;
	private double node3FlowY;
	
	/**
	 * Nodes are stored as given, so null is accepted here; getControls adds the null-node and
	 * distinct-node checks instead. All six flows start at 0.0, and building a triangle does not
	 * notify the owner.
	 */
	public StandardMeshTriangle(Meshable meshable, MeshNode node1, MeshNode node2, MeshNode node3)
	{
		this.meshable = meshable;
		this.node1 = node1;
		this.node2 = node2;
		this.node3 = node3;
		node1FlowX = 0.0;
		node2FlowX = 0.0;
		node3FlowX = 0.0;
		node1FlowY = 0.0;
		node2FlowY = 0.0;
		node3FlowY = 0.0;
	}

	@Override
	public Meshable getMeshable()
	{
		return meshable;
	}

	@Override
	public MeshNode getNode1()
	{
		return node1;
	}

	@Override
	public void setNode1(MeshNode node1)
	{
		// A null-aware "values differ" test: null to node and node to null both mark the owner, as
		// do two non-null nodes that are not equal. Null to null and equal nodes store silently.
		// setNode2 and setNode3 follow the same rule.
		if ((this.node1 == null && node1 != null) || (this.node1 != null && node1 == null) || (this.node1 != null && node1 != null && !this.node1.equals(node1)))
		{
			meshable.setAsModified(this);
		}
		this.node1 = node1;
	}

	@Override
	public MeshNode getNode2()
	{
		return node2;
	}

	@Override
	public void setNode2(MeshNode node2)
	{
		if ((this.node2 == null && node2 != null) || (this.node2 != null && node2 == null) || (this.node2 != null && node2 != null && !this.node2.equals(node2)))
		{
			meshable.setAsModified(this);
		}
		this.node2 = node2;
	}

	@Override
	public MeshNode getNode3()
	{
		return node3;
	}

	@Override
	public void setNode3(MeshNode node3)
	{
		if ((this.node3 == null && node3 != null) || (this.node3 != null && node3 == null) || (this.node3 != null && node3 != null && !this.node3.equals(node3)))
		{
			meshable.setAsModified(this);
		}
		this.node3 = node3;
	}

	@Override
	public double getNode1FlowX()
	{
		return node1FlowX;
	}

	@Override
	public void setNode1FlowX(double node1FlowX)
	{
		// Exact double comparison, so rewriting the same value sends no notification. NaN never
		// equals itself, so storing NaN over NaN always notifies.
		if (this.node1FlowX != node1FlowX)
		{
			meshable.setAsModified(this);
		}
		this.node1FlowX = node1FlowX;
	}

	@Override
	public double getNode1FlowY()
	{
		return node1FlowY;
	}

	@Override
	public void setNode1FlowY(double node1FlowY)
	{
		if (this.node1FlowY != node1FlowY)
		{
			meshable.setAsModified(this);
		}
		this.node1FlowY = node1FlowY;
	}

	@Override
	public double getNode2FlowX()
	{
		return node2FlowX;
	}

	@Override
	public void setNode2FlowX(double node2FlowX)
	{
		if (this.node2FlowX != node2FlowX)
		{
			meshable.setAsModified(this);
		}
		this.node2FlowX = node2FlowX;
	}

	@Override
	public double getNode2FlowY()
	{
		return node2FlowY;
	}

	@Override
	public void setNode2FlowY(double node2FlowY)
	{
		if (this.node2FlowY != node2FlowY)
		{
			meshable.setAsModified(this);
		}
		this.node2FlowY = node2FlowY;
	}

	@Override
	public double getNode3FlowX()
	{
		return node3FlowX;
	}

	@Override
	public void setNode3FlowX(double node3FlowX)
	{
		if (this.node3FlowX != node3FlowX)
		{
			meshable.setAsModified(this);
		}
		this.node3FlowX = node3FlowX;
	}

	@Override
	public double getNode3FlowY()
	{
		return node3FlowY;
	}

	@Override
	public void setNode3FlowY(double node3FlowY)
	{
		if (this.node3FlowY != node3FlowY)
		{
			meshable.setAsModified(this);
		}
		this.node3FlowY = node3FlowY;
	}

	@Override
	public void setFlowX(double node1FlowX, double node2FlowX, double node3FlowX)
	{
		// At most one notification covers all three values, however many of them change.
		if (this.node1FlowX != node1FlowX 
				|| this.node2FlowX != node2FlowX 
				|| this.node3FlowX != node3FlowX)
		{
			meshable.setAsModified(this);
		}
		this.node1FlowX = node1FlowX;
		this.node2FlowX = node2FlowX;
		this.node3FlowX = node3FlowX;
	}

	@Override
	public void setFlowY(double node1FlowY, double node2FlowY, double node3FlowY)
	{
		if (this.node1FlowY != node1FlowY
				|| this.node2FlowY != node2FlowY
				|| this.node3FlowY != node3FlowY)
		{
			meshable.setAsModified(this);
		}
		this.node1FlowY = node1FlowY;
		this.node2FlowY = node2FlowY;
		this.node3FlowY = node3FlowY;
	}

	@Override
	public String getName()
	{
		// The displayed number is one-based: a triangle at index 0 in its owner is shown as number
		// 1.
		return Resource.getLabel("triangle_maillage")+" "+(meshable.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+meshable.getName();
	}

	@Override
	public String getClassName()
	{
		return Resource.getLabel("triangle_maillage");
	}

	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		controlSet.addControl(new MeshTriangleNullNode1Error(this, meshable));
		controlSet.addControl(new MeshTriangleNullNode2Error(this, meshable));
		controlSet.addControl(new MeshTriangleNullNode3Error(this, meshable));
		controlSet.addControl(new MeshTriangleNotDistinctNodesError(this, meshable));
		return controlSet;
	}

	@Override
	public boolean shouldRemoveResultFiles(Situation situation)
	{
		// Identity test: result files are flagged only when the situation examines this very owner
		// object.
		return situation.getExaminable() == meshable;
	}

	@Override
	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		Sequence<MeshNode> sequence = meshable.getMeshNodes();
		// Node references become positions in the owner's node order at export time, so reordering
		// nodes changes the exported indices.
		MeshNode[] meshNodes = sequence.toArray(new MeshNode[sequence.size()]);
		element.setAttribute2("node1", indexOf(meshNodes, node1));
		element.setAttribute2("node2", indexOf(meshNodes, node2));
		element.setAttribute2("node3", indexOf(meshNodes, node3));
		element.setAttribute2("node1FlowX", node1FlowX);
		element.setAttribute2("node1FlowY", node1FlowY);
		element.setAttribute2("node2FlowX", node2FlowX);
		element.setAttribute2("node2FlowY", node2FlowY);
		element.setAttribute2("node3FlowX", node3FlowX);
		element.setAttribute2("node3FlowY", node3FlowY);
		return element;
	}
	
	/**
	 * Linear scan that returns the first element equal to the object. A null node never matches,
	 * so it is written as -1, which the importer reads back as null.
	 */
	private static int indexOf(MeshNode[] array, MeshNode object)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].equals(object))
			{
				return i;
			}
		}
		return -1;
	}
	
	public static class StandardMeshTriangleImporter implements XMLImporter<StandardMeshTriangle>
	{
		public StandardMeshTriangle importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// The caller must register the owning Meshable under "meshable" before triangles are
			// imported.
			Meshable meshable = (Meshable)referenceContainer.getReference("meshable");
			
			
			MeshNode node1;
			
			
			// The "node1" attribute is preferred, and "point1" is read when it is absent; in both
			// cases -1 becomes a null node. The same pattern is used for nodes 2 and 3.
			if (element.attributeExists2("node1"))
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node1") == -1)
					node1 = null;
				else
					node1 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node1"));
			}
			else
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1") == -1)
					node1 = null;
				else
					node1 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
			}
			

			
			MeshNode node2;
			
			if (element.attributeExists2("node2"))
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node2") == -1)
					node2 = null;
				else
					node2 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node2"));
			}
			else
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2") == -1)
					node2 = null;
				else
					node2 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
			}
			
			
			
			MeshNode node3;
			
			if (element.attributeExists2("node3"))
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node3") == -1)
					node3 = null;
				else
					node3 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node3"));
			}
			else
			{
				if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point3") == -1)
					node3 = null;
				else
					node3 = meshable.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point3"));
			}
			
			
			

			// Flows are written straight into the fields, bypassing the setters, so importing
			// never marks the owner modified. Missing flow attributes default to 0.0.
			StandardMeshTriangle meshTriangle = new StandardMeshTriangle(meshable, node1, node2, node3);
			meshTriangle.node1FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowX", 0.0);
			meshTriangle.node1FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowY", 0.0);
			meshTriangle.node2FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowX", 0.0);
			meshTriangle.node2FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowY", 0.0);
			meshTriangle.node3FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowX", 0.0);
			meshTriangle.node3FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowY", 0.0);
			return meshTriangle;
		}
	}
}
