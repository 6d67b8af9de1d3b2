/*
 * Models one anchor placed on a reinforceable: the head point, the angle and the ungrouted and
 * grouted lengths set where its tail and middle points fall, and the anchor also carries
 * calculation settings. Each setter tells the owning reinforceable of a real change, while cloning
 * and XML import write the fields directly and so send no notice. An anchor is written with
 * exportToXML and read back by the nested importer, which expects the reinforceable already
 * registered in the reference container. The nested restorator finds an existing anchor again by
 * its position among the reinforceable's concrete reinforcements.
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
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Concrete implementation of a real anchor.
 * <br>
 */
public class RealAnchor extends RealReinforcement implements SingleAnchor, ConcreteAnchor,
 XMLExportable<RealAnchor,RealAnchor.RealAnchorImporter>,
 VariabilityProvider<RealAnchor,RealAnchor.RealAnchorRestorator> {
	
  //------------------------------------------------------------------
  // Members.
  //------------------------------------------------------------------
  /**
   * Concrete anchor ungrouted length value, meaning the tirant part without grout.
   */
  private double ungroutedLength=0d;

  /**
   * Concrete anchor grouted length value, meaning the tirant part with grout.
   */
  private double groutedLength=0d;

  /**
   * Calculation Rule.
   */
  private AnchorCalculationRule calculationRule;

  /**
   * Qs origin.
   */
  private QsOrigin qsOrigin;

  /**
   * Rqs calculated from Qs and from alpha.
   */
  private boolean rqsCalculatedFromQsAndAlpha;

  /**
   * Rqs value.
   */
  private double rqs=0d;

  //------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------
  /**
   * Constructor.
   * 
   * @param reinforceable the reinforceable
   * @param name the name
   */
  public RealAnchor(Reinforceable reinforceable, String name) {
    super(reinforceable,name);
    // New anchors start with the pro-rata rule and with Rqs entered directly rather than derived
    // from Qs and alpha.
    calculationRule=AnchorCalculationRule.LENGTH_GROUT_PRORATA;
    rqsCalculatedFromQsAndAlpha=false;
    //Checking if there is effectivly any concrete anchor in collection
    if (reinforceable!=null && reinforceable.getConcreteReinforcementCount(ConcreteAnchor.class)>0){
      //Taking the firstone of the list and use the Qsorigin from it
      qsOrigin=(((ConcreteAnchor)reinforceable.getConcreteReinforcements(ConcreteAnchor.class).getFirst())).getQsOrigin();
    }
    else{
      // A new anchor takes the Qs origin of the first concrete anchor already on the
      // reinforceable, so anchors added later agree with it; with a null reinforceable or no such
      // anchor it falls back to curves.
      qsOrigin=QsOrigin.CURVES;
    }
  }

  //------------------------------------------------------------------
  // Getters / setters.
  //------------------------------------------------------------------

  @Override
public Point2D getTailPoint() {
    // The angle is in degrees and the tail lies behind the head by the full anchor length; with
    // the head at (10,20), angle 90 and lengths 3 and 2, the tail is about (10,15).
    return new Point2D.Double(point.getX()
                                   -(ungroutedLength+groutedLength)*Math.cos(angle/180*Math.PI),
                                   point.getY()
                                   -(ungroutedLength+groutedLength)*Math.sin(angle/180*Math.PI));
  }

  /*End of the ungrouted part of the anchor*/
  @Override
public Point2D getMiddlePoint(){
    // Only the ungrouted length is stepped back, giving the point where grout begins; with the
    // same example and ungrouted length 3 this is about (10,17).
    return new Point2D.Double(point.getX()
                              -(ungroutedLength)*Math.cos(angle/180*Math.PI),
                              point.getY()
                              -(ungroutedLength)*Math.sin(angle/180*Math.PI));
  }

  @Override
public double getUngroutedLength() {return ungroutedLength;}

  public void setUngroutedLength(double ungroutedLength) {
    // Notice is sent only when the value changes, and it is sent before the field is updated, so
    // anything reading the anchor during the call still sees the old value.
    if (this.ungroutedLength!=ungroutedLength) reinforceable.setAsModified(this);
    this.ungroutedLength=ungroutedLength;
  }

  @Override
public double getGroutedLength() {return groutedLength;}

  public void setGroutedLength(double groutedLength) {
    if (this.groutedLength!=groutedLength) reinforceable.setAsModified(this);
    this.groutedLength=groutedLength;
  }

  @Override
public AnchorCalculationRule getCalculationRule() {return calculationRule;}

  public void setCalculationRule(AnchorCalculationRule calculationRule) {
    // Null is refused because the rule is exported and read back as an enum attribute.
    if (calculationRule==null) throw new IllegalArgumentException("Calculation rule must be not null");
    if (this.calculationRule!=calculationRule) reinforceable.setAsModified(this);
    this.calculationRule=calculationRule;
  }

  @Override
public QsOrigin getQsOrigin() {return qsOrigin;}

  @Override
public void setQsOrigin(QsOrigin qsOrigin) {
    // Null is refused, which keeps the constructor's rule that every anchor has a Qs origin.
    if (qsOrigin==null) throw new IllegalArgumentException("Qs origin must be not null");
    if (this.qsOrigin!=qsOrigin) reinforceable.setAsModified(this);
    this.qsOrigin=qsOrigin;
  }

  @Override
public boolean isRqsCalculatedFromQsAndAlpha() {return rqsCalculatedFromQsAndAlpha;}

  @Override
public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
    // Setting the same flag again sends no modification notice.
    if (this.rqsCalculatedFromQsAndAlpha!=rqsCalculatedFromQsAndAlpha) reinforceable.setAsModified(this);
    this.rqsCalculatedFromQsAndAlpha=rqsCalculatedFromQsAndAlpha;
  }

  @Override
public double getRqs() {return rqs;}

  public void setRqs(double rqs) {
    // Rqs is compared by exact double equality, so any different value counts as a change.
    if (this.rqs!=rqs) reinforceable.setAsModified(this);
    this.rqs=rqs;
  }

  //------------------------------------------------------------------
  // Cloneable methods.
  //------------------------------------------------------------------
  public RealAnchor cloneAnchor(Reinforceable newReinforceable, boolean keepComments) {
    // The constructor derives a Qs origin from the new reinforceable, and that value is
    // overwritten further down with this anchor's own.
    RealAnchor anchor=new RealAnchor(newReinforceable,name);
    // The location is copied into the clone's own point rather than sharing this one, so moving
    // one anchor leaves the other in place.
    anchor.point.setLocation(point);
    anchor.pointXEntered=pointXEntered;
    anchor.pointYEntered=pointYEntered;
    anchor.horizontalSpacing=horizontalSpacing;
    anchor.angle=angle;
    anchor.spreadBaseWidth=spreadBaseWidth;
    anchor.spreadAngle=spreadAngle;
    anchor.tr=tr;
    // Each comment is cloned with the new anchor as its owner; when keepComments is false the
    // clone starts with none.
    if (keepComments) anchor.comments.addAll(comments,comment->comment.cloneComment(anchor));
    // Fields are assigned directly rather than through the setters, so building the clone sends no
    // modification notice to either reinforceable.
    anchor.ungroutedLength=ungroutedLength;
    anchor.groutedLength=groutedLength;
    anchor.calculationRule=calculationRule;
    anchor.qsOrigin=qsOrigin;
    anchor.rqsCalculatedFromQsAndAlpha=rqsCalculatedFromQsAndAlpha;
    anchor.rqs=rqs;
    return anchor;
  }

  //------------------------------------------------------------------
  // Graphical methods.
  //------------------------------------------------------------------
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {return getSelectionBounds(paintInfo,AnchorUtils.SelectionType.ALL_THE_ANCHOR);}

  /**
   * Bounds are built by AnchorUtils, which picks the head, the tail or the whole anchor from the
   * selection type.
   */
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo, AnchorUtils.SelectionType selectionType) {return AnchorUtils.getSelectionBounds(this,paintInfo,selectionType);}

  /**
   * Only the head can be hit, which lets a caller tell a click on the head from a click on the
   * body.
   */
  public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {return getSelectionBounds(paintInfo,AnchorUtils.SelectionType.JUST_THE_HEAD);}

  @Override
public String getPaintName() {return name;}

  //------------------------------------------------------------------
  // Controlable methods.
  //------------------------------------------------------------------
  @Override
public ControlSet getControls(ControlSet controlSet) {
    // Adds nine checks for name, position, angle, spacing, length and tr, and returns the same set
    // so calls can be chained.
    controlSet.addControl(new RealReinforcementEmptyNameError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
    controlSet.addControl(new RealAnchorNullAngleWarning(this));
    controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
    controlSet.addControl(new RealAnchorNullLengthError(this));
    controlSet.addControl(new RealAnchorNullTrWarning(this));
    return controlSet;
  }

  //------------------------------------------------------------------
  // Variabilty Providable methods.
  //------------------------------------------------------------------

  @Override
public Sequence<AvailableParameter> getAvailableParameters() {
    // Offers four anchor values for variability: the two lengths and the two resistances.
    return new SmartList<AvailableParameter>()
          .add2(new AvailableParameter(this,ParameterDescriptor.ANCHOR_GROUTED_LENGTH))
          .add2(new AvailableParameter(this,ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH))
          .add2(new AvailableParameter(this,ParameterDescriptor.ANCHOR_GROUT_RESISTANCE))
          .add2(new AvailableParameter(this,ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
  }

  //------------------------------------------------------------------
  // Reinforcement methods.
  //------------------------------------------------------------------

  @Override
public Image getThumbnailIcon() {return evrilio.talren.gui.image.Image.getImage("anchor_mini_icon.png");}

  @Override
public String getClassName() {return Resource.getLabel("tirant");}

  /**
   * The new family is built around this anchor on the same reinforceable.
   */
  @Override
public AnchorFamily transformToFamily() {return new AnchorFamily(reinforceable,this);}

  //------------------------------------------------------------------
  // XMLExportable methods.
  //------------------------------------------------------------------

  @Override
public SmartElement exportToXML(String elementName) {
    SmartElement element=new DefaultSmartElement(elementName);
    // The simple class name is written as "type" so a reader can choose the matching importer.
    element.setAttribute2("type",getClass().getSimpleName());
    element.setAttribute2("name",name);
    // The point goes in as a child element, while the scalar fields go in as attributes.
    element.addContent2(XMLUtils.exportToXML(point,"point"));
    element.setAttribute2("pointXEntered",pointXEntered);
    element.setAttribute2("pointYEntered",pointYEntered);
    element.setAttribute2("horizontalSpacing",horizontalSpacing);
    element.setAttribute2("angle",angle);
    element.setAttribute2("spreadBaseWidth",spreadBaseWidth);
    element.setAttribute2("spreadAngle",spreadAngle);
    element.setAttribute2("tr",tr);

    // Each comment becomes a "comment" child, in list order, so import rebuilds them in the same
    // order.
    for (Comment comment:comments) element.addContent2(comment,"comment");

    element.setAttribute2("ungroutedLength",ungroutedLength);
    element.setAttribute2("groutedLength",groutedLength);
    // The enums are written as attributes and read back by their enum classes in the importer.
    element.setAttribute2("calculationRule",calculationRule);
    element.setAttribute2("qsOrigin",qsOrigin);
    element.setAttribute2("rqsCalculatedFromQsAndAlpha",rqsCalculatedFromQsAndAlpha);
    element.setAttribute2("rqs",rqs);
    return element;
  }

  public static class RealAnchorImporter implements XMLImporter<RealAnchor> {

    @Override
	public RealAnchor importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      // Basic information.
      RealAnchor anchor=new RealAnchor(referenceContainer.<Reinforceable>getReference("reinforceable"),element.<String>getAttributeValue2("name"));
      // The anchor is built with the "reinforceable" reference, which must already be in the
      // container, or lookup fails with ReferenceNotFoundException.
      anchor.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
      // When these flags are absent they default to true, while the later attributes are read with
      // no default.
      anchor.pointXEntered=element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN,"pointXEntered",Boolean.valueOf(true));
      anchor.pointYEntered=element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN,"pointYEntered",Boolean.valueOf(true));
      anchor.horizontalSpacing=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"horizontalSpacing");
      anchor.angle=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"angle");
      anchor.spreadBaseWidth=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"spreadBaseWidth");
      anchor.spreadAngle=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"spreadAngle");
      anchor.tr=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"tr");

      // Comments.
      referenceContainer.addReference("commentable",anchor);
      // The anchor is registered as "commentable" just before this loop so that each comment
      // importer can find its owner.
      for (SmartElement commentElement:element.getChildren2("comment")) {
        String type;
        // A comment element with no type attribute is read as a standard comment.
        if (commentElement.attributeExists2("type")) type=commentElement.getAttributeValue2("type");
        else type=StandardComment.class.getSimpleName();
        Comment comment=AutomaticXMLImporter.instance(Comment.class).importFromXML(type,commentElement,referenceContainer);
        // An unknown comment type yields null; it is logged and skipped, and the rest of the
        // anchor still loads.
        if (comment!=null) anchor.comments.add(comment);
        else Common.getLogger().warn("Unknown type of comment found ("+type+")");
      }

      // Specific anchor stuff.
      anchor.ungroutedLength=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"ungroutedLength");
      // Fields are set directly, so loading an anchor does not mark the reinforceable as modified.
      anchor.groutedLength=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"groutedLength");
      anchor.calculationRule=element.<AnchorCalculationRule>getAttributeValue2(AnchorCalculationRule.class,"calculationRule");
      // The stored Qs origin replaces the one the constructor took from other anchors.
      anchor.qsOrigin=element.<QsOrigin>getAttributeValue2(QsOrigin.class,"qsOrigin");
      anchor.rqsCalculatedFromQsAndAlpha=element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN,"rqsCalculatedFromQsAndAlpha");
      anchor.rqs=element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"rqs");

      return anchor;
    }
  }

  public static class RealAnchorRestorator implements VariabilityProvider.VariabilityProviderRestorator<RealAnchor> {
    @Override
	public RealAnchor restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException,Exception {
      // The anchor is found by its providerIndex among the reinforceable's concrete reinforcements
      // and cast, so that index must point to a RealAnchor.
      return (RealAnchor)referenceContainer.<Reinforceable>getReference("reinforceable").getConcreteReinforcement(element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER,"providerIndex"));
    }
  }
}
