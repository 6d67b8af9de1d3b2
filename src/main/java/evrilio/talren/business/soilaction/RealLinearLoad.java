/*
 * Models a linear load anchored at a point, with an intensity q, a spread width and angle, and a
 * value m, on top of the name, angle and comments kept by RealLoad. Every setter compares the new
 * value with the stored one and calls loadable.setAsModified(this) only when they differ, then
 * stores the value. getTailPoint, getGraphicalBounds and getSelectionBounds turn that state into
 * drawing and hit-test geometry, the last two through LinearLoadUtils. exportToXML and the nested
 * RealLinearLoadImporter use the same attribute names, while RealLinearLoadRestorator finds an
 * existing load again by the providerIndex that RealLoad.storeToXML writes.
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
import evrilio.talren.business.Comment;
import evrilio.talren.business.Loadable;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointXError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMaxError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

public class RealLinearLoad extends RealLoad implements SingleLinearLoad, ConcreteLinearLoad, XMLExportable<RealLinearLoad, RealLinearLoad.RealLinearLoadImporter>, VariabilityProvider<RealLinearLoad, RealLinearLoad.RealLinearLoadRestorator> {
	/**
	 * The point is final and changed in place through setLocation, so every reader holding it
	 * through getAnchorForComments sees later moves.
	 */
	private final Point2D point;
	/**
	 * These flags are kept apart from the coordinates. The constructor sets both to false while
	 * the point sits at (0,0), but the importer defaults them to true when the attribute is
	 * missing.
	 */
	private boolean pointXEntered;
	private boolean pointYEntered;
	private double q;
	private double spreadBaseWidth;
	private double spreadAngle;
	private double m;
	
	public RealLinearLoad(Loadable loadable, String name) {
		super(loadable, name);
		
		pointXEntered = false;
		pointYEntered = false;
		point = new Point2D.Double();
		q = 0.0d;
		spreadBaseWidth = 0.0d;
		spreadAngle = 0.0d;
		m = 0.0d;
	}

	@Override
	public Point2D getPoint() {
		// A fresh copy is returned so that a caller editing it cannot change the stored point
		// without going through a setter and setAsModified.
		return new Point2D.Double(point.getX(), point.getY());
	}

	@Override
	public double getPointX() {
		return point.getX();
	}

	@Override
	public double getPointY() {
		return point.getY();
	}

	public void setPoint(Point2D point) {
		if (point == null) throw new IllegalArgumentException("Point must be not null");
		
		// An exact double comparison decides the modification notice, so setting the same
		// coordinates again leaves the loadable unmarked.
		if ((this.point.getX() != point.getX()) || (this.point.getY() != point.getY())) {
			loadable.setAsModified(this);
		}
		
		// setLocation copies the coordinates, so the caller's Point2D is not kept.
		this.point.setLocation(point);
	}
	
	public void setPoint(double x, double y) {
		if ((point.getX() != x) || (point.getY() != y)) {
			loadable.setAsModified(this);
		}
		
		point.setLocation(x, y);
	}
	
	public void setPointX(double x) {
		if (point.getX() != x) {
			loadable.setAsModified(this);
		}
		
		point.setLocation(x, point.getY());
	}
	
	public void setPointY(double y) {
		if (point.getY() != y) {
			loadable.setAsModified(this);
		}
		
		point.setLocation(point.getX(), y);
	}
	
	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	@Override
	public void setPointXEntered(boolean pointXEntered) {
		if (this.pointXEntered != pointXEntered) {
			loadable.setAsModified(this);
		}
		
		this.pointXEntered = pointXEntered;
	}

	@Override
	public boolean isPointYEntered() {
		return pointYEntered;
	}

	@Override
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered) {
			loadable.setAsModified(this);
		}
		
		this.pointYEntered = pointYEntered;
	}

	@Override
	public Point2D getTailPoint(PaintInfo paintInfo) {
		// The arrow length in model units is loadPixelLength / zoomFactor * q / maxAbsQ, and its
		// direction comes from angle, converted from degrees to radians. For example, pixel length
		// 50, zoom 2, q 10, maximum 20 and angle 90 give 50/2*10/20 = 12.5, with cos 0 and sin 1,
		// so the tail is (x, y+12.5). A negative q puts the tail on the opposite side.
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ = getQ();
		
		return new Point2D.Double(
			point.getX() + loadable.getLoadPixelLength() / zoomFactor * realQ / maxAbsQ * Math.cos((angle * Math.PI) / 180.0d),
			point.getY() + loadable.getLoadPixelLength() / zoomFactor * realQ / maxAbsQ * Math.sin((angle * Math.PI) / 180.0d)
		);
	}

	@Override
	public double getQ() {
		return q;
	}

	public void setQ(double q) {
		if (this.q != q) {
			loadable.setAsModified(this);
		}
		
		this.q = q;
	}

	@Override
	public double getSpreadBaseWidth() {
		return spreadBaseWidth;
	}

	public void setSpreadBaseWidth(double spreadBaseWidth) {
		if (this.spreadBaseWidth != spreadBaseWidth) {
			loadable.setAsModified(this);
		}
		
		this.spreadBaseWidth = spreadBaseWidth;
	}

	@Override
	public double getSpreadAngle() {
		return spreadAngle;
	}

	public void setSpreadAngle(double spreadAngle) {
		if (this.spreadAngle != spreadAngle) {
			loadable.setAsModified(this);
		}
		
		this.spreadAngle = spreadAngle;
	}

	@Override
	public double getM() {
		return m;
	}

	public void setM(double m) {
		if (this.m != m) {
			loadable.setAsModified(this);
		}
		
		this.m = m;
	}

	@Override
	public double getAbsoluteQ() {
		// Only the sign is dropped, so a q of -15 gives 15.
		return Math.abs(getQ());
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The default selection covers the whole load. The overload below lets callers ask for
		// another SelectionType.
		return getSelectionBounds(paintInfo, LinearLoadUtils.SelectionType.ALL_THE_LINEAR_LOAD);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, LinearLoadUtils.SelectionType selectionType) {
		return LinearLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public String getPaintName() {
		return name;
	}
	
	/**
	 * Only the point goes through a setter, so newLoadable is marked modified when the point is
	 * not (0,0). All other fields are written straight into the clone with no notice.
	 */
	public RealLinearLoad cloneLinearLoad(Loadable newLoadable, boolean keepComments) {
		RealLinearLoad clone = new RealLinearLoad(newLoadable, name);
		
		clone.setPoint(point);
		clone.pointXEntered = pointXEntered;
		clone.pointYEntered = pointYEntered;
		clone.q = q;
		clone.angle = angle;
		clone.spreadBaseWidth = spreadBaseWidth;
		clone.spreadAngle = spreadAngle;
		clone.m = m;
		
		return clone;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Five checks are appended to the caller's set, and the same set is returned so calls can
		// be chained.
		controlSet.addControl(new RealLoadEmptyNameError(this));
		controlSet.addControl(new ConcreteLinearLoadEmptyPointXError(this));
		controlSet.addControl(new ConcreteLinearLoadEmptyPointYError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMinError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMaxError(this));
		
		return controlSet;
	}
	
	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Only q and m are offered as variable parameters, in that order.
		return new SmartList().add2(new AvailableParameter(this, ParameterDescriptor.LINEAR_LOAD_Q)).add2(new AvailableParameter(this, ParameterDescriptor.LINEAR_LOAD_M));
	}

	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("linear_load_mini_icon.png");
	}

	@Override
	public String getClassName() {
		return evrilio.common.Resource.getLabel("charge_lineaire");
	}
	
	
	@Override
	public LoadFamily<?, ?> transformToFamily() {
		return new LinearLoadFamily(loadable, this);
	}

	
	/**
	 * No new load is built here. The loadable is looked up under the "loadable" reference, and its
	 * concrete load at providerIndex is returned, so the loadable's load order must match the
	 * order at the time storeToXML ran.
	 */
	public static class RealLinearLoadRestorator implements VariabilityProviderRestorator<RealLinearLoad> {
		@Override
		public RealLinearLoad restoreFromXML(SmartElement smartElement, ReferenceContainer pointers) throws ReferenceNotFoundException, Exception {
			return (RealLinearLoad) ((Loadable) pointers.getReference("loadable")).getConcreteLoad((Integer) smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
	}

	@Override
	public Point2D getAnchorForComments() {
		// This returns the stored point itself, unlike getPoint, which returns a copy.
		return point;
	}
	
	@Override
	public SmartElement exportToXML(String elementName) {
		// Each attribute name written here must match what RealLinearLoadImporter reads. The type
		// attribute carries the simple class name.
		SmartElement smartElement = new DefaultSmartElement(elementName);
		
		smartElement.setAttribute2("type", getClass().getSimpleName());
		smartElement.setAttribute2("name", name);
		for (Comment comment : comments) {
			smartElement.addContent2(comment, "comment");
		}
		smartElement.addContent2(XMLUtils.exportToXML(point, "point"));
		smartElement.setAttribute2("pointXEntered", Boolean.valueOf(pointXEntered));
		smartElement.setAttribute2("pointYEntered", Boolean.valueOf(pointYEntered));
		smartElement.setAttribute2("q", Double.valueOf(q));
		smartElement.setAttribute2("angle", Double.valueOf(angle));
		smartElement.setAttribute2("spreadBaseWidth", Double.valueOf(spreadBaseWidth));
		smartElement.setAttribute2("spreadAngle", Double.valueOf(spreadAngle));
		smartElement.setAttribute2("m", Double.valueOf(m));
		
		return smartElement;
	}
	
	public static class RealLinearLoadImporter implements XMLImporter<RealLinearLoad> {
		@Override
		public RealLinearLoad importFromXML(SmartElement smartElement, ReferenceContainer pointers) throws ReferenceNotFoundException, Exception {
			// The new load is registered as "commentable" before the comments are imported, so the
			// comment importers, which get the same pointers, can reach it.
			RealLinearLoad concreteLinearLoad = new RealLinearLoad((Loadable) pointers.getReference("loadable"), smartElement.getAttributeValue2("name"));
			pointers.addReference("commentable", concreteLinearLoad);
			for (SmartElement smartElementComment : smartElement.getChildren2("comment")) {
				final String commentType;
				// A comment element without a type attribute is read as a StandardComment.
				if (smartElementComment.attributeExists2("type")) {
					commentType = (String) smartElementComment.getAttributeValue2("type");
				} else {
					commentType = StandardComment.class.getSimpleName();
				}
				final Comment comment = (Comment) AutomaticXMLImporter.instance(Comment.class).importFromXML(commentType, smartElementComment, pointers);
				// An unknown comment type yields null. That comment is skipped with a warning, and
				// the rest of the import goes on.
				if (comment != null) {
					concreteLinearLoad.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + commentType + ")");
				}
			}
			// Fields are assigned directly rather than through setters, so loading a file does not
			// mark the loadable as modified.
			concreteLinearLoad.point.setLocation(XMLUtils.importPointFromXML(smartElement.getChild2("point")));
			concreteLinearLoad.pointXEntered = ((Boolean) smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", Boolean.valueOf(true))).booleanValue();
			concreteLinearLoad.pointYEntered = ((Boolean) smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", Boolean.valueOf(true))).booleanValue();
			concreteLinearLoad.q = ((Double) smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q")).doubleValue();
			concreteLinearLoad.angle = ((Double) smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle")).doubleValue();
			concreteLinearLoad.spreadBaseWidth = ((Double) smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth")).doubleValue();
			concreteLinearLoad.spreadAngle = ((Double) smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle")).doubleValue();
			concreteLinearLoad.m = ((Double) smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "m")).doubleValue();
			
			return concreteLinearLoad;
		}
	}
}
