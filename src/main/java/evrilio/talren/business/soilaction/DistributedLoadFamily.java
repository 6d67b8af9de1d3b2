/*
 * Describes a family of distributed loads whose members are not stored one by one but produced on
 * demand by index from shared operators: two application points, a value for each point, plus the
 * name and angle operators that the class uses without declaring them. The first constructor seeds
 * every operator with defaults, and the second copies a real load's values into them as starting
 * values. createMember returns light views that read each operator at their own index, so a change
 * to an operator shows up in every member. Each coordinate's entered flag is stored beside the
 * operators, and its setter notifies the loadable only when the value really changes. getControls
 * registers the validation rules, exportToXML writes the whole state, and the nested importer
 * rebuilds it in a set order through a shared reference container.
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
import evrilio.talren.business.Loadable;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DistributedLoadFamilyNegativeAngleError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1NotOnSegmentError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1XOutsideXMaxError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1XOutsideXMinError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2NotOnSegmentError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2XOutsideXMaxError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2XOutsideXMinError;
import evrilio.talren.business.control.DistributedLoadFamilyReversedPointsError;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Une famille de surcharges réparties regroupe les informations nécessaires aux différentes
 * surcharges de types DistributedLoad composant cette famille.
 */
public class DistributedLoadFamily
           extends LoadFamily<DistributedLoadFamily, VirtualDistributedLoad>
           implements ConcreteDistributedLoad,
    XMLExportable<DistributedLoadFamily, DistributedLoadFamily.DistributedLoadFamilyImporter>
{
  //--- Les variables ---------------------------------------------------------

  // Valeurs liées ŕ chacune des surcharges composant la famille.
  /** L'opérateur dédié aux points d'application des surcharges (gauches). */
  private final PointOperator point1Operator;

  /** L'information indiquant si l'axe des abscisses de la surcharge a été renseigné. */
  private boolean point1XEntered;

  /** L'information indiquant si l'axe des ordonnées de la surcharge a été renseigné. */
  private boolean point1YEntered;

  /** L'opérateur dédié aux valeurs des surcharges (gauches). */
  private final DoubleOperator q1Operator;

  /** L'opérateur dédié aux points d'application des surcharges (droites). */
  private final PointOperator point2Operator;

  /** L'information indiquant si l'axe des abscisses de la surcharge a été renseigné. */
  private boolean point2XEntered;

  /** L'information indiquant si l'axe des ordonnées de la surcharge a été renseigné. */
  private boolean point2YEntered;

  /** L'opérateur dédié aux valeurs des surcharges (droites). */
  private final DoubleOperator q2Operator;
  //---------------------------------------------------------------------------


  //--- Les constructeurs -----------------------------------------------------
  /**
   * Construit une famille de surcharges réparties.
   *
   * @param loadable la famille de surcharges qui datera cette surcharge.
   */
  public DistributedLoadFamily(Loadable loadable)
  {
    // The loadable and a localized label are handed to the superclass; when the second constructor
    // is used, the name operator's schema is replaced right after this one runs.
    super(loadable, Resource.getLabel("schema_famille_surcharges_reparties"));

    // Initialise les opérateurs en mettant par défaut comme valeurs (valeurs utilisées si aucune
    // valeur n'est spécifiée et qu'aucune valeur de défaut n'est fournie par l'utilisateur) celles
    // par défaut qui ont été sélectionnées.
    point1Operator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this,
                                       Resource.getLabel("emplacement_surcharge_gauche"));
    // Both coordinates of point 1 start as not entered, so a new family reports no user-entered
    // coordinate until a setter, the second constructor or the importer changes the flag.
    point1XEntered = false;
    point1YEntered = false;
    // The left load value starts at 0.0 and is used until an initial value is set.
    q1Operator = new DoubleOperator(0.0, this, Resource.getLabel("valeur_surcharge_gauche"));
    // Point 2 gets the same arguments as point 1, so both points start at the origin (0, 0) with
    // identical settings.
    point2Operator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this,
                                       Resource.getLabel("emplacement_surcharge_droite"));
    point2XEntered = false;
    point2YEntered = false;
    // The right load value also starts at 0.0.
    q2Operator = new DoubleOperator(0.0, this, Resource.getLabel("valeur_surcharge_droite"));
  }

  /**
   * Construit une famille de surcharges réparties ŕ partir d'une surcharge réelle préexistante.
   *
   * @param loadable la famille de surcharges qui datera cette surcharge.
   * @param distributedLoad la surcharge réelle potentiellement composée de plusieurs surcharges
   *        abstraites.
   */
  public DistributedLoadFamily(Loadable loadable, RealDistributedLoad distributedLoad)
  {
    // Chaining to the first constructor creates every final operator before it is changed here,
    // since final fields can only be assigned once, inside a constructor.
    this(loadable);

    // Initialise les opérateurs ŕ partir des valeurs de la surcharge réelle.
    nameOperator.setSchema(distributedLoad.getName() + " " + "%n");

    // Only initial points and values are set, so the real load's data become the first values of
    // each operator; its name also becomes the name schema, e.g. a load named "A" gives the schema
    // "A %n".
    point1Operator.setInitialPoint(distributedLoad.getPoint1());
    // The flags are written to the fields directly, not through the setters, so building the
    // family never calls setAsModified on the loadable.
    point1XEntered = distributedLoad.isPoint1XEntered();
    point1YEntered = distributedLoad.isPoint1YEntered();
    q1Operator.setInitialValue(distributedLoad.getQ1());
    point2Operator.setInitialPoint(distributedLoad.getPoint2());
    point2XEntered = distributedLoad.isPoint2XEntered();
    point2YEntered = distributedLoad.isPoint2YEntered();
    q2Operator.setInitialValue(distributedLoad.getQ2());
    // The angle operator is not declared in this class; it receives the real load's angle like the
    // other values.
    angleOperator.setInitialValue(distributedLoad.getAngle());

    // Each comment of the real load is passed through cloneComment with this family as its
    // argument instead of being added as it is.
    comments.addAll(distributedLoad.getComments(), comment -> comment.cloneComment(this));
  }
  //---------------------------------------------------------------------------


  //--- Les accesseurs --------------------------------------------------------
  //- Point 1 --------------------------------------------------
  /** @return l'opérateur point 1 de la famille. */
  public PointOperator getPoint1Operator()
  {
    // The operator itself is returned, not a copy, so changing it changes every member built by
    // createMember.
    return point1Operator;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPoint1XEntered()
  {
    return point1XEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPoint1XEntered(boolean point1XEntered)
  {
    // Comparing first means a call with the current value leaves the modified state alone; the
    // notification happens before the field is assigned, so anything it reads at once still sees
    // the old value.
    if (this.point1XEntered != point1XEntered)
    {
      loadable.setAsModified(this);
    }
    this.point1XEntered = point1XEntered;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPoint1YEntered()
  {
    return point1YEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPoint1YEntered(boolean point1YEntered)
  {
    // Same rule as for the X flag: the loadable is notified only when the value actually flips.
    if (this.point1YEntered != point1YEntered)
    {
        loadable.setAsModified(this);
    }
    this.point1YEntered = point1YEntered;
  }
  //------------------------------------------------------------

  //- Q1 ------------------------------------------------------
  /** @return l'opérateur Q1 de la famille. */
  public DoubleOperator getQ1Operator()
  {
    return q1Operator;
  }
  //------------------------------------------------------------

  //- Point 2 --------------------------------------------------
  /** @return l'opérateur point 2 de la famille. */
  public PointOperator getPoint2Operator()
  {
    return point2Operator;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPoint2XEntered()
  {
    return point2XEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPoint2XEntered(boolean point2XEntered)
  {
    // Notifies only on a real change, before the new value is stored.
    if (this.point2XEntered != point2XEntered)
    {
      loadable.setAsModified(this);
    }
    this.point2XEntered = point2XEntered;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPoint2YEntered()
  {
    return point2YEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPoint2YEntered(boolean point2YEntered)
  {
    // Same change check as the other three flag setters.
    if (this.point2YEntered != point2YEntered)
    {
      loadable.setAsModified(this);
    }
    this.point2YEntered = point2YEntered;
  }
  //------------------------------------------------------------

  //- Q2 ------------------------------------------------------
  /** @return l'opérateur Q2 de la famille. */
  public DoubleOperator getQ2Operator()
  {
    return q2Operator;
  }
  //------------------------------------------------------------
  //---------------------------------------------------------------------------


  //--- Les méthodes utilitaires ----------------------------------------------
  /** {@inheritDoc} */
  @Override
  protected VirtualDistributedLoad createMember(int index)
  {
    // Each member is an anonymous view holding only its index; every getter asks the matching
    // operator for that index on each call, so nothing is cached and later operator edits show up
    // at once.
    return new VirtualDistributedLoad(index)
    {
      @Override
      public String getName()
      {
        return nameOperator.getString(index);
      }

      @Override
      public Point2D getPoint1()
      {
        return point1Operator.getPoint(index);
      }

      @Override
      public double getQ1()
      {
        return q1Operator.getValue2(index);
      }

      @Override
      public Point2D getPoint2()
      {
        return point2Operator.getPoint(index);
      }

      @Override
      public double getQ2()
      {
        return q2Operator.getValue2(index);
      }

      @Override
      public double getAngle()
      {
        return angleOperator.getValue2(index);
      }

      @Override
      public DistributedLoadFamily getFamily()
      {
        // The qualified form is needed because a plain this here would mean the anonymous member,
        // not the family that owns it.
        return DistributedLoadFamily.this;
      }
    };
  }

  /** {@inheritDoc} */
  @Override
  public ControlSet getControls(ControlSet controlSet)
  {
    // All checks are added to the set passed in by the caller, name first and then the
    // empty-coordinate, X-range, point-order, on-segment and negative-angle checks.
    controlSet.addControl(new LoadFamilyEmptyNameError(this));
    controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1XError(this));
    controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1YError(this));
    controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2XError(this));
    controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2YError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint1XOutsideXMinError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint1XOutsideXMaxError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint2XOutsideXMinError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint2XOutsideXMaxError(this));
    controlSet.addControl(new DistributedLoadFamilyReversedPointsError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint1NotOnSegmentError(this));
    controlSet.addControl(new DistributedLoadFamilyPoint2NotOnSegmentError(this));
    controlSet.addControl(new DistributedLoadFamilyNegativeAngleError(this));

    // The same set given as argument is returned, so callers can chain further control collection
    // onto it.
    return controlSet;
  }

  /** {@inheritDoc} */
  @Override
  public String getClassName()
  {
    return Resource.getLabel("famille_surcharges_reparties");
  }

  /**
   * Retourne le point d'ancrage pour les commentaires. Pour un commentaire d'apparence commune
   * ŕ plusieurs objets du projet, ce point définira l'emplacement o? s'affichera le
   * commentaire.
   *
   * @return le point d'ancrage des commentaires.
   */
  @Override
  public Point2D getAnchorForComments()
  {
    // The anchor is the midpoint of the two operators' initial points, not of any member's points,
    // so the whole family shares one anchor; initial points (0, 0) and (4, 2) give (2, 1).
    return new Point2D.Double((getPoint1Operator().getInitialPointX() + getPoint2Operator().getInitialPointX()) / 2.0,
                              (getPoint1Operator().getInitialPointY() + getPoint2Operator().getInitialPointY()) / 2.0);
  }

  /** {@inheritDoc} */
  @Override
  public SmartElement exportToXML(String elementName)
  {
    SmartElement element = new DefaultSmartElement(elementName);

    // The simple class name is written as the type, which is "DistributedLoadFamily" for this
    // class itself.
    element.setAttribute2("type", getClass().getSimpleName());
    element.setAttribute2("size", size);

    // Operators are written as named child elements while the entered flags are written as
    // attributes; the importer reads them back under these exact names.
    element.addContent2(nameOperator, "nameOperator");
    element.addContent2(point1Operator, "point1Operator");
    element.setAttribute2("point1XEntered", point1XEntered);
    element.setAttribute2("point1YEntered", point1YEntered);
    element.addContent2(q1Operator, "q1Operator");
    element.addContent2(point2Operator, "point2Operator");
    element.setAttribute2("point2XEntered", point2XEntered);
    element.setAttribute2("point2YEntered", point2YEntered);
    element.addContent2(q2Operator, "q2Operator");
    element.addContent2(angleOperator, "angleOperator");

    // Each comment becomes its own child element named "comment".
    for (Comment comment : comments)
    {
      element.addContent2(comment, "comment");
    }

    return element;
  }
  //---------------------------------------------------------------------------


  //--- L'importeur statique --------------------------------------------------
  /**
   * Importeur de données XML depuis une force répartie concrčte.
   */
  public static class DistributedLoadFamilyImporter
                      implements XMLImporter<DistributedLoadFamily>
  {
    /** {@inheritDoc} */
    @Override
    public DistributedLoadFamily importFromXML(SmartElement element,
                                         ReferenceContainer referenceContainer)
                                  throws ReferenceNotFoundException, Exception
    {
      // The family is built with the first constructor so every operator exists with defaults
      // before being overwritten; a loadable must already be registered under the key "loadable".
      DistributedLoadFamily distributedLoadFamily =
        new DistributedLoadFamily((Loadable) referenceContainer.getReference("loadable"));

      // The member count is read straight into the field without going through any setter.
      distributedLoadFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");

      // Registering the family before importing its operators and comments lets any element
      // imported after this point look it up under the key "family".
      referenceContainer.addReference("family", distributedLoadFamily);

      // The fields are final, so the imported operator's state is copied into the existing
      // operator with setFrom instead of replacing it.
      distributedLoadFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class,
                                                                        element.getChild2("nameOperator"),
                                                                        referenceContainer));
      distributedLoadFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                         element.getChild2("angleOperator"),
                                                                         referenceContainer));

      // Comments are imported after the family is registered as "commentable", so each comment
      // import can look up its owner under that key.
      referenceContainer.addReference("commentable", distributedLoadFamily);
      for (SmartElement commentElement : element.getChildren2("comment"))
      {
        String type;
        // A comment element without a type attribute is read as a StandardComment.
        if (commentElement.attributeExists2("type"))
        {
          type = commentElement.getAttributeValue2("type");
        }
        else
        {
          type = StandardComment.class.getSimpleName();
        }

        Comment comment = (Comment) AutomaticXMLImporter.instance(Comment.class).importFromXML(type,
                                                                                               commentElement,
                                                                                               referenceContainer);
        // A comment whose type cannot be imported yields null; it is skipped with a warning and
        // the rest of the import goes on.
        if (comment != null)
        {
          distributedLoadFamily.comments.add(comment);
        }
        else
        {
          Common.getLogger().warn("Unknown type of comment found (" + type + ")");
        }
      }

      // The point and value operators are read after the comments; children are looked up by name,
      // so the order of elements in the file does not matter.
      distributedLoadFamily.point1Operator.setFrom(XMLUtils.importFromXML(PointOperator.class,
                                                                          element.getChild2("point1Operator"),
                                                                          referenceContainer));
      // Both flags are read as booleans from the attributes written by exportToXML.
      distributedLoadFamily.point1XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1XEntered");
      distributedLoadFamily.point1YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1YEntered");
      distributedLoadFamily.q1Operator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                      element.getChild2("q1Operator"),
                                                                      referenceContainer));
      distributedLoadFamily.point2Operator.setFrom(XMLUtils.importFromXML(PointOperator.class,
                                                                          element.getChild2("point2Operator"),
                                                                          referenceContainer));
      // Point 2 flags follow the same pattern as point 1.
      distributedLoadFamily.point2XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2XEntered");
      distributedLoadFamily.point2YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2YEntered");
      distributedLoadFamily.q2Operator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                      element.getChild2("q2Operator"),
                                                                      referenceContainer));

      // The family is returned fully filled, with size, operators, flags and comments restored.
      return distributedLoadFamily;
    }
  }
  //---------------------------------------------------------------------------
}
