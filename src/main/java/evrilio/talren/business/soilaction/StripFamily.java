/*
 * Defines a family of strip reinforcements: one set of parameter operators describes a numbered
 * run of members, and each member is a view that reads its values from the family by index. The
 * inherited operators (name, point, spacing, angle, spread, tr) and the length, width and
 * calculation-mode operators vary per index. Backfill volumic weight, weighting type, mu0 and mu1
 * are single fields shared by every member. Setters for those shared fields mark the owning
 * reinforceable as modified only when the value actually changes. The family lists its validation
 * controls, writes itself to XML, and is rebuilt from the same element and attribute names by the
 * nested importer.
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
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

public class StripFamily extends ReinforcementFamily<StripFamily, VirtualStrip>
  implements ConcreteStrip, XMLExportable<StripFamily, StripFamily.StripFamilyImporter> {

  //***** attributes *****//

  private final DoubleOperator lengthOperator;
  private final DoubleOperator widthOperator;
  /**
   * Plain field rather than an operator, so every member of the family reports the same weight.
   */
  private double backfillVolumicWeight;
  private WeightingType weightingType;
  private final EnumOperator<CalculationMode> calculationModeOperator;
  /**
   * m0 and m1 back getMu0/getMu1; like the weight and weighting type, they are one value for the
   * whole family.
   */
  private double m0;
  private double m1;


  //***** constructors *****//

  public StripFamily(Reinforceable reinforceable) {
    super(reinforceable, Resource.getLabel("schema_famille_bandes"));

    // Length and width start at 0.0 and calculation mode at EXTERNAL until a source strip or an
    // XML import replaces the initial values.
    lengthOperator = new DoubleOperator(0.0, this, Resource.getLabel("longueur_bande2"));

    widthOperator = new DoubleOperator(0.0, this, Resource.getLabel("largeur_bande2"));

    calculationModeOperator = new EnumOperator<>(CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_bande"));

    // A family must copy values of an already existing ConcreteStrip if one exists
    if (reinforceable.getConcreteReinforcementCount(ConcreteStrip.class) > 0) {
      // getFirst is reached only when the count is above zero, so the sequence is never empty
      // here; only the shared values are copied, not the per-member operators.
      ConcreteStrip firstStrip = reinforceable.getConcreteReinforcements(ConcreteStrip.class).getFirst();
      m0 = firstStrip.getMu0();
      m1 = firstStrip.getMu1();
      backfillVolumicWeight = firstStrip.getBackfillVolumicWeight();
      weightingType = firstStrip.getWeightingType();
    } else {
      // With no strip to copy, both mu values and the weight start at 0.0 and weighting at
      // MINORATING, keeping weightingType non-null from construction.
      m0 = 0.0;
      m1 = 0.0;
      backfillVolumicWeight = 0.0;
      weightingType = WeightingType.MINORATING;
    }
  }

  /**
   * Runs the base constructor first, which may copy shared values from an existing strip, then
   * overwrites every field from the real strip, so the real strip's values win.
   */
  public StripFamily(Reinforceable reinforceable, RealStrip realStrip) {
    this(reinforceable);

    // The schema is the strip's name, a space and "%n"; members read their names from this schema
    // through getString(index).
    nameOperator.setSchema(realStrip.getName() + " " + "%n");
    pointOperator.setInitialPoint(realStrip.getPoint());
    // The entered flags are copied as they stand so the family keeps the same point-entry state as
    // the source strip.
    pointXEntered = realStrip.isPointXEntered();
    pointYEntered = realStrip.isPointYEntered();
    horizontalSpacingOperator.setInitialValue(realStrip.getHorizontalSpacing());
    angleOperator.setInitialValue(realStrip.getAngle());
    spreadBaseWidthOperator.setInitialValue(realStrip.getSpreadBaseWidth());
    spreadAngleOperator.setInitialValue(realStrip.getSpreadAngle());
    trOperator.setInitialValue(realStrip.getTr());
    // Comments go through cloneComment with this family as argument instead of adding the real
    // strip's comment objects directly.
    comments.addAll(realStrip.getComments(), comment -> comment.cloneComment(StripFamily.this));
    lengthOperator.setInitialValue(realStrip.getLength());
    widthOperator.setInitialValue(realStrip.getWidth());
    // Assigned directly instead of through the setters, so building the family never calls
    // setAsModified.
    backfillVolumicWeight = realStrip.getBackfillVolumicWeight();
    weightingType = realStrip.getWeightingType();
    calculationModeOperator.setInitialValue(realStrip.getCalculationMode());
    m0 = realStrip.getMu0();
    m1 = realStrip.getMu1();
  }


  //***** getters and setters *****//

  public DoubleOperator getLengthOperator() {
    return lengthOperator;
  }

  public DoubleOperator getWidthOperator() {
    return widthOperator;
  }

  @Override
  public double getBackfillVolumicWeight() {
    return backfillVolumicWeight;
  }

  @Override
  public void setBackfillVolumicWeight(double backfillVolumicWeight) {
    // Only a differing value marks the reinforceable modified; the value is stored either way. A
    // NaN argument always counts as a change because NaN != NaN is true.
    if (this.backfillVolumicWeight != backfillVolumicWeight)
      reinforceable.setAsModified(this);
    this.backfillVolumicWeight = backfillVolumicWeight;
  }

  @Override
  public WeightingType getWeightingType() {
    return weightingType;
  }

  @Override
  public void setWeightingType(WeightingType weightingType) {
    // Null is rejected before the modified flag or the field is touched, so a failed call leaves
    // the family unchanged.
    if (weightingType == null)
      throw new IllegalArgumentException("Weighting type must be not null");
    if (this.weightingType != weightingType)
      reinforceable.setAsModified(this);
    this.weightingType = weightingType;
  }

  public EnumOperator<CalculationMode> getCalculationModeOperator() {
    return calculationModeOperator;
  }

  @Override
  public double getMu0() {
    return m0;
  }

  @Override
  public void setMu0(double mu0) {
    // Same change test as the other shared setters: equal values store silently, different ones
    // flag the reinforceable first.
    if (m0 != mu0)
      reinforceable.setAsModified(this);
    m0 = mu0;
  }

  @Override
  public double getMu1() {
    return m1;
  }

  @Override
  public void setMu1(double mu1) {
    if (m1 != mu1)
      reinforceable.setAsModified(this);
    m1 = mu1;
  }


  //***** ReinforcementFamily methods *****//

  @Override
  protected VirtualStrip createMember(int index) {
    // The member holds no copies; each getter asks the family on every call, so later edits to
    // operators or shared fields show up in existing members without recreating them. For example,
    // member 2's length is lengthOperator.getValue2(2) at the moment it is read.
    return new VirtualStrip(index) {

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
      public double getLength() {
        return lengthOperator.getValue2(index);
      }

      @Override
      public double getWidth() {
        return widthOperator.getValue2(index);
      }

      // Shared values ignore index and return the family field, identical for all members.
      @Override
      public double getBackfillVolumicWeight() {
        return backfillVolumicWeight;
      }

      @Override
      public WeightingType getWeightingType() {
        return weightingType;
      }

      @Override
      public CalculationMode getCalculationMode() {
        return calculationModeOperator.getValue(index);
      }

      @Override
      public double getMu0() {
        return m0;
      }

      @Override
      public double getMu1() {
        return m1;
      }

      // Gives the member a route back to the enclosing family instance that created it.
      @Override
      public StripFamily getFamily() {
        return StripFamily.this;
      }
    };
  }


  //***** ConcreteReinforcement methods *****//

  @Override
  public ControlSet getControls(ControlSet controlSet) {
    // family controls
    controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
    controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
    controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
    controlSet.addControl(new StripFamilyNullLengthError(this));
    controlSet.addControl(new StripFamilyNegativeAngleWarning(this));
    controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
    controlSet.addControl(new StripFamilyNullWidthWarning(this));
    controlSet.addControl(new StripFamilyNullTrWarning(this));
    // strip controls
    controlSet.addControl(new ConcreteStripNullMu0Warning(this));
    controlSet.addControl(new ConcreteStripNullMu1Warning(this));
    controlSet.addControl(new ConcreteStripMu0InferiorToMu1Warning(this));
    controlSet.addControl(new ConcreteStripNullBackfillVolumicWeightWarning(this));

    // Controls are appended to the set the caller passed in, and that same set is returned so one
    // set can be filled across several reinforcements.
    return controlSet;
  }

  @Override
  public String getClassName() {
    return Resource.getLabel("famille_bandes");
  }


  //***** XMLExportable methods *****//

  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);
    // Per-member operators are written as child elements, while flags and shared values such as
    // the weight and mu values are written as attributes.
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
    // Each comment becomes its own repeated "comment" child; the importer reads them back with
    // getChildren2("comment").
    for (Comment comment : comments)
      element.addContent2(comment, "comment");
    element.addContent2(lengthOperator, "lengthOperator");
    element.addContent2(widthOperator, "widthOperator");
    element.setAttribute2("backfillVolumicWeight", backfillVolumicWeight);
    element.setAttribute2("weightingType", weightingType);
    element.addContent2(calculationModeOperator, "calculationModeOperator");
    // The XML names are mu0/mu1 even though the fields are m0/m1; the importer reads the same
    // attribute names.
    element.setAttribute2("mu0", m0);
    element.setAttribute2("mu1", m1);

    return element;
  }

  public static class StripFamilyImporter implements XMLImporter<StripFamily> {
    @Override
    public StripFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer)
      throws ReferenceNotFoundException, Exception {
      // Precondition: the container must already hold a "reinforceable" reference, which the new
      // family is attached to.
      Reinforceable reinforceable = (Reinforceable) referenceContainer.getReference("reinforceable");
      // The constructor may copy shared values from existing strips, but the weight, weighting
      // type and mu values are overwritten from attributes further down.
      StripFamily stripFamily = new StripFamily(reinforceable);
      stripFamily.size = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
      // Registered as "family" before any child operator is imported, so that reference is
      // available while those children are read.
      referenceContainer.addReference("family", stripFamily);
      stripFamily.nameOperator.setFrom((StringOperator) XMLUtils.importFromXML(StringOperator.class, 
        element.getChild2("nameOperator"), referenceContainer));
      stripFamily.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class, 
        element.getChild2("pointOperator"), referenceContainer));
      stripFamily.pointXEntered = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
      stripFamily.pointYEntered = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
      stripFamily.horizontalSpacingOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("horizontalSpacingOperator"), referenceContainer));
      stripFamily.angleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("angleOperator"), referenceContainer));
      stripFamily.spreadBaseWidthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("spreadBaseWidthOperator"), referenceContainer));
      stripFamily.spreadAngleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("spreadAngleOperator"), referenceContainer));
      stripFamily.trOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("trOperator"), referenceContainer));
      // "commentable" is registered just before the comments are read so that it points at this
      // family during their import.
      referenceContainer.addReference("commentable", stripFamily);
      for (SmartElement commentElement : element.getChildren2("comment")) {
        String type;
        // A comment element without a type attribute is treated as a StandardComment.
        if (commentElement.attributeExists2("type"))
          type = commentElement.getAttributeValue2("type");
        else
          type = StandardComment.class.getSimpleName();
        Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
        // A comment of unknown type is skipped with a logged warning rather than failing the whole
        // import.
        if (comment != null)
          stripFamily.comments.add(comment);
        else
          Common.getLogger().warn("Unknown type of comment found (" + type + ")");
      }
      stripFamily.lengthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("lengthOperator"), referenceContainer));
      stripFamily.widthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, 
        element.getChild2("widthOperator"), referenceContainer));
      stripFamily.backfillVolumicWeight = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "backfillVolumicWeight");
      stripFamily.weightingType = element.getAttributeValue2(WeightingType.class, "weightingType");
      // Calculation mode goes through the enum importer bound to CalculationMode instead of
      // XMLUtils, matching how the enum operator was exported.
      stripFamily.calculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class).importFromXML(
        element.getChild2("calculationModeOperator"), referenceContainer));
      stripFamily.m0 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu0");
      stripFamily.m1 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu1");

      return stripFamily;
    }
  }

}
