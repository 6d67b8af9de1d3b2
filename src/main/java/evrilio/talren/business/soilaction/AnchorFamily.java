/*
 * Models a family of anchors whose per-member values come from operators indexed by member
 * position. createMember returns a VirtualAnchor view that reads each property from the family's
 * operators at its own index, so members hold no copies of the values. On top of the inherited
 * operators it adds the ungrouted length, grouted length, calculation rule and rqs operators. It
 * also keeps two family-wide settings, qs origin and the rqs-from-qs-and-alpha flag, which every
 * member shares. A family is built either empty or from a RealAnchor whose values seed each
 * operator. exportToXML and AnchorFamilyImporter use the same element and attribute names.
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
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

public class AnchorFamily
        extends ReinforcementFamily<AnchorFamily,VirtualAnchor>
        implements ConcreteAnchor,
                   XMLExportable<AnchorFamily,AnchorFamily.AnchorFamilyImporter> {
    
    /**
     * Like rqsOperator, both length operators are created with 0d and this family as their owner.
     * Members read their values by index through getValue2.
     */
    private final DoubleOperator    ungroutedLengthOperator = new DoubleOperator(0d, this,
            Resource.getLabel("longueur_non_scellee_tirant"));
    private final DoubleOperator    groutedLengthOperator   = new DoubleOperator(0d, this,
            Resource.getLabel("longueur_scellee_tirant"));
    /**
     * LENGTH_GROUT_PRORATA is the starting rule. Members read it with getValue(index), not with
     * the getValue2 used by the double operators.
     */
    private final EnumOperator<AnchorCalculationRule>
                                    calculationRuleOperator = new EnumOperator<>(
            AnchorCalculationRule.LENGTH_GROUT_PRORATA, this,
            Resource.getLabel("regle_calcul_tirant"));
    
    /* ASONE selection */
    private QsOrigin                qsOrigin;
    /**
     * A single flag for the whole family rather than an operator, so every member reports the same
     * value.
     */
    private boolean                 rqsCalculatedFromQsAndAlpha;
    /**
     * Final, but assigned in the constructor rather than at its declaration.
     */
    private final DoubleOperator    rqsOperator;
    
    /**
     * Creates an AnchorFamily from scratch.
     */
    public AnchorFamily(Reinforceable reinforceable) {
        super(reinforceable, Resource.getLabel("schema_famille_tirants"));
        // Adopt same qsOrigin that of other anchors if there are any.
        if (reinforceable.getConcreteReinforcementCount(ConcreteAnchor.class) > 0 ) {
            // getFirst is reached only when the count of concrete anchors is positive, so it never
            // runs on an empty list. With no anchors present, CURVES is the default.
            qsOrigin = reinforceable.getConcreteReinforcements(ConcreteAnchor.class)
                    .getFirst().getQsOrigin();
        } else {
            qsOrigin = QsOrigin.CURVES;
        }
        
        rqsCalculatedFromQsAndAlpha = false;
        rqsOperator = new DoubleOperator(0d, this, Resource.getLabel("rqs_tirant2"));
    }
    
    /**
     * Creates an AnchorFamily by simplification of an Anchor. All values of
     * Anchor are copied in operators.
     */
    public AnchorFamily(Reinforceable reinforceable, RealAnchor realAnchor) {
        // The from-scratch constructor runs first, so qsOrigin, the flag and rqsOperator already
        // exist before they are overwritten from the real anchor below.
        this(reinforceable);
        // The schema is the real anchor's name, a space, then "%n". Members get their names from
        // it through nameOperator.getString(index).
        nameOperator.setSchema(realAnchor.getName() + ' ' + "%n");
        pointOperator.setInitialPoint(realAnchor.getPoint());
        pointXEntered           = realAnchor.isPointXEntered();
        pointYEntered           = realAnchor.isPointYEntered();
        horizontalSpacingOperator.setInitialValue(realAnchor.getHorizontalSpacing());
        angleOperator.setInitialValue(realAnchor.getAngle());
        spreadBaseWidthOperator.setInitialValue(realAnchor.getSpreadBaseWidth());
        spreadAngleOperator.setInitialValue(realAnchor.getSpreadAngle());
        trOperator.setInitialValue(realAnchor.getTr());
        // Each comment is cloned with this family as its new owner instead of being shared with
        // the real anchor.
        comments.addAll(realAnchor.getComments(), (comment) -> {return comment.cloneComment(this);});
        ungroutedLengthOperator.setInitialValue(realAnchor.getUngroutedLength());
        groutedLengthOperator.setInitialValue(realAnchor.getGroutedLength());
        calculationRuleOperator.setInitialValue(realAnchor.getCalculationRule());
        // The real anchor's qs origin replaces whatever the scratch constructor took from existing
        // anchors or defaulted to CURVES.
        qsOrigin            = realAnchor.getQsOrigin();
        rqsCalculatedFromQsAndAlpha = realAnchor.isRqsCalculatedFromQsAndAlpha();
        rqsOperator.setInitialValue(realAnchor.getRqs());
    }
    
    public DoubleOperator getUngroutedLengthOperator() {
        return ungroutedLengthOperator;
    }
    
    public DoubleOperator getGroutedLengthOperator() {
        return groutedLengthOperator;
    }
    
    public EnumOperator<AnchorCalculationRule> getCalculationRuleOperator() {
        return calculationRuleOperator;
    }
    
    @Override
    public QsOrigin getQsOrigin() {
        return qsOrigin;
    }
    
    @Override
    public void setQsOrigin(QsOrigin qsOrigin) {
        // Null is rejected with IllegalArgumentException before the change check, so a failed call
        // leaves the field untouched and sends no notification.
        if (qsOrigin == null) {
            throw new IllegalArgumentException("Qs origin must be not null");
        }
        // The reinforceable is told only on a real change, and this family is passed as the
        // source. The same pattern guards setRqsCalculatedFromQsAndAlpha.
        if (this.qsOrigin != qsOrigin) {
            reinforceable.setAsModified(this);
        }
        this.qsOrigin = qsOrigin;
    }
    
    @Override
    public boolean isRqsCalculatedFromQsAndAlpha() {
        return rqsCalculatedFromQsAndAlpha;
    }
    
    @Override
    public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
        if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha) {
            reinforceable.setAsModified(this);
        }
        this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
    }
    
    public DoubleOperator getRqsOperator() {
        return rqsOperator;
    }
    
    @Override
    protected VirtualAnchor createMember(final int index) {
        // The anonymous member captures its index and hands each getter on to the family's
        // operator at that index. Edits to an operator therefore show up at once in members that
        // already exist.
        return new VirtualAnchor(index) {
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
            public double getUngroutedLength() {
                return ungroutedLengthOperator.getValue2(index);
            }

            @Override
            public double getGroutedLength() {
                return groutedLengthOperator.getValue2(index);
            }

            @Override
            public AnchorCalculationRule getCalculationRule() {
                return calculationRuleOperator.getValue(index);
            }

            @Override
            public QsOrigin getQsOrigin() {
                // Qs origin and the rqs flag are family fields, not indexed operators, so every
                // member returns the family's current value.
                return qsOrigin;
            }
            
            @Override
            public boolean isRqsCalculatedFromQsAndAlpha() {
                return rqsCalculatedFromQsAndAlpha;
            }
            
            @Override
            public double getRqs() {
                return rqsOperator.getValue2(index);
            }

            @Override
            public AnchorFamily getFamily() {
                // The qualified this returns the enclosing family, not the anonymous member.
                return AnchorFamily.this;
            }
        };
    }
    
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Controls are added in a fixed order: the name, both point coordinates, the x range, then
        // the angle, horizontal spacing, length and tr checks. The ControlSet passed in is
        // returned with them added.
        controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
        controlSet.addControl(new AnchorFamilyNullAngleWarning(this));
        controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
        controlSet.addControl(new AnchorFamilyNullLengthError(this));
        controlSet.addControl(new AnchorFamilyNullTrWarning(this));
        return controlSet;
    }
    
    @Override
    public String getClassName() {
        return Resource.getLabel("famille_tirants");
    }
    
    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        
        // The simple class name is stored under the "type" attribute, beside the member count in
        // "size".
        element.setAttribute2("type", getClass().getSimpleName());
        
        element.setAttribute2("size", size);
        
        element.addContent2(nameOperator, "nameOperator");
        
        element.addContent2(pointOperator, "pointOperator");
        
        element.setAttribute2("pointXEntered", pointXEntered);
        element.setAttribute2("pointYEntered", pointYEntered);
        
        element.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
        
        element.addContent2(angleOperator, "angleOperator");
        
        element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
        
        element.addContent2(spreadAngleOperator, "spreadAngleOperator");
        
        element.addContent2(trOperator, "trOperator");
        
        // Each comment becomes its own "comment" child, which the importer collects with
        // getChildren2("comment").
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        
        element.addContent2(ungroutedLengthOperator, "ungroutedLengthOperator");
        
        element.addContent2(groutedLengthOperator, "groutedLengthOperator");
        
        element.addContent2(calculationRuleOperator, "calculationRuleOperator");
        
        // Qs origin and the flag are written as attributes, while rqs, like the other operators,
        // is a child element.
        element.setAttribute2("qsOrigin", qsOrigin);
        element.setAttribute2("rqsCalculatedFromQsAndAlpha", rqsCalculatedFromQsAndAlpha);
        element.addContent2(rqsOperator, "rqsOperator");
        
        return element;
    }
    
    public static class AnchorFamilyImporter implements XMLImporter<AnchorFamily> {
        
        @Override
        public AnchorFamily importFromXML(SmartElement element,
                                          ReferenceContainer referenceContainer)
                                                  throws ReferenceNotFoundException,
                                                  Exception {
            // Uses the from-scratch constructor, so a "reinforceable" reference must already be in
            // the container. The qs origin that constructor picks is overwritten at the end by the
            // stored attribute.
            AnchorFamily anchorFamily =
                    new AnchorFamily((Reinforceable)referenceContainer.getReference("reinforceable"));
            
            anchorFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            
            // The family is registered as "family" before any operator is read, so it can be
            // looked up while the nested operator elements are imported.
            referenceContainer.addReference("family", anchorFamily);
            
            anchorFamily.nameOperator.setFrom(
                XMLUtils.importFromXML(StringOperator.class,
                                       element.getChild2("nameOperator"),
                                       referenceContainer)
            );
            
            anchorFamily.pointOperator.setFrom(
                XMLUtils.importFromXML(PointOperator.class,
                                       element.getChild2("pointOperator"),
                                       referenceContainer)
            );
            
            anchorFamily.pointXEntered =
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
            anchorFamily.pointYEntered =
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
            
            anchorFamily.horizontalSpacingOperator.setFrom(
                    XMLUtils.importFromXML(DoubleOperator.class,
                                           element.getChild2("horizontalSpacingOperator"),
                                           referenceContainer));
            
            anchorFamily.angleOperator.setFrom(
                    XMLUtils.importFromXML(DoubleOperator.class,
                                           element.getChild2("angleOperator"),
                                           referenceContainer)
            );
            
            anchorFamily.spreadBaseWidthOperator.setFrom(
                    XMLUtils.importFromXML(DoubleOperator.class,
                                           element.getChild2("spreadBaseWidthOperator"),
                                           referenceContainer));
            
            anchorFamily.spreadAngleOperator.setFrom(
                XMLUtils.importFromXML(DoubleOperator.class,
                                       element.getChild2("spreadAngleOperator"),
                                       referenceContainer)
            );
            
            anchorFamily.trOperator.setFrom(
                    XMLUtils.importFromXML(DoubleOperator.class,
                                           element.getChild2("trOperator"),
                                           referenceContainer));
            
            // Registered as "commentable" right before the comment children are imported, making
            // the family available under that key while they are read.
            referenceContainer.addReference("commentable", anchorFamily);
            
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                // A comment element without a type attribute is imported as a StandardComment.
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.getAttributeValue2("type");
                }
                else {
                    type = StandardComment.class.getSimpleName();
                }
                Comment comment = AutomaticXMLImporter.<Comment>instance(Comment.class)
                        .importFromXML(type, commentElement, referenceContainer);
                // An unknown comment type yields null. It is logged as a warning and skipped, so
                // the rest of the family still imports.
                if (comment != null) {
                    anchorFamily.comments.add(comment);
                }
                else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }
            
            anchorFamily.ungroutedLengthOperator.setFrom(
                XMLUtils.importFromXML(DoubleOperator.class,
                                        element.getChild2("ungroutedLengthOperator"),
                                        referenceContainer)
            );
            
            anchorFamily.groutedLengthOperator.setFrom(
                XMLUtils.importFromXML(DoubleOperator.class,
                                        element.getChild2("groutedLengthOperator"),
                                        referenceContainer)
            );
            
            // The calculation rule goes through the enum-specific importer bound to
            // AnchorCalculationRule.class instead of XMLUtils.importFromXML.
            anchorFamily.calculationRuleOperator.setFrom(
                EnumOperator.EnumOperatorImporter.<AnchorCalculationRule>instance(AnchorCalculationRule.class)
                    .importFromXML(element.getChild2("calculationRuleOperator"),
                                   referenceContainer)
            );
            
            // The value is assigned directly, bypassing setQsOrigin, so during import there is
            // neither a null check nor a modification notice.
            anchorFamily.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
            anchorFamily.rqsCalculatedFromQsAndAlpha = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "rqsCalculatedFromQsAndAlpha");
            anchorFamily.rqsOperator.setFrom(XMLUtils.importFromXML(
                    DoubleOperator.class, element.getChild2("rqsOperator"), referenceContainer));
            
            return anchorFamily;
        }
    }
}
