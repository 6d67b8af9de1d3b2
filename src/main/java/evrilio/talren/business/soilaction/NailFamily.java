/*
 * Models a family of soil nails as a single editable object whose members are computed views
 * rather than stored nails. Values that can differ between nails are held by operators, some
 * inherited and some declared here, and each member reads them at its own index. The calculation
 * choices (Tr precalculated, Qs origin, Rsc with Qs, calculation rule, variable shear and its
 * value list) are plain fields shared by every member, so a change made on the family shows at
 * once in all its nails. Setters mark the reinforceable as modified only when a value actually
 * changes. XML export and the nested importer use the same element and attribute names, and the
 * importer registers the family under several reference keys before it reads the children that may
 * look them up.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.List2;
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
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Une famille de clous regroupe les informations nécessaires aux différents clous composant cette
 * famille. Les valeurs qui varient d'un clou à l'autre sont portées par des opérateurs ; les choix
 * de calcul (Tr précalculé, origine de Qs, Rsc calculé avec Qs, règle de calcul, cisaillement
 * variable et ses valeurs) sont communs à tous les clous de la famille.
 */
public class NailFamily
        extends ReinforcementFamily<NailFamily, VirtualNail>
        implements ConcreteNail,
                   XMLExportable<NailFamily, NailFamily.NailFamilyImporter> {

    // Valeurs liées à chacun des clous composant la famille.
    private final DoubleOperator lengthOperator = new DoubleOperator(0d, this,
            Resource.getLabel("longueur_clou"));
    /**
     * Like the other numeric operators here, it gets 0 as its first argument. A new family
     * therefore starts with the values of a fresh real nail, and the null-value controls in
     * getControls flag it until real values are entered.
     */
    private final DoubleOperator barDiameterOperator = new DoubleOperator(0d, this,
            Resource.getLabel("diametre_barre_clou"));
    private final DoubleOperator elasticalLimitOperator = new DoubleOperator(0d, this,
            Resource.getLabel("limite_elastique_clou"));
    private final DoubleOperator equivalentRadiusOperator = new DoubleOperator(0d, this,
            Resource.getLabel("rayon_equivalent_clou"));
    private final DoubleOperator rscOperator = new DoubleOperator(0d, this,
            Resource.getLabel("rsc_clou"));
    private final DoubleOperator imposedShearOperator = new DoubleOperator(0d, this,
            Resource.getLabel("cisaillement_impose_clou"));
    /**
     * Enum operator whose starting mode is EXTERNAL. Members read it with getValue(index), not the
     * getValue2 used for the double operators.
     */
    private final EnumOperator<CalculationMode> tensileCalculationModeOperator = new EnumOperator<>(
            CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_traction_clou"));
    private final DoubleOperator plasticizationMomentOperator = new DoubleOperator(0d, this,
            Resource.getLabel("moment_plastification_clou"));
    private final DoubleOperator eiOperator = new DoubleOperator(0d, this,
            Resource.getLabel("ei_clou"));
    private final EnumOperator<CalculationMode> shearCalculationModeOperator = new EnumOperator<>(
            CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_cisaillement_clou"));
    /**
     * The only numeric operator built with a non-zero first argument (5) instead of 0.
     */
    private final DoubleOperator criticalAngleOperator = new DoubleOperator(5d, this,
            Resource.getLabel("angle_critique_clou"));

    // Valeurs communes à tous les clous de la famille.
    private boolean trPrecalculated;
    /**
     * Kept non-null by setQsOrigin, and written as an XML attribute by exportToXML.
     */
    private QsOrigin qsOrigin;
    private boolean rscCalculatedWithQs;
    /**
     * Kept non-null by setCalculationRule. The constructor starts it at TCAL_CIMP.
     */
    private NailCalculationRule calculationRule;
    private boolean variableShear;
    /**
     * Final and owned by this family. Its entries are built with this family as owner, and members
     * return this same list rather than a list of their own.
     */
    private final List2<VariableShearValue> variableShearValues;

    /**
     * Construit une famille de clous avec les valeurs par défaut d'un clou neuf. L'origine de Qs
     * est reprise du premier clou du renforçable, comme pour un clou réel.
     *
     * @param reinforceable le propriétaire de la famille.
     */
    public NailFamily(Reinforceable reinforceable) {
        // The super constructor receives the label used as the default name schema for the
        // members.
        super(reinforceable, Resource.getLabel("schema_famille_clous"));

        trPrecalculated = false;
        // A new family takes its Qs origin from the first concrete nail of the reinforceable,
        // which may be a real nail or another family. The count test keeps getFirst from being
        // called on an empty sequence. With no nails at all the origin falls back to CURVES.
        if (reinforceable.getConcreteReinforcementCount(ConcreteNail.class) > 0) {
            qsOrigin = reinforceable.getConcreteReinforcements(ConcreteNail.class).getFirst().getQsOrigin();
        } else {
            qsOrigin = QsOrigin.CURVES;
        }
        rscCalculatedWithQs = true;
        calculationRule = NailCalculationRule.TCAL_CIMP;
        variableShear = false;
        variableShearValues = new SmartList<>();
        // Fills the 11 default shear values, indices 0 to 10, each created with this family, its
        // index and 0.
        for (int i = 0; i < 11; i++) {
            variableShearValues.add(new StandardVariableShearValue(this, i, 0));
        }
    }

    /**
     * Construit une famille de clous à partir d'un clou réel préexistant.
     *
     * @param reinforceable le propriétaire de la famille.
     * @param realNail le clou réel dont les valeurs initialisent la famille.
     */
    public NailFamily(Reinforceable reinforceable, RealNail realNail) {
        // Runs the basic constructor first, so every operator and the 11 default shear values
        // exist before they are overwritten from the real nail.
        this(reinforceable);

        // For example, a nail named "C1" gives the schema "C1 %n". The placeholder stays in the
        // schema, and nameOperator.getString(index) resolves it for each member.
        nameOperator.setSchema(realNail.getName() + ' ' + "%n");
        pointOperator.setInitialPoint(realNail.getPoint());
        // Assigned directly to the inherited fields, so building the family does not mark the
        // reinforceable as modified.
        pointXEntered = realNail.isPointXEntered();
        pointYEntered = realNail.isPointYEntered();
        horizontalSpacingOperator.setInitialValue(realNail.getHorizontalSpacing());
        angleOperator.setInitialValue(realNail.getAngle());
        spreadBaseWidthOperator.setInitialValue(realNail.getSpreadBaseWidth());
        spreadAngleOperator.setInitialValue(realNail.getSpreadAngle());
        trOperator.setInitialValue(realNail.getTr());
        // Each comment is cloned with this family as its owner, so the family never shares comment
        // objects with the source nail.
        comments.addAll(realNail.getComments(), comment -> comment.cloneComment(this));

        lengthOperator.setInitialValue(realNail.getLength());
        barDiameterOperator.setInitialValue(realNail.getBarDiameter());
        elasticalLimitOperator.setInitialValue(realNail.getElasticalLimit());
        equivalentRadiusOperator.setInitialValue(realNail.getEquivalentRadius());
        rscOperator.setInitialValue(realNail.getRsc());
        imposedShearOperator.setInitialValue(realNail.getImposedShear());
        tensileCalculationModeOperator.setInitialValue(realNail.getTensileCalculationMode());
        plasticizationMomentOperator.setInitialValue(realNail.getPlasticizationMoment());
        eiOperator.setInitialValue(realNail.getEi());
        shearCalculationModeOperator.setInitialValue(realNail.getShearCalculationMode());
        criticalAngleOperator.setInitialValue(realNail.getCriticalAngle());

        // These copies replace the defaults set by the basic constructor. In particular, the Qs
        // origin taken from the first nail of the reinforceable gives way to the source nail's own
        // origin.
        trPrecalculated = realNail.isTrPrecalculated();
        qsOrigin = realNail.getQsOrigin();
        rscCalculatedWithQs = realNail.isRscCalculatedWithQs();
        calculationRule = realNail.getCalculationRule();
        variableShear = realNail.isVariableShear();
        // The shear values are cloned to belong to this family, not shared with the source nail.
        variableShearValues.clear();
        variableShearValues.addAll(realNail.getVariableShearValues(),
                variableShearValue -> variableShearValue.cloneVariableShearValue(this));
    }

    public DoubleOperator getLengthOperator() {
        return lengthOperator;
    }

    public DoubleOperator getBarDiameterOperator() {
        return barDiameterOperator;
    }

    public DoubleOperator getElasticalLimitOperator() {
        return elasticalLimitOperator;
    }

    public DoubleOperator getEquivalentRadiusOperator() {
        return equivalentRadiusOperator;
    }

    public DoubleOperator getRscOperator() {
        return rscOperator;
    }

    public DoubleOperator getImposedShearOperator() {
        return imposedShearOperator;
    }

    public EnumOperator<CalculationMode> getTensileCalculationModeOperator() {
        return tensileCalculationModeOperator;
    }

    public DoubleOperator getPlasticizationMomentOperator() {
        return plasticizationMomentOperator;
    }

    public DoubleOperator getEiOperator() {
        return eiOperator;
    }

    public EnumOperator<CalculationMode> getShearCalculationModeOperator() {
        return shearCalculationModeOperator;
    }

    public DoubleOperator getCriticalAngleOperator() {
        return criticalAngleOperator;
    }

    @Override
    public boolean isTrPrecalculated() {
        return trPrecalculated;
    }

    @Override
    public void setTrPrecalculated(boolean trPrecalculated) {
        // Compares before assigning, so setting the same value again does not mark the
        // reinforceable as modified. The other setters of the shared choices follow the same
        // pattern.
        if (this.trPrecalculated != trPrecalculated) {
            reinforceable.setAsModified(this);
        }
        this.trPrecalculated = trPrecalculated;
    }

    @Override
    public QsOrigin getQsOrigin() {
        return qsOrigin;
    }

    @Override
    public void setQsOrigin(QsOrigin qsOrigin) {
        // A null origin is rejected before any state changes, so the field and the modified mark
        // stay untouched.
        if (qsOrigin == null) {
            throw new IllegalArgumentException("Qs origin must be not null");
        }
        if (this.qsOrigin != qsOrigin) {
            reinforceable.setAsModified(this);
        }
        this.qsOrigin = qsOrigin;
    }

    @Override
    public boolean isRscCalculatedWithQs() {
        return rscCalculatedWithQs;
    }

    @Override
    public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
        if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
            reinforceable.setAsModified(this);
        }
        this.rscCalculatedWithQs = rscCalculatedWithQs;
    }

    @Override
    public NailCalculationRule getCalculationRule() {
        return calculationRule;
    }

    @Override
    public void setCalculationRule(NailCalculationRule calculationRule) {
        if (calculationRule == null) {
            // Rejecting null keeps calculationRule non-null for the members, which return it as
            // is, and for the XML attribute.
            throw new IllegalArgumentException("Calculation rule must be not null");
        }
        if (this.calculationRule != calculationRule) {
            reinforceable.setAsModified(this);
        }
        this.calculationRule = calculationRule;
    }

    @Override
    public boolean isVariableShear() {
        return variableShear;
    }

    @Override
    public void setVariableShear(boolean variableShear) {
        if (this.variableShear != variableShear) {
            reinforceable.setAsModified(this);
        }
        this.variableShear = variableShear;
    }

    @Override
    public Sequence<VariableShearValue> getVariableShearValues() {
        // Returns the result of cloneSequence rather than the field. To reorder the values, go
        // through switchVariableShearValues, which also marks the family as modified.
        return variableShearValues.cloneSequence();
    }

    @Override
    public VariableShearValue getVariableShearValue(int index) {
        return variableShearValues.get(index);
    }

    @Override
    public int getVariableShearValueCount() {
        return variableShearValues.size();
    }

    /**
     * The two values must be contiguous, as for a real nail.
     */
    @Override
    public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2) {
        // Both values must be non-null and belong to this family's list, or an
        // IllegalArgumentException is thrown before the list changes.
        if (variableShearValue1 == null) throw new IllegalArgumentException("Variable shear value 1 must be not null");
        if (variableShearValue2 == null) throw new IllegalArgumentException("Variable shear value 2 must be not null");
        if (!variableShearValues.contains(variableShearValue1)) throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail family");
        if (!variableShearValues.contains(variableShearValue2)) throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail family");
        final int variableShearValue1Index = variableShearValues.indexOf(variableShearValue1);
        final int variableShearValue2Index = variableShearValues.indexOf(variableShearValue2);
        // Accepts only neighbouring indexes, in either order. For example, 3 and 4 pass, while 3
        // and 5 are rejected. Passing the same value twice gives equal indexes, which also fails
        // this test.
        if ((variableShearValue1Index + 1 != variableShearValue2Index) && (variableShearValue1Index != variableShearValue2Index + 1)) {
            throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
        }
        // Takes out the value at the second index and inserts it at the first. With [a,b,c],
        // value1=b at 1 and value2=c at 2: removing index 2 leaves [a,b], inserting c at 1 gives
        // [a,c,b]. With value1=c at 2 and value2=b at 1: removing index 1 leaves [a,c], inserting
        // b at 2 gives [a,c,b] as well.
        variableShearValues.add(variableShearValue1Index, variableShearValues.remove(variableShearValue2Index));
        // Called without a comparison, because the two contiguous values always trade places.
        reinforceable.setAsModified(this);
    }

    /**
     * Each call builds a new anonymous view that holds only the index. Every getter reads the
     * family at call time, so edits made after creation are visible through existing members.
     */
    @Override
    protected VirtualNail createMember(final int index) {
        // Members are views that read their values from the family's operators at the given index
        // and share the family's common choices.
        return new VirtualNail(index) {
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

            // Shared choices are read from the family fields instead of an operator, so every
            // member returns the same value whatever its index.
            @Override
            public boolean isTrPrecalculated() {
                return trPrecalculated;
            }

            @Override
            public double getBarDiameter() {
                return barDiameterOperator.getValue2(index);
            }

            @Override
            public double getElasticalLimit() {
                return elasticalLimitOperator.getValue2(index);
            }

            @Override
            public QsOrigin getQsOrigin() {
                return qsOrigin;
            }

            @Override
            public boolean isRscCalculatedWithQs() {
                return rscCalculatedWithQs;
            }

            @Override
            public double getEquivalentRadius() {
                return equivalentRadiusOperator.getValue2(index);
            }

            @Override
            public double getRsc() {
                return rscOperator.getValue2(index);
            }

            @Override
            public NailCalculationRule getCalculationRule() {
                return calculationRule;
            }

            @Override
            public boolean isVariableShear() {
                return variableShear;
            }

            @Override
            public double getImposedShear() {
                return imposedShearOperator.getValue2(index);
            }

            // Every member reads the family's single shear value list, so all members see the same
            // values in the same order.
            @Override
            public Sequence<VariableShearValue> getVariableShearValues() {
                return variableShearValues.cloneSequence();
            }

            @Override
            public VariableShearValue getVariableShearValue(int valueIndex) {
                return variableShearValues.get(valueIndex);
            }

            @Override
            public int getVariableShearValueCount() {
                return variableShearValues.size();
            }

            // The two calculation modes vary per nail through enum operators, unlike the shared
            // fields above.
            @Override
            public CalculationMode getTensileCalculationMode() {
                return tensileCalculationModeOperator.getValue(index);
            }

            @Override
            public double getPlasticizationMoment() {
                return plasticizationMomentOperator.getValue2(index);
            }

            @Override
            public double getEi() {
                return eiOperator.getValue2(index);
            }

            @Override
            public CalculationMode getShearCalculationMode() {
                return shearCalculationModeOperator.getValue(index);
            }

            @Override
            public double getCriticalAngle() {
                return criticalAngleOperator.getValue2(index);
            }

            @Override
            public NailFamily getFamily() {
                return NailFamily.this;
            }
        };
    }

    /**
     * The order of the controls added here is the order in which they enter the control set. The
     * family-level checks come first.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // The same checks as for a real nail, in the same order, in their family form.
        controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
        controlSet.addControl(new NailFamilyNullLengthError(this));
        controlSet.addControl(new NailFamilyNegativeAngleWarning(this));
        controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
        controlSet.addControl(new NailFamilyNullEquivalentRadiusWarning(this));
        controlSet.addControl(new NailFamilyNullBarDiameterWarning(this));
        controlSet.addControl(new NailFamilyNullElasticalLimitWarning(this));
        controlSet.addControl(new NailFamilyNullRscError(this));
        controlSet.addControl(new NailFamilyNegativeImposedShearError(this));
        controlSet.addControl(new NailFamilyNegativeTrWarning(this));
        controlSet.addControl(new NailFamilyNullPlasticizationMomentWarning(this));
        controlSet.addControl(new NailFamilyNullEiWarning(this));
        // Each shear value then adds its own controls to the same set.
        for (VariableShearValue variableShearValue : variableShearValues) {
            variableShearValue.getControls(controlSet);
        }
        return controlSet;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("famille_clous");
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);

        // The simple class name is written as the type attribute. The family importer never reads
        // it back.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("size", size);

        element.addContent2(nameOperator, "nameOperator");
        element.addContent2(pointOperator, "pointOperator");
        // The entered flags and the shared choices are attributes, while operators, comments and
        // shear values are child elements. NailFamilyImporter reads each of them back under the
        // same name.
        element.setAttribute2("pointXEntered", pointXEntered);
        element.setAttribute2("pointYEntered", pointYEntered);
        element.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
        element.addContent2(angleOperator, "angleOperator");
        element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
        element.addContent2(spreadAngleOperator, "spreadAngleOperator");
        element.addContent2(trOperator, "trOperator");
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }

        element.addContent2(lengthOperator, "lengthOperator");
        element.setAttribute2("trPrecalculated", trPrecalculated);
        element.addContent2(barDiameterOperator, "barDiameterOperator");
        element.addContent2(elasticalLimitOperator, "elasticalLimitOperator");
        // The enum is written as an attribute and read back at import with QsOrigin.class.
        // Renaming a constant breaks existing files.
        element.setAttribute2("qsOrigin", qsOrigin);
        element.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
        element.addContent2(equivalentRadiusOperator, "equivalentRadiusOperator");
        element.addContent2(rscOperator, "rscOperator");
        element.setAttribute2("calculationRule", calculationRule);
        element.setAttribute2("variableShear", variableShear);
        element.addContent2(imposedShearOperator, "imposedShearOperator");
        // Each shear value is exported in list order, and the importer appends them in document
        // order, which keeps the order chosen with switchVariableShearValues.
        for (VariableShearValue variableShearValue : variableShearValues) {
            element.addContent2(variableShearValue, "variableShearValue");
        }
        element.addContent2(tensileCalculationModeOperator, "tensileCalculationModeOperator");
        element.addContent2(plasticizationMomentOperator, "plasticizationMomentOperator");
        element.addContent2(eiOperator, "eiOperator");
        element.addContent2(shearCalculationModeOperator, "shearCalculationModeOperator");
        element.addContent2(criticalAngleOperator, "criticalAngleOperator");

        return element;
    }

    public static class NailFamilyImporter implements XMLImporter<NailFamily> {

        @Override
        public NailFamily importFromXML(SmartElement element,
                                        ReferenceContainer referenceContainer)
                                                throws ReferenceNotFoundException,
                                                Exception {
            // The reinforceable must be registered as "reinforceable" before this import.
            NailFamily nailFamily =
                    new NailFamily((Reinforceable) referenceContainer.getReference("reinforceable"));

            // Size is set on the field directly, before any member is requested.
            nailFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");

            // The new family is registered under "family" before its operators are imported, so
            // these child imports can already find it.
            referenceContainer.addReference("family", nailFamily);

            nailFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class,
                    element.getChild2("nameOperator"), referenceContainer));
            nailFamily.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class,
                    element.getChild2("pointOperator"), referenceContainer));
            // The flags and shared choices are written straight to the fields, so loading a file
            // does not mark the reinforceable as modified.
            nailFamily.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
            nailFamily.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
            nailFamily.horizontalSpacingOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("horizontalSpacingOperator"), referenceContainer));
            nailFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("angleOperator"), referenceContainer));
            nailFamily.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("spreadBaseWidthOperator"), referenceContainer));
            nailFamily.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("spreadAngleOperator"), referenceContainer));
            nailFamily.trOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("trOperator"), referenceContainer));

            // Registered under "commentable" before the comment children are imported.
            referenceContainer.addReference("commentable", nailFamily);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.getAttributeValue2("type");
                } else {
                    // A comment element without a type attribute is imported as a StandardComment.
                    type = StandardComment.class.getSimpleName();
                }
                Comment comment = AutomaticXMLImporter.instance(Comment.class)
                        .importFromXML(type, commentElement, referenceContainer);
                // If the importer returns null for an unknown type, the comment is dropped and
                // only a warning is logged, so the rest of the family still loads.
                if (comment != null) {
                    nailFamily.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }

            nailFamily.lengthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("lengthOperator"), referenceContainer));
            nailFamily.trPrecalculated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
            nailFamily.barDiameterOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("barDiameterOperator"), referenceContainer));
            nailFamily.elasticalLimitOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("elasticalLimitOperator"), referenceContainer));
            // Both enums are read with their class and assigned without going through their
            // setters.
            nailFamily.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
            nailFamily.rscCalculatedWithQs = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
            nailFamily.equivalentRadiusOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("equivalentRadiusOperator"), referenceContainer));
            nailFamily.rscOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("rscOperator"), referenceContainer));
            nailFamily.calculationRule = element.getAttributeValue2(NailCalculationRule.class, "calculationRule");
            nailFamily.variableShear = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
            nailFamily.imposedShearOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("imposedShearOperator"), referenceContainer));

            // The shear values find their owner under "nailValueHolder".
            referenceContainer.addReference("nailValueHolder", nailFamily);
            // Removes the 11 defaults from the constructor, so the list holds exactly the values
            // found in the file, or nothing if there are none.
            nailFamily.variableShearValues.clear();
            for (SmartElement variableShearValueElement : element.getChildren2("variableShearValue")) {
                String type;
                if (variableShearValueElement.attributeExists2("type")) {
                    type = variableShearValueElement.getAttributeValue2("type");
                } else {
                    // A shear value element without a type attribute is imported as a
                    // StandardVariableShearValue.
                    type = StandardVariableShearValue.class.getSimpleName();
                }
                VariableShearValue variableShearValue = AutomaticXMLImporter.instance(VariableShearValue.class)
                        .importFromXML(type, variableShearValueElement, referenceContainer);
                // Unknown shear value types are skipped with a warning, so the list can end up
                // shorter than the exported one.
                if (variableShearValue != null) {
                    nailFamily.variableShearValues.add(variableShearValue);
                } else {
                    Common.getLogger().warn("Unknown type of variable shear value found (" + type + ")");
                }
            }

            // The calculation mode operators go through EnumOperatorImporter typed with
            // CalculationMode instead of XMLUtils.importFromXML, because the enum class must be
            // given to the importer.
            nailFamily.tensileCalculationModeOperator.setFrom(
                    EnumOperator.EnumOperatorImporter.<CalculationMode>instance(CalculationMode.class)
                        .importFromXML(element.getChild2("tensileCalculationModeOperator"), referenceContainer));
            nailFamily.plasticizationMomentOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("plasticizationMomentOperator"), referenceContainer));
            nailFamily.eiOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("eiOperator"), referenceContainer));
            nailFamily.shearCalculationModeOperator.setFrom(
                    EnumOperator.EnumOperatorImporter.<CalculationMode>instance(CalculationMode.class)
                        .importFromXML(element.getChild2("shearCalculationModeOperator"), referenceContainer));
            nailFamily.criticalAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                    element.getChild2("criticalAngleOperator"), referenceContainer));

            return nailFamily;
        }
    }
}
