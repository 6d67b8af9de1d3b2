/*
 * Represents one node of a mesh, owned by a meshable. It extends the shared point class with a
 * pressure and a potential. Each setter compares old and new values and tells the meshable only on
 * a real change; the combined setter sends at most one notice for both fields. The node draws as a
 * zero-size box and is picked within a radius that depends on the zoom. Its name and paint label
 * come from its index in the meshable. Export writes class name, x, y, pressure and potential. The
 * nested importer rebuilds the node from the "meshable" reference.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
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
import evrilio.talren.business.control.MeshNodeXOutsideXMaxError;
import evrilio.talren.business.control.MeshNodeXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class  StandardMeshNode extends AbstractPoint implements MeshNode,
XMLExportable<StandardMeshNode,StandardMeshNode.StandardMeshNodeImporter>
{	
	
	/**
	 * Final, fixed at construction; it is the node's owner for naming, controls, change notices
	 * and the result-file check.
	 */
	private final Meshable meshable;
	private double pressure;
	private double potential;

	/**
	 * The one-argument form leaves pressure and potential at zero and does not pass coordinates to
	 * the superclass constructor.
	 */
	public StandardMeshNode(Meshable meshable)
	{
		this.meshable = meshable;
		this.pressure = 0;
		this.potential = 0;
	}
	
	
	public StandardMeshNode(Meshable meshable, double x, double y, double pressure, double potential)
	{
		super(x, y);
		this.meshable = meshable;
		this.pressure = pressure;
		this.potential = potential;
	}


	@Override
	public Meshable getMeshable()
	{
		return meshable;
	}
	
	
	@Override
	public void setLocation(Vertex vertex)
	{
		// Only the vertex's x and y are taken; the pressure and potential stay as they were.
		setLocation(vertex.getX(), vertex.getY());
	}
	
	
	@Override
	protected Modifiable getModifiableToNotify()
	{
		// Names the meshable as the object to notify, the same object the pressure and potential
		// setters call directly.
		return meshable;
	}
	
	
	@Override
	public double getPressure()
	{
		return pressure;
	}


	@Override
	public void setPressure(double pressure)
	{
		// Notification comes before the store and only when the value differs, so setting the same
		// pressure twice notifies once at most.
		if (this.pressure != pressure)
		{
			// Tell the meshable that the pressure has changed.
			meshable.setAsModified(this);
		}
		this.pressure = pressure;
	}
	
	
	@Override
	public double getPotential()
	{
		return potential;
	}


	@Override
	public void setPotential(double potential)
	{
		// Same rule as for pressure: only a changed potential notifies the meshable.
		if (this.potential != potential)
		{
			// Tell the meshable that the potential has changed.
			meshable.setAsModified(this);
		}
		this.potential = potential;
	}
	
	
	@Override
	public void setPressureAndPotential(double pressure, double potential)
	{
		// One combined check means a call that changes both values sends a single notice instead
		// of two; e.g. (1,2) to (3,4) notifies once, and (1,2) to (1,2) not at all.
		if ((this.pressure != pressure) || (this.potential != potential))
		{
			// Tell the meshable that the pressure and/or potential have changed.
			meshable.setAsModified(this);
		}
		this.pressure = pressure;
		this.potential = potential;
	}
	

	@Override
	public String getName(){
		// Numbered by the meshable's indexOf plus one, so the node at index 0 is point 1.
		return Resource.getLabel("point_maillage")+" "+(meshable.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+meshable.getName();
	}


	@Override
	public String getClassName(){
		return Resource.getLabel("point_maillage");
	}


	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
	{
		// Min and max are both the node's own coordinates, giving a box of zero width and height.
		return new DefaultGraphicalBounds(x, x, y, y);
	}


	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
	{
		// The radius is the snap-to-geometry step divided by the zoom factor; with a step of 10
		// and zoom 2 the radius is 5 model units, so the pick area on screen stays the same size
		// as the zoom changes.
		return new RoundSelectionBounds(getLocation(), meshable.getStaged().getSnapToGeometryStep()/paintInfo.getZoomFactor());
	}


	@Override
	public String getPaintName(){
		// This label looks the node up with indexOf2 on the meshable's node list, while getName
		// uses the meshable's indexOf; both add one.
		return Resource.getLabel("noeud")+" "+(meshable.getMeshNodes().indexOf2(this)+1);
	}
	
	
	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// Both checks get the node and its meshable; the caller's set is returned after they are
		// added.
		controlSet.addControl(new MeshNodeXOutsideXMinError(this, meshable));
		controlSet.addControl(new MeshNodeXOutsideXMaxError(this, meshable));
		return controlSet;
	}
	
	
	/**
	 * Compared by reference, so only the exact meshable object makes this true.
	 */
	@Override
	public boolean shouldRemoveResultFiles(Situation situation)
	{	
		// Result files should be removed if our meshable is an examinable of the Situation.
		return (situation.getExaminable() ==  meshable);
	}
	
	
	@Override
	public Point2D getPoint2D(){
		// Returns the node itself, which the Point2D return type allows only because the
		// superclass is a Point2D.
		return this;
	}

	
	
	
	
	
	
	// ###	XMLExportable	###
	
	
	@Override
	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		// All four numbers are written unrounded; the meshable is not exported and comes back from
		// the reference container.
		element.setAttribute2("pressure", pressure);
		element.setAttribute2("potential", potential);
		return element;
	}
	
	
	
	public static class StandardMeshNodeImporter implements XMLImporter<StandardMeshNode>
	{
		@Override
		public StandardMeshNode importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// A "meshable" reference must already be in the container when nodes are imported.
			StandardMeshNode meshNode = new StandardMeshNode((Meshable)referenceContainer.getReference("meshable"));
			// x and y are truncated with GUIFactory.DECIMAL_FORMATTER_000, while pressure and
			// potential are assigned with no truncation.
			meshNode.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
			meshNode.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
			meshNode.pressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pressure");
			// Unlike pressure, potential is read with an extra 0.0 argument to getAttributeValue2.
			meshNode.potential = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "potential", 0.0);

			return meshNode;
		}	
	}
	
	
}
