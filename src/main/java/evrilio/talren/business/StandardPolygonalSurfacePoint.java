/*
 * A point of a polygonal surface layout that holds coordinates, a pore pressure and a movement,
 * and reports its changes to the holder that owns it. The setters compare old and new values and
 * call the holder's setAsModified only on a change, and both base-class notifications and
 * setAsModified are routed to that holder. For drawing, the point gives a round selection area
 * sized from the snap step and the zoom, and its name uses its 1-based position in the holder.
 * Export writes type, coordinates, pore pressure and a movement child, and the nested importer
 * reads them back.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Represents point that can be put in <code>PolygonalSurfaceHolder</code>'s
 * layout.
 */
public class StandardPolygonalSurfacePoint extends AbstractPoint
implements PolygonalSurfacePoint, XMLExportable<
		StandardPolygonalSurfacePoint,
		StandardPolygonalSurfacePoint.StandardPolygonalSurfacePointImporter
			> {
	
	/**
	 * Holder holding current point (layout).
	 */
	private final PolygonalSurfaceHolder polygonalSurfaceHolder;
	
	/**
	 * Pore pressure at this point.
	 */
	private double porePressure;
	
	/**
	 * Movement to manipulate point location. 
	 */
	private PointMovement<?> movement;
	
	/**
	 * Constructs a polygonal surface point.
	 * @param polygonalSurfaceHolder
	 */
	public StandardPolygonalSurfacePoint(
			PolygonalSurfaceHolder polygonalSurfaceHolder) {
		this.polygonalSurfaceHolder = polygonalSurfaceHolder;
		this.porePressure = 0;
		// Each new point starts with a StationaryMovement bound to itself, so getMovement,
		// getControls and exportToXML have a movement before setMovement is ever called.
		this.movement = new StationaryMovement(this);
	}
	
	/**
	 * Constructs a polygonal surface point with given values.
	 * @param polygonalSurfaceHolder
	 * @param x
	 * @param y
	 * @param porePressure Pore pressure at this point.
	 */
	public StandardPolygonalSurfacePoint(
			PolygonalSurfaceHolder polygonalSurfaceHolder,
			double x, double y, double porePressure) {
		super(x, y);
		this.polygonalSurfaceHolder = polygonalSurfaceHolder;
		this.porePressure = porePressure;
		this.movement = new StationaryMovement(this);
	}
	
	/**
	 * @return Holder holding current point (layout).
	 */
	@Override
	public PolygonalSurfaceHolder getPolygonalSurfaceHolder() {
		return polygonalSurfaceHolder;
	}
	
	/**
	 * Sets new location for current point.
	 * @param vertex
	 */
	@Override
	public void setLocation(Vertex vertex) {
		// Delegates to the two-coordinate setLocation inherited from AbstractPoint, so any change
		// notification comes from that method.
		setLocation(vertex.getX(), vertex.getY());
	}

	@Override
	protected Modifiable getModifiableToNotify() {
		// Changes made through the base class are reported to the holder rather than to the point.
		return polygonalSurfaceHolder;
	}
	
	/**
	 * @return Pore pressure at this point.
	 */
	@Override
	public double getPorePressure() {
		return porePressure;
	}

	/**
	 * Sets pore pressure at this point.
	 * @param porePressure
	 */
	@Override
	public void setPorePressure(double porePressure) {
		// The holder is marked only when the value differs, so setting 10.0 over 10.0 marks
		// nothing, but the field is still written.
		if (this.porePressure != porePressure) {
			polygonalSurfaceHolder.setAsModified(this);
		}
		this.porePressure = porePressure;
	}
	
	/**
	 * @return Movement in current point.
	 */
	@Override
	public PointMovement<?> getMovement() {
		return movement;
	}

	/**
	 * Sets movement of current point.
	 * @param movement
	 */
	@Override
	public void setMovement(PointMovement<?> movement) {
		// Rejecting null keeps movement non-null, which getControls, exportToXML and
		// clonePolygonalSurfacePoint rely on when they call it.
		if (movement == null) {
			throw new IllegalArgumentException(
					"Movement must be not null");
		}
		// This is a reference comparison, so a distinct but equal movement object still marks the
		// holder modified.
		if (this.movement != movement) {
			polygonalSurfaceHolder.setAsModified(this);
		}
		this.movement = movement;
	}
	
	/**
	 * @param newPolygonalSurfaceHolder
	 * @return New polygonal surface point clone
	 * situated under other holder.
	 */
	@Override
	public PolygonalSurfacePoint clonePolygonalSurfacePoint(
			PolygonalSurfaceHolder newPolygonalSurfaceHolder) {
		StandardPolygonalSurfacePoint polygonalSurfacePoint =
			new StandardPolygonalSurfacePoint(
					newPolygonalSurfaceHolder, x, y, porePressure);
		// The movement is cloned with the new point as its owner, replacing the StationaryMovement
		// made by the constructor, so the clone's movement points to the clone and not to this
		// point.
		polygonalSurfacePoint.movement =
			this.movement.clonePointMovement(polygonalSurfacePoint);
		return polygonalSurfacePoint;
	}
	
	/**
	 * @return Name referenced to owner.
	 */
	@Override
	public String getName() {
		// The position is indexOf plus one, so the point at index 0 is shown as number 1.
		return Resource.getLabel("point_polygonal") + " "
			+ (polygonalSurfaceHolder.indexOf(this) + 1) + " "
			+ Resource.getLabel("de") + " " + polygonalSurfaceHolder.getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("point_polygonal");
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return new DefaultGraphicalBounds(true);
	}
	
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The radius is the snap step divided by the zoom factor. A step of 10 at zoom 2 gives 5,
		// so the radius shrinks in layout units as the zoom grows.
		return new RoundSelectionBounds(
				new Point2D.Double(x, y),
				this.polygonalSurfaceHolder.getExaminable().getStaged().
					getSnapToGeometryStep() / paintInfo.getZoomFactor());
	}
	
	@Override
	public String getPaintName() {
		return "(x=" + Tools.formatValue(x,
				GUIFactory.DECIMAL_FORMATTER_00) + " y="
				+ Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Controls come only from the movement. The same set is filled and then returned.
		movement.getControls(controlSet);
		return controlSet;
	}

	
	@Override
	public boolean shouldRemoveResultFiles(Situation situation) {
		// Identity check: result files are removed only for this point's own holder.
		return situation == polygonalSurfaceHolder;
	}

	@Override
	public void setAsModified(ModificationSource source) {
		polygonalSurfaceHolder.setAsModified(source);
	}
	
	@Override
	public Point2D getPoint2D() {
		// The point is itself a Point2D through AbstractPoint, so the same object is returned.
		return this;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		// Making element
		SmartElement element = new DefaultSmartElement(elementName);
		
		// Adding attributes
		element.setAttribute2("type", getClass().getSimpleName());
		// Coordinates are written at full precision, and the importer truncates them with
		// DECIMAL_FORMATTER_000 when it reads them back.
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		element.setAttribute2("porePressure", porePressure);
		
		// Adding children
		element.addContent2(movement, "movement");
		
		return element;
	}
	
	// ---------------------------------------------- Importer class
	
	public static class StandardPolygonalSurfacePointImporter
	implements XMLImporter<StandardPolygonalSurfacePoint> {

		/**
		 * The holder must already be registered in the container under "polygonalSurfaceHolder"
		 * before this runs.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public StandardPolygonalSurfacePoint importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
		throws ReferenceNotFoundException, Exception {
			// Obtaining required references
			PolygonalSurfaceHolder polygonalSurfaceHolder =
				referenceContainer.getReference("polygonalSurfaceHolder");
			
			// Creating new object
			StandardPolygonalSurfacePoint polygonalSurfacePoint =
				new StandardPolygonalSurfacePoint(polygonalSurfaceHolder);
			
			// Importing attributes
			polygonalSurfacePoint.x = Tools.truncateValue(element.
					getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"),
					GUIFactory.DECIMAL_FORMATTER_000);
			polygonalSurfacePoint.y = Tools.truncateValue(element.
					getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"),
					GUIFactory.DECIMAL_FORMATTER_000);
			// Unlike x and y, pore pressure is read without truncation.
			polygonalSurfacePoint.porePressure = element.getAttributeValue2(
						XMLExportablePrototype.DOUBLE, "porePressure");
			
			// Adding references
			referenceContainer.addReference("polygonalSurfacePoint",
					polygonalSurfacePoint);
			// The point is registered under both keys before its movement child is imported, so it
			// is already in the container while that import runs.
			referenceContainer.addReference("movablePoint",
					polygonalSurfacePoint);
			
			// Importing children
			SmartElement movementElement = element.getChild2("movement");
			if (movementElement != null) {
				// The movementType attribute chooses the class. The historical names
				// "StationaryMovement" and "LinearMovement" map to those two classes.
				String type = movementElement.getAttributeValue2("movementType");
				PointMovement movement =
					AutomaticXMLImporter.instance(PointMovement.class).
						addHistoricalAssociation("StationaryMovement",
							StationaryMovement.class).
						addHistoricalAssociation("LinearMovement",
							LinearMovement.class).
						importFromXML(type, movementElement, referenceContainer);
				// If no movement child exists, or the importer returns null, the point keeps the
				// StationaryMovement set by the constructor. In the null case the unknown type is
				// logged.
				if (movement != null) {
					polygonalSurfacePoint.movement = movement;
				} else {
					Common.getLogger().warn(
							"Unknown type of movement found (" + type + ")");
				}
			}
			
			return polygonalSurfacePoint;
		}
		
	}
}
