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
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * A representation of a real strip reinforcement, that is to say a 
 * reinforcement that may be activated and used in calculations.
 */
public class RealStrip
extends RealReinforcement
implements SingleStrip, ConcreteStrip,
XMLExportable<RealStrip, RealStrip.RealStripImporter>,
VariabilityProvider<RealStrip, RealStrip.RealStripRestorator>
{
  /**
   * Length, width and calculation mode are set per strip. Mu0, mu1, the backfill volumic weight
   * and the weighting type are copied from the reinforceable's first strip when a strip is
   * created.
   */
  private double length;
  private double width;
  private double backfillVolumicWeight;
  private WeightingType weightingType;
  private CalculationMode calculationMode;
  private double mu0;
  private double mu1;
  
  
  /** 
   * Creates a strip. Mu0, mu1, the backfill volumic weight and the weighting
   * type are taken from the first strip of the reinforceable, if there is one.
   *          
   * @param reinforceable the {@link Reinforceable} this reinforcement must be associated to.
   * @param name the name of this reinforcement. If {@code null}, an 
   *             {@link IllegalArgumentException} is thrown.
   * 
   * @see RealReinforcement#RealReinforcement(Reinforceable, String)
   */
  public RealStrip(Reinforceable reinforceable, String name)
  {
    // Initialisation
    super(reinforceable, name);
    // A new strip starts with zero length and width, and the RealStripNullLengthError and
    // RealStripNullWidthWarning controls report this until the values are set.
    this.length = 0;
    this.width = 0;
    this.calculationMode = CalculationMode.EXTERNAL;
    
    // Bande standard disant qu'on garde les metaparametres generaux de meme valeur
    if (reinforceable.getConcreteReinforcementCount(RealStrip.class) > 0)
    {
      // Only the first existing strip is used as the reference. Later strips do not change what a
      // new strip inherits.
      final RealStrip reference = reinforceable.getConcreteReinforcements(RealStrip.class).getFirst();
      this.mu0 = reference.getMu0();
      this.mu1 = reference.getMu1();
      this.backfillVolumicWeight = reference.getBackfillVolumicWeight();
      this.weightingType = reference.getWeightingType();
    }
    else
    {
      this.mu0 = 0;
      this.mu1 = 0;
      this.backfillVolumicWeight = 0;
      this.weightingType = WeightingType.MINORATING;
    }
    
    return;
  }
  
  
  @Override
  public Point2D getTailPoint()
  {
    // The point is the head, and the tail lies length units back along the angle, which is given
    // in degrees. For example, head (10, 5), length 4 and angle 0 give tail (6, 5). An angle of 90
    // gives (10, 1).
    return new Point2D.Double(this.point.getX() - this.length * Math.cos(this.angle / 180 * Math.PI), 
                              this.point.getY() - this.length * Math.sin(this.angle / 180 * Math.PI));
  }
  
  
  @Override
  public double getLength()
  {
    return this.length;
  }
  
  
  /**
   * Sets the renforcement {@link #getLength() length}; the reinforceable is
   * warned only if the new length differs from the old one.
   * 
   * @param length the new length.
   */
  public void setLength(double length)
  {
    // Exact double comparison is used, so any different value, even a tiny one, counts as a
    // modification.
    if (this.length != length)
      this.reinforceable.setAsModified(this);
    this.length = length;
    
    return;
  }
  
  
  @Override
  public double getWidth()
  {
    return this.width;
  }
  
  
  /**
   * Sets the strip {@link #getWidth() width}; the reinforceable is warned only
   * if the new width differs from the old one.
   * 
   * @param width the new meta-parameter.
   */
  public void setWidth(double width)
  {
    if (this.width != width)
      this.reinforceable.setAsModified(this);
    this.width = width;
    
    return;
  }
  
  
  @Override
  public double getBackfillVolumicWeight()
  {
    return this.backfillVolumicWeight;
  }
  
  
  /**
   * Sets the backfill volumic weight {@link #getBackfillVolumicWeight() meta-parameter};
   * the reinforceable is warned only if the new value differs from the old one.
   * 
   * @param backfillVolumicWeight the new meta parameter.
   */
  @Override
  public void setBackfillVolumicWeight(double backfillVolumicWeight)
  {
    if (this.backfillVolumicWeight != backfillVolumicWeight)
      this.reinforceable.setAsModified(this);
    this.backfillVolumicWeight = backfillVolumicWeight;
    
    return;
  }
  
  
  @Override
  public WeightingType getWeightingType()
  {
    return this.weightingType;
  }
  
  
  /**
   * Sets the {@link #getWeightingType() weighting type}; the reinforceable is
   * warned only if the new value differs from the old one.
   * 
   * @param weightingType the new meta parameter. If {@code null}, an
   *                      {@link IllegalArgumentException} is thrown.
   */
  @Override
  public void setWeightingType(WeightingType weightingType)
  {
    // Null is rejected before the comparison, so the stored weighting type is never null.
    if (weightingType == null)
      throw new IllegalArgumentException("Weighting type must be not null");
    if (this.weightingType != weightingType)
      this.reinforceable.setAsModified(this);
    this.weightingType = weightingType;
    
    return;
  }
  
  
  @Override
  public CalculationMode getCalculationMode()
  {
    return this.calculationMode;
  }
  
  
  public void setCalculationMode(CalculationMode calculationMode)
  {
    // Null is rejected, so the calculation mode can never become null through this setter.
    if (calculationMode == null)
      throw new IllegalArgumentException("Calculation mode must be not null");
    if (this.calculationMode != calculationMode)
      this.reinforceable.setAsModified(this);
    this.calculationMode = calculationMode;
    
    return;
  }
  
  
  @Override
  public double getMu0()
  {
    return this.mu0;
  }
  
  
  /**
   * Sets the {@link #getMu0() mu0}; the reinforceable is warned only if the
   * new value differs from the old one.
   * 
   * @param mu0 the new mu0 value.
   */
  @Override
  public void setMu0(double mu0)
  {
    if (this.mu0 != mu0)
      this.reinforceable.setAsModified(this);
    this.mu0 = mu0;
    
    return;
  }
  
  
  @Override
  public double getMu1()
  {
    return this.mu1;
  }
  
  
  /**
   * Sets the {@link #getMu1() mu1}; the reinforceable is warned only if the
   * new value differs from the old one.
   * 
   * @param mu1 the new mu1 value.
   */
  @Override
  public void setMu1(double mu1)
  {
    if (this.mu1 != mu1)
      this.reinforceable.setAsModified(this);
    this.mu1 = mu1;
    
    return;
  }
  
  
  /**
   * Creates a new real strip, and copies all properties of this one.
   * 
   * @param newReinforceable the new reinforceable this must be linked to.
   * @param keepComments whether the comments are cloned too.
   */
  public RealStrip cloneStrip(Reinforceable newReinforceable, boolean keepComments)
  {
    // Creation
    final RealStrip strip = new RealStrip(newReinforceable, this.name);
    
    // Recopie des attributs communs
    strip.point.setLocation(this.point);
    strip.pointXEntered = this.pointXEntered;
    strip.pointYEntered = this.pointYEntered;
    strip.horizontalSpacing = this.horizontalSpacing;
    strip.angle = this.angle;
    strip.spreadBaseWidth = this.spreadBaseWidth;
    strip.spreadAngle = this.spreadAngle;
    strip.tr = this.tr;
    // Each comment is cloned against the new strip, so the clones do not stay attached to the
    // original strip.
    if (keepComments)
      strip.comments.addAll(this.comments, comment -> comment.cloneComment(strip));
    
    // Recopie des attributs specifiques
    strip.length = this.length;
    strip.width = this.width;
    strip.backfillVolumicWeight = this.backfillVolumicWeight;
    strip.weightingType = this.weightingType;
    strip.calculationMode = this.calculationMode;
    strip.mu0 = this.mu0;
    strip.mu1 = this.mu1;
    
    return strip;
  }


  @Override
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
  {
    // Plain selection covers the whole strip. The head alone is used only by
    // getHeadSelectionBounds.
    return this.getSelectionBounds(paintInfo, StripUtils.SelectionType.ALL_THE_STRIP);
  }

  
  /**
   * The bounds used to decide whether the strip is selected.
   * 
   * @param selectionType ALL_THE_STRIP for the whole strip, JUST_THE_HEAD for the head point only.
   */
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo, StripUtils.SelectionType selectionType)
  {
    return StripUtils.getSelectionBounds(this, paintInfo, selectionType);
  }


  @Override
  public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo)
  {
    return this.getSelectionBounds(paintInfo, StripUtils.SelectionType.JUST_THE_HEAD);
  }


  @Override
  public String getPaintName()
  {
    return this.name;
  }
  

  @Override
  public ControlSet getControls(ControlSet controlSet)
  {
    // General controls
    controlSet.addControl(new RealReinforcementEmptyNameError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
    // Strip specific controls
    controlSet.addControl(new RealStripNullLengthError(this));
    controlSet.addControl(new RealStripNegativeAngleWarning(this));
    controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
    controlSet.addControl(new RealStripNullWidthWarning(this));
    controlSet.addControl(new RealStripNullTrWarning(this));
    controlSet.addControl(new ConcreteStripNullMu0Warning(this));
    controlSet.addControl(new ConcreteStripNullMu1Warning(this));
    controlSet.addControl(new ConcreteStripMu0InferiorToMu1Warning(this));
    controlSet.addControl(new ConcreteStripNullBackfillVolumicWeightWarning(this));
    
    return controlSet;
  }
  
  
  @Override
  public Sequence<AvailableParameter> getAvailableParameters()
  {
    return new SmartList<AvailableParameter>()
                 .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_LENGTH))
                 .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE))
                 .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT))
                 .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT))
                 .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT));
  }
  
  
  @Override
  public Image getThumbnailIcon() 
  {
    return evrilio.talren.gui.image.Image.getImage("strip_mini_icon.png");
  }


  @Override
  public String getClassName()
  {
    return Resource.getLabel("bande");
  }
  

  @Override
  public StripFamily transformToFamily()
  {
   return new StripFamily(this.reinforceable, this);
  }
  
  
  /**
   * Exports this real strip reinforcement to a smart element. The returned
   * smart element is named {@code elementName} and has a {@code type}
   * attribute which is the simple class name.
   *          
   * @param elementName the name of the returned element.
   * @return A smart element containing all information about this reinforcement.
   */
  @Override
  public SmartElement exportToXML(String elementName)
  {
    // Initialisation
    SmartElement element = new DefaultSmartElement(elementName);
    // The importer is picked from the type attribute, which is why the class name is written here
    // along with the data.
    element.setAttribute2("type", this.getClass().getSimpleName());
    
    // Real reinforcement properties export
    element.setAttribute2("name", this.name);
    element.addContent2(XMLUtils.exportToXML(this.point, "point"));
    element.setAttribute2("pointXEntered", this.pointXEntered);
    element.setAttribute2("pointYEntered", this.pointYEntered);
    element.setAttribute2("horizontalSpacing", this.horizontalSpacing);
    element.setAttribute2("angle", this.angle);
    element.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
    element.setAttribute2("spreadAngle", this.spreadAngle);
    element.setAttribute2("tr", this.tr);
    // Comments become child elements, all other fields become attributes, and the point is stored
    // as a child element named point.
    for (Comment comment : this.comments)
      element.addContent2(comment, "comment");

    // Strip properties export
    element.setAttribute2("length", this.length);
    element.setAttribute2("width", this.width);
    element.setAttribute2("backfillVolumicWeight", this.backfillVolumicWeight);
    element.setAttribute2("weightingType", this.weightingType);
    element.setAttribute2("calculationMode", this.calculationMode);
    element.setAttribute2("mu0", this.mu0);
    element.setAttribute2("mu1", this.mu1);
    
    return element;
  }
  
  
  /**
   * XML importer of the class object.
   */
  public static class RealStripImporter
  implements XMLImporter<RealStrip>
  {
    @Override
    public RealStrip importFromXML(SmartElement from, ReferenceContainer references)
    throws ReferenceNotFoundException, Exception
    {
      // Initialisation
      RealStrip element;
      
      // Real reinforcement properties import
      element = new RealStrip((Reinforceable)references.getReference("reinforceable"), from.getAttributeValue2("name"));
      element.point.setLocation(XMLUtils.importPointFromXML(from.getChild2("point")));
      // When the entered flags are absent, they default to true. All the other numeric attributes
      // are read without defaults.
      element.pointXEntered = from.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
      element.pointYEntered = from.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
      element.horizontalSpacing = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
      element.angle = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
      element.spreadBaseWidth = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
      element.spreadAngle = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
      element.tr = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
      // This strip is registered as the commentable before the comments are imported, so each
      // comment can resolve its owner through the references.
      references.addReference("commentable", element);
      for (SmartElement child : from.getChildren2("comment"))
      {
        String type;
        if (child.attributeExists2("type"))
          type = child.getAttributeValue2("type");
        else
          type = StandardComment.class.getSimpleName();
        final Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, child, references);
        // A comment type that cannot be resolved is skipped with a warning, so the rest of the
        // strip still loads.
        if (comment != null)
          element.comments.add(comment);
        else
          Common.getLogger().warn("Unknown type of comment found (" + type + ")");
      }

      // Strip properties import
      element.length = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "length");
      element.width = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "width");
      element.backfillVolumicWeight = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "backfillVolumicWeight");
      element.weightingType = from.getAttributeValue2(WeightingType.class, "weightingType");
      element.calculationMode = from.getAttributeValue2(CalculationMode.class, "calculationMode");
      element.mu0 = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu0");
      element.mu1 = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu1");

      // Result
      return element;
    }
  }
  
  
  /**
   * Variability restorator of the class object.
   */
  public static class RealStripRestorator
  implements VariabilityProvider.VariabilityProviderRestorator<RealStrip> 
  {
    @Override
    public RealStrip restoreFromXML(SmartElement from, ReferenceContainer references)
    throws ReferenceNotFoundException, Exception
    {
      // The provider index written by storeToXML is used to return the existing instance from the
      // reinforceable. The cast assumes that the reinforcement at that position is a strip.
      return (RealStrip)((Reinforceable)references.getReference("reinforceable"))
                 .getConcreteReinforcement(from.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
    }
  }
}
