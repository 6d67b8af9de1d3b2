/*
 * Describes a numbered family of struts whose members are not stored but derived on demand from
 * per-property operators for name, point, horizontal spacing, angle, spread base width, spread
 * angle and Tr. createMember hands out VirtualStrut views that read each property from its
 * operator by index. getControls registers the checks run on the family. exportToXML and the
 * nested StrutFamilyImporter write and read the same child and attribute names, so renaming one
 * side means renaming the other. The importer expects the caller to have put a reinforceable
 * reference in the context beforehand.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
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
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StrutFamilyNullTrWarning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

public class StrutFamily extends ReinforcementFamily<StrutFamily, VirtualStrut>
		implements ConcreteStrut, XMLExportable<StrutFamily, StrutFamily.StrutFamilyImporter> {
	public StrutFamily(Reinforceable re) {
		super(re, Resource.getLabel("schema_famille_butons"));
	}

	/**
	 * Seeds a new family from an existing real strut: every operator is given that strut's value
	 * as its starting value, and the two point-entered flags are copied as they are.
	 */
	public StrutFamily(Reinforceable re, RealStrut firstStrut) {
		this(re);

		// The name schema is the strut's name, a space and the %n token;
		// nameOperator.getString(index) builds each member's name from it.
		nameOperator.setSchema(firstStrut.getName() + " " + "%n");

		pointOperator.setInitialPoint(firstStrut.getPoint());
		pointXEntered = firstStrut.isPointXEntered();
		pointYEntered = firstStrut.isPointYEntered();

		horizontalSpacingOperator.setInitialValue(firstStrut.getHorizontalSpacing());

		angleOperator.setInitialValue(firstStrut.getAngle());
		spreadBaseWidthOperator.setInitialValue(firstStrut.getSpreadBaseWidth());
		spreadAngleOperator.setInitialValue(firstStrut.getSpreadAngle());
		trOperator.setInitialValue(firstStrut.getTr());

		// Source comments are not added as they are: each goes through cloneComment with this
		// family as the argument.
		comments.addAll(firstStrut.getComments(), comment -> comment.cloneComment(this));
	}

	@Override
	protected VirtualStrut createMember(int index) {
		return new VirtualStrut(index) {
			@Override
			public String getName() {
				return nameOperator.getString(index);
			}

			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(index);
			}

			@Override
			public double getHorizontalSpacing() {
				return horizontalSpacingOperator.getValue2(index);
			}

			@Override
			public double getAngle() {
				return angleOperator.getValue2(index);
			}

			@Override
			public double getSpreadBaseWidth() {
				return spreadBaseWidthOperator.getValue2(index);
			}

			@Override
			public double getSpreadAngle() {
				return spreadAngleOperator.getValue2(index);
			}

			@Override
			public double getTr() {
				return trOperator.getValue2(index);
			}

			@Override
			public StrutFamily getFamily() {
				return StrutFamily.this;
			}
		};
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));

		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));

		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));

		controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));

		controlSet.addControl(new StrutFamilyNullTrWarning(this));
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_butons");
	}

	// XML EXPORTATION
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement ret = new DefaultSmartElement(elementName);

		// The type attribute carries the simple class name, here StrutFamily. The importer reads
		// size first, before any operator.
		ret.setAttribute2("type", getClass().getSimpleName());
		ret.setAttribute2("size", size);

		ret.addContent2(nameOperator, "nameOperator");
		ret.addContent2(pointOperator, "pointOperator");
		ret.setAttribute2("pointXEntered", pointXEntered);
		ret.setAttribute2("pointYEntered", pointYEntered);

		// Horizontal Spacing
		ret.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");

		// Angle
		ret.addContent2(angleOperator, "angleOperator");

		// Spread base width
		ret.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");

		// Spread angle
		ret.addContent2(spreadAngleOperator, "spreadAngleOperator");

		// Tr
		ret.addContent2(trOperator, "trOperator");

		// Comments
		for (Comment comment : comments) {
			// Each comment becomes its own child named comment, in iteration order, and the
			// importer reads them back under that name.
			ret.addContent2(comment, "comment");
		}

		return ret;
	}

	// Class StrutFamilyImporter
	public static class StrutFamilyImporter implements XMLImporter<StrutFamily> {
		@Override
		public StrutFamily importFromXML(SmartElement cs, ReferenceContainer ctx)
				throws ReferenceNotFoundException, Exception {
			// The caller must have registered reinforceable in the context. The family is
			// registered as family before its operators are imported, so it is already reachable
			// through the context while they are read.
			StrutFamily ret = new StrutFamily((Reinforceable) ctx.getReference("reinforceable"));
			ret.size = ((Integer) cs.getAttributeValue2(XMLExportablePrototype.INTEGER, "size")).intValue();
			ctx.addReference("family", ret);

			ret.nameOperator.setFrom(
					(StringOperator) XMLUtils.importFromXML(StringOperator.class, cs.getChild2("nameOperator"), ctx));

			ret.pointOperator.setFrom(
					(PointOperator) XMLUtils.importFromXML(PointOperator.class, cs.getChild2("pointOperator"), ctx));
			ret.pointXEntered = ((Boolean) cs.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered"))
					.booleanValue();
			ret.pointYEntered = ((Boolean) cs.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered"))
					.booleanValue();

			// Horizontal Spacing
			ret.horizontalSpacingOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class,
					cs.getChild2("horizontalSpacingOperator"), ctx));

			// Angle
			ret.angleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class,
					cs.getChild2("angleOperator"), ctx));

			// Spread base width
			ret.spreadBaseWidthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class,
					cs.getChild2("spreadBaseWidthOperator"), ctx));

			// Spread angle
			ret.spreadAngleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class,
					cs.getChild2("spreadAngleOperator"), ctx));

			// Tr
			ret.trOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class,
					cs.getChild2("trOperator"), ctx));

			// Registered as commentable after every operator is read and before the comment loop,
			// so the family is reachable from the context during each comment's import.
			ctx.addReference("commentable", ret);

			// Comments
			for (SmartElement current : cs.getChildren2("comment")) {
				String commentType;
				// A comment element without a type attribute is read as a StandardComment.
				if (current.attributeExists2("type")) {
					commentType = current.getAttributeValue2("type");
				} else {
					commentType = StandardComment.class.getSimpleName();
				}

				final Comment comment = (Comment) AutomaticXMLImporter.instance(Comment.class)
						.importFromXML(commentType, current, ctx);
				// When the importer returns null for a type, the comment is logged and skipped
				// instead of aborting the whole family import.
				if (comment != null) {
					ret.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + commentType + ")");
				}
			}

			return ret;
		}
	}
}
