/*
 * Models a distributed load between two end points, with its own magnitude at each end (q1, q2)
 * and a linear blend of the two in between. Every setter notifies the owning loadable through
 * setAsModified, but only when the stored value actually changes. The drawing helpers turn
 * magnitude, zoom factor and a direction angle into arrow tail positions; the angle is the load's
 * own under yield design and 90 degrees otherwise, and the nearest-point search samples eight
 * arrows. The load writes itself to XML and the nested importer reads it back, while the nested
 * restorator finds an existing load by index; validation controls and variable parameters are also
 * exposed here.
 */
package evrilio.talren.business.soilaction;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Loadable;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealDistributedLoadNegativeAngleError;
import evrilio.talren.business.control.RealDistributedLoadPoint1NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadPoint2NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadReversedPointsError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * This class represents a classic real distributed load, with a given
 * magnitude at its both extremities.
 */
public class RealDistributedLoad extends RealLoad implements SingleDistributedLoad,
		ConcreteDistributedLoad,
		XMLExportable<RealDistributedLoad,RealDistributedLoad.RealDistributedLoadImporter>,
		VariabilityProvider<RealDistributedLoad,RealDistributedLoad.RealDistributedLoadRestorator> {
	
	// ----- PROPERTIES ------------------------------------------------------
	
	/** The first point of the load. */
	private final Point2D point1 = new Point2D.Double();
	/** Flag indicating if the X-coordinate of the first point has been entered. */
	private boolean point1XEntered = false;
	/** Flag indicating if the Y-coordinate of the first point has been entered. */
	private boolean point1YEntered = false;
	/** The magnitude of the load at the first point of the load. */
	private double q1 = 0;
	/** The second point of the load. */
	private final Point2D point2 = new Point2D.Double();
	/** Flag indicating if the X-coordinate of the second point has been entered. */
	private boolean point2XEntered = false;
	/** Flag indicating if the Y-coordinate of the second point has been entered. */
	private boolean point2YEntered = false;
	/** The magnitude of the load at the second point of the load. */
	private double q2 = 0;
	
	// ----- INITIALIZATION --------------------------------------------------
	
	public RealDistributedLoad(Loadable loadable, String name) {
		super(loadable, name);
	}
	
	// ----- ACCESSORS -------------------------------------------------------

	public Point2D getPoint1() {
		// Returns a fresh copy, so a caller cannot move the internal point without going through a
		// setter and skipping the modification notice.
		return new Point2D.Double(point1.getX(), point1.getY());
	}
	
	public double getPoint1X() {
		return point1.getX();
	}
	
	public double getPoint1Y() {
		return point1.getY();
	}
	
	public void setPoint1(Point2D point1) {
		if (point1 == null) {
			throw new IllegalArgumentException("Point 1 must be not null");
		}
		// Both coordinates are compared with !=, so any difference in x or y marks the loadable as
		// modified, and a NaN coordinate always counts as a change.
		if (this.point1.getX() != point1.getX() || this.point1.getY() != point1.getY()) {
			loadable.setAsModified(this);
		}
		// setLocation copies the coordinates into the final internal point, so the caller's
		// Point2D object is not kept.
		this.point1.setLocation(point1);
	}
	
	/**
	 * Marks the loadable as modified before the point is changed, and only when x or y differs
	 * from the stored value.
	 */
	public void setPoint1(double x, double y) {
		if (point1.getX() != x || point1.getY() != y) {
			loadable.setAsModified(this);
		}
		point1.setLocation(x, y);
	}
	
	public void setPoint1X(double x) {
		if (point1.getX() != x) {
			loadable.setAsModified(this);
		}
		point1.setLocation(x, point1.getY());
	}
	
	public void setPoint1Y(double y) {
		if (point1.getY() != y) {
			loadable.setAsModified(this);
		}
		point1.setLocation(point1.getX(), y);
	}
	
	public boolean isPoint1XEntered() {
		return point1XEntered;
	}

	/**
	 * The entered flags are kept apart from the coordinates because an unset coordinate still
	 * reads as 0; they record whether a value was actually given.
	 */
	public void setPoint1XEntered(boolean point1XEntered) {
		if (this.point1XEntered != point1XEntered) {
			loadable.setAsModified(this);
		}
		this.point1XEntered = point1XEntered;
	}

	public boolean isPoint1YEntered() {
		return point1YEntered;
	}

	public void setPoint1YEntered(boolean point1YEntered) {
		if (this.point1YEntered != point1YEntered) {
			loadable.setAsModified(this);
		}
		this.point1YEntered = point1YEntered;
	}

	/**
	 * The tail sits at a distance of loadPixelLength/zoomFactor*q1/maxAbsQ in model units from
	 * point 1. For example, length 40, zoom 2, q1 10 and maxAbsQ 20 give 40/2*10/20 = 10, so at 90
	 * degrees the tail lands at (x, y+10).
	 */
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ1 = getQ1();
		double realAngleToUse;
		// The direction comes from the calculation method of the current stage's situation when
		// one exists, and from the loadable's default method otherwise. Only yield design uses the
		// stored angle; any other method forces 90 degrees.
		if (loadable.getCurrentStage() != null && loadable.getCurrentStage().getCurrentSituation() != null) {
			realAngleToUse = loadable.getCurrentStage().getCurrentSituation().getCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		} else {
			realAngleToUse = loadable.getDefaultCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		}
		// A negative q1 makes the length negative, which places the tail on the opposite side of
		// the point along the same direction.
		return new Point2D.Double(point1.getX()
					+ (loadable.getLoadPixelLength()/zoomFactor)*realQ1/maxAbsQ*Math.cos(realAngleToUse*Math.PI/180),
				point1.getY()
					+ (loadable.getLoadPixelLength()/zoomFactor)*realQ1/maxAbsQ*Math.sin(realAngleToUse*Math.PI/180));
	}
	
	/**
	 * Same construction as the left tail, but it starts from point 2 and is scaled by q2.
	 */
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ2 = getQ2();
		double realAngleToUse;
		if (loadable.getCurrentStage() != null && loadable.getCurrentStage().getCurrentSituation() != null) {
			realAngleToUse = loadable.getCurrentStage().getCurrentSituation().getCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		} else {
			realAngleToUse = loadable.getDefaultCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		}
		return new Point2D.Double(point2.getX()
					+ (loadable.getLoadPixelLength()/zoomFactor)*realQ2/maxAbsQ*Math.cos(realAngleToUse*Math.PI/180),
				point2.getY()
					+ (loadable.getLoadPixelLength()/zoomFactor)*realQ2/maxAbsQ*Math.sin(realAngleToUse*Math.PI/180));
	}
	
	public Point2D getNearestPoint(Point2D point, PaintInfo paintInfo) {
		// start with the segment joining the two tail points of the load
		Point2D nearestPoint = SegmentUtils.getNearestPointOnSegment(
				getLeftTailPoint(paintInfo), getRightTailPoint(paintInfo), point);
		// The distance to the segment joining the two tails is the starting best, and the arrows
		// checked below can only replace it with a strictly smaller distance.
		double distance = nearestPoint.distance(point);
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realAngleToUse;
		if (loadable.getCurrentStage() != null && loadable.getCurrentStage().getCurrentSituation() != null) {
			realAngleToUse = loadable.getCurrentStage().getCurrentSituation().getCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		} else {
			realAngleToUse = loadable.getDefaultCalculationMethod()
									== CalculationMethod.YIELD_DESIGN ? angle : 90;
		}
		double realQ1 = getQ1();
		double realQ2 = getQ2();
		// check also the 8 arrows spread along the load, extremities included
		for (int i = 0; i < 8; i++) {
			// With i running from 0 to 7, the factor takes eight evenly spaced values i/7 from 0
			// to 1, so the first arrow sits on point 1 and the last on point 2.
			double factor = i/7.0;
			double inverseFactor = 1.0 - factor;
			// Linear blend of the two normalized magnitudes. For example, q1 0, q2 14 and maxAbsQ
			// 14 give 0.5 at i = 7/2 if that step existed; at i = 1 they give 1/7.
			double currentQ = realQ1/maxAbsQ*inverseFactor + realQ2/maxAbsQ*factor;
			// The arrow head is the matching linear blend of the two end points, so it moves along
			// the load in step with the magnitude.
			Point2D headPoint = new Point2D.Double(
					point1.getX()*inverseFactor + point2.getX()*factor,
					point1.getY()*inverseFactor + point2.getY()*factor);
			// The tail is offset from the head the same way getLeftTailPoint offsets it, using the
			// blended magnitude and the angle chosen above.
			Point2D tailPoint = new Point2D.Double(
					headPoint.getX() + (loadable.getLoadPixelLength()/zoomFactor)*currentQ*Math.cos(realAngleToUse*Math.PI/180),
					headPoint.getY() + (loadable.getLoadPixelLength()/zoomFactor)*currentQ*Math.sin(realAngleToUse*Math.PI/180));
			// Each arrow is tested as a head-to-tail segment, so a click anywhere on an arrow
			// shaft can select the load.
			Point2D currentPoint = SegmentUtils.getNearestPointOnSegment(headPoint, tailPoint, point);
			double currentDistance = currentPoint.distance(point);
			// The strict comparison keeps the earlier candidate on a tie, so the tail segment wins
			// over an arrow at the same distance.
			if (currentDistance < distance) {
				distance = currentDistance;
				nearestPoint = currentPoint;
			}
		}
		// finally, return the nearest point
		return nearestPoint;
	}
	
	public double getQ1() {
		return q1;
	}

	/**
	 * The loadable is only marked modified when q1 really changes; assigning the same value leaves
	 * it untouched.
	 */
	public void setQ1(double q1) {
		if (this.q1 != q1) {
			loadable.setAsModified(this);
		}
		this.q1 = q1;
	}

	public Point2D getPoint2() {
		return new Point2D.Double(point2.getX(), point2.getY());
	}

	public double getPoint2X() {
		return point2.getX();
	}

	public double getPoint2Y() {
		return point2.getY();
	}

	public void setPoint2(Point2D point2) {
		if (point2 == null) {
			throw new IllegalArgumentException("Point 2 must be not null");
		}
		if (this.point2.getX() != point2.getX() || this.point2.getY() != point2.getY()) {
			loadable.setAsModified(this);
		}
		this.point2.setLocation(point2);
	}
	
	public void setPoint2(double x, double y) {
		if (point2.getX() != x || point2.getY() != y) {
			loadable.setAsModified(this);
		}
		point2.setLocation(x, y);
	}
	
	public void setPoint2X(double x) {
		if (point2.getX() != x) {
			loadable.setAsModified(this);
		}
		point2.setLocation(x, point2.getY());
	}
	
	public void setPoint2Y(double y) {
		if (point2.getY() != y) {
			loadable.setAsModified(this);
		}
		point2.setLocation(point2.getX(), y);
	}
	
	public boolean isPoint2XEntered() {
		return point2XEntered;
	}
	
	public void setPoint2XEntered(boolean point2XEntered) {
		if (this.point2XEntered != point2XEntered) {
			loadable.setAsModified(this);
		}
		this.point2XEntered = point2XEntered;
	}
	
	public boolean isPoint2YEntered() {
		return point2YEntered;
	}
	
	public void setPoint2YEntered(boolean point2YEntered) {
		if (this.point2YEntered != point2YEntered) {
			loadable.setAsModified(this);
		}
		this.point2YEntered = point2YEntered;
	}
	
	public double getQ2() {
		return q2;
	}

	public void setQ2(double q2) {
		if (this.q2 != q2) {
			loadable.setAsModified(this);
		}
		this.q2 = q2;
	}
	
	// ----- BUSINESS METHODS ------------------------------------------------

	public double getAbsoluteQ() {
		// The larger of the two end magnitudes, with signs ignored; q1 -5 and q2 3 give 5.
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}
	
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
	}
	
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// With no selection type given, the whole distributed load is used as the selectable area.
		return getSelectionBounds(paintInfo, DistributedLoadUtils.SelectionType.ALL_THE_DISTRIBUTED_LOAD);
	}
	
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, DistributedLoadUtils.SelectionType type) {
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo, type);
	}
	
	public String getPaintName() {
		return name;
	}

	public RealDistributedLoad cloneDistributedLoad(Loadable newLoadable, boolean keepComments) {
		RealDistributedLoad distributedLoad = new RealDistributedLoad(newLoadable, this.name);
		// Setting the point through the setter notifies newLoadable whenever the copied point
		// differs from the new load's initial (0,0) point.
		distributedLoad.setPoint1(this.point1);
		// The remaining fields are assigned directly, which bypasses their setters and so sends no
		// further modification notices.
		distributedLoad.point1XEntered = this.point1XEntered;
		distributedLoad.point1YEntered = this.point1YEntered;
		distributedLoad.q1 = this.q1;
		distributedLoad.setPoint2(this.point2);
		distributedLoad.point2XEntered = this.point2XEntered;
		distributedLoad.point2YEntered = this.point2YEntered;
		distributedLoad.q2 = this.q2;
		distributedLoad.angle = this.angle;
		return distributedLoad;
	}
	
	// ----- CONTROLS METHODS ------------------------------------------------

	/**
	 * Returns the specific control set for this kind of load.
	 */
	public ControlSet getControls(ControlSet controlSet) {
		// Adds the thirteen checks for this load to the given set and returns that same set, so
		// callers can chain further additions.
		controlSet.addControl(new RealLoadEmptyNameError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1YError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2YError(this));
		controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMinError(this));
		controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMaxError(this));
		controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMinError(this));
		controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMaxError(this));
		controlSet.addControl(new RealDistributedLoadReversedPointsError(this));
		controlSet.addControl(new RealDistributedLoadPoint1NotOnSegmentError(this));
		controlSet.addControl(new RealDistributedLoadPoint2NotOnSegmentError(this));
		controlSet.addControl(new RealDistributedLoadNegativeAngleError(this));
		return controlSet;
	}
	
	// ----- AS A VARIABILITY PROVIDER ---------------------------------------
	
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Only the two end magnitudes are offered as variable parameters; the coordinates and the
		// angle cannot be varied.
		return new SmartList<AvailableParameter>()
					.add2(new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q1))
					.add2(new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q2));
	}
	
	// ----- AS A LOAD INTERFACE ---------------------------------------------

	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("distributed_load_mini_icon.png");
	}

	public String getClassName() {
		return Resource.getLabel("charge_repartie");
	}
	
	public LoadFamily<?,?> transformToFamily() {
		return new DistributedLoadFamily(loadable, this);
	}
	
	// ----- AS AN XMLExportable ---------------------------------------------

	public Point2D getAnchorForComments() {
		// The anchor is the midpoint of the two end points; (0,0) and (4,2) give (2,1).
		return new Point2D.Double(
				(point1.getX() + point2.getX())/2.0,
				(point1.getY() + point2.getY())/2.0);
	}
	
	public Segment getSegment() {
		return null;
	}
	
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name is stored as the type so that a reader can choose the matching
		// importer, much as comment elements are dispatched by their own type attribute.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		element.addContent2(XMLUtils.exportToXML(point1, "point1"));
		// Attribute and child names here must match those read back in
		// RealDistributedLoadImporter, or a saved load cannot be restored.
		element.setAttribute2("point1XEntered", point1XEntered);
		element.setAttribute2("point1YEntered", point1YEntered);
		element.setAttribute2("q1", q1);
		element.addContent2(XMLUtils.exportToXML(point2, "point2"));
		element.setAttribute2("point2XEntered", point2XEntered);
		element.setAttribute2("point2YEntered", point2YEntered);
		element.setAttribute2("q2", q2);
		element.setAttribute2("angle", angle);
		return element;
	}
	
	public static class RealDistributedLoadImporter implements XMLImporter<RealDistributedLoad> {
		
		public RealDistributedLoad importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Requires the caller to have registered the owning loadable under "loadable" in the
			// reference container beforehand.
			RealDistributedLoad distributedLoad = new RealDistributedLoad((Loadable) referenceContainer.getReference("loadable"), (String) element.getAttributeValue2("name"));
			// The new load is registered as "commentable" before its comments are imported, so the
			// comment importers can find their owner.
			referenceContainer.addReference("commentable", distributedLoad);
			for (SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment element without a type attribute is read as a standard comment.
				if (commentElement.attributeExists2("type")) {
					type = (String) commentElement.getAttributeValue2("type");
				} else {
					// no type attribute: fall back to the standard comment
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(
						type,
						commentElement,
						referenceContainer);
				// An unrecognized comment type gives null; it is logged and skipped instead of
				// stopping the import.
				if (comment != null) {
					distributedLoad.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			// The points are set directly on the fields, so importing sends no modification
			// notices to the loadable.
			distributedLoad.point1.setLocation(XMLUtils.importPointFromXML(element.getChild2("point1")));
			// A missing entered flag defaults to true, so elements saved without these attributes
			// load with their coordinates counted as entered.
			distributedLoad.point1XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1XEntered", true);
			distributedLoad.point1YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1YEntered", true);
			// Unlike the flags, q1, q2 and angle have no default and are cast straight to Double.
			distributedLoad.q1 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q1");
			distributedLoad.point2.setLocation(XMLUtils.importPointFromXML(element.getChild2("point2")));
			distributedLoad.point2XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2XEntered", true);
			distributedLoad.point2YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2YEntered", true);
			distributedLoad.q2 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q2");
			distributedLoad.angle = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			return distributedLoad;
		}

	}
	
	// ----- AS AN XML VARIABILITY PROVIDER RESTORATOR ------------------------

	public static class RealDistributedLoadRestorator implements VariabilityProviderRestorator<RealDistributedLoad> {
		
		public RealDistributedLoad restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Instead of building a new load, this returns the loadable's existing concrete load
			// at the position stored in the providerIndex attribute.
			return ((Loadable) referenceContainer.getReference("loadable"))
					.getConcreteLoad(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
		
	}
	
}
