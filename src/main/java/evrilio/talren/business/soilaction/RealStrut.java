/*
 * Defines a strut reinforcement that holds a placement point, entry flags, horizontal spacing,
 * angle, spread base width, spread angle and tr, and saves and loads them as XML. The importer
 * builds a new strut from an element. It gets the owner from the reference container under
 * "reinforceable" and then reads the stored values and the comment children. exportToXML writes
 * every attribute and child that the importer reads. The restorator creates nothing: it looks up a
 * strut the owner already holds. Selection geometry is handled by StrutUtils, and validation is
 * the fixed list of controls added in getControls.
 */
package evrilio.talren.business.soilaction;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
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
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStrutNullTrWarning;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * A standard calculation strut.
 */
public class RealStrut extends RealReinforcement implements
		SingleStrut, ConcreteStrut,
		XMLExportable<RealStrut, RealStrut.RealStrutImporter>,
		VariabilityProvider<RealStrut, RealStrut.RealStrutRestorator> {

	/**
	 * Strut importer from XMLSerializer. Do not use.
	 */
	public static class RealStrutImporter implements XMLImporter<RealStrut> {

		@Override
		public RealStrut importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
						throws ReferenceNotFoundException, Exception {
			RealStrut strut = new RealStrut(
					(Reinforceable)referenceContainer.getReference("reinforceable"),
					element.getAttributeValue2("name"));
			strut.point.setLocation(
					XMLUtils.importPointFromXML(element.getChild2("point")));
			// If the element has no pointXEntered or pointYEntered attribute, that flag is
			// imported as true.
			strut.pointXEntered = ((Boolean)element.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointXEntered", Boolean.TRUE));
			strut.pointYEntered = ((Boolean)element.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointYEntered", Boolean.TRUE));
			strut.horizontalSpacing = (Double)element.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "horizontalSpacing");
			strut.angle = (Double)element.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "angle");
			strut.spreadBaseWidth = (Double)element.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			strut.spreadAngle = (Double)element.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "spreadAngle");
			strut.tr = (Double)element.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "tr");

			// The strut is registered under "commentable" before the comment loop, so the
			// container already holds it when each comment is imported with that container.
			referenceContainer.addReference("commentable", strut);
			for (SmartElement commentElement
					: element.getChildren2("comment")) {
				String type;
				// A comment element without a type attribute is imported as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter
						.<Comment>instance(Comment.class).importFromXML(
								type, commentElement, referenceContainer);
				// A null result means the importer did not recognise the type. That comment is
				// dropped with a warning, and the rest of the strut still loads.
				if (comment != null) {
					strut.comments.add(comment);
				} else {
					Common.getLogger().warn(
							"Unknown type of comment found (" + type + ")");
				}
			}

			return strut;
		}

	}

	/**
	 * Strut restorator from XMLSerializer. Do not use.
	 */
	public static class RealStrutRestorator implements
			VariabilityProvider.VariabilityProviderRestorator<RealStrut> {

		@Override
		public RealStrut restoreFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
						throws ReferenceNotFoundException, Exception {
			// Returns the owner's existing concrete reinforcement at the index stored in
			// "providerIndex" rather than building a new one. The cast fails if that slot holds a
			// different reinforcement type.
			return (RealStrut)((Reinforceable)referenceContainer.getReference("reinforceable"))
					.getConcreteReinforcement((Integer)
							element.getAttributeValue2(
									XMLExportablePrototype.INTEGER, "providerIndex"));
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param reinforceable Owner
	 * @param name Name
	 */
	public RealStrut(Reinforceable reinforceable, String name) {
		super(reinforceable, name);
	}

	@Override
	public Point2D getTailPoint() {
		// The tail lies 2 units from point along angle, which is in degrees and converted to
		// radians. For example, point (5, 1) with angle 90 gives roughly (5, 3), because cos is
		// about 0 and sin is 1.
		return new Point2D.Double(
				point.getX() + 2D * Math.cos(angle / 180D * Math.PI),
				point.getY() + 2D * Math.sin(angle / 180D * Math.PI));
	}

	/**
	 * Copies each stored value into a new strut owned by newReinforceable. The point is copied
	 * through setLocation, so moving the clone's point leaves this strut unchanged. Comments are
	 * cloned with the new strut as their owner, and only when keepComments is true.
	 */
	public RealStrut cloneStrut(Reinforceable newReinforceable,
			boolean keepComments) {
		RealStrut strut = new RealStrut(newReinforceable, name);
		strut.point.setLocation(point);
		strut.pointXEntered = pointXEntered;
		strut.pointYEntered = pointYEntered;
		strut.horizontalSpacing = horizontalSpacing;
		strut.angle = angle;
		strut.spreadBaseWidth = spreadBaseWidth;
		strut.spreadAngle = spreadAngle;
		strut.tr = tr;
		if (keepComments) {
			strut.comments.addAll(comments, comment ->
					comment.cloneComment(strut));
		}
		return strut;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The plain selection covers the whole strut. getHeadSelectionBounds goes through the same
		// StrutUtils helper but uses JUST_THE_HEAD.
		return getSelectionBounds(paintInfo, StrutUtils.SelectionType.ALL_THE_STRUT);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo,
			StrutUtils.SelectionType selectionType) {
		return StrutUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, StrutUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getPaintName() {
		return name;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// The controls are appended to the caller's set, and that same set is returned, so one set
		// can collect the controls of many items.
		controlSet.addControl(new RealReinforcementEmptyNameError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controlSet.addControl(new RealStrutNullTrWarning(this));
		return controlSet;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Offers exactly one variable parameter, the strut's maximal resistance.
		return new SmartList().add2(new AvailableParameter(
				this, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
	}

	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("strut_mini_icon.png");
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("buton");
	}

	@Override
	public StrutFamily transformToFamily() {
		// The new family starts from this strut and shares its owner.
		return new StrutFamily(reinforceable, this);
	}

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// Stores the runtime simple class name, so a subclass instance writes its own name here
		// and not RealStrut.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		element.addContent2(XMLUtils.exportToXML(point, "point"));
		element.setAttribute2("pointXEntered", Boolean.valueOf(pointXEntered));
		element.setAttribute2("pointYEntered", Boolean.valueOf(pointYEntered));
		element.setAttribute2("horizontalSpacing", Double.valueOf(horizontalSpacing));
		element.setAttribute2("angle", Double.valueOf(angle));
		element.setAttribute2("spreadBaseWidth", Double.valueOf(spreadBaseWidth));
		element.setAttribute2("spreadAngle", Double.valueOf(spreadAngle));
		element.setAttribute2("tr", Double.valueOf(tr));

		// Comments
		for (Comment comment : comments) {
			// Each comment becomes a "comment" child, which is the element name the importer
			// iterates over.
			element.addContent2(comment, "comment");
		}

		return element;
	}

}
