/*
 * Holds every input of one stability calculation situation that belongs to an examinable: method,
 * safety factors, search geometry, slices, soil layer conditions, comments, genetic surfaces, and
 * the managers for results and variability. Each setter compares the new value with the stored one
 * and calls examinable.setAsModified(this) only when they differ, while list mutators report each
 * effective add or remove. Point fields are final Point2D objects updated in place and handed out
 * as copies. getControls registers validation controls that isValidForCalculation runs with the
 * staged model's own controls. exportToXML and the nested importer round-trip the state, and
 * getPrintItem lays out report blocks.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.text.ParseException;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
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
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.OptimizedControlSet;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooHighWarning;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooLowError;
import evrilio.talren.business.control.SituationBadFailureSurfaceTypeChoosenInformation;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.business.control.SituationDiscretizationTooHighWarning;
import evrilio.talren.business.control.SituationDiscretizationTooLowError;
import evrilio.talren.business.control.SituationDistributedLoadWithAngleInformation;
import evrilio.talren.business.control.SituationEurocodeGammaS3Warning;
import evrilio.talren.business.control.SituationExternalGroundwaterIncompatibilityWarning;
import evrilio.talren.business.control.SituationIdenticalSoilLayerConditionInformation;
import evrilio.talren.business.control.SituationInterstitialPressureNotDefinedWarning;
import evrilio.talren.business.control.SituationLinearLoadIncompatibilityError;
import evrilio.talren.business.control.SituationManualCircularIncrementOnRadiusCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularNullIncrementOnRadiusCountError;
import evrilio.talren.business.control.SituationManualCircularNullXCenterCountError;
import evrilio.talren.business.control.SituationManualCircularNullYCenterCountError;
import evrilio.talren.business.control.SituationManualCircularStartPointNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXIncrementNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYIncrementNotDefinedError;
import evrilio.talren.business.control.SituationNonLinearIntrinsicCurveTypeIncompatibilityError;
import evrilio.talren.business.control.SituationNotEnoughPolygonalSurfacePointError;
import evrilio.talren.business.control.SituationNullInterstitialPressureInformation;
import evrilio.talren.business.control.SituationNullSafetyFactorSetError;
import evrilio.talren.business.control.SituationPlanePolygonalSurfaceIncompatibilityError;
import evrilio.talren.business.control.SituationPolygonalSurfacePointNotIncreasingError;
import evrilio.talren.business.control.SituationSeismicCharacteristicsIncompatibilityError;
import evrilio.talren.business.control.SituationSliceCountTooHighWarning;
import evrilio.talren.business.control.SituationSliceCountTooLowError;
import evrilio.talren.business.control.SituationStripIncompatibilityError;
import evrilio.talren.business.control.SituationSubstratumInYieldDesignError;
import evrilio.talren.business.control.SituationTooManySoilLayerConditionError;
import evrilio.talren.business.control.SituationTooManySurfaceError;
import evrilio.talren.business.control.SituationTooManySurfaceWarning;
import evrilio.talren.business.control.SituationVariabilityNoParameterDefinedError;
import evrilio.talren.business.control.SituationVariabilityUnusedParameterInformation;
import evrilio.talren.business.control.SituationYieldDesignEmptyCenterAngleError;
import evrilio.talren.business.control.SituationYieldDesignEmptyInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignInvalidNullInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignInvalidNullOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning;
import evrilio.talren.business.control.SituationYieldDesignInvalidPositiveOutputIntervalDivisionCountWarning;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLinearLoadIncompatibilityWarning;
import evrilio.talren.business.control.SituationYieldDesignNotAvailableInLtModeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.genetic.GeneticSurface;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.FailureSurfaceResultsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.ReinforcementResultsPrintItem;
import evrilio.talren.gui.print.printitem.SliceResultsPrintItem;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementResultPanel;
import evrilio.talren.gui.propertypanel.SliceResultPanel;
import evrilio.talren.gui.propertypanel.SurfaceResultPanel;
import evrilio.talren.gui.tablemodel.PolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.ReinforcementResultTableModel;
import evrilio.talren.gui.tablemodel.SafetyFactorSetTableModel;
import evrilio.talren.gui.task.SimpleDecodeResultTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Standard implementation of a {@link Situation}.
 *
 */
public class StandardSituation implements Situation,
        ComplexPaintable<StandardSituation.StandardSituationPainterHelper>,
        XMLExportable<StandardSituation, StandardSituation.StandardSituationImporter> {

    // A situation is attached to an examinable:
    private final Examinable examinable;

    /**
     * Never null: the public constructor and setName both reject null, and setName relies on that
     * when it calls equals on the stored value.
     */
    private String name;
    /**
     * Fixed at construction and never reassigned. The protected constructor uses -1, and
     * cloneSituation asks the target staged model for a fresh serial instead of copying this one,
     * so two situations in one staged model do not share a serial through cloning.
     */
    private final int serial;

    /**
     * Never null once the public constructor returns. isCompatibleWithIsovalue, the print layout
     * and the result tables branch on it, and YIELD_DESIGN switches the print from the failure
     * surface search parameters to the interval points, spiral options and discretization.
     */
    private CalculationMethod calculationMethod;
    /**
     * May be null: setSafetyFactorSet accepts null, the importer stores null for a negative index,
     * and both the export description and the print text handle the null case explicitly.
     */
    private SafetyFactorSet safetyFactorSet;

    // Technical characteristics:
    private boolean seismicCharacteristicsDefined;
    /**
     * The two seismic coefficients are kept and exported whatever seismicCharacteristicsDefined
     * says, but getPrintItem prints them only while that flag is true.
     */
    private double ahgCoefficient;
    private double avgCoefficient;

    // Failure surface type:
    private FailureSurfaceType failureSurfaceType;

    // Automatic circular search:
    private int intervalCount;
    /**
     * Used by both circular searches, and both print it. Like most numeric inputs it has an
     * Entered companion flag, because 0.0 is both the default and a legal value, so the controls
     * need the flag to tell an untouched field from a user-entered zero.
     */
    private double incrementOnRadius;
    /**
     * The value setter never touches this flag, so a caller that records a user entry has to set
     * the value and the flag separately.
     */
    private boolean incrementOnRadiusEntered;
    /**
     * Printed for both circular searches; a separate control compares it with the model's maximum
     * abscissa.
     */
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEntered;
    /**
     * Never null. IMPOSED_PASSAGE_POINT uses imposedPassagePoint, while
     * CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER uses substratumAssigned and assignedSoilLayer, as
     * the print branches show.
     */
    private CircularSearchType circularSearchType;
    /**
     * Final and mutated with setLocation, so every holder of this reference, such as the painter
     * helper, sees updates. Getters return a fresh Point2D.Double, so callers cannot move the
     * stored point without going through a setter and its modification check. It is null only in
     * instances built by the protected constructor.
     */
    private final Point2D imposedPassagePoint;
    /**
     * X and Y entry are tracked separately. When a stored element carries a single combined flag,
     * the importer copies that one value into both.
     */
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    /**
     * May be null. synchronizeSoilLayers clears it when the layer no longer belongs to the staged
     * model. The print and the export description check substratumAssigned first, so this layer is
     * not shown while that flag is true.
     */
    private SoilLayer assignedSoilLayer;
    /**
     * Defaults to true, so a new situation targets the substratum until the user picks a layer.
     */
    private boolean substratumAssigned;

    // Manual circular search:
    private final Point2D startPoint;
    private boolean startPointXEntered;
    private boolean startPointYEntered;
    /**
     * Spacing of the manual grid of centres along X. It is printed together with yIncrement as one
     * "X= ...; Y= ..." line.
     */
    private double xIncrement;
    private boolean xIncrementEntered;
    private double yIncrement;
    private boolean yIncrementEntered;
    /**
     * Orientation of the manual grid. It is formatted with the angle formatter rather than the
     * metre formatter when printed, and unlike the other manual inputs it has no Entered flag.
     */
    private double angleAlongX;
    private double angleAlongY;
    /**
     * Number of manual grid centres along X, default 10. Separate controls report a count that was
     * never entered and a zero count, so no range check happens in the setter.
     */
    private int xCenterCount;
    private boolean xCenterCountEntered;
    private int yCenterCount;
    private boolean yCenterCountEntered;
    /**
     * Number of radius increments per centre in the manual search, default 10, printed next to
     * incrementOnRadius.
     */
    private int incrementOnRadiusCount;
    private boolean incrementOnRadiusCountEntered;

    // Polygonal surface search:
    private final List2<PolygonalSurfacePoint> polygonalSurfacePoints;

    // Yield design search:
    private final Point2D leftInputIntervalPoint;
    /**
     * Each of the four yield design interval points has its own X and Y entry flags. The importer
     * fills them from one combined attribute when one exists, as it does for the imposed passage
     * point.
     */
    private boolean leftInputIntervalPointXEntered;
    private boolean leftInputIntervalPointYEntered;
    private final Point2D rightInputIntervalPoint;
    private boolean rightInputIntervalPointXEntered;
    private boolean rightInputIntervalPointYEntered;
    private final Point2D leftOutputIntervalPoint;
    private boolean leftOutputIntervalPointXEntered;
    private boolean leftOutputIntervalPointYEntered;
    private final Point2D rightOutputIntervalPoint;
    private boolean rightOutputIntervalPointXEntered;
    private boolean rightOutputIntervalPointYEntered;
    /**
     * Starts at 0 with the Entered flag false. The yield design controls separately report a
     * missing count, a zero count, and a positive count that they only warn about.
     */
    private int inputIntervalDivisionCount;
    private boolean inputIntervalDivisionCountEntered;
    private int outputIntervalDivisionCount;
    private boolean outputIntervalDivisionCountEntered;
    /**
     * Never null: setConcavityDirection rejects null. The print shows it on the spiral line.
     */
    private ConcavityDirection concavityDirection;
    /**
     * Default 0.01. It is printed with the metre formatter and only in the yield design section.
     */
    private double accuracyOnRadius;
    /**
     * Never null. SINGLE_SPIRAL is the one scan type that makes getPrintItem also print
     * centerAngle.
     */
    private ScanType scanType;
    private double centerAngle;
    private boolean centerAngleEntered;
    /**
     * Default 1.0. For yield design it is printed with four decimals both among the inputs and
     * again in the result section.
     */
    private double xf;

    // Calculation parameters:
    private int sliceCount;
    /**
     * Printed only when the method is PERTURBATIONS. The setter rejects null.
     */
    private TgAlphaExponent tgAlphaExponent;
    /**
     * Default 100. It is printed only in the yield design branch, and separate controls flag
     * values that are too low or too high.
     */
    private int discretization;
    /**
     * Each condition is owned by this situation: addSoilLayerCondition() creates one with this as
     * owner, and cloneSituation clones each against the new situation.
     */
    private final List2<SoilLayerCondition> soilLayerConditions;
    /**
     * Never null, default AND. The print places it between consecutive conditions to show how they
     * combine.
     */
    private SoilLayerConditionRelation soilLayerConditionRelation;

    // Comments:
    private final List2<Comment> comments;

    // Result managers:
    private StandardResultManager standardResultManager;
    /**
     * Not final: cloneSituation and the importer replace the instance the constructor created, one
     * with a copy bound to the new situation and the other with a manager built from the stored
     * threshold and reliability class.
     */
    private VariabilityResultManager variabilityResultManager;

    // Automatic calculation of xf
    private boolean automaticXf;
    /**
     * The defaults set here (tolerance 0.01, target 1.0, two oscillations) match the fallbacks the
     * importer uses when these attributes are absent.
     */
    private double automaticXfTolerance;
    private double targetF;
    private int maximalOscillationCount;

    // Global variability manager:
    private VariabilityManager variabilityManager;

    // Going up method parameters:
    private double spimpr;
    /**
     * Stored as doubles even though the name suggests a count. The constructor and the importer
     * both fall back to 10.0 and 1.0.
     */
    private double ncmax;
    private double nexter;
    /**
     * Default 1000, the same fallback the importer uses.
     */
    private int individualCount;
    /**
     * addGeneticSurface marks the examinable modified before adding and checks nothing, unlike the
     * other list mutators, which reject null.
     */
    private final List2<GeneticSurface> geneticSurfaces;

    /**
     * Protected empty constructor.
     */
    protected StandardSituation() {
        // Builds an instance with no examinable, serial -1 and null point fields; only the lists
        // and the three managers are real objects. Any method that dereferences examinable or one
        // of the point fields needs an instance from the public constructor.
        examinable = null;
        serial = -1;
        imposedPassagePoint = null;
        startPoint = null;
        polygonalSurfacePoints = new SmartList<PolygonalSurfacePoint>();
        leftInputIntervalPoint = null;
        rightInputIntervalPoint = null;
        leftOutputIntervalPoint = null;
        rightOutputIntervalPoint = null;
        soilLayerConditions = new SmartList<SoilLayerCondition>();
        comments = new SmartList<Comment>();
        geneticSurfaces= new SmartList<GeneticSurface>();
        standardResultManager = new StandardResultManager(this);
        variabilityResultManager = new VariabilityResultManager(this);
        variabilityManager =
                new VariabilityManager(this);
    }

    /**
     * Creates a standard implementation of a {@link Situation}, and associates
     * its to a given examinable.
     *
     * @param examinable the examinable
     * @param name the name of the situation
     * @param serial the serial number of the situation
     * @param calculationMethod the calculation method attached to this
     * situation
     * @throws IllegalArgumentException if name, or calculation method is null
     */
    public StandardSituation(Examinable examinable, String name,
            int serial, CalculationMethod calculationMethod) {
        /*
         * Creates an empty situation by default.
         * WARNING: check later if the shallowly created object should not exist
         * if its parameters are illegal.
         */

        // Examinable:
        this.examinable = examinable;

        // Checks the name:
        if (name == null) {
            // The name is checked before any other field is set, so a null name fails with
            // IllegalArgumentException even when examinable is null.
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;

        // Serial:
        this.serial = serial;

        // Checks the calculation method:
        if (calculationMethod == null) {
            // The method is checked before examinable is first used, so this check fires ahead of
            // any NullPointerException from a null examinable.
            throw new IllegalArgumentException(
                    "Calculation method must be not null");
        }
        // From here on examinable must be non-null, because the default safety factor set is read
        // from its staged model on the next statement.
        this.calculationMethod = calculationMethod;

        // Initializes other attributes:
        safetyFactorSet = examinable.getStaged().getDefaultSafetyFactorSet();
        // Every Entered flag starts false and every count and coordinate has a neutral default, so
        // controls can tell values the user never touched from values entered as zero.
        seismicCharacteristicsDefined = false;
        ahgCoefficient = 0.0;
        avgCoefficient = 0.0;
        // A new situation starts with an automatic circular search through an imposed passage
        // point at the origin.
        failureSurfaceType = FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE;
        intervalCount = 10;
        incrementOnRadius = 0.0;
        incrementOnRadiusEntered = false;
        limitEmergenceAbscissa = 0.0;
        limitEmergenceAbscissaEntered = false;
        circularSearchType = CircularSearchType.IMPOSED_PASSAGE_POINT;
        imposedPassagePoint = new Point2D.Double();
        imposedPassagePointXEntered = false;
        imposedPassagePointYEntered = false;
        assignedSoilLayer = null;
        // With substratumAssigned true, assignedSoilLayer stays null, and the print and export
        // description name the substratum.
        substratumAssigned = true;
        startPoint = new Point2D.Double();
        startPointXEntered = false;
        startPointYEntered = false;
        xIncrement = 0.0;
        xIncrementEntered = false;
        yIncrement = 0.0;
        yIncrementEntered = false;
        angleAlongX = 0.0;
        angleAlongY = 0.0;
        // Manual grid defaults: 10 centres in X, 10 in Y and 10 radius increments, none flagged as
        // entered.
        xCenterCount = 10;
        xCenterCountEntered = false;
        yCenterCount = 10;
        yCenterCountEntered = false;
        incrementOnRadiusCount = 10;
        incrementOnRadiusCountEntered = false;
        polygonalSurfacePoints = new SmartList<PolygonalSurfacePoint>();
        leftInputIntervalPoint = new Point2D.Double();
        leftInputIntervalPointXEntered = false;
        leftInputIntervalPointYEntered = false;
        rightInputIntervalPoint = new Point2D.Double();
        rightInputIntervalPointXEntered = false;
        rightInputIntervalPointYEntered = false;
        leftOutputIntervalPoint = new Point2D.Double();
        leftOutputIntervalPointXEntered = false;
        leftOutputIntervalPointYEntered = false;
        rightOutputIntervalPoint = new Point2D.Double();
        rightOutputIntervalPointXEntered = false;
        rightOutputIntervalPointYEntered = false;
        // Yield design division counts start at 0 and not entered. The controls report this as an
        // empty count until the user supplies a value.
        inputIntervalDivisionCount = 0;
        inputIntervalDivisionCountEntered = false;
        outputIntervalDivisionCount = 0;
        outputIntervalDivisionCountEntered = false;
        concavityDirection = ConcavityDirection.CONCAVITY_UPWARD;
        accuracyOnRadius = 0.01;
        scanType = ScanType.BY_STEPS_OF_10_DEGREES;
        centerAngle = 0.0;
        centerAngleEntered = false;
        // xf starts at 1.0 with automatic xf off. These are the same values the importer falls
        // back to when the attributes are missing.
        xf = 1.0;
        automaticXf = false;
        automaticXfTolerance = 0.01;
        targetF = 1.0;
        maximalOscillationCount = 2;
        // Slice count and discretization both start at 100. Neither setter checks a range; the too
        // low and too high controls cover that.
        sliceCount = 100;
        tgAlphaExponent = TgAlphaExponent.EXPONENT_1;
        discretization = 100;
        soilLayerConditions = new SmartList<SoilLayerCondition>();
        soilLayerConditionRelation = SoilLayerConditionRelation.AND;
        comments = new SmartList<Comment>();

        // Initializes going up method parameters
        spimpr = 2.0;
        ncmax = 10.0;
        nexter = 1.0;
        individualCount = 1000;
        geneticSurfaces = new SmartList<GeneticSurface>();

        // Initializes the standard result manager:
        standardResultManager = new StandardResultManager(this);
        // The result managers and the variability manager are created after every other field is
        // assigned, and each receives this situation.
        variabilityResultManager = new VariabilityResultManager(this);

        // Initializes the variability manager:
        variabilityManager = new VariabilityManager(this);
    }

    @Override
    public Examinable getExaminable() {
        return examinable;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns a localized label looked up through Resource, not the Java class name. exportToXML
     * writes the Java simple name as its type attribute instead.
     */
    @Override
    public String getClassName() {
        return Resource.getLabel("situation");
    }

    /**
     * Uses equals rather than identity, so assigning an equal string does not mark the examinable
     * modified, though the new reference is still stored.
     */
    @Override
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        if (!this.name.equals(name)) {
            examinable.setAsModified(this);
        }
        this.name = name;
    }

    @Override
    public int getSerial() {
        return serial;
    }

    @Override
    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    /**
     * Enums compare by identity, so setting the method it already has leaves the examinable
     * unmarked.
     */
    @Override
    public void setCalculationMethod(CalculationMethod calculationMethod) {
        if (calculationMethod == null) {
            throw new IllegalArgumentException(
                    "Calculation method must be not null");
        }
        if (this.calculationMethod != calculationMethod) {
            examinable.setAsModified(this);
        }
        this.calculationMethod = calculationMethod;
    }

    @Override
    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    /**
     * Unlike the other object setters this accepts null, meaning no safety factors. The comparison
     * is by identity, so a distinct set object with the same contents still marks the examinable
     * modified.
     */
    @Override
    public void setSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        if (this.safetyFactorSet != safetyFactorSet) {
            examinable.setAsModified(this);
        }
        this.safetyFactorSet = safetyFactorSet;
    }

    @Override
    public boolean isSeismicCharacteristicsDefined() {
        return seismicCharacteristicsDefined;
    }

    /**
     * This flag gates the printing of both seismic coefficients; the coefficients themselves are
     * stored independently.
     */
    @Override
    public void setSeismicCharacteristicsDefined(
            boolean seismicCharacteristicsDefined) {
        if (this.seismicCharacteristicsDefined != seismicCharacteristicsDefined) {
            examinable.setAsModified(this);
        }
        this.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
    }

    @Override
    public double getAhgCoefficient() {
        return ahgCoefficient;
    }

    /**
     * The double setters compare with !=, so writing NaN over NaN still marks the examinable
     * modified because NaN != NaN, while replacing 0.0 with -0.0 does not, because they compare
     * equal.
     */
    @Override
    public void setAhgCoefficient(double ahgCoefficient) {
        if (this.ahgCoefficient != ahgCoefficient) {
            examinable.setAsModified(this);
        }
        this.ahgCoefficient = ahgCoefficient;
    }

    @Override
    public double getAvgCoefficient() {
        return avgCoefficient;
    }

    @Override
    public void setAvgCoefficient(double avgCoefficient) {
        if (this.avgCoefficient != avgCoefficient) {
            examinable.setAsModified(this);
        }
        this.avgCoefficient = avgCoefficient;
    }

    @Override
    public FailureSurfaceType getFailureSurfaceType() {
        return failureSurfaceType;
    }

    /**
     * The enum setters reject null because the print switches on these values and would fail on
     * null.
     */
    @Override
    public void setFailureSurfaceType(FailureSurfaceType failureSurfaceType) {
        if (failureSurfaceType == null) {
            throw new IllegalArgumentException("Failure surface type must be not null");
        }
        if (this.failureSurfaceType != failureSurfaceType) {
            examinable.setAsModified(this);
        }
        this.failureSurfaceType = failureSurfaceType;
    }

    @Override
    public int getIntervalCount() {
        return intervalCount;
    }

    /**
     * No range check here; the automatic circular controls report a count that is too low as an
     * error and one that is too high as a warning.
     */
    @Override
    public void setIntervalCount(int intervalCount) {
        if (this.intervalCount != intervalCount) {
            examinable.setAsModified(this);
        }
        this.intervalCount = intervalCount;
    }

    @Override
    public double getIncrementOnRadius() {
        return incrementOnRadius;
    }

    /**
     * Only the value changes; incrementOnRadiusEntered has its own setter and is left untouched.
     */
    @Override
    public void setIncrementOnRadius(double incrementOnRadius) {
        if (this.incrementOnRadius != incrementOnRadius) {
            examinable.setAsModified(this);
        }
        this.incrementOnRadius = incrementOnRadius;
    }

    @Override
    public boolean isIncrementOnRadiusEntered() {
        return incrementOnRadiusEntered;
    }

    @Override
    public void setIncrementOnRadiusEntered(boolean incrementOnRadiusEntered) {
        if (this.incrementOnRadiusEntered != incrementOnRadiusEntered) {
            examinable.setAsModified(this);
        }
        this.incrementOnRadiusEntered = incrementOnRadiusEntered;
    }

    @Override
    public double getLimitEmergenceAbscissa() {
        return limitEmergenceAbscissa;
    }

    @Override
    public void setLimitEmergenceAbscissa(double limitEmergenceAbscissa) {
        if (this.limitEmergenceAbscissa != limitEmergenceAbscissa) {
            examinable.setAsModified(this);
        }
        this.limitEmergenceAbscissa = limitEmergenceAbscissa;
    }

    @Override
    public boolean isLimitEmergenceAbscissaEntered() {
        return limitEmergenceAbscissaEntered;
    }

    @Override
    public void setLimitEmergenceAbscissaEntered(boolean limitEmergenceAbscissaEntered) {
        if (this.limitEmergenceAbscissaEntered != limitEmergenceAbscissaEntered) {
            examinable.setAsModified(this);
        }
        this.limitEmergenceAbscissaEntered = limitEmergenceAbscissaEntered;
    }

    @Override
    public CircularSearchType getCircularSearchType() {
        return circularSearchType;
    }

    @Override
    public void setCircularSearchType(
            CircularSearchType circularSearchType) {
        if (circularSearchType == null) {
            throw new IllegalArgumentException(
                    "Circular search type must be not null");
        }
        if (this.circularSearchType != circularSearchType) {
            examinable.setAsModified(this);
        }
        this.circularSearchType = circularSearchType;
    }

    /**
     * Returns a new Point2D.Double each call. Changing the returned point does not affect the
     * situation; callers must use a setter.
     */
    @Override
    public Point2D getImposedPassagePoint() {
        return new Point2D.Double(imposedPassagePoint.getX(),
                imposedPassagePoint.getY());
    }

    /**
     * These read the live field directly, which avoids allocating a copy when only one coordinate
     * is needed.
     */
    @Override
    public double getImposedPassagePointX() {
        return imposedPassagePoint.getX();
    }

    @Override
    public double getImposedPassagePointY() {
        return imposedPassagePoint.getY();
    }

    /**
     * Copies the coordinates into the owned point rather than keeping the argument, so later
     * changes to the caller's Point2D do not reach this situation. A change to either coordinate
     * marks the examinable modified.
     */
    @Override
    public void setImposedPassagePoint(Point2D imposedPassagePoint) {
        if (imposedPassagePoint == null) {
            throw new IllegalArgumentException(
                    "Imposed passage point must be not null");
        }
        if (this.imposedPassagePoint.getX() != imposedPassagePoint.getX()
                || this.imposedPassagePoint.getY() != imposedPassagePoint.getY()) {
            examinable.setAsModified(this);
        }
        this.imposedPassagePoint.setLocation(imposedPassagePoint);
    }

    /**
     * The two-double overload needs no null check, and it uses the same either-coordinate test as
     * the Point2D overload.
     */
    @Override
    public void setImposedPassagePoint(double x, double y) {
        if (imposedPassagePoint.getX() != x
                || imposedPassagePoint.getY() != y) {
            examinable.setAsModified(this);
        }
        imposedPassagePoint.setLocation(x, y);
    }

    /**
     * Keeps the current Y: setLocation is passed the existing getY so that only X changes.
     */
    @Override
    public void setImposedPassagePointX(double x) {
        if (imposedPassagePoint.getX() != x) {
            examinable.setAsModified(this);
        }
        imposedPassagePoint.setLocation(x, imposedPassagePoint.getY());
    }

    @Override
    public void setImposedPassagePointY(double y) {
        if (imposedPassagePoint.getY() != y) {
            examinable.setAsModified(this);
        }
        imposedPassagePoint.setLocation(imposedPassagePoint.getX(), y);
    }

    @Override
    public boolean isImposedPassagePointXEntered() {
        return imposedPassagePointXEntered;
    }

    /**
     * Entered flags are plain booleans. Setting the flag to its current value does not mark the
     * examinable modified.
     */
    @Override
    public void setImposedPassagePointXEntered(boolean imposedPassagePointXEntered) {
        if (this.imposedPassagePointXEntered != imposedPassagePointXEntered) {
            examinable.setAsModified(this);
        }
        this.imposedPassagePointXEntered = imposedPassagePointXEntered;
    }

    @Override
    public boolean isImposedPassagePointYEntered() {
        return imposedPassagePointYEntered;
    }

    @Override
    public void setImposedPassagePointYEntered(boolean imposedPassagePointYEntered) {
        if (this.imposedPassagePointYEntered != imposedPassagePointYEntered) {
            examinable.setAsModified(this);
        }
        this.imposedPassagePointYEntered = imposedPassagePointYEntered;
    }

    @Override
    public SoilLayer getAssignedSoilLayer() {
        return assignedSoilLayer;
    }

    /**
     * Compared by identity, and null is allowed. synchronizeSoilLayers calls this with null, so
     * clearing a removed layer is reported as a modification only when a layer was actually set.
     */
    @Override
    public void setAssignedSoilLayer(SoilLayer assignedSoilLayer) {
        if (this.assignedSoilLayer != assignedSoilLayer) {
            examinable.setAsModified(this);
        }
        this.assignedSoilLayer = assignedSoilLayer;
    }

    @Override
    public boolean isSubstratumAssigned() {
        return substratumAssigned;
    }

    /**
     * This flag takes precedence over assignedSoilLayer: while it is true, the tangent-circle
     * print shows the substratum whatever layer is stored.
     */
    @Override
    public void setSubstratumAssigned(boolean substratumAssigned) {
        if (this.substratumAssigned != substratumAssigned) {
            examinable.setAsModified(this);
        }
        this.substratumAssigned = substratumAssigned;
    }

    /**
     * Returns a fresh copy, like the other point getters.
     */
    @Override
    public Point2D getStartPoint() {
        return new Point2D.Double(startPoint.getX(), startPoint.getY());
    }

    @Override
    public double getStartPointX() {
        return startPoint.getX();
    }

    @Override
    public double getStartPointY() {
        return startPoint.getY();
    }

    /**
     * Copies coordinates into the final startPoint, so the argument is not retained.
     */
    @Override
    public void setStartPoint(Point2D startPoint) {
        if (startPoint == null) {
            throw new IllegalArgumentException("Start point must be not null");
        }
        if (this.startPoint.getX() != startPoint.getX()
                || this.startPoint.getY() != startPoint.getY()) {
            examinable.setAsModified(this);
        }
        this.startPoint.setLocation(startPoint);
    }

    @Override
    public void setStartPoint(double x, double y) {
        if (startPoint.getX() != x || startPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        startPoint.setLocation(x, y);
    }

    @Override
    public void setStartPointX(double x) {
        if (startPoint.getX() != x) {
            examinable.setAsModified(this);
        }
        startPoint.setLocation(x, startPoint.getY());
    }

    @Override
    public void setStartPointY(double y) {
        if (startPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        startPoint.setLocation(startPoint.getX(), y);
    }

    @Override
    public boolean isStartPointXEntered() {
        return startPointXEntered;
    }

    @Override
    public void setStartPointXEntered(boolean startPointXEntered) {
        if (this.startPointXEntered != startPointXEntered) {
            examinable.setAsModified(this);
        }
        this.startPointXEntered = startPointXEntered;
    }

    @Override
    public boolean isStartPointYEntered() {
        return startPointYEntered;
    }

    @Override
    public void setStartPointYEntered(boolean startPointYEntered) {
        if (this.startPointYEntered != startPointYEntered) {
            examinable.setAsModified(this);
        }
        this.startPointYEntered = startPointYEntered;
    }

    @Override
    public double getXIncrement() {
        return xIncrement;
    }

    /**
     * The manual grid spacing setters leave the matching Entered flags unchanged, so the controls
     * keep reporting a missing value until that flag is set as well.
     */
    @Override
    public void setXIncrement(double xIncrement) {
        if (this.xIncrement != xIncrement) {
            examinable.setAsModified(this);
        }
        this.xIncrement = xIncrement;
    }

    @Override
    public boolean isXIncrementEntered() {
        return xIncrementEntered;
    }

    @Override
    public void setXIncrementEntered(boolean xIncrementEntered) {
        if (this.xIncrementEntered != xIncrementEntered) {
            examinable.setAsModified(this);
        }
        this.xIncrementEntered = xIncrementEntered;
    }

    @Override
    public double getYIncrement() {
        return yIncrement;
    }

    @Override
    public void setYIncrement(double yIncrement) {
        if (this.yIncrement != yIncrement) {
            examinable.setAsModified(this);
        }
        this.yIncrement = yIncrement;
    }

    @Override
    public boolean isYIncrementEntered() {
        return yIncrementEntered;
    }

    @Override
    public void setYIncrementEntered(boolean yIncrementEntered) {
        if (this.yIncrementEntered != yIncrementEntered) {
            examinable.setAsModified(this);
        }
        this.yIncrementEntered = yIncrementEntered;
    }

    /**
     * Both angle setters mark the examinable modified on any change. There is no Entered flag to
     * keep in step.
     */
    @Override
    public double getAngleAlongX() {
        return angleAlongX;
    }

    @Override
    public void setAngleAlongX(double angleAlongX) {
        if (this.angleAlongX != angleAlongX) {
            examinable.setAsModified(this);
        }
        this.angleAlongX = angleAlongX;
    }

    @Override
    public double getAngleAlongY() {
        return angleAlongY;
    }

    @Override
    public void setAngleAlongY(double angleAlongY) {
        if (this.angleAlongY != angleAlongY) {
            examinable.setAsModified(this);
        }
        this.angleAlongY = angleAlongY;
    }

    @Override
    public int getXCenterCount() {
        return xCenterCount;
    }

    /**
     * No range check: the manual circular controls report both a missing count and a zero count.
     */
    @Override
    public void setXCenterCount(int xCenterCount) {
        if (this.xCenterCount != xCenterCount) {
            examinable.setAsModified(this);
        }
        this.xCenterCount = xCenterCount;
    }

    @Override
    public boolean isXCenterCountEntered() {
        return xCenterCountEntered;
    }

    @Override
    public void setXCenterCountEntered(boolean xCenterCountEntered) {
        if (this.xCenterCountEntered != xCenterCountEntered) {
            examinable.setAsModified(this);
        }
        this.xCenterCountEntered = xCenterCountEntered;
    }

    @Override
    public int getYCenterCount() {
        return yCenterCount;
    }

    @Override
    public void setYCenterCount(int yCenterCount) {
        if (this.yCenterCount != yCenterCount) {
            examinable.setAsModified(this);
        }
        this.yCenterCount = yCenterCount;
    }

    @Override
    public boolean isYCenterCountEntered() {
        return yCenterCountEntered;
    }

    @Override
    public void setYCenterCountEntered(boolean yCenterCountEntered) {
        if (this.yCenterCountEntered != yCenterCountEntered) {
            examinable.setAsModified(this);
        }
        this.yCenterCountEntered = yCenterCountEntered;
    }

    @Override
    public int getIncrementOnRadiusCount() {
        return incrementOnRadiusCount;
    }

    /**
     * Same pattern as the centre counts: the value and incrementOnRadiusCountEntered are set
     * independently.
     */
    @Override
    public void setIncrementOnRadiusCount(int incrementOnRadiusCount) {
        if (this.incrementOnRadiusCount != incrementOnRadiusCount) {
            examinable.setAsModified(this);
        }
        this.incrementOnRadiusCount = incrementOnRadiusCount;
    }

    @Override
    public boolean isIncrementOnRadiusCountEntered() {
        return incrementOnRadiusCountEntered;
    }

    @Override
    public void setIncrementOnRadiusCountEntered(boolean incrementOnRadiusCountEntered) {
        if (this.incrementOnRadiusCountEntered != incrementOnRadiusCountEntered) {
            examinable.setAsModified(this);
        }
        this.incrementOnRadiusCountEntered = incrementOnRadiusCountEntered;
    }

    /**
     * Returns the stored element at that index, not a copy, so changes made to it are not routed
     * through this situation's setters.
     */
    @Override
    public PolygonalSurfacePoint getPolygonalSurfacePoint(int index) {
        return polygonalSurfacePoints.get(index);
    }

    /**
     * Returns cloneSequence of the list rather than the list itself, so callers cannot insert or
     * remove points without the notifying mutators. The painter helper is the route that exposes
     * the live list.
     */
    @Override
    public Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints() {
        return polygonalSurfacePoints.cloneSequence();
    }

    @Override
    public int getPolygonalSurfacePointCount() {
        return polygonalSurfacePoints.size();
    }

	@Override
	public int indexOf(PolygonalSurfacePoint polygonalSurfacePoint) {
		return polygonalSurfacePoints.indexOf(polygonalSurfacePoint);
	}

    /**
     * Appends by delegating with the current size as the insertion index.
     */
    @Override
    public void addPolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint) {
        addPolygonalSurfacePoint(polygonalSurfacePoint,
                polygonalSurfacePoints.size());
    }

    /**
     * The insert runs before setAsModified, so an index the list rejects throws before the
     * examinable is notified. After a successful insert the examinable is always marked modified.
     */
    @Override
    public void addPolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint, int index) {
        if (polygonalSurfacePoint == null) {
            throw new IllegalArgumentException(
                    "Polygonal surface point must be not null");
        }
        polygonalSurfacePoints.add(index, polygonalSurfacePoint);
        examinable.setAsModified(this);
    }

    /**
     * Swaps two adjacent points in the ordered list. Both must be non-null and present, or
     * IllegalArgumentException is thrown before anything changes.
     */
    @Override
    public void switchPolygonalSurfacePoints(
            PolygonalSurfacePoint polygonalSurfacePoint1,
            PolygonalSurfacePoint polygonalSurfacePoint2) {
        // Checks the validity of the input parameters:
        if (polygonalSurfacePoint1 == null) {
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 must be not null");
        }
        if (polygonalSurfacePoint2 == null) {
            throw new IllegalArgumentException(
                    "Polygonal surface point 2 must be not null");
        }
        if (!polygonalSurfacePoints.contains(polygonalSurfacePoint1)) {
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 is not contained by this situation");
        }
        if (!polygonalSurfacePoints.contains(polygonalSurfacePoint2)) {
            throw new IllegalArgumentException(
                    "Polygonal surface point 2 is not contained by this situation");
        }

        // Checks if 1 precedes 2 or 2 precedes 1 (and only if):
        int polygonalSurfacePoint1Index =
                polygonalSurfacePoints.indexOf(polygonalSurfacePoint1);
        int polygonalSurfacePoint2Index =
                polygonalSurfacePoints.indexOf(polygonalSurfacePoint2);
        // Only neighbours may be swapped. Point 1 at index 3 and point 2 at index 4, in either
        // order, passes; indices 3 and 5 throw.
        if (polygonalSurfacePoint1Index + 1 != polygonalSurfacePoint2Index
                && polygonalSurfacePoint1Index != polygonalSurfacePoint2Index +
                1) {
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 and polygonal surface point 2" +
                    " are not contiguous");
        }

        // Finally switches the polygonal surface points:
        polygonalSurfacePoints.add(polygonalSurfacePoint1Index,
                polygonalSurfacePoints.remove(polygonalSurfacePoint2Index));
        // The remove-and-reinsert above swaps neighbours in both orders. With point 1 at 3 and
        // point 2 at 4, point 2 is removed and reinserted at 3, which pushes point 1 to 4. With
        // point 1 at 4 and point 2 at 3, removing index 3 shifts point 1 to 3, and reinserting at
        // 4 puts point 2 after it.
        examinable.setAsModified(this);
    }

    /**
     * The removal happens before the notification, so a bad index throws without marking the
     * examinable. Otherwise the examinable is marked modified every time.
     */
    @Override
    public void removePolygonalSurfacePoint(int index) {
        polygonalSurfacePoints.remove(index);
        examinable.setAsModified(this);
    }

    /**
     * Marks the examinable modified only when the remove call reports that the point was found and
     * removed. Removing an absent point is silent.
     */
    @Override
    public void removePolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint) {
        if (polygonalSurfacePoint == null) {
            throw new IllegalArgumentException(
                    "Polygonal surface point must be not null");
        }
        if (polygonalSurfacePoints.remove(polygonalSurfacePoint)) {
            examinable.setAsModified(this);
        }
    }

    /**
     * Emptiness is tested before clear because the list is always empty afterwards, so clearing an
     * already empty list does not report a modification.
     */
    @Override
    public void removePolygonalSurfacePoints() {
        if (!polygonalSurfacePoints.isEmpty()) {
            examinable.setAsModified(this);
        }
        polygonalSurfacePoints.clear();
    }

    /**
     * Each of the four yield design points follows the imposed passage point's pattern: copy-out
     * getters, copy-in setters, and per-axis setters that keep the other coordinate.
     */
    @Override
    public Point2D getLeftInputIntervalPoint() {
        return new Point2D.Double(leftInputIntervalPoint.getX(),
                leftInputIntervalPoint.getY());
    }

    @Override
    public double getLeftInputIntervalPointX() {
        return leftInputIntervalPoint.getX();
    }

    @Override
    public double getLeftInputIntervalPointY() {
        return leftInputIntervalPoint.getY();
    }

    /**
     * Copies the argument's coordinates into the owned final point. The examinable is marked
     * modified when either coordinate differs.
     */
    @Override
    public void setLeftInputIntervalPoint(Point2D leftInputIntervalPoint) {
        if (leftInputIntervalPoint == null) {
            throw new IllegalArgumentException(
                    "Left input interval point must be not null");
        }
        if (this.leftInputIntervalPoint.getX() != leftInputIntervalPoint.
                getX()
                || this.leftInputIntervalPoint.getY() !=
                leftInputIntervalPoint.getY()) {
            examinable.setAsModified(this);
        }
        this.leftInputIntervalPoint.setLocation(leftInputIntervalPoint);
    }

    @Override
    public void setLeftInputIntervalPoint(double x, double y) {
        if (leftInputIntervalPoint.getX() != x
                || leftInputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        leftInputIntervalPoint.setLocation(x, y);
    }

    @Override
    public void setLeftInputIntervalPointX(double x) {
        if (leftInputIntervalPoint.getX() != x) {
            examinable.setAsModified(this);
        }
        leftInputIntervalPoint.setLocation(x, leftInputIntervalPoint.getY());
    }

    @Override
    public void setLeftInputIntervalPointY(double y) {
        if (leftInputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        leftInputIntervalPoint.setLocation(leftInputIntervalPoint.getX(), y);
    }

    @Override
    public boolean isLeftInputIntervalPointXEntered() {
        return leftInputIntervalPointXEntered;
    }

    /**
     * The X and Y entry flags of every interval point are independent; the importer is the only
     * code here that sets both at once.
     */
    @Override
    public void setLeftInputIntervalPointXEntered(boolean leftInputIntervalPointXEntered) {
        if (this.leftInputIntervalPointXEntered != leftInputIntervalPointXEntered) {
            examinable.setAsModified(this);
        }
        this.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
    }

    @Override
    public boolean isLeftInputIntervalPointYEntered() {
        return leftInputIntervalPointYEntered;
    }

    @Override
    public void setLeftInputIntervalPointYEntered(boolean leftInputIntervalPointYEntered) {
        if (this.leftInputIntervalPointYEntered != leftInputIntervalPointYEntered) {
            examinable.setAsModified(this);
        }
        this.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
    }

    @Override
    public Point2D getRightInputIntervalPoint() {
        return new Point2D.Double(rightInputIntervalPoint.getX(),
                rightInputIntervalPoint.getY());
    }

    @Override
    public double getRightInputIntervalPointX() {
        return rightInputIntervalPoint.getX();
    }

    @Override
    public double getRightInputIntervalPointY() {
        return rightInputIntervalPoint.getY();
    }

    @Override
    public void setRightInputIntervalPoint(Point2D rightInputIntervalPoint) {
        if (rightInputIntervalPoint == null) {
            throw new IllegalArgumentException(
                    "Right input interval point must be not null");
        }
        if (this.rightInputIntervalPoint.getX() != rightInputIntervalPoint.
                getX()
                || this.rightInputIntervalPoint.getY() !=
                rightInputIntervalPoint.getY()) {
            examinable.setAsModified(this);
        }
        this.rightInputIntervalPoint.setLocation(rightInputIntervalPoint);
    }

    @Override
    public void setRightInputIntervalPoint(double x, double y) {
        if (rightInputIntervalPoint.getX() != x
                || rightInputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        rightInputIntervalPoint.setLocation(x, y);
    }

    @Override
    public void setRightInputIntervalPointX(double x) {
        if (rightInputIntervalPoint.getX() != x) {
            examinable.setAsModified(this);
        }
        rightInputIntervalPoint.setLocation(x, rightInputIntervalPoint.getY());
    }

    @Override
    public void setRightInputIntervalPointY(double y) {
        if (rightInputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        rightInputIntervalPoint.setLocation(rightInputIntervalPoint.getX(), y);
    }

    @Override
    public boolean isRightInputIntervalPointXEntered() {
        return rightInputIntervalPointXEntered;
    }

    @Override
    public void setRightInputIntervalPointXEntered(boolean rightInputIntervalPointXEntered) {
        if (this.rightInputIntervalPointXEntered != rightInputIntervalPointXEntered) {
            examinable.setAsModified(this);
        }
        this.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
    }

    @Override
    public boolean isRightInputIntervalPointYEntered() {
        return rightInputIntervalPointYEntered;
    }

    @Override
    public void setRightInputIntervalPointYEntered(boolean rightInputIntervalPointYEntered) {
        if (this.rightInputIntervalPointYEntered != rightInputIntervalPointYEntered) {
            examinable.setAsModified(this);
        }
        this.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
    }

    @Override
    public Point2D getLeftOutputIntervalPoint() {
        return new Point2D.Double(leftOutputIntervalPoint.getX(),
                leftOutputIntervalPoint.getY());
    }

    @Override
    public double getLeftOutputIntervalPointX() {
        return leftOutputIntervalPoint.getX();
    }

    @Override
    public double getLeftOutputIntervalPointY() {
        return leftOutputIntervalPoint.getY();
    }

    @Override
    public void setLeftOutputIntervalPoint(Point2D leftOutputIntervalPoint) {
        if (leftOutputIntervalPoint == null) {
            throw new IllegalArgumentException(
                    "Left output interval point must be not null");
        }
        if (this.leftOutputIntervalPoint.getX() != leftOutputIntervalPoint.
                getX()
                || this.leftOutputIntervalPoint.getY() !=
                leftOutputIntervalPoint.getY()) {
            examinable.setAsModified(this);
        }
        this.leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint);
    }

    @Override
    public void setLeftOutputIntervalPoint(double x, double y) {
        if (leftOutputIntervalPoint.getX() != x
                || leftOutputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        leftOutputIntervalPoint.setLocation(x, y);
    }

    @Override
    public void setLeftOutputIntervalPointX(double x) {
        if (leftOutputIntervalPoint.getX() != x) {
            examinable.setAsModified(this);
        }
        leftOutputIntervalPoint.setLocation(x, leftOutputIntervalPoint.getY());
    }

    @Override
    public void setLeftOutputIntervalPointY(double y) {
        if (leftOutputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint.getX(), y);
    }

    @Override
    public boolean isLeftOutputIntervalPointXEntered() {
        return leftOutputIntervalPointXEntered;
    }

    @Override
    public void setLeftOutputIntervalPointXEntered(boolean leftOutputIntervalPointXEntered) {
        if (this.leftOutputIntervalPointXEntered != leftOutputIntervalPointXEntered) {
            examinable.setAsModified(this);
        }
        this.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
    }

    @Override
    public boolean isLeftOutputIntervalPointYEntered() {
        return leftOutputIntervalPointYEntered;
    }

    @Override
    public void setLeftOutputIntervalPointYEntered(boolean leftOutputIntervalPointYEntered) {
        if (this.leftOutputIntervalPointYEntered != leftOutputIntervalPointYEntered) {
            examinable.setAsModified(this);
        }
        this.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
    }

    @Override
    public Point2D getRightOutputIntervalPoint() {
        return new Point2D.Double(rightOutputIntervalPoint.getX(),
                rightOutputIntervalPoint.getY());
    }

    @Override
    public double getRightOutputIntervalPointX() {
        return rightOutputIntervalPoint.getX();
    }

    @Override
    public double getRightOutputIntervalPointY() {
        return rightOutputIntervalPoint.getY();
    }

    @Override
    public void setRightOutputIntervalPoint(Point2D rightOutputIntervalPoint) {
        if (rightOutputIntervalPoint == null) {
            throw new IllegalArgumentException(
                    "Right output interval point must be not null");
        }
        if (this.rightOutputIntervalPoint.getX() != rightOutputIntervalPoint.
                getX()
                || this.rightOutputIntervalPoint.getY() !=
                rightOutputIntervalPoint.getY()) {
            examinable.setAsModified(this);
        }
        this.rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint);
    }

    @Override
    public void setRightOutputIntervalPoint(double x, double y) {
        if (rightOutputIntervalPoint.getX() != x
                || rightOutputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        rightOutputIntervalPoint.setLocation(x, y);
    }

    @Override
    public void setRightOutputIntervalPointX(double x) {
        if (rightOutputIntervalPoint.getX() != x) {
            examinable.setAsModified(this);
        }
        rightOutputIntervalPoint.setLocation(x,
                rightOutputIntervalPoint.getY());
    }

    @Override
    public void setRightOutputIntervalPointY(double y) {
        if (rightOutputIntervalPoint.getY() != y) {
            examinable.setAsModified(this);
        }
        rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint.getX(), y);
    }

    @Override
    public boolean isRightOutputIntervalPointXEntered() {
        return rightOutputIntervalPointXEntered;
    }

    @Override
    public void setRightOutputIntervalPointXEntered(boolean rightOutputIntervalPointXEntered) {
        if (this.rightOutputIntervalPointXEntered != rightOutputIntervalPointXEntered) {
            examinable.setAsModified(this);
        }
        this.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
    }

    @Override
    public boolean isRightOutputIntervalPointYEntered() {
        return rightOutputIntervalPointYEntered;
    }

    @Override
    public void setRightOutputIntervalPointYEntered(boolean rightOutputIntervalPointYEntered) {
        if (this.rightOutputIntervalPointYEntered != rightOutputIntervalPointYEntered) {
            examinable.setAsModified(this);
        }
        this.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
    }

    @Override
    public int getInputIntervalDivisionCount() {
        return inputIntervalDivisionCount;
    }

    /**
     * No range check; the yield design controls report a zero count as an error and a positive
     * count only as a warning.
     */
    @Override
    public void setInputIntervalDivisionCount(
            int inputIntervalDivisionCount) {
        if (this.inputIntervalDivisionCount != inputIntervalDivisionCount) {
            examinable.setAsModified(this);
        }
        this.inputIntervalDivisionCount = inputIntervalDivisionCount;
    }

    @Override
    public boolean isInputIntervalDivisionCountEntered() {
        return inputIntervalDivisionCountEntered;
    }

    @Override
    public void setInputIntervalDivisionCountEntered(
            boolean inputIntervalDivisionCountEntered) {
        if (this.inputIntervalDivisionCountEntered != inputIntervalDivisionCountEntered) {
            examinable.setAsModified(this);
        }
        this.inputIntervalDivisionCountEntered = inputIntervalDivisionCountEntered;
    }

    @Override
    public int getOutputIntervalDivisionCount() {
        return outputIntervalDivisionCount;
    }

    @Override
    public void setOutputIntervalDivisionCount(
            int outputIntervalDivisionCount) {
        if (this.outputIntervalDivisionCount != outputIntervalDivisionCount) {
            examinable.setAsModified(this);
        }
        this.outputIntervalDivisionCount = outputIntervalDivisionCount;
    }

    @Override
    public boolean isOutputIntervalDivisionCountEntered() {
        return outputIntervalDivisionCountEntered;
    }

    @Override
    public void setOutputIntervalDivisionCountEntered(
            boolean outputIntervalDivisionCountEntered) {
        if (this.outputIntervalDivisionCountEntered != outputIntervalDivisionCountEntered) {
            examinable.setAsModified(this);
        }
        this.outputIntervalDivisionCountEntered = outputIntervalDivisionCountEntered;
    }

    @Override
    public ConcavityDirection getConcavityDirection() {
        return concavityDirection;
    }

    /**
     * Rejects null; the spiral line of the print calls toString on this value.
     */
    @Override
    public void setConcavityDirection(ConcavityDirection concavityDirection) {
        if (concavityDirection == null) {
            throw new IllegalArgumentException("Concavity direction must be not null");
        }
        if (this.concavityDirection != concavityDirection) {
            examinable.setAsModified(this);
        }
        this.concavityDirection = concavityDirection;
    }

    @Override
    public double getAccuracyOnRadius() {
        return accuracyOnRadius;
    }

    @Override
    public void setAccuracyOnRadius(double accuracyOnRadius) {
        if (this.accuracyOnRadius != accuracyOnRadius) {
            examinable.setAsModified(this);
        }
        this.accuracyOnRadius = accuracyOnRadius;
    }

    @Override
    public ScanType getScanType() {
        return scanType;
    }

    /**
     * Rejects null. Switching to or from SINGLE_SPIRAL decides whether centerAngle appears in the
     * data print.
     */
    @Override
    public void setScanType(ScanType scanType) {
        if (scanType == null) {
            throw new IllegalArgumentException("Scan type must be not null");
        }
        if (this.scanType != scanType) {
            examinable.setAsModified(this);
        }
        this.scanType = scanType;
    }

    @Override
    public double getCenterAngle() {
        return centerAngle;
    }

    @Override
    public void setCenterAngle(double centerAngle) {
        if (this.centerAngle != centerAngle) {
            examinable.setAsModified(this);
        }
        this.centerAngle = centerAngle;
    }

    @Override
    public boolean isCenterAngleEntered() {
        return centerAngleEntered;
    }

    @Override
    public void setCenterAngleEntered(boolean centerAngleEntered) {
        if (this.centerAngleEntered != centerAngleEntered) {
            examinable.setAsModified(this);
        }
        this.centerAngleEntered = centerAngleEntered;
    }

    /**
     * xf is stored even when automaticXf is on. The export and the print always use this stored
     * value.
     */
    @Override
    public double getXf() {
        return xf;
    }

    @Override
    public void setXf(double xf) {
        if (this.xf != xf) {
            examinable.setAsModified(this);
        }
        this.xf = xf;
    }

    /**
     * Only the flag and its three companion parameters are kept here; nothing in this class
     * computes xf from them.
     */
    @Override
    public boolean isAutomaticXf() {
        return automaticXf;
    }

    @Override
    public void setAutomaticXf(boolean automaticXf) {
        if (this.automaticXf != automaticXf) {
            examinable.setAsModified(this);
        }
        this.automaticXf = automaticXf;
    }

    @Override
    public double getAutomaticXfTolerance() {
        return automaticXfTolerance;
    }

    @Override
    public void setAutomaticXfTolerance(double automaticXfTolerance) {
        if (this.automaticXfTolerance != automaticXfTolerance) {
            examinable.setAsModified(this);
        }
        this.automaticXfTolerance = automaticXfTolerance;
    }

    @Override
    public double getTargetF() {
        return targetF;
    }

    @Override
    public void setTargetF(double targetF) {
        if (this.targetF != targetF) {
            examinable.setAsModified(this);
        }
        this.targetF = targetF;
    }

    @Override
    public int getMaximalOscillationCount() {
        return maximalOscillationCount;
    }

    @Override
    public void setMaximalOscillationCount(int maximalOscillationCount) {
        if (this.maximalOscillationCount != maximalOscillationCount) {
            examinable.setAsModified(this);
        }
        this.maximalOscillationCount = maximalOscillationCount;
    }

    @Override
    public int getSliceCount() {
        return sliceCount;
    }

    /**
     * No range check; the slice count controls report values that are too low as errors and values
     * that are too high as warnings.
     */
    @Override
    public void setSliceCount(int sliceCount) {
        if (this.sliceCount != sliceCount) {
            examinable.setAsModified(this);
        }
        this.sliceCount = sliceCount;
    }

    @Override
    public TgAlphaExponent getTgAlphaExponent() {
        return tgAlphaExponent;
    }

    @Override
    public void setTgAlphaExponent(TgAlphaExponent tgAlphaExponent) {
        if (tgAlphaExponent == null) {
            throw new IllegalArgumentException(
                    "tgalpha exponent must be not null");
        }
        if (this.tgAlphaExponent != tgAlphaExponent) {
            examinable.setAsModified(this);
        }
        this.tgAlphaExponent = tgAlphaExponent;
    }

    @Override
    public int getDiscretization() {
        return discretization;
    }

    /**
     * Discretization is checked by its own too low and too high controls rather than here.
     */
    @Override
    public void setDiscretization(int discretization) {
        if (this.discretization != discretization) {
            examinable.setAsModified(this);
        }
        this.discretization = discretization;
    }

    /**
     * Returns cloneSequence of the list, so callers cannot reorder conditions without the
     * notifying mutators.
     */
    @Override
    public Sequence<SoilLayerCondition> getSoilLayerConditions() {
        return soilLayerConditions.cloneSequence();
    }

    @Override
    public SoilLayerCondition getSoilLayerCondition(int index) {
        return soilLayerConditions.get(index);
    }

    @Override
    public int getSoilLayerConditionCount() {
        return soilLayerConditions.size();
    }

	@Override
	public int indexOf(SoilLayerCondition soilLayerCondition) {
		return soilLayerConditions.indexOf(soilLayerCondition);
	}

    /**
     * Creates a StandardSoilLayerCondition owned by this situation and appends it. The examinable
     * is marked modified only if add reports success.
     */
    @Override
    public void addSoilLayerCondition() {
        if (soilLayerConditions.add(new StandardSoilLayerCondition(this))) {
            examinable.setAsModified(this);
        }
    }

    /**
     * Appends an existing condition. The caller is responsible for the condition being owned by
     * this situation, since only a null check is made.
     */
    @Override
    public void addSoilLayerCondition(SoilLayerCondition soilLayerCondition) {
        if (soilLayerCondition == null) {
            throw new IllegalArgumentException(
                    "Soil layer condition must be not null");
        }
        if (soilLayerConditions.add(soilLayerCondition)) {
            examinable.setAsModified(this);
        }
    }

    /**
     * Same contract as switchPolygonalSurfacePoints: both conditions must be non-null and present,
     * and they must be adjacent.
     */
    @Override
    public void switchSoilLayerConditions(
            SoilLayerCondition soilLayerCondition1,
            SoilLayerCondition soilLayerCondition2) {
        // Checks the validity of the input parameters:
        if (soilLayerCondition1 == null) {
            throw new IllegalArgumentException(
                    "Soil layer condition 1 must be not null");
        }
        if (soilLayerCondition2 == null) {
            throw new IllegalArgumentException(
                    "Soil layer condition 2 must be not null");
        }
        if (!soilLayerConditions.contains(soilLayerCondition1)) {
            throw new IllegalArgumentException(
                    "Soil layer condition 1 is not contained by this situation");
        }
        if (!soilLayerConditions.contains(soilLayerCondition2)) {
            throw new IllegalArgumentException(
                    "Soil layer condition 2 is not contained by this situation");
        }

        // Checks if 1 precedes 2 or 2 precedes 1 (and only if):
        int soilLayerCondition1Index =
                soilLayerConditions.indexOf(soilLayerCondition1);
        int soilLayerCondition2Index =
                soilLayerConditions.indexOf(soilLayerCondition2);
        // Adjacency test: indices 2 and 3, in either order, pass; 2 and 4 throw before the list is
        // touched.
        if (soilLayerCondition1Index + 1 != soilLayerCondition2Index &&
                soilLayerCondition1Index != soilLayerCondition2Index + 1) {
            throw new IllegalArgumentException(
                    "Soil layer condition 1 and soil layer condition 2 are not contiguous");
        }

        // Finally switches the soil layer conditions:
        soilLayerConditions.add(soilLayerCondition1Index,
                soilLayerConditions.remove(soilLayerCondition2Index));
        // Removing at the second index and reinserting at the first swaps the two neighbours
        // whichever of them comes first, as traced for polygonal points.
        examinable.setAsModified(this);
    }

    /**
     * The removal runs before the notification, so an index the list rejects throws without
     * marking the examinable.
     */
    @Override
    public void removeSoilLayerCondition(int index) {
        soilLayerConditions.remove(index);
        examinable.setAsModified(this);
    }

    /**
     * Checks emptiness before clearing, so clearing an empty list reports nothing.
     */
    @Override
    public void removeSoilLayerConditions() {
        if (!soilLayerConditions.isEmpty()) {
            examinable.setAsModified(this);
        }
        soilLayerConditions.clear();
    }

    @Override
    public SoilLayerConditionRelation getSoilLayerConditionRelation() {
        return soilLayerConditionRelation;
    }

    @Override
    public void setSoilLayerConditionRelation(
            SoilLayerConditionRelation soilLayerConditionRelation) {
        if (soilLayerConditionRelation == null) {
            throw new IllegalArgumentException(
                    "Soil layer condition relation must be not null");
        }
        if (this.soilLayerConditionRelation != soilLayerConditionRelation) {
            examinable.setAsModified(this);
        }
        this.soilLayerConditionRelation = soilLayerConditionRelation;
    }

    /**
     * The going up method parameters use the same compare-then-notify setters as the other inputs;
     * none of them is range-checked here.
     */
    @Override
    public double getSpimpr() {
        return spimpr;
    }

    @Override
    public void setSpimpr(double spimpr) {
        if (this.spimpr != spimpr) {
            examinable.setAsModified(this);
        }
        this.spimpr = spimpr;
    }

    @Override
    public double getNcmax() {
        return ncmax;
    }

    @Override
    public void setNcmax(double ncmax) {
        if (this.ncmax != ncmax) {
            examinable.setAsModified(this);
        }
        this.ncmax = ncmax;
    }

    @Override
    public double getNexter() {
        return nexter;
    }

    @Override
    public void setNexter(double nexter) {
        if (this.nexter != nexter) {
            examinable.setAsModified(this);
        }
        this.nexter = nexter;
    }
    
    @Override
    public int getIndividualCount() {
        return individualCount;
    }

    @Override
    public void setIndividualCount(int individualCount) {
        if (this.individualCount != individualCount) {
            examinable.setAsModified(this);
        }
        this.individualCount = individualCount;
    }

    @Override
    public Sequence<GeneticSurface> getGeneticSurfaces() {
        return geneticSurfaces.cloneSequence();
    }

	@Override
	public GeneticSurface getGeneticSurface(int index) {
		return geneticSurfaces.get(index);
	}

    @Override
    public int getGeneticSurfaceCount() {
        return geneticSurfaces.size();
    }

    /**
     * Unlike the other add methods, this notifies before inserting and does not test the add
     * result or the argument.
     */
    @Override
    public void addGeneticSurface(GeneticSurface geneticSurface) {
        examinable.setAsModified(this);
        geneticSurfaces.add(geneticSurface);
    }

    /**
     * Notifies only when something is actually cleared.
     */
    @Override
    public void removeGeneticSurfaces() {
        if (!geneticSurfaces.isEmpty()) {
            examinable.setAsModified(this);
        }
        geneticSurfaces.clear();
    }

	/**
	 * Isovalue display is allowed only when all three exclusions fail. For example, a
	 * PERTURBATIONS situation with an automatic circular surface and study type NONE returns true,
	 * while switching it to POLYGONAL_SURFACE or to any variability study returns false.
	 */
	@Override
	public boolean isCompatibleWithIsovalue() {
		// Excludes yield design:
		if (calculationMethod == CalculationMethod.YIELD_DESIGN)
			return false;
		// Excludes polygonal surfaces:
		if (failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE)
			return false;
		if (failureSurfaceType == FailureSurfaceType.GENETIC_POLYGONAL_SURFACE)
			return false;
		// Excludes variability:
		if (variabilityManager.getStudyType() != VariabilityManager.StudyType.NONE)
			return false;
		return true;
	}

    @Override
    public StandardResultManager getStandardResultManager() {
        return standardResultManager;
    }

    @Override
    public VariabilityResultManager getVariabilityResultManager() {
        return variabilityResultManager;
    }

    /**
     * The variability study type picks the manager: with NONE the standard result files are
     * checked, and with any other type only the variability manager is consulted.
     */
    @Override
    public boolean resultFilesExist() {
        if (variabilityManager.getStudyType() == VariabilityManager.StudyType.NONE)
            return standardResultManager.resultFilesExist();
        else
            return variabilityResultManager.resultFilesExist();
    }

    /**
     * Uses the same selection as resultFilesExist, so the answer always concerns the results that
     * match the current study type.
     */
    @Override
    public boolean areResultFilesLoaded() {
        if (variabilityManager.getStudyType() == VariabilityManager.StudyType.NONE)
            return standardResultManager.areResultsLoaded();
        else
            return variabilityResultManager.areResultsLoaded();
    }

    /**
     * Example project files are never deleted. When there is no examinable, the current project
     * decides instead, the same fallback used for graphical bounds and storage.
     */
    @Override
    public boolean removeResultFiles() {
        // Result files of example projects are never removed:
        if (examinable != null && examinable.getStaged().isExampleFile() ||
                examinable == null &&
                ProjectUtils.getProject().isExampleFile()) {
            return false;
        }
        boolean hasDeleted = false;
        // Uses |= rather than || so the variability manager still removes its files even after the
        // standard manager reports a deletion. The result is true if either manager removed
        // anything.
        hasDeleted |= standardResultManager.removeResultFiles();
        hasDeleted |= variabilityResultManager.removeResultFiles();
        return hasDeleted;
    }

    @Override
    public VariabilityManager getVariabilityManager() {
        return variabilityManager;
    }

    /**
     * Clears references to soil layers that are no longer in the given staged model. Conditions
     * are reset through setSoilLayer(null), and the assigned layer through
     * setAssignedSoilLayer(null), which reports a modification only if a layer was actually set.
     */
    @Override
    public synchronized void synchronizeSoilLayers(Staged staged) {
        Sequence<SoilLayer> soilLayers = staged.getSoilLayers();
        // Synchronizes the soil layer conditions:
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            if (!soilLayers.contains2(soilLayerCondition.getSoilLayer())) {
                soilLayerCondition.setSoilLayer(null);
            }
        }
        // Synchronizes the assigned soil layer:
        if (!soilLayers.contains2(assignedSoilLayer)) {
            setAssignedSoilLayer(null);
        }
    }

    /**
     * Clones under a new name derived from the current one; use the two-argument overload to keep
     * the name.
     */
    @Override
    public Situation cloneSituation(Examinable newExaminable) {
        return cloneSituation(newExaminable, false);
    }

    /**
     * Builds the copy through the public constructor, so the new examinable must be non-null and
     * is asked for a fresh serial. Fields are then written directly rather than through setters,
     * so the target is not marked modified for every copied value. safetyFactorSet and
     * assignedSoilLayer are shared by reference, while owned children are cloned against the new
     * situation.
     */
    @Override
    public Situation cloneSituation(Examinable newExaminable, boolean withSameName) {
        StandardSituation situation = new StandardSituation(newExaminable,
                withSameName ? name : SituationUtils.getNextValidName(name),
                newExaminable.getStaged().generateNextSerial(),
                calculationMethod);
        situation.safetyFactorSet = safetyFactorSet;
        situation.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
        situation.ahgCoefficient = ahgCoefficient;
        situation.avgCoefficient = avgCoefficient;
        situation.failureSurfaceType = failureSurfaceType;
        situation.intervalCount = intervalCount;
        situation.incrementOnRadius = incrementOnRadius;
        situation.incrementOnRadiusEntered = incrementOnRadiusEntered;
        situation.limitEmergenceAbscissa = limitEmergenceAbscissa;
        situation.limitEmergenceAbscissaEntered = limitEmergenceAbscissaEntered;
        situation.circularSearchType = circularSearchType;
        // Points are copied with setLocation into the clone's own final points, so the two
        // situations never share a Point2D.
        situation.imposedPassagePoint.setLocation(imposedPassagePoint);
        situation.imposedPassagePointXEntered = imposedPassagePointXEntered;
        situation.imposedPassagePointYEntered = imposedPassagePointYEntered;
        situation.assignedSoilLayer = assignedSoilLayer;
        situation.substratumAssigned = substratumAssigned;
        situation.startPoint.setLocation(startPoint);
        situation.startPointXEntered = startPointXEntered;
        situation.startPointYEntered = startPointYEntered;
        situation.xIncrement = xIncrement;
        situation.xIncrementEntered = xIncrementEntered;
        situation.yIncrement = yIncrement;
        situation.yIncrementEntered = yIncrementEntered;
        situation.angleAlongX = angleAlongX;
        situation.angleAlongY = angleAlongY;
        situation.xCenterCount = xCenterCount;
        situation.xCenterCountEntered = xCenterCountEntered;
        situation.yCenterCount = yCenterCount;
        situation.yCenterCountEntered = yCenterCountEntered;
        situation.incrementOnRadiusCount = incrementOnRadiusCount;
        situation.incrementOnRadiusCountEntered = incrementOnRadiusCountEntered;
        // Each polygonal point is cloned with the new situation as its owner, so points in the
        // clone do not refer back to this situation.
        situation.polygonalSurfacePoints.addAll(polygonalSurfacePoints,
                polygonalSurfacePoint -> polygonalSurfacePoint.
                        clonePolygonalSurfacePoint(situation));
        situation.leftInputIntervalPoint.setLocation(leftInputIntervalPoint);
        situation.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
        situation.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
        situation.rightInputIntervalPoint.setLocation(rightInputIntervalPoint);
        situation.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
        situation.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
        situation.leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint);
        situation.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
        situation.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
        situation.rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint);
        situation.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
        situation.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
        situation.inputIntervalDivisionCount = inputIntervalDivisionCount;
        situation.inputIntervalDivisionCountEntered = inputIntervalDivisionCountEntered;
        situation.outputIntervalDivisionCount = outputIntervalDivisionCount;
        situation.outputIntervalDivisionCountEntered = outputIntervalDivisionCountEntered;
        situation.concavityDirection = concavityDirection;
        situation.accuracyOnRadius = accuracyOnRadius;
        situation.scanType = scanType;
        situation.centerAngle = centerAngle;
        situation.centerAngleEntered = centerAngleEntered;
        situation.xf = xf;
        situation.automaticXf = automaticXf;
        situation.automaticXfTolerance = automaticXfTolerance;
        situation.targetF = targetF;
        situation.maximalOscillationCount = maximalOscillationCount;
        situation.sliceCount = sliceCount;
        situation.tgAlphaExponent = tgAlphaExponent;
        situation.discretization = discretization;
        // Soil layer conditions and, just below, comments are likewise cloned against the new
        // owner.
        situation.soilLayerConditions.addAll(soilLayerConditions,
                soilLayerCondition -> soilLayerCondition.cloneSoilLayerCondition(situation));
        situation.soilLayerConditionRelation = soilLayerConditionRelation;
        situation.comments.addAll(comments,
                comment -> comment.cloneComment(situation));
        situation.spimpr = spimpr;
        situation.ncmax = ncmax;
        situation.nexter = nexter;
        situation.individualCount = individualCount;
        // Genetic surfaces are copied with getClone, which takes no owner argument, unlike the
        // other children.
        situation.geneticSurfaces.addAll(geneticSurfaces,
                geneticSurface -> geneticSurface.getClone());
        // The managers are replaced with clones bound to the new situation, overwriting the fresh
        // ones its constructor created.
        situation.standardResultManager = standardResultManager.cloneResultManager(situation);
        situation.variabilityResultManager = variabilityResultManager.cloneResultManager(situation);
        situation.variabilityManager = variabilityManager.cloneVariabilityManager(situation);
        return situation;
    }

    /**
     * Returns false without an examinable. Otherwise the controls of this situation, its
     * examinable, the staged model and every point, segment, polygon, soil layer, load and
     * reinforcement are fed into one OptimizedControlSet.
     */
    @Override
    public boolean isValidForCalculation() {
        if (examinable == null) return false;
        try {
            ControlSet controlSet = getControls(new OptimizedControlSet());
            examinable.getControls(controlSet);
            examinable.getStaged().getControls(controlSet);
            for (Point point : examinable.getStaged().getPoints()) {
                point.getControls(controlSet);
            }
            for (Segment segment : examinable.getStaged().getSegments()) {
                segment.getControls(controlSet);
            }
            for (Polygon polygon : examinable.getStaged().getPolygons()) {
                polygon.getControls(controlSet);
            }
            for (SoilLayer soilLayer : examinable.getStaged().getSoilLayers()) {
                soilLayer.getControls(controlSet);
            }
            for (ConcreteLoad concreteLoad : examinable.getStaged().getConcreteLoads()) {
                concreteLoad.getControls(controlSet);
            }
            for (ConcreteReinforcement concreteReinforcement : examinable.getStaged().getConcreteReinforcements()) {
                concreteReinforcement.getControls(controlSet);
            }
            return true;
        } catch (OptimizedControlSet.ErrorAddedException e) {
            return false;
        }
    }

    /* *****************
     * Graphic helpers *
     ***************** */

    @Override
    public StandardSituationPainterHelper getPainterHelper() {
        // The helper returns the live fields and lists, not copies, so painters always see current
        // values. Any change made through it bypasses setAsModified.
        return new StandardSituationPainterHelper() {
            @Override
            public List2<PolygonalSurfacePoint> getPolygonalSurfacePoints() {
                return polygonalSurfacePoints;
            }

            @Override
            public Point2D getLeftInputIntervalPoint() {
                return leftInputIntervalPoint;
            }

            @Override
            public Point2D getRightInputIntervalPoint() {
                return rightInputIntervalPoint;
            }

            @Override
            public Point2D getLeftOutputIntervalPoint() {
                return leftOutputIntervalPoint;
            }

            @Override
            public Point2D getRightOutputIntervalPoint() {
                return rightOutputIntervalPoint;
            }

            @Override
            public List2<Comment> getComments() {
                return comments;
            }
        };
    }

    /**
     * Two cases. With loaded results and a usable critical surface, the bounds span its centre and
     * construction points. Otherwise they span the staged model's points and X range.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Without an examinable, the current project stands in as the staged model.
        Staged staged = (examinable != null ? examinable.getStaged() :
                ProjectUtils.getProject());
        GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(true);
        /*
         * If the current situation has results, the associated model is
         * restricted to the critical failure surface.
         */
        if (standardResultManager.areResultsLoaded() &&
                standardResultManager.getCriticalFailureSurface() != null &&
                standardResultManager.getCriticalFailureSurface() !=
                FailureSurfaceBuilder.NULL_FAILURE_SURFACE &&
                standardResultManager.getCriticalFailureSurface().getFError() ==
                null) {
            // The critical surface is used only if it is non-null, not the builder's null surface,
            // and has no F error. Otherwise the input geometry is framed instead.
            graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(
                    standardResultManager.getCriticalFailureSurface().getCenter().getX(),
                    standardResultManager.getCriticalFailureSurface().getCenter().getX(),
                    standardResultManager.getCriticalFailureSurface().getCenter().getY(),
                    standardResultManager.getCriticalFailureSurface().getCenter().getY()));
            // Each construction point is added as a zero-size box, so the union grows to the
            // extreme X and Y of all points and the centre.
            for (ImmutablePoint point :
                    standardResultManager.getCriticalFailureSurface().getConstructionPoints()) {
                graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(
                        point.getX(), point.getX(),
                        point.getY(), point.getY()));
            }
        }
        /*
         * It is set with the introduced points only if there is no result:
         */
        else {
            // With no points, the bounds are the staged X range by -10 to 10 in Y.
            if (staged.getPointCount() == 0) {
                graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(
                        staged.getXMin(), staged.getXMax(), -10, 10));
            } else {
                for (Point point : staged.getPoints()) {
                    graphicalBounds.setAsUnionWith(point.getGraphicalBounds(paintInfo));
                }
                // The ±1.0e100 sentinels are replaced by the first point, since this branch runs
                // only when there is at least one. For points at Y = 2, 7 and -3 the loop gives
                // yMin -3 and yMax 7, and the box staged XMin..XMax by -3..7 is added to the
                // union.
                double yMin = +1.0e100;
                double yMax = -1.0e100;
                for (Point point : staged.getPoints()) {
                    if (point.getY() < yMin) yMin = point.getY();
                    if (point.getY() > yMax) yMax = point.getY();
                }
                graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(
                        staged.getXMin(), staged.getXMax(),
                        yMin, yMax));
            }
        }
        return graphicalBounds;
    }

    /**
     * Situations are not selectable on the drawing, so selection always yields
     * NullSelectionBounds.
     */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return "";
    }

    /* ******************
     * Comment handling *
     ****************** */

    @Override
    public Comment getComment(int index) {
        return comments.get(index);
    }

    @Override
    public Sequence<Comment> getComments() {
        return comments.cloneSequence();
    }

    @Override
    public int getCommentCount() {
        return comments.size();
    }

    /**
     * Appends by delegating with the current size as the insertion index.
     */
    @Override
    public void addComment(Comment comment) {
        addComment(comment, comments.size());
    }

    /**
     * Rejects null. The insert runs before the notification, so a rejected index throws without
     * marking the examinable.
     */
    @Override
    public void addComment(Comment comment, int index) {
        if (comment == null) throw new IllegalArgumentException("Comment must be not null");
        comments.add(index, comment);
        examinable.setAsModified(this);
    }

    @Override
    public void removeComment(int index) {
        comments.remove(index);
        examinable.setAsModified(this);
    }

    /**
     * Marks the examinable modified only when the remove call reports that the comment was found.
     */
    @Override
    public void removeComment(Comment comment) {
        if (comment == null) throw new IllegalArgumentException("Comment must be not null");
        if (comments.remove(comment)) examinable.setAsModified(this);
    }

    @Override
    public void removeComments() {
        // Tests emptiness before clearing so that clearing an empty list stays silent.
        if (!comments.isEmpty()) examinable.setAsModified(this);
        comments.clear();
    }

    /**
     * Comments are anchored where the examinable anchors them, so this requires an examinable.
     */
    @Override
    public Point2D getAnchorForComments() {
        return examinable.getAnchorForComments();
    }

    /**
     * Registers every situation-level control in a fixed order and feeds each owned polygonal
     * point, soil layer condition and variable parameter its own controls inline, then returns the
     * same set for chaining. With the optimized set used by isValidForCalculation the scan can
     * stop at the first error, so the order decides which checks run first.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Control if there is too of a general errors
        // (too many surfaces, etc.):
        controlSet.addControl(
                new SituationTooManySurfaceError(this));
        // General checks come first: the surface count is checked both as an error and as a
        // warning, followed by the null safety factor set.
        controlSet.addControl(
                new SituationTooManySurfaceWarning(this));
        controlSet.addControl(
                new SituationNullSafetyFactorSetError(this));

        // Control the polygonal surfaces:
        for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
            // Each point registers its own controls before the list-level checks below, such as
            // too few points and X values that do not increase.
            polygonalSurfacePoint.getControls(controlSet);
        }
        controlSet.addControl(
                new SituationNotEnoughPolygonalSurfacePointError(this));
        controlSet.addControl(
                new SituationInterstitialPressureNotDefinedWarning(this));
        controlSet.addControl(
                new SituationNullInterstitialPressureInformation(this));
        controlSet.addControl(
                new SituationPolygonalSurfacePointNotIncreasingError(this));
        // These checks concern the choice of failure surface type and how loads are handled,
        // followed by the slice count and discretization range checks.
        controlSet.addControl(
                new SituationBadFailureSurfaceTypeChoosenInformation(this));
        controlSet.addControl(
                new SituationDistributedLoadWithAngleInformation(this));
        controlSet.addControl(
                new SituationSliceCountTooHighWarning(this));
        controlSet.addControl(
                new SituationSliceCountTooLowError(this));
        controlSet.addControl(
                new SituationDiscretizationTooHighWarning(this));
        controlSet.addControl(
                new SituationDiscretizationTooLowError(this));

        // Control automatic circular search parameters:
        controlSet.addControl(
                new SituationAutomaticCircularIntervalCountTooHighWarning(this));
        // The interval count is checked in both directions: too low is an error, too high only a
        // warning.
        controlSet.addControl(
                new SituationAutomaticCircularIntervalCountTooLowError(this));

        // Control the manual circular search parameters:
        controlSet.addControl(
                new SituationManualCircularStartPointNotDefinedError(this));
        // The manual search controls test each Entered flag first, then zero counts for centres
        // and radius increments.
        controlSet.addControl(
                new SituationManualCircularXIncrementNotDefinedError(this));
        controlSet.addControl(
                new SituationManualCircularYIncrementNotDefinedError(this));
        controlSet.addControl(
                new SituationManualCircularXCenterCountNotDefinedError(this));
        controlSet.addControl(
                new SituationManualCircularYCenterCountNotDefinedError(this));
        controlSet.addControl(
                new SituationManualCircularIncrementOnRadiusCountNotDefinedError(
                this));
        controlSet.addControl(
                new SituationManualCircularNullXCenterCountError(this));
        controlSet.addControl(
                new SituationManualCircularNullYCenterCountError(this));
        controlSet.addControl(
                new SituationManualCircularNullIncrementOnRadiusCountError(
                this));

        // Control the circular search active parameters:
        controlSet.addControl(
                new SituationCircularIncrementOnRadiusNotDefinedError(this));
        // Circular checks that apply to both search modes: a missing radius increment, the limit
        // emergence abscissa being missing or beyond the maximum X, the imposed passage point, and
        // the tangent-mode soil layer.
        controlSet.addControl(
                new SituationCircularLimitEmergenceAbscissaNotDefinedError(
                this));
        controlSet.addControl(new SituationCircularLimitEmergenceAbscissaOutsideXMaxError(
                this));
        controlSet.addControl(new SituationCircularImposedPassagePointNotDefinedError(
                this));
        controlSet.addControl(
                new SituationCircularImposedPassagePointXOutsideXMinError(this));
        controlSet.addControl(
                new SituationCircularImposedPassagePointXOutsideXMaxError(this));
        controlSet.addControl(
                new SituationCircularTangentModeSoilLayerNotDefinedError(this));

        // Control yield design parameters:
        controlSet.addControl(
                new SituationYieldDesignLeftInputIntervalPointXOutsideXMinError(
                this));
        // Every yield design interval point is checked against the minimum and maximum X. Further
        // controls cover empty points and counts, points off the envelope, and zero or positive
        // division counts.
        controlSet.addControl(
                new SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightInputIntervalPointXOutsideXMinError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightInputIntervalPointXOutsideXMaxError(
                this));
        controlSet.addControl(
                new SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError(
                this));
        controlSet.addControl(
                new SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightOutputIntervalPointXOutsideXMinError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError(
                this));
        controlSet.addControl(
                new SituationYieldDesignEmptyLeftInputIntervalPointError(this));
        controlSet.addControl(
                new SituationYieldDesignEmptyRightInputIntervalPointError(this));
        controlSet.addControl(new SituationYieldDesignEmptyLeftOutputIntervalPointError(
                this));
        controlSet.addControl(
                new SituationYieldDesignEmptyRightOutputIntervalPointError(
                this));
        controlSet.addControl(
                new SituationYieldDesignEmptyInputIntervalDivisionCountError(
                this));
        controlSet.addControl(
                new SituationYieldDesignEmptyOutputIntervalDivisionCountError(
                this));
        controlSet.addControl(
                new SituationYieldDesignEmptyCenterAngleError(this));
        controlSet.addControl(
                new SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError(
                this));
        controlSet.addControl(
                new SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError(
                this));
        controlSet.addControl(
                new SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError(
                this));
        controlSet.addControl(
                new SituationYieldDesignInvalidNullInputIntervalDivisionCountError(
                this));
        controlSet.addControl(
                new SituationYieldDesignInvalidNullOutputIntervalDivisionCountError(
                this));
        controlSet.addControl(
                new SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning(
                this));
        controlSet.addControl(
                new SituationYieldDesignInvalidPositiveOutputIntervalDivisionCountWarning(
                this));

        // Control soil layer conditions:
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            // Each condition registers its own controls before the list-level checks on their
            // number and on identical conditions.
            soilLayerCondition.getControls(controlSet);
        }
        controlSet.addControl(
                new SituationTooManySoilLayerConditionError(this));
        controlSet.addControl(
                new SituationIdenticalSoilLayerConditionInformation(this));
        controlSet.addControl(
                new SituationExternalGroundwaterIncompatibilityWarning(this));
        // These cross-model checks compare the situation with the staged data: seismic settings,
        // linear loads, plane polygonal surfaces, intrinsic curves, groundwater, the Eurocode
        // factor, substratum and strips.
        controlSet.addControl(
                new SituationSeismicCharacteristicsIncompatibilityError(this));
        controlSet.addControl(
                new SituationLinearLoadIncompatibilityError(this));
        controlSet.addControl(
                new SituationPlanePolygonalSurfaceIncompatibilityError(this));
        controlSet.addControl(
                new SituationNonLinearIntrinsicCurveTypeIncompatibilityError(this));
        controlSet.addControl(
                new SituationYieldDesignLinearLoadIncompatibilityWarning(this));
        controlSet.addControl(
                new SituationEurocodeGammaS3Warning(this));
        controlSet.addControl(
                new SituationSubstratumInYieldDesignError(this));
        controlSet.addControl(
                new SituationStripIncompatibilityError(this));

        // Control the variability parameters:
        controlSet.addControl(
                new SituationVariabilityNoParameterDefinedError(this));
        controlSet.addControl(
                new SituationVariabilityUnusedParameterInformation(this));
        // Each variable parameter receives this situation, so it can check itself against the
        // situation's inputs.
        for (VariableParameter variableParameter : variabilityManager.getVariableParameters()) {
            variableParameter.getControls(controlSet, this);
        }

        // Control the yield design availability:
        controlSet.addControl(
                new SituationYieldDesignNotAvailableInLtModeError(this));

        // Returns the same set the caller passed in, which lets isValidForCalculation chain the
        // next getControls calls.
        return controlSet;
    }

    /**
     * Only the situation's own files count: passing any other situation, even a clone with
     * identical inputs, returns false.
     */
    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return situation == this;
    }

    /**
     * Forwards the given source unchanged, so a child object reports its modification to the
     * examinable under its own identity rather than this situation's.
     */
    @Override
    public void setAsModified(ModificationSource source) {
        examinable.setAsModified(source);
    }

    /**
     * Result storage lives on the staged model of the examinable, or on the current project when
     * there is no examinable.
     */
    @Override
    public ResultContainerStorage getResultContainerStorage() {
        return (this.examinable != null ? examinable.getStaged() :
            ProjectUtils.getProject());
    }

    /**
     * Writes scalars as attributes and points, list members and the variability manager as child
     * elements. The names used here are the ones the importer reads first.
     */
    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The simple class name is recorded as the type so a generic importer can choose the
        // matching importer when reading the element back.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("serial", serial);
        element.setAttribute2("calculationMethod", calculationMethod);
        // Readable description, not read back on import:
        element.setAttribute2("technicalSupport1", "jeu de coefs est " +
                (safetyFactorSet == null ? "null" : "«" +
                safetyFactorSet.getName() + "»"));
        // The set is stored as its position in the staged model's list, not by name. The importer
        // resolves any non-negative value against the importing staged model and treats a negative
        // one as no set.
        element.setAttribute2("safetyFactorSet",
                examinable.getStaged().getSafetyFactorSets().indexOf2(
                safetyFactorSet));
        element.setAttribute2("seismicCharacteristicsDefined",
                seismicCharacteristicsDefined);
        element.setAttribute2("ahgCoefficient", ahgCoefficient);
        element.setAttribute2("avgCoefficient", avgCoefficient);
        element.setAttribute2("failureSurfaceType", failureSurfaceType);
        element.setAttribute2("intervalCount", intervalCount);
        element.setAttribute2("incrementOnRadius", incrementOnRadius);
        element.setAttribute2("incrementOnRadiusEntered",
                incrementOnRadiusEntered);
        element.setAttribute2("limitEmergenceAbscissa",
                limitEmergenceAbscissa);
        element.setAttribute2("limitEmergenceAbscissaEntered",
                limitEmergenceAbscissaEntered);
        element.setAttribute2("circularSearchType", circularSearchType);
        // Each point becomes a nested element through XMLUtils, and its X and Y Entered flags stay
        // as attributes of the situation element.
        element.addContent2(XMLUtils.exportToXML(imposedPassagePoint,
                "imposedPassagePoint"));
        element.setAttribute2("imposedPassagePointXEntered",
                imposedPassagePointXEntered);
        element.setAttribute2("imposedPassagePointYEntered",
                imposedPassagePointYEntered);
        // Readable description, not read back on import:
        element.setAttribute2("technicalSupport2", "couche choisie est " +
                (substratumAssigned ? "substratum" : (assignedSoilLayer == null ?
                "null" : "«" + assignedSoilLayer.getName() + "»")));
        // The layer index is written even when substratumAssigned is true. On import the index and
        // the flag are read independently.
        element.setAttribute2("assignedSoilLayer",
                examinable.getStaged().getSoilLayers().indexOf2(assignedSoilLayer));
        element.setAttribute2("substratumAssigned", substratumAssigned);
        element.addContent2(XMLUtils.exportToXML(startPoint, "startPoint"));
        element.setAttribute2("startPointXEntered", startPointXEntered);
        element.setAttribute2("startPointYEntered", startPointYEntered);
        element.setAttribute2("xIncrement", xIncrement);
        element.setAttribute2("xIncrementEntered", xIncrementEntered);
        element.setAttribute2("yIncrement", yIncrement);
        element.setAttribute2("yIncrementEntered", yIncrementEntered);
        element.setAttribute2("angleAlongX", angleAlongX);
        element.setAttribute2("angleAlongY", angleAlongY);
        element.setAttribute2("xCenterCount", xCenterCount);
        element.setAttribute2("xCenterCountEntered", xCenterCountEntered);
        element.setAttribute2("yCenterCount", yCenterCount);
        element.setAttribute2("yCenterCountEntered", yCenterCountEntered);
        element.setAttribute2("incrementOnRadiusCount", incrementOnRadiusCount);
        element.setAttribute2("incrementOnRadiusCountEntered",
                incrementOnRadiusCountEntered);
        // Points are written in list order, and the importer appends them in document order, which
        // preserves the order the polygonal controls rely on.
        for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
            element.addContent2(polygonalSurfacePoint, "polygonalSurfacePoint");
        }
        element.addContent2(XMLUtils.exportToXML(leftInputIntervalPoint,
                "leftInputIntervalPoint"));
        element.setAttribute2("leftInputIntervalPointXEntered",
                leftInputIntervalPointXEntered);
        element.setAttribute2("leftInputIntervalPointYEntered",
                leftInputIntervalPointYEntered);
        element.addContent2(XMLUtils.exportToXML(rightInputIntervalPoint,
                "rightInputIntervalPoint"));
        element.setAttribute2("rightInputIntervalPointXEntered",
                rightInputIntervalPointXEntered);
        element.setAttribute2("rightInputIntervalPointYEntered",
                rightInputIntervalPointYEntered);
        element.addContent2(XMLUtils.exportToXML(leftOutputIntervalPoint,
                "leftOutputIntervalPoint"));
        element.setAttribute2("leftOutputIntervalPointXEntered",
                leftOutputIntervalPointXEntered);
        element.setAttribute2("leftOutputIntervalPointYEntered",
                leftOutputIntervalPointYEntered);
        element.addContent2(XMLUtils.exportToXML(rightOutputIntervalPoint,
                "rightOutputIntervalPoint"));
        element.setAttribute2("rightOutputIntervalPointXEntered",
                rightOutputIntervalPointXEntered);
        element.setAttribute2("rightOutputIntervalPointYEntered",
                rightOutputIntervalPointYEntered);
        element.setAttribute2("inputIntervalDivisionCount",
                inputIntervalDivisionCount);
        element.setAttribute2("inputIntervalDivisionCountEntered",
                inputIntervalDivisionCountEntered);
        element.setAttribute2("outputIntervalDivisionCount",
                outputIntervalDivisionCount);
        element.setAttribute2("outputIntervalDivisionCountEntered",
                outputIntervalDivisionCountEntered);
        element.setAttribute2("concavityDirection", concavityDirection);
        element.setAttribute2("accuracyOnRadius", accuracyOnRadius);
        element.setAttribute2("scanType", scanType);
        element.setAttribute2("centerAngle", centerAngle);
        element.setAttribute2("centerAngleEntered", centerAngleEntered);
        element.setAttribute2("xf", xf);
        element.setAttribute2("automaticXf", automaticXf);
        element.setAttribute2("automaticXfTolerance", automaticXfTolerance);
        element.setAttribute2("targetF", targetF);
        element.setAttribute2("maximalOscillationCount", maximalOscillationCount);
        element.setAttribute2("sliceCount", sliceCount);
        element.setAttribute2("tgAlphaExponent", tgAlphaExponent);
        element.setAttribute2("discretization", discretization);
        // Conditions are written in list order, so the relation printed between neighbours applies
        // to the same sequence after import.
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            element.addContent2(soilLayerCondition, "soilLayerCondition");
        }
        element.setAttribute2("soilLayerConditionRelation",
                soilLayerConditionRelation);
        // These display settings belong to the standard result manager but are stored on the
        // situation element. The importer passes them to a new StandardResultManager and supplies
        // its own defaults for any that are missing.
        element.setAttribute2("showAllFailureSurfaces",
                standardResultManager.isShowAllFailureSurfaces());
        element.setAttribute2("inferiorBoundEnabled",
                standardResultManager.isInferiorBoundEnabled());
        element.setAttribute2("inferiorBoundFValue",
                standardResultManager.getInferiorBoundFValue());
        element.setAttribute2("superiorBoundEnabled",
                standardResultManager.isSuperiorBoundEnabled());
        element.setAttribute2("superiorBoundFValue", standardResultManager.
                getSuperiorBoundFValue());
        element.setAttribute2("colorizeFailureSurfaces",
                standardResultManager.isColorizeFailureSurfaces());
        element.setAttribute2("isovalueVisible",
                (standardResultManager.isIsovalueVisible()));
        element.setAttribute2("gradientMode",
                (standardResultManager.isGradientMode()));
        element.setAttribute2("isovalueFMin",
                standardResultManager.getIsovalueFMin());
        element.setAttribute2("isovalueFMax",
                standardResultManager.getIsovalueFMax());
        // The variability result settings are stored the same way, as attributes of the situation.
        element.setAttribute2("threshold",
                variabilityResultManager.getThreshold());
        element.setAttribute2("reliabilityClass",
                variabilityResultManager.getReliabilityClass());
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        element.setAttribute2("spimpr", spimpr);
        element.setAttribute2("ncmax", ncmax);
        element.setAttribute2("nexter", nexter);
        element.setAttribute2("individualCount", individualCount);
        for (GeneticSurface geneticSurface : geneticSurfaces) {
        	element.addContent2(geneticSurface, "geneticSurface");
        }
        // Always written. The importer reads it only if the child is present and otherwise keeps
        // the manager its constructor made.
        element.addContent2(variabilityManager, "variability");
        return element;
    }

    /**
     * Returns the print item of the given type for the current situation.
     *
     * @return the print item of the given type, or null if there is none
     */
    @Override
    public PrintItem getPrintItem(SituationPrintType argument) {
        // Builds a list of blocks for one report section chosen by the argument and wraps it in
        // the matching print item. Any other type returns null, and slice results do too for yield
        // design.
        List2<Block> blocks = new SmartList<Block>();
        // TODO_LATER The following block should be moved to a dedicated static method.
        if (argument == SituationPrintType.DATA) {
            // totalHeight starts at 42 and grows through PageUtils.incrementTotalHeight after
            // every block, with 945 as the limit passed each time. Only the truncated tables read
            // it, through spaceLeft.
            int totalHeight = 42;
            int spaceLeft = 0;
            // General information about the phase:
            TextBlock textBlock = new TextBlock("nom_de_la_phase", examinable.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(),
                    945);
            // General information about the situation:
            textBlock = new TextBlock("nom_de_la_situation", getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Calculation method and exponent:
            textBlock = new TextBlock("methode_calcul_situation",
                    calculationMethod.toString());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Only two methods add a line here: PERTURBATIONS prints the tg alpha exponent and
            // YIELD_DESIGN prints xf. Other methods add nothing.
            switch (calculationMethod) {
                case PERTURBATIONS:
                    textBlock = new TextBlock(
                            "exposant_tangeant_alpha_situation", tgAlphaExponent.toString());
                    blocks.add(textBlock);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            textBlock.getHeight(), 945);
                    break;
                case YIELD_DESIGN:
                    String value;
                    try {
                        // Every formatted number here falls back to "#" when valueToString throws
                        // ParseException, so a formatting failure never aborts the print.
                        value = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(xf);
                    } catch (ParseException e) {
                        value = "#";
                    }
                    textBlock = new TextBlock("xf", value);
                    blocks.add(textBlock);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            textBlock.getHeight(), 945);
                    break;
                default:
                    break;
            }
            // List of the weighting coefficients used in the current situation:
            textBlock = new TextBlock("ponderation_pour_situation",
                    safetyFactorSet == null ? Resource.getLabel("pas_de_ponderation") :
                    safetyFactorSet.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Safety factor set table model:
            if (safetyFactorSet != null) {
                // spaceLeft is 945 minus the height used so far, and spaceLeft / 15 is handed to
                // truncateTableBlocks. For example, if totalHeight is 345, spaceLeft is 600 and 40
                // is passed, using integer division.
                spaceLeft = 945 - totalHeight;
                TableBlock[] blocks1 = TableBlock.truncateTableBlocks("detail_coefficients_partiels",
                        new SafetyFactorSetTableModel(safetyFactorSet),
                        58, spaceLeft / 15);
                for (Block block : blocks1) {
                    blocks.add(block);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            block.getHeight(), 945);
                }
            }
            // Failure type surface:
            if (calculationMethod.equals(CalculationMethod.YIELD_DESIGN)) {
                // Yield design always prints the logarithmic spiral label, whatever
                // failureSurfaceType holds. Other methods print the stored type.
                textBlock = new TextBlock("type_de_surface_de_rupture",
                        Resource.getLabel("spirale_logarithm"));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            } else {
                textBlock = new TextBlock("type_de_surface_de_rupture",
                        failureSurfaceType.toString());
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            }
            // Search parameters:
            if (calculationMethod != CalculationMethod.YIELD_DESIGN) {
                // Only the automatic circular, manual circular and polygonal types add search
                // parameters. Any other type reaches the default case and prints only the slice
                // count that follows the switch.
                switch (failureSurfaceType) {
                    // Automatic circular search:
                    // TODO_LATER Think about avoiding code repetition in dupplicated text blocks.
                    case AUTOMATIC_CIRCULAR_SURFACE:
                        // Number of intervals:
                        textBlock = new TextBlock("nombre_decoupage_automatique",
                                Integer.toString(intervalCount));
                        // Each block is added to the list and its height is then counted, the
                        // pattern repeated throughout this method.
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // Increment on radius:
                        String valueString;
                        try {
                            valueString = PropertyPanel.METER_DECIMAL_FORMATTER.
                                    valueToString(incrementOnRadius);
                        } catch (ParseException e) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("increment_rayon_tip", valueString);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // Limit emergence abscissa:
                        try {
                            valueString = PropertyPanel.METER_DECIMAL_FORMATTER.
                                    valueToString(limitEmergenceAbscissa);
                        } catch (ParseException e) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("abscisse_emergence_limite",
                                valueString);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // Circular search type:
                        textBlock = new TextBlock("type_recherche",
                                circularSearchType.toString());
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // Only the branch for the active search type prints its parameter: the
                        // imposed point's coordinates, or the tangent layer.
                        if (circularSearchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT)) {
                            String x;
                            try {
                                x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                        imposedPassagePoint.getX());
                            } catch (ParseException e) {
                                x = "#";
                            }
                            String y;
                            try {
                                y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                        imposedPassagePoint.getY());
                            } catch (ParseException e) {
                                y = "#";
                            }
                            textBlock = new TextBlock(
                                    CircularSearchType.IMPOSED_PASSAGE_POINT.toString(),
                                    "X= " + x + "; Y= " + y);
                            blocks.add(textBlock);
                            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                    textBlock.getHeight(), 945);
                        } else if (circularSearchType.equals(CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)) {
                            // The substratum takes precedence. Otherwise the assigned layer's name
                            // is printed, or "-" when none is set.
                            if (substratumAssigned) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche",
                                        Resource.getLabel("substratum"));
                                blocks.add(textBlock);
                                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                        textBlock.getHeight(), 945);
                            } else {
                                if (assignedSoilLayer == null) {
                                    textBlock = new TextBlock(
                                            "cercle_tangeant_a_la_couche", "-");
                                    blocks.add(textBlock);
                                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                            textBlock.getHeight(), 945);
                                } else {
                                    textBlock = new TextBlock(
                                            "cercle_tangeant_a_la_couche", assignedSoilLayer.getName());
                                    blocks.add(textBlock);
                                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                            textBlock.getHeight(), 945);
                                }
                            }
                        }
                        break;
                    // Manual circular search:
                    case MANUAL_CIRCULAR_SURFACE:
                        // x and y are declared here, and each later try/catch assigns them again
                        // before use, so every line shows its own values.
                        String x;
                        try {
                            x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                    startPoint.getX());
                        } catch (ParseException e) {
                            x = "#";
                        }
                        String y;
                        try {
                            y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                    startPoint.getY());
                        } catch (ParseException e) {
                            y = "#";
                        }
                        textBlock = new TextBlock("origine_quadrillage_manuel",
                                "X= " + x + "; Y= " + y);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // The grid spacing is printed with the metre formatter, and the grid
                        // angles below with the angle formatter.
                        try {
                            x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(xIncrement);
                        } catch (ParseException e) {
                            x = "#";
                        }
                        try {
                            y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(yIncrement);
                        } catch (ParseException e) {
                            y = "#";
                        }
                        textBlock = new TextBlock("increment",
                                "X= " + x + "; Y= " + y);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        try {
                            x = PropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(angleAlongX);
                        } catch (ParseException e) {
                            x = "#";
                        }
                        try {
                            y = PropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(angleAlongY);
                        } catch (ParseException e) {
                            y = "#";
                        }
                        textBlock = new TextBlock("angle_maillage_par_rapport",
                                Resource.getLabel("horizontale") + "= " + x + "; " +
                                Resource.getLabel("verticale") + "= " + y);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // Centre counts are integers and are printed with Integer.toString,
                        // without a formatter.
                        textBlock = new TextBlock("nombre_centre",
                                Resource.getLabel("en_x") + "= " +
                                Integer.toString(xCenterCount) + "; " +
                                Resource.getLabel("en_y") + "= " +
                                Integer.toString(yCenterCount));
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // valueString was declared in the automatic case. Java switch cases share
                        // one scope, and this try/catch assigns it on every path before use.
                        try {
                            valueString = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(incrementOnRadius);
                        } catch (ParseException e) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("increment_rayon_tip", valueString);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        textBlock = new TextBlock("nombre_increment_rayon_tip", Integer.toString(incrementOnRadiusCount));
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        try {
                            valueString = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(limitEmergenceAbscissa);
                        } catch (ParseException e) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("abscisse_emergence_limite", valueString);
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        textBlock = new TextBlock("type_recherche",
                                circularSearchType.toString());
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        // The search type block is the same as in the automatic case, repeated
                        // here so the manual search prints it too.
                        if (circularSearchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT)) {
                            try {
                                x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                        imposedPassagePoint.getX());
                            } catch (ParseException e) {
                                x = "#";
                            }
                            try {
                                y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                                        imposedPassagePoint.getY());
                            } catch (ParseException e) {
                                y = "#";
                            }
                            textBlock = new TextBlock(
                                    CircularSearchType.IMPOSED_PASSAGE_POINT.toString(),
                                    "X= " + x + "; Y= " + y);
                            blocks.add(textBlock);
                            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                    textBlock.getHeight(), 945);
                        } else if (circularSearchType.equals(CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)) {
                            if (substratumAssigned) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche",
                                        Resource.getLabel("substratum"));
                                blocks.add(textBlock);
                                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                        textBlock.getHeight(), 945);
                            } else {
                                if (assignedSoilLayer == null) {
                                    textBlock = new TextBlock(
                                            "cercle_tangeant_a_la_couche", "-");
                                    blocks.add(textBlock);
                                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                            textBlock.getHeight(), 945);
                                } else {
                                    textBlock = new TextBlock(
                                            "cercle_tangeant_a_la_couche", assignedSoilLayer.getName());
                                    blocks.add(textBlock);
                                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                            textBlock.getHeight(), 945);
                                }
                            }
                        }
                        break;
                    // Polygonal surface:
                    case POLYGONAL_SURFACE:
                        // The polygonal table is truncated to the remaining space using the same
                        // spaceLeft / 15 rule as the safety factor table.
                        spaceLeft = 945 - totalHeight;
                        TableBlock[] blocks1 = TableBlock.truncateTableBlocks("surface_rupture_quelconque",
                                new PolygonalSurfaceTableModel(this),
                                58, spaceLeft / 15);
                        for (Block block : blocks1) {
                            blocks.add(block);
                            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                    block.getHeight(), 945);
                        }
                        break;
                    default:
                        break;
                }
                // Number of slice:
                textBlock = new TextBlock("nombre_tranche", Integer.toString(sliceCount));
                // Added for every non-yield surface type, including those the switch above
                // skipped.
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            } else {
                // Left input interval point:
                TitleBlock titleBlock = new TitleBlock("intervalle_entree_non_html", false,
                        10);
                // The yield design branch prints two titled groups, input interval and output
                // interval, each with a left point, a right point and a division count.
                blocks.add(titleBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        titleBlock.getHeight(), 945);
                // x and y are declared once and reused for the four interval points, with the same
                // "#" fallback.
                String x;
                try {
                    x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            leftInputIntervalPoint.getX());
                } catch (ParseException e) {
                    x = "#";
                }
                String y;
                try {
                    y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            leftInputIntervalPoint.getY());
                } catch (ParseException e) {
                    y = "#";
                }
                textBlock = new TextBlock("point_gauche_avec_espace",
                        "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Right input interval point:
                try {
                    x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            rightInputIntervalPoint.getX());
                } catch (ParseException e) {
                    x = "#";
                }
                try {
                    y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            rightInputIntervalPoint.getY());
                } catch (ParseException e) {
                    y = "#";
                }
                textBlock = new TextBlock("point_droite_avec_espace",
                        "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Number of input interval divisions:
                textBlock = new TextBlock("nombre_decoupage_avec_espace",
                        Integer.toString(inputIntervalDivisionCount));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Left output interval point:
                titleBlock = new TitleBlock("intervalle_sortie_non_html", false,
                        10);
                blocks.add(titleBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        titleBlock.getHeight(), 945);
                // The output interval group repeats the input interval layout with the output
                // points.
                try {
                    x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            leftOutputIntervalPoint.getX());
                } catch (ParseException e) {
                    x = "#";
                }
                try {
                    y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            leftOutputIntervalPoint.getY());
                } catch (ParseException e) {
                    y = "#";
                }
                textBlock = new TextBlock("point_gauche_avec_espace",
                        "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Right output interval point:
                try {
                    x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            rightOutputIntervalPoint.getX());
                } catch (ParseException e) {
                    x = "#";
                }
                try {
                    y = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            rightOutputIntervalPoint.getY());
                } catch (ParseException e) {
                    y = "#";
                }
                textBlock = new TextBlock("point_droite_avec_espace",
                        "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Number of output interval divisions:
                textBlock = new TextBlock("nombre_decoupage_avec_espace",
                        Integer.toString(outputIntervalDivisionCount));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Concavity direction:
                textBlock = new TextBlock("spirales",
                        concavityDirection.toString());
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Scan type:
                textBlock = new TextBlock("exploration", scanType.toString());
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Accuracy on radius:
                try {
                    x = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(
                            accuracyOnRadius);
                } catch (ParseException e) {
                    x = "#";
                }
                textBlock = new TextBlock("precision_sur_rayon", x);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // Center angle
                if (scanType.equals(ScanType.SINGLE_SPIRAL)) {
                    // The centre angle is meaningful, and printed, only for the single spiral scan
                    // type.
                    try {
                        x = PropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(
                                centerAngle);
                    } catch (ParseException e) {
                        x = "#";
                    }
                    textBlock = new TextBlock("angle_au_centre_pas_unite", x);
                    blocks.add(textBlock);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            textBlock.getHeight(), 945);
                }
                // Discretization:
                textBlock = new TextBlock("discretisation", Integer.toString(discretization));
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            }
            // Seismic characteristics:
            textBlock = new TextBlock("seismic_tip", seismicCharacteristicsDefined ?
                    Resource.getLabel("oui") : Resource.getLabel("non"));
            // The yes or no line is always printed, and the two coefficients are added only when
            // seismic characteristics are defined.
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            if (seismicCharacteristicsDefined) {
                String h;
                try {
                    h = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(ahgCoefficient);
                } catch (ParseException e) {
                    h = "#";
                }
                String v;
                try {
                    v = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(avgCoefficient);
                } catch (ParseException e) {
                    v = "#";
                }
                textBlock = new TextBlock("coeff_accel_horizontal_avec_espace", h);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                textBlock = new TextBlock("coeff_accel_vertical_avec_espace", v);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            }
            // List of soil layer conditions:
            // TODO_LATER In order to simplify, we could set calculation method behaviour by calculation method.
            if (!soilLayerConditions.isEmpty()) {
                // Concatenates one entry per condition: its type, a localized connecting label,
                // then the layer name or "-". For two conditions the text has the shape typeA
                // label layer1 §AND§ typeB label -.
                String soilLayerConditionListString = "";
                for (int i = 0; i < soilLayerConditions.size(); i++) {
                    String aLineToPrint = soilLayerConditions.get(i).
                            getSoilLayerConditionType().toString();
                    aLineToPrint = aLineToPrint.concat(
                            " " + Resource.getLabel("dans") + " ");
                    // A condition whose layer was cleared, for instance by synchronizeSoilLayers,
                    // prints "-" instead of failing on a null layer.
                    if (soilLayerConditions.get(i).getSoilLayer() == null) {
                        aLineToPrint = aLineToPrint.concat("-");
                    } else {
                        aLineToPrint = aLineToPrint.concat(soilLayerConditions.
                                get(i).getSoilLayer().getName());
                    }
                    soilLayerConditionListString = soilLayerConditionListString.concat(aLineToPrint);
                    // The relation is inserted only between entries, so a single condition gets no
                    // separator and n conditions get n - 1.
                    if (i + 1 < soilLayerConditions.size()) {
                        soilLayerConditionListString = soilLayerConditionListString.
                                concat("§" + getSoilLayerConditionRelation() +
                                "§");
                    }
                }
                textBlock = new TextBlock("condition_passage_tip",
                        soilLayerConditionListString);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
            }

            // Loads result:
            if (!standardResultManager.areResultsLoaded() && standardResultManager.resultFilesExist()) {
                // When result files exist but are not loaded, a decode task is run through a
                // TaskDialog before the check below. Any exception is only logged as a warning,
                // and if loading did not succeed the result section is skipped.
                try {
                    new TaskDialog(false, false, new SimpleDecodeResultTask(this,
                            false));
                } catch (Exception e) {
                    Common.getLogger().warn(e.toString());
                }
            }
            // The result section needs loaded results, and it reads the critical failure surface
            // without checking it for null.
            if (standardResultManager.areResultsLoaded()) {
                // Calculation result title
                TitleBlock titleBlock = new TitleBlock(Resource.getLabel("resultat"), true,
                        10);
                blocks.add(titleBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        titleBlock.getHeight(), 945);
                // Min safety factor used in situation:
                String totalFString;
                // The safety factor shown is the critical surface's total F, formatted with the
                // safety coefficient formatter.
                try {
                    totalFString = PropertyPanel.SAFETY_COEFFICIENT_DECIMAL_FORMATTER.
                            valueToString(standardResultManager.getCriticalFailureSurface().getTotalF());
                } catch (ParseException e) {
                    totalFString = "#";
                }
                textBlock = new TextBlock("coefficient_de_securite_minimal",
                        totalFString);
                blocks.add(textBlock);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        textBlock.getHeight(), 945);
                // XF:
                // TODO: Repeated code
                if (calculationMethod.equals(CalculationMethod.YIELD_DESIGN)) {
                    // For yield design xf is printed again among the results, with the same
                    // four-decimal formatting as in the inputs.
                    String value;
                    try {
                        value = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(xf);
                    } catch (ParseException e) {
                        value = "#";
                    }
                    textBlock = new TextBlock("XF= ", value);
                    blocks.add(textBlock);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            textBlock.getHeight(), 945);
                }
                // Important information about the problem situation:
                switch (failureSurfaceType) {
                    // Only the circular types add the critical centre line. Polygonal and other
                    // types add nothing.
                    case AUTOMATIC_CIRCULAR_SURFACE:
                    case MANUAL_CIRCULAR_SURFACE:
                        // Display the center coordinate:
                        textBlock = new TextBlock(Resource.getLabel("coordonne_centre_critique"),
                                ReinforcementResultPanel.getDisplayItemForFailureSurface(standardResultManager.getCriticalFailureSurface()));
                        blocks.add(textBlock);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                textBlock.getHeight(), 945);
                        break;
                    case POLYGONAL_SURFACE:
                        break;
                    default:
                        break;
                }
            }
            // End of data print item:
            String situationTitle = Resource.getLabel("donnees_situation") + " " +
                    (examinable.getSituations().indexOf2(this) + 1);
            // The title numbers situations from 1: the situation at index 0 in its examinable's
            // list is printed as number 1.
            return new DataPrintItem(this, situationTitle,
                    PageUtils.layoutDataPageBlocks(this, blocks, 1, situationTitle));
        } else if (argument == SituationPrintType.RESULTS_BY_FAILURE_SURFACE) {// TODO_LATER Avoid code repetition and build a dedicated method
            // Per-surface results use the same height tracking. The table follows the class of the
            // first failure surface, and with no surfaces only the header blocks are produced.
            int totalHeight = 42;
            int spaceLeft = 0;
            // Title
            TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_surface_rupture", true,
                    12);
            blocks.add(titleBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    titleBlock.getHeight(), 945);
            // Description
            TextBlock textBlock = new TextBlock("nom_de_la_phase", examinable.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            textBlock = new TextBlock("nom_de_la_situation", getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Critical failure surface
            textBlock = new TextBlock("surface_critique",
                    ReinforcementResultPanel.getDisplayItemForFailureSurface(
                    standardResultManager.getCriticalFailureSurface()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // spaceLeft is computed once, after the header blocks, and whichever table is chosen
            // below uses it.
            spaceLeft = 945 - totalHeight;
            // Circular failure surface
            if (standardResultManager.getFailureSurfaceCount() > 0 &&
                    standardResultManager.getFailureSurface(0) instanceof FailureCircle) {
                // Circular surfaces get a perturbation-specific table model under PERTURBATIONS
                // and a generic one for every other method. The polygonal case below splits the
                // same way.
                if (calculationMethod.equals(CalculationMethod.PERTURBATIONS)) {
                    TableBlock[] blocks1 = TableBlock.truncateTableBlocks("tableau_surface_circulaire",
                            new SurfaceResultPanel.PerturbationCircularSurfaceTableModel(this),
                            58,
                            spaceLeft / 15);
                    for (Block block : blocks1) {
                        blocks.add(block);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                block.getHeight(), 945);
                    }
                } else {
                    TableBlock[] blocks1 = TableBlock.truncateTableBlocks("tableau_surface_circulaire",
                            new SurfaceResultPanel.NonPerturbationCircularSurfaceTableModel(this),
                            58,
                            spaceLeft / 15);
                    for (Block block : blocks1) {
                        blocks.add(block);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                block.getHeight(), 945);
                    }
                }
            } else // Polygonal failure surface
            if (standardResultManager.getFailureSurfaceCount() > 0 &&
                    standardResultManager.getFailureSurface(0) instanceof FailurePolyline) {
                // Same split for polyline surfaces: the PERTURBATIONS model or the
                // non-perturbation model.
                if (calculationMethod.equals(CalculationMethod.PERTURBATIONS)) {
                    TableBlock[] blocks1 = TableBlock.truncateTableBlocks("tableau_surface_quelconque",
                            new SurfaceResultPanel.PerturbationPolygonalSurfaceTableModel(this),
                            58,
                            spaceLeft / 15);
                    for (Block block : blocks1) {
                        blocks.add(block);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                block.getHeight(), 945);
                    }
                } else {
                    TableBlock[] blocks1 = TableBlock.truncateTableBlocks("tableau_surface_quelconque",
                            new SurfaceResultPanel.NonPerturbationPolygonalSurfaceTableModel(this),
                            58,
                            spaceLeft / 15);
                    for (Block block : blocks1) {
                        blocks.add(block);
                        totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                                block.getHeight(), 945);
                    }
                }
            } else // Logarithmic spiral:
            if (standardResultManager.getFailureSurfaceCount() > 0 &&
                    standardResultManager.getFailureSurface(0) instanceof FailureSpiral) {
                // Spiral surfaces have a single yield design table model, whatever the method.
                TableBlock[] blocks1 = TableBlock.truncateTableBlocks("tableau_surface_logarithmique",
                        new SurfaceResultPanel.YieldDesignLogarithmicSurfaceTableModel(this),
                        58,
                        spaceLeft / 15);
                for (Block block : blocks1) {
                    blocks.add(block);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                            block.getHeight(), 945);
                }
            }
            // End print item
            return new FailureSurfaceResultsPrintItem(this, Resource.getLabel("par_surface_rupture"),
                    PageUtils.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("resultat_par_surface_impression")));
        } else if (argument == SituationPrintType.RESULTS_BY_REINFORCEMENTS) {
            // The reinforcement section reads the critical surface's reinforcement stresses
            // directly, so it needs loaded results with a non-null critical surface.
            int totalHeight = 42;
            int spaceLeft = 0;
            // Title
            TitleBlock titleBlock = new TitleBlock(Resource.getLabel("effort_dans_les_renforcements"), true,
                    12);
            blocks.add(titleBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    titleBlock.getHeight(), 945);
            // Description
            TextBlock textBlock = new TextBlock("nom_de_la_phase", examinable.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            textBlock = new TextBlock("nom_de_la_situation", getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Critical failure surface
            textBlock = new TextBlock("surface_critique",
                    ReinforcementResultPanel.getDisplayItemForFailureSurface(
                    standardResultManager.getCriticalFailureSurface()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            spaceLeft = 945 - totalHeight;
            // The table title is the display text of the critical surface rather than a resource
            // key.
            TableBlock[] blocks1 = TableBlock.truncateTableBlocks(
                    ReinforcementResultPanel.getDisplayItemForFailureSurface(
                    standardResultManager.getCriticalFailureSurface()),
                    new ReinforcementResultTableModel(this,
                    standardResultManager.getCriticalFailureSurface().getReinforcementStresses()),
                    58,
                    spaceLeft / 15);
            for (Block block : blocks1) {
                blocks.add(block);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        block.getHeight(), 945);
            }
            // End print item
            return new ReinforcementResultsPrintItem(this, Resource.getLabel("par_renforcement"),
                    PageUtils.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("resultat_par_renforcement_impression")));
        } else if (argument == SituationPrintType.RESULTS_BY_SLICE) {
            // Yield design returns null, because the code below casts the critical surface to
            // SlicedFailureSurface to read its slices.
            if (calculationMethod == CalculationMethod.YIELD_DESIGN) return null;
            int totalHeight = 42;
            int spaceLeft = 0;
            // Title
            TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_tranche", true,
                    12);
            blocks.add(titleBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    titleBlock.getHeight(), 945);
            // Description
            TextBlock textBlock = new TextBlock("nom_de_la_phase", examinable.getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            textBlock = new TextBlock("nom_de_la_situation", getName());
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            // Critical failure surface
            textBlock = new TextBlock("surface_critique",
                    ReinforcementResultPanel.getDisplayItemForFailureSurface(standardResultManager.getCriticalFailureSurface()));
            blocks.add(textBlock);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                    textBlock.getHeight(), 945);
            spaceLeft = 945 - totalHeight;
            // The cast assumes that for non-yield methods the critical surface is a
            // SlicedFailureSurface; its slices feed the table model.
            TableBlock[] blocks1 = TableBlock.truncateTableBlocks(
                    ReinforcementResultPanel.getDisplayItemForFailureSurface(
                    standardResultManager.getCriticalFailureSurface()),
                    new SliceResultPanel.SliceResultTableModel(
                    ((SlicedFailureSurface) standardResultManager.getCriticalFailureSurface()).getSlices()),
                    58,
                    spaceLeft / 15);
            for (Block block : blocks1) {
                blocks.add(block);
                totalHeight = PageUtils.incrementTotalHeight(totalHeight,
                        block.getHeight(), 945);
            }
            // End print item
            return new SliceResultsPrintItem(this, Resource.getLabel("par_tranche"),
                    PageUtils.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel(
                    "resultat_par_tranche_impression")));
        } else {
            // Any other print type, including null, yields no print item.
            return null;
        }
    }

    /**
     * Painter helper for the situation.
     *
     * @see ComplexPaintable
     */
    public interface StandardSituationPainterHelper extends ComplexPaintable.PainterHelper {

        /**
         * Returns the sequence of the polygonal surface points attached to the
         * current situation, in caller mode.
         *
         * @return the sequence of the polygonal surface points attached to the
         * current situation
         */
        public List2<PolygonalSurfacePoint> getPolygonalSurfacePoints();

        /**
         * Returns the left input interval point.
         *
         * @return the left input interval point
         */
        public Point2D getLeftInputIntervalPoint();

        /**
         * Returns the right input interval point.
         *
         * @return the right input interval point
         */
        public Point2D getRightInputIntervalPoint();

        /**
         * Returns the left output interval point.
         *
         * @return the left output interval point
         */
        public Point2D getLeftOutputIntervalPoint();

        /**
         * Returns the right output interval point.
         *
         * @return the right output interval point
         */
        public Point2D getRightOutputIntervalPoint();

        /**
         * Returns the sequence of the comments attached to the current
         * situation.
         *
         * @return the sequence of the comments attached to the current
         * situation
         */
        public List2<Comment> getComments();
    }

    /**
     * Simple importer for standard situations.
     *
     */
    public static class StandardSituationImporter implements XMLImporter<StandardSituation> {

        /**
         * Reads the owning examinable from the reference container, builds the situation with the
         * public constructor so every field starts at its default, then overwrites fields directly
         * from attributes and child elements. Several fields accept an alternate attribute name as
         * fallback. The situation is registered under reference keys before its children are
         * imported, so children can resolve their owner.
         */
        @Override
        public StandardSituation importFromXML(SmartElement element,
                ReferenceContainer referenceContainer) throws
                ReferenceNotFoundException, Exception {
            // Initializes basic data:
            Examinable examinable = (Examinable) referenceContainer.getReference(
                    "examinable");
            // The public constructor requires a non-null name, method and examinable. Because
            // later fields are written directly rather than through setters, the examinable is not
            // marked modified during import.
            StandardSituation situation = new StandardSituation(examinable,
                    (String) element.getAttributeValue2("name"),
                    (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "serial"),
                    (CalculationMethod) element.getAttributeValue2(
                    CalculationMethod.class, "calculationMethod"));
            // Notes that old Talren version did write «safetyFactorsSet» instead
            // of «safetyFactorSet».
            int index =
                        (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "safetyFactorSet",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "safetyFactorsSet"));
            // A negative index means no set. A non-negative one is resolved in the importing
            // examinable's staged model, which must therefore already hold its safety factor sets.
            if (index > -1) {
                situation.safetyFactorSet =
                        examinable.getStaged().getSafetyFactorSet(index);
            } else {
                situation.safetyFactorSet = null;
            }
            // Attributes without a fallback, like this one, are read with no default value, so
            // they have to be present in the element.
            situation.seismicCharacteristicsDefined =
                    (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "seismicCharacteristicsDefined");
            situation.ahgCoefficient =
                    (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "ahgCoefficient");
            situation.avgCoefficient =
                    (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "avgCoefficient");
            // Enum attributes are read by passing the enum class, so the stored text is converted
            // back to the constant that the export wrote.
            situation.failureSurfaceType = (FailureSurfaceType) element.
                    getAttributeValue2(FailureSurfaceType.class,
                    "failureSurfaceType");
            // Imports circular search data:
            situation.intervalCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "intervalCount",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "intervalsCount"));
            // Where a third argument is given it serves as the fallback: here the alternate
            // attribute name's value is used when the primary name is absent.
            situation.incrementOnRadius =
                        (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "incrementOnRadius");
            // Entered flags accept the primary name first and the Enabled form as the fallback.
            situation.incrementOnRadiusEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "incrementOnRadiusEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "incrementOnRadiusEnabled"));
            situation.limitEmergenceAbscissa =
                        (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "limitEmergenceAbscissa");
            situation.limitEmergenceAbscissaEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "limitEmergenceAbscissaEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "limitEmergenceAbscissaEnabled"));
            // The primary name is tried first; when it is missing, the type is read from the
            // automaticCircularSearchType attribute instead.
            if (element.attributeExists2("circularSearchType")) {
                situation.circularSearchType = (CircularSearchType) element.
                        getAttributeValue2(CircularSearchType.class,
                        "circularSearchType");
            } else {
                situation.circularSearchType = (CircularSearchType) element.
                        getAttributeValue2(CircularSearchType.class,
                        "automaticCircularSearchType");
            }
            // The point's child element is read by XMLUtils and copied into the situation's final
            // point with setLocation.
            situation.imposedPassagePoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("imposedPassagePoint")));
            // A single combined flag, when present, sets both the X and the Y flag. Otherwise each
            // axis is read from its own attribute, which is what exportToXML writes.
            if (element.attributeExists2("imposedPassagePointEnabled")) {
                situation.imposedPassagePointYEntered =
                        situation.imposedPassagePointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "imposedPassagePointEnabled");
            } else {
                situation.imposedPassagePointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "imposedPassagePointXEntered");
                situation.imposedPassagePointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "imposedPassagePointYEntered");
            }
            // A negative index leaves assignedSoilLayer at the constructor's null. A non-negative
            // one is resolved in the importing staged model.
            index = (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "assignedSoilLayer");
            if (index > -1) {
                situation.assignedSoilLayer = examinable.getStaged().
                        getSoilLayer(index);
            }
            situation.substratumAssigned =
                    (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "substratumAssigned");
            situation.startPoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("startPoint")));
            // Same combined-or-separate flag handling as for the imposed passage point.
            if (element.attributeExists2("startPointEnabled")) {
                situation.startPointYEntered = situation.startPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "startPointEnabled");
            } else {
                situation.startPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "startPointXEntered");
                situation.startPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "startPointYEntered");
            }
            situation.xIncrement =
                        (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "xIncrement");
            situation.xIncrementEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "xIncrementEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "xIncrementEnabled"));
            situation.yIncrement =
                        (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "yIncrement");
            situation.yIncrementEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "yIncrementEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "yIncrementEnabled"));
            situation.angleAlongX =
                        (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "angleAlongX");
            situation.angleAlongY =
                        (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "angleAlongY");
            // Counts try the current attribute name first and then an alternate plural form.
            situation.xCenterCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "xCenterCount",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "xCentersCount"));
            // Entered flags for the counts have a three-level chain: the current name, then an
            // Enabled form, then a plural Enabled form.
            situation.xCenterCountEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "xCenterCountEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "xCenterCountEnabled",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "xCentersCountEnabled")));
            situation.yCenterCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "yCenterCount",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "yCentersCount"));
            situation.yCenterCountEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "yCenterCountEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "yCenterCountEnabled",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "yCentersCountEnabled")));
            // Three names are accepted for the radius increment count, tried in order, each
            // serving as the fallback of the one before.
            situation.incrementOnRadiusCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "incrementOnRadiusCount",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "incrementsOnRadiusCount",
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "radiusIncrementsCount")));
            situation.incrementOnRadiusCountEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "incrementOnRadiusCountEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "incrementOnRadiusCountEnabled",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "incrementsOnRadiusCountEnabled")));
            // Imports polygonal surface search data:
            referenceContainer.addReference("situation", situation);
            // Both keys are registered before any point is imported, so a point's importer can
            // look up its owning situation and its polygonal surface holder.
            referenceContainer.addReference("polygonalSurfaceHolder", situation);
            for (SmartElement polygonalSurfaceElement : element.getChildren2(
                    "polygonalSurfacePoint")) {
                // Notes that standard polygonal surface points may not have
                // types:
                String polygonalSurfacePointType;
                // An element without a type attribute is imported as a
                // StandardPolygonalSurfacePoint.
                if (polygonalSurfaceElement.attributeExists2("type")) {
                    polygonalSurfacePointType =
                            (String) polygonalSurfaceElement.getAttributeValue2("type");
                } else {
                    polygonalSurfacePointType =
                            StandardPolygonalSurfacePoint.class.getSimpleName();
                }
                // The generic importer dispatches on the type name. An unrecognized type yields
                // null, which is logged and skipped rather than aborting the import.
                PolygonalSurfacePoint polygonalSurfacePoint = AutomaticXMLImporter.instance(
                        PolygonalSurfacePoint.class).importFromXML(
                        polygonalSurfacePointType, polygonalSurfaceElement,
                        referenceContainer);
                // Tests if the read element is recognized. If yes, a new
                // polygonal surface point is created:
                if (polygonalSurfacePoint != null) {
                    // Points are appended directly to the list, bypassing
                    // addPolygonalSurfacePoint, so no modification is reported.
                    situation.polygonalSurfacePoints.add(polygonalSurfacePoint);
                } else {
                    Common.getLogger().warn("Unknown type of polygonal surface point found (" + polygonalSurfacePointType + ")");
                }
            }
            // Imports yield design search data:
            situation.leftInputIntervalPoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("leftInputIntervalPoint")));
            // The four interval points use the same combined-or-separate Entered flag handling as
            // the other points.
            if (element.attributeExists2("leftInputIntervalPointEnabled")) {
                situation.leftInputIntervalPointXEntered =
                        situation.leftInputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftInputIntervalPointEnabled");
            } else {
                situation.leftInputIntervalPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftInputIntervalPointXEntered");
                situation.leftInputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftInputIntervalPointYEntered");
            }
            situation.rightInputIntervalPoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("rightInputIntervalPoint")));
            if (element.attributeExists2("rightInputIntervalPointEnabled")) {
                situation.rightInputIntervalPointXEntered =
                        situation.rightInputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightInputIntervalPointEnabled");
            } else {
                situation.rightInputIntervalPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightInputIntervalPointXEntered");
                situation.rightInputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightInputIntervalPointYEntered");
            }
            situation.leftOutputIntervalPoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("leftOutputIntervalPoint")));
            if (element.attributeExists2("leftOutputIntervalPointEnabled")) {
                situation.leftOutputIntervalPointXEntered =
                        situation.leftOutputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftOutputIntervalPointEnabled");
            } else {
                situation.leftOutputIntervalPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftOutputIntervalPointXEntered");
                situation.leftOutputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "leftOutputIntervalPointYEntered");
            }
            situation.rightOutputIntervalPoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("rightOutputIntervalPoint")));
            if (element.attributeExists2("rightOutputIntervalPointEnabled")) {
                situation.rightOutputIntervalPointXEntered =
                        situation.rightOutputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightOutputIntervalPointEnabled");
            } else {
                situation.rightOutputIntervalPointXEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightOutputIntervalPointXEntered");
                situation.rightOutputIntervalPointYEntered =
                        (Boolean) element.getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "rightOutputIntervalPointYEntered");
            }
            // Division counts accept a plural alternate name as their fallback, and their Entered
            // flags accept two alternate names.
            situation.inputIntervalDivisionCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER,
                    "inputIntervalDivisionCount", element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER,
                    "inputIntervalDivisionsCount"));
            situation.inputIntervalDivisionCountEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "inputIntervalDivisionCountEntered",
                    element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "inputIntervalDivisionCountEnabled",
                    element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "inputIntervalDivisionsCountEnabled")));
            situation.outputIntervalDivisionCount =
                        (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER,
                    "outputIntervalDivisionCount", element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER,
                    "outputIntervalDivisionsCount"));
            situation.outputIntervalDivisionCountEntered =
                        (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "outputIntervalDivisionCountEntered",
                    element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "outputIntervalDivisionCountEnabled",
                    element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN,
                    "outputIntervalDivisionsCountEnabled")));
            situation.concavityDirection = (ConcavityDirection) element.
                    getAttributeValue2(ConcavityDirection.class,
                    "concavityDirection");
            situation.accuracyOnRadius =
                    (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "accuracyOnRadius");
            situation.scanType = (ScanType) element.getAttributeValue2(
                    ScanType.class, "scanType");
            // The centre angle defaults to 0.0 when absent, the same value the constructor uses.
            situation.centerAngle =
                    (Double) element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "centerAngle", 0.0);
            situation.centerAngleEntered = (Boolean) element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "centerAngleEntered",
                    element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "centerAngleEnabled"));
            // xf has no fallback and must be present, while the automatic xf settings below fall
            // back to the constructor defaults: false, 0.01, 1.0 and 2.
            situation.xf =
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "xf");
            situation.automaticXf =
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "automaticXf", false);
            situation.automaticXfTolerance =
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "automaticXfTolerance", 0.01);
            situation.targetF =
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "targetF", 1.0);
            situation.maximalOscillationCount =
                    (Integer) element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "maximalOscillationCount", 2);
            // Imports calculation parameters:
            situation.sliceCount =
                        (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "sliceCount", element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "slicesCount"));
            // tgAlphaExponent, like discretization below, is read without a fallback.
            situation.tgAlphaExponent = (TgAlphaExponent) element.
                    getAttributeValue2(TgAlphaExponent.class, "tgAlphaExponent");
            situation.discretization =
                    (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "discretization");
            // Registered as the owner key before the conditions are imported, so each condition's
            // importer can resolve its owner.
            referenceContainer.addReference("soilLayerConditionable", situation);
            for (SmartElement soilLayerConditionElement : element.getChildren2("soilLayerCondition")) {
                // Notes that old version do not write soil layer condition type:
                String soilLayerConditionType;
                // An element without a type is imported as a StandardSoilLayerCondition.
                if (soilLayerConditionElement.attributeExists2("type")) {
                    soilLayerConditionType =
                            (String) soilLayerConditionElement.getAttributeValue2(
                            "type");
                } else {
                    soilLayerConditionType =
                            StandardSoilLayerCondition.class.getSimpleName();
                }
                // Dispatches on the type name. Unknown types are logged and skipped, and
                // recognized conditions are appended directly, bypassing the notifying mutators.
                SoilLayerCondition soilLayerCondition = AutomaticXMLImporter.instance(
                        SoilLayerCondition.class).importFromXML(
                        soilLayerConditionType, soilLayerConditionElement,
                        referenceContainer);
                // Tests if the read element is recognized. If yes, a new
                // soil layer condition is created:
                if (soilLayerCondition != null) {
                    situation.soilLayerConditions.add(
                            soilLayerCondition);
                } else {
                    Common.getLogger().warn("Unknown type of soil layer condition found (" + soilLayerConditionType + ")");
                }
            }
            // Reads soil layer condition relation.
            // For compatibility, also accepts soilLayerConditionsRelation.
            situation.soilLayerConditionRelation = (SoilLayerConditionRelation)
                    element.getAttributeValue2(SoilLayerConditionRelation.class,
                    "soilLayerConditionRelation", element.getAttributeValue2(
                    SoilLayerConditionRelation.class,
                    "soilLayerConditionsRelation"));
            // Imports results:
            situation.standardResultManager = new StandardResultManager(situation,
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "showAllFailureSurfaces", false),
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "inferiorBoundFValue", 1.0),
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "inferiorBoundEnabled", false),
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "superiorBoundFValue", 2.0),
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "superiorBoundEnabled", false),
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "colorizeFailureSurfaces", false),
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "isovalueVisible", false),
                    (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "gradientMode", false),
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "isovalueFMin", 1.0),
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "isovalueFMax", 2.0));
            // Both result managers are rebuilt from the stored display settings, replacing the
            // constructor's. Missing attributes fall back to fixed values: the standard manager's
            // bounds use 1.0 and 2.0, and here the threshold uses 20.0 and the reliability class
            // RC2.
            situation.variabilityResultManager = new VariabilityResultManager(situation, 
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "threshold", 20.0),
                    (VariabilityResultManager.ReliabilityClass) element.getAttributeValue2(
                    VariabilityResultManager.ReliabilityClass.class,
                    "reliabilityClass",
                    VariabilityResultManager.ReliabilityClass.RC2));
            // Registered before the comments are imported so each one can resolve its owner;
            // untyped comment elements become StandardComment.
            referenceContainer.addReference("commentable", situation);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                // Notes that old comments had no type:
                String commentType;
                if (commentElement.attributeExists2("type")) {
                    commentType =
                            (String) commentElement.getAttributeValue2("type");
                } else {
                    commentType = StandardComment.class.getSimpleName();
                }
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(
                        commentType, commentElement, referenceContainer);
                // Tests if the read element is recognized. If yes, a new
                // comment is created:
                if (comment != null) {
                    situation.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + commentType + ")");
                }
            }
            // Imports parameters for going up method:
            situation.spimpr =
                        (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "spimpr", 2.0);
            // The going up parameters fall back to the constructor defaults, so elements written
            // without them import unchanged.
            situation.ncmax =
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "ncmax", 10.0);
            situation.nexter =
                    (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "nexter", 1.0);
            situation.individualCount =
                        (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER,
                    "individualCount", 1000);
            for (SmartElement geneticSurfaceElement : element.getChildren2("geneticSurface")) {
                // Unlike the other children, genetic surfaces have no fallback type, so the type
                // attribute is read as written.
                String geneticSurfaceType = geneticSurfaceElement.getAttributeValue2("type");
                GeneticSurface geneticSurface = AutomaticXMLImporter.
                        instance(GeneticSurface.class).importFromXML(geneticSurfaceType, geneticSurfaceElement, referenceContainer);
                // Unknown genetic surface types are logged and skipped, as for the other children.
                if (geneticSurface!= null) {
                    situation.geneticSurfaces.add(geneticSurface);
                } else {
                    Common.getLogger().warn("Unknown type of genetic surface (" + geneticSurfaceType + ")");
                }
            }
            // Only a present variability child replaces the manager. Otherwise the one created by
            // the constructor stays, with whatever state it starts with. The situation key is
            // registered again just before that import.
            if (element.childExists2("variability")) {
                referenceContainer.addReference("situation", situation);
                situation.variabilityManager =
                        XMLUtils.importFromXML(VariabilityManager.class, element.
                        getChild2("variability"), referenceContainer);
            }
            // The returned situation belongs to the examinable taken from the reference container,
            // but the importer itself does not add it to that examinable's list.
            return situation;
        }
    }
}
