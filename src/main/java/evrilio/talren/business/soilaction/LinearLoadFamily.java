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
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointXError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Une famille de surcharges linéiques regroupe les informations nécessaires aux différentes
 * surcharges de type LinearLoad composant cette famille.
 */
public class LinearLoadFamily
           extends LoadFamily<LinearLoadFamily, VirtualLinearLoad>
           implements ConcreteLinearLoad,
    XMLExportable<LinearLoadFamily, LinearLoadFamily.LinearLoadFamilyImporter>
{
  //--- Les variables ---------------------------------------------------------

  // Valeurs liées à chacune des surcharges composant la famille.
  /** L'opérateur dédié aux points d'application des surcharges. */
  private final PointOperator pointOperator;

  /** L'information indiquant si l'axe des abscisses de la surcharge a été renseigné. */
  private boolean pointXEntered;

  /** L'information indiquant si l'axe des ordonnées de la surcharge a été renseigné. */
  private boolean pointYEntered;

  /** L'opérateur dédié aux valeurs des surcharges. */
  private final DoubleOperator qOperator;

  /** L'opérateur dédié aux largeurs de la base de diffusion. */
  private final DoubleOperator spreadBaseWidthOperator;

  /** L'opérateur dédié aux angles de diffusion. */
  private final DoubleOperator spreadAngleOperator;

  /** L'opérateur dédié aux moments m. */
  private final DoubleOperator mOperator;
  //---------------------------------------------------------------------------


  //--- Les constructeurs -----------------------------------------------------
  /**
   * Construit une famille de surcharges linéiques.
   *
   * @param loadable le propriétaire de la famille de surcharges.
   */
  public LinearLoadFamily(Loadable loadable)
  {
    // The schema label is passed up to LoadFamily. The owning loadable kept there is the one the
    // setters below mark as modified.
    super(loadable, Resource.getLabel("schema_famille_surcharges_lineaires"));

    // Les valeurs par défaut sont celles d'une surcharge linéique réelle neuve : point à
    // l'origine, valeurs nulles.
    pointOperator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this,
                                      Resource.getLabel("emplacement_surcharge"));
    // Both flags start false, so the default point at the origin counts as not entered.
    pointXEntered = false;
    pointYEntered = false;
    qOperator = new DoubleOperator(0.0, this, Resource.getLabel("valeur_surcharge"));
    spreadBaseWidthOperator = new DoubleOperator(0.0, this, Resource.getLabel("largeur_base_diffusion_surcharge"));
    spreadAngleOperator = new DoubleOperator(0.0, this, Resource.getLabel("angle_diffusion_surcharge"));
    mOperator = new DoubleOperator(0.0, this, Resource.getLabel("m_surcharge"));
  }

  /**
   * Construit une famille de surcharges linéiques à partir d'une surcharge réelle préexistante.
   *
   * @param loadable le propriétaire de la famille de surcharges.
   * @param linearLoad la surcharge réelle dont les valeurs initialisent la famille.
   */
  public LinearLoadFamily(Loadable loadable, RealLinearLoad linearLoad)
  {
    // The default constructor runs first, so every operator exists before the real load's values
    // are written into it. The name schema becomes the load's name, a space and the %n
    // placeholder.
    this(loadable);

    // Initialise les opérateurs à partir des valeurs de la surcharge réelle.
    nameOperator.setSchema(linearLoad.getName() + " " + "%n");

    pointOperator.setInitialPoint(linearLoad.getPoint());
    // The flags are copied to the fields directly rather than through the setters, so building the
    // family does not mark the loadable as modified.
    pointXEntered = linearLoad.isPointXEntered();
    pointYEntered = linearLoad.isPointYEntered();
    qOperator.setInitialValue(linearLoad.getQ());
    // angleOperator is inherited from LoadFamily, unlike the other operators set here.
    angleOperator.setInitialValue(linearLoad.getAngle());
    spreadBaseWidthOperator.setInitialValue(linearLoad.getSpreadBaseWidth());
    spreadAngleOperator.setInitialValue(linearLoad.getSpreadAngle());
    mOperator.setInitialValue(linearLoad.getM());

    // Comments are cloned to belong to this family, not shared with the source load.
    comments.addAll(linearLoad.getComments(), comment -> comment.cloneComment(this));
  }
  //---------------------------------------------------------------------------


  //--- Les accesseurs --------------------------------------------------------
  /** @return l'opérateur point de la famille. */
  public PointOperator getPointOperator()
  {
    return pointOperator;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPointXEntered()
  {
    return pointXEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPointXEntered(boolean pointXEntered)
  {
    // The loadable is marked modified only when the value really changes, and this happens before
    // the new value is stored.
    if (this.pointXEntered != pointXEntered)
    {
      loadable.setAsModified(this);
    }
    this.pointXEntered = pointXEntered;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPointYEntered()
  {
    return pointYEntered;
  }

  /** {@inheritDoc} */
  @Override
  public void setPointYEntered(boolean pointYEntered)
  {
    // Same rule as for the abscissa flag: the mark is made only on a change, and before the store.
    if (this.pointYEntered != pointYEntered)
    {
      loadable.setAsModified(this);
    }
    this.pointYEntered = pointYEntered;
  }

  /** @return l'opérateur Q de la famille. */
  public DoubleOperator getQOperator()
  {
    return qOperator;
  }

  /** @return l'opérateur largeur de la base de diffusion de la famille. */
  public DoubleOperator getSpreadBaseWidthOperator()
  {
    return spreadBaseWidthOperator;
  }

  /** @return l'opérateur angle de diffusion de la famille. */
  public DoubleOperator getSpreadAngleOperator()
  {
    return spreadAngleOperator;
  }

  /** @return l'opérateur m de la famille. */
  public DoubleOperator getMOperator()
  {
    return mOperator;
  }
  //---------------------------------------------------------------------------


  //--- Les méthodes utilitaires ----------------------------------------------
  /** {@inheritDoc} */
  @Override
  protected VirtualLinearLoad createMember(int index)
  {
    // Members are views that read their values from the family's operators at the given index.
    return new VirtualLinearLoad(index)
    {
      @Override
      public String getName()
      {
        return nameOperator.getString(index);
      }

      @Override
      public Point2D getPoint()
      {
        return pointOperator.getPoint(index);
      }

      @Override
      public double getQ()
      {
        return qOperator.getValue2(index);
      }

      @Override
      public double getAngle()
      {
        return angleOperator.getValue2(index);
      }

      @Override
      public double getSpreadBaseWidth()
      {
        return spreadBaseWidthOperator.getValue2(index);
      }

      @Override
      public double getSpreadAngle()
      {
        return spreadAngleOperator.getValue2(index);
      }

      @Override
      public double getM()
      {
        return mOperator.getValue2(index);
      }

      @Override
      public LinearLoadFamily getFamily()
      {
        // The member holds a reference to this family, not a copy, so every getter above reflects
        // the family's current state.
        return LinearLoadFamily.this;
      }
    };
  }

  /** {@inheritDoc} */
  @Override
  public ControlSet getControls(ControlSet controlSet)
  {
    // All five controls are added on every call, with the name control first. The set passed in is
    // filled and returned, so a caller can chain other sources into it.
    controlSet.addControl(new LoadFamilyEmptyNameError(this));
    controlSet.addControl(new ConcreteLinearLoadEmptyPointXError(this));
    controlSet.addControl(new ConcreteLinearLoadEmptyPointYError(this));
    controlSet.addControl(new LinearLoadFamilyPointXOutsideXMinError(this));
    controlSet.addControl(new LinearLoadFamilyPointXOutsideXMaxError(this));

    return controlSet;
  }

  /** {@inheritDoc} */
  @Override
  public String getClassName()
  {
    return Resource.getLabel("famille_surcharges_lineaires");
  }

  /**
   * Retourne le point d'ancrage pour les commentaires : le point initial de la famille.
   *
   * @return le point d'ancrage des commentaires.
   */
  @Override
  public Point2D getAnchorForComments()
  {
    // Comments stay anchored to the family's initial point, not to the point of any member.
    return pointOperator.getInitialPoint();
  }

  /** {@inheritDoc} */
  @Override
  public SmartElement exportToXML(String elementName)
  {
    SmartElement element = new DefaultSmartElement(elementName);

    // The simple class name is written as the type, so renaming the class changes what exported
    // files contain.
    element.setAttribute2("type", getClass().getSimpleName());
    // size is written so that the importer can restore the member count before it reads the
    // operators.
    element.setAttribute2("size", size);

    element.addContent2(nameOperator, "nameOperator");
    element.addContent2(pointOperator, "pointOperator");
    // The entered flags are attributes, while the operators are child elements. The names used
    // here must match those read by LinearLoadFamilyImporter.
    element.setAttribute2("pointXEntered", pointXEntered);
    element.setAttribute2("pointYEntered", pointYEntered);
    element.addContent2(qOperator, "qOperator");
    element.addContent2(angleOperator, "angleOperator");
    element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
    element.addContent2(spreadAngleOperator, "spreadAngleOperator");
    element.addContent2(mOperator, "mOperator");

    // Comments go out as repeated "comment" children, in list order.
    for (Comment comment : comments)
    {
      element.addContent2(comment, "comment");
    }

    return element;
  }
  //---------------------------------------------------------------------------


  //--- L'importeur statique --------------------------------------------------
  /**
   * Importeur de données XML d'une famille de surcharges linéiques.
   */
  public static class LinearLoadFamilyImporter
                      implements XMLImporter<LinearLoadFamily>
  {
    /** {@inheritDoc} */
    @Override
    public LinearLoadFamily importFromXML(SmartElement element,
                                          ReferenceContainer referenceContainer)
                                   throws ReferenceNotFoundException, Exception
    {
      // The loadable must already be registered in the reference container under "loadable".
      LinearLoadFamily linearLoadFamily =
        new LinearLoadFamily((Loadable) referenceContainer.getReference("loadable"));

      // size is set on the field directly, before anything else is imported.
      linearLoadFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");

      // The family is registered under "family" before any operator is read, so that reference is
      // present throughout their import.
      referenceContainer.addReference("family", linearLoadFamily);

      // The operator objects created by the constructor are kept and filled with setFrom. The
      // final fields are never replaced.
      linearLoadFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class,
                                                                   element.getChild2("nameOperator"),
                                                                   referenceContainer));
      linearLoadFamily.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class,
                                                                    element.getChild2("pointOperator"),
                                                                    referenceContainer));
      // The entered flags are written straight to the fields, so loading does not mark the
      // loadable as modified.
      linearLoadFamily.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
      linearLoadFamily.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
      linearLoadFamily.qOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                element.getChild2("qOperator"),
                                                                referenceContainer));
      linearLoadFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                    element.getChild2("angleOperator"),
                                                                    referenceContainer));
      linearLoadFamily.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                              element.getChild2("spreadBaseWidthOperator"),
                                                                              referenceContainer));
      linearLoadFamily.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                          element.getChild2("spreadAngleOperator"),
                                                                          referenceContainer));
      linearLoadFamily.mOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                                                                element.getChild2("mOperator"),
                                                                referenceContainer));

      // Comments are imported with this family registered as the "commentable" owner.
      referenceContainer.addReference("commentable", linearLoadFamily);
      // Comments are read in document order and added to the family in that same order.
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

        Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type,
                                                                                     commentElement,
                                                                                     referenceContainer);
        // A comment of unknown type is logged and dropped, and the rest of the import goes on.
        if (comment != null)
        {
          linearLoadFamily.comments.add(comment);
        }
        else
        {
          Common.getLogger().warn("Unknown type of comment found (" + type + ")");
        }
      }

      return linearLoadFamily;
    }
  }
  //---------------------------------------------------------------------------
}
