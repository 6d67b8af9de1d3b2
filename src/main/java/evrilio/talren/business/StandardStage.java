/*
 * Holds the data of one stage of a staged model: its situations, hydraulic inputs (groundwater,
 * bottom and external groundwater points, and a mesh of nodes and triangles), ru values per soil
 * layer, q multiplicators per load, envelope segments, on/off flags for polygons, loads and
 * reinforcements, comments, earth-pressure wizard settings and template defaults. Most setters
 * report a real change to the owning Staged through setAsModified, passing this stage or null as
 * the source. compileIsovalue turns the mesh node pressures into colored isovalue zones and
 * zero-pressure lines, and rebuilds them while holding a lock on isovalueTriangles. The
 * synchronize methods realign the per-entity maps after the Staged's polygons, loads,
 * reinforcements or soil layers change. exportToXML writes references as indexes into the Staged's
 * collections, and StandardStageImporter reads them back onto a freshly constructed stage.
 */
package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import evrilio.common.AutomaticallySortingList;
import evrilio.common.ColorManager.ValuedColor;
import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GradientManager;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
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
import evrilio.talren.business.control.StageEnvelopeManuallyDefinedWarning;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageFirstGroundwaterBottomPointNotOnXMinError;
import evrilio.talren.business.control.StageFirstGroundwaterPointNotOnXMinError;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageHydraulicConditionTypeNotAGoodChoiceInformation;
import evrilio.talren.business.control.StageInvalidAutomaticEnvelopeError;
import evrilio.talren.business.control.StageInvalidEnvelopeSegmentError;
import evrilio.talren.business.control.StageInvalidManualEnvelopeError;
import evrilio.talren.business.control.StageLastGroundwaterBottomPointNotOnXMaxError;
import evrilio.talren.business.control.StageLastGroundwaterPointNotOnXMaxError;
import evrilio.talren.business.control.StageLoadQMultiplicatedInformation;
import evrilio.talren.business.control.StageNailAlongEnvelopeWarning;
import evrilio.talren.business.control.StageNonHorizontalExternalGroundwaterError;
import evrilio.talren.business.control.StageNotEnoughExternalGroundwaterPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterBottomPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterPointError;
import evrilio.talren.business.control.StageNullNError;
import evrilio.talren.business.control.StageNullPointAError;
import evrilio.talren.business.control.StageNullPointBError;
import evrilio.talren.business.control.StageOrphanPolygonError;
import evrilio.talren.business.control.StagePolygonHoleError;
import evrilio.talren.business.control.StageReinforcementNotAvailableInLtModeWarning;
import evrilio.talren.business.control.StageWizardModelIsNotYieldDesignError;
import evrilio.talren.business.control.StageWizardModelIsStudyError;
import evrilio.talren.business.control.StageWizardWithoutModelError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.tablemodel.ExternalGroundwaterTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterBottomTableModel;
import evrilio.talren.gui.tablemodel.GroundwaterTableModel;
import evrilio.talren.gui.tablemodel.QMultiplicatorTableModel;
import evrilio.talren.gui.tablemodel.RuValueTableModel;
import evrilio.talren.gui.tablemodel.SegmentOfStageTableModel;
import evrilio.talren.gui.tablemodel.SlopeEnvelopeTableModel;

/**
 * Phase standard.
 */
public class StandardStage implements Stage,
        ComplexPaintable<StandardStage.StandardStagePainterHelper>,
        XMLExportable<StandardStage, StandardStage.StandardStageImporter>
{
    /** Specialized painterHelper for StandardStage objects. **/
    public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper {
        /** Obtains the external groundwater pressure points. **/
        List2<GroundwaterPoint> getGroundwaterPoints();
        /** Obtains the bottom external pressure points. **/
        List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
        /** Obtains the mesh triangles. **/
        List2<MeshTriangle> getMeshTriangles();
        /** Obtains the isovalue triangles. **/
        List2<IsovalueTriangle> getIsovalueTriangles();
        /** Obtains the external groundwater lines. **/
        List2<Line2D> getGroundwaterLines();
        /** Obtains the mesh nodes. **/
        List2<MeshNode> getMeshNodes();
        /** Obtains the external groundwater points. **/
        List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
        /** Obtains the comments. **/
        List2<Comment> getComments();
    }

    /**
     * Owning model. Every change notification goes through its setAsModified, and its collections
     * supply both the keys of the per-entity maps and the indexes written to XML.
     */
    private final Staged staged;
    private String name;
    
    // Situations
    private final List2<Situation> situations;
    
    // Conditions hydrauliques
    private HydraulicConditionType hydraulicConditionType;
    /**
     * Ordered point lists. The public getters hand out copies through cloneSequence, while
     * getPainterHelper exposes these live lists directly.
     */
    private final List2<GroundwaterPoint> groundwaterPoints;
    private boolean groundwaterBottomDefined;
    private final List2<GroundwaterBottomPoint> groundwaterBottomPoints;
    private boolean externalGroundwaterManuallyDefined;
    private final List2<ExternalGroundwaterPoint> externalGroundwaterPoints;
    /**
     * Triangles refer to node objects, not node indexes. For that reason both copy paths rebuild
     * the nodes first and then map each triangle corner through a lookup table.
     */
    private final List2<MeshNode> meshNodes;
    private final List2<MeshTriangle> meshTriangles;
    private boolean ruValueByLayer;
    /**
     * Keyed by soil layer and seeded with 0.0 for each layer of the Staged; synchronizeSoilLayers
     * keeps the key set in step. Reads and writes replace NaN or infinite values with 0.
     */
    private final Map<SoilLayer, Double> ruValues;
    private boolean qMultiplicatorEnabled;
    /**
     * Keyed by load signature and seeded with 1.0 for each compiled load. NaN or infinite values
     * are read and stored as 1.
     */
    private final Map<LoadSignature, Double> qMultiplicators;
    private int calculationSubdivisionCount;
    private boolean envelopeManuallyDefined;
    /**
     * Not final, because setEnvelopeSegments and the importer replace the whole sequence rather
     * than editing it.
     */
    private Sequence<Segment> envelopeSegments;
    
    /**
     * Only used by getGraphicalBounds. It is never exported, never reported as a modification, and
     * both copy paths reset it to null.
     */
    private Situation currentSituation;
    /**
     * A polygon absent from this map reads as disabled. The constructor and the new-polygon case
     * of synchronizePolygons, however, store new polygons as enabled.
     */
    private final Map<Polygon, Boolean> enabledPolygons;
    /**
     * Loads and reinforcements start disabled, and a signature absent from these maps also reads
     * as false.
     */
    private final Map<LoadSignature, Boolean> enabledLoads;
    private final Map<ReinforcementSignature, Boolean> enabledReinforcements;
    /**
     * A null value is a valid assignment. The export text labels it substratum, and the importer
     * turns a soilLayer index of -1 back into null.
     */
    private final Map<Polygon, SoilLayer> affectedSoilLayers;
    
    // Commentaires
    private final List2<Comment> comments;
    
    // Isovaleurs
    private final List2<IsovalueTriangle> isovalueTriangles;
    /**
     * Derived data, as are isovalueTriangles and groundwaterLines. compileIsovalue and
     * removeMeshTriangles rebuild or reset them while holding the isovalueTriangles monitor.
     * Neither copy path nor the XML export carries them, so a copy or a reload must call
     * compileIsovalue again.
     */
    private IsovalueZoneMap isovalueZoneMap;
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private final List2<Line2D> groundwaterLines;
    /**
     * Unlike the derived data above, isovalueVisible, gradientMode and the U range are user
     * choices: they are exported and copied. Their setters notify with a null source.
     */
    private boolean isovalueVisible;
    private boolean gradientMode;
    /**
     * Lower and upper bounds of the color scale that compileIsovalue builds. They default to 0 and
     * 1; on import they default to the smallest and largest node pressure, each clamped at 0.
     */
    private double isovalueUMin;
    private double isovalueUMax;
    
    // Calcul de pousses
    private boolean earthPressureWizard;
    private EarthPressureType earthPressureType;
    /**
     * Held by reference; neither copy path duplicates the Point. Export writes each as its index
     * in staged.getPoints().
     */
    private Point pointA;
    private Point pointB;
    private int n;
    private double frictionAngleCoefficient;
    private DiagramType diagramType;
    /**
     * Both copy paths reset this to null. Export writes its index in staged.getConcreteLoads()
     * only when that index is not -1.
     */
    private DistributedLoadFamily earthPressureDistributedLoadFamily;
    
    // Default values
    private SafetyFactorSet templateSafetyFactorSet;
    
    private boolean templateSeismicCharacteristicsDefined;
    private double templateAhgCoefficient;
    private double templateAvgCoefficient;
    
    /**
     * Final and changed in place with setLocation. The getters return new Point2D objects, so
     * callers never hold this instance.
     */
    private final Point2D templateLeftIntervalPoint;
    /**
     * Each Entered flag sits beside its value and is exported on its own. The setters of the
     * coordinates, count or angle leave the matching flag unchanged.
     */
    private boolean templateLeftIntervalPointXEntered;
    private boolean templateLeftIntervalPointYEntered;
    
    private final Point2D templateRightIntervalPoint;
    private boolean templateRightIntervalPointXEntered;
    private boolean templateRightIntervalPointYEntered;
    
    private int templateIntervalDivisionCount;
    private boolean templateIntervalDivisionCountEntered;
    
    private ConcavityDirection templateConcavityDirection;
    private double templateAccuracyOnRadius;
    private ScanType templateScanType;
    
    private double templateCenterAngle;
    private boolean templateCenterAngleEntered;
    private double templateXf;
    private int templateDiscretization;
    
    private final List2<Comment> templateComments;
    
    // Constantes
    private double templateSpimpr;
    private double templateNcmax;
    private double templateNexter;
    
    private double xMinGroundwaterOrdinate;
    private double xMaxGroundwaterOrdinate;
    
    // Ecrans etanches
    private final List2<WaterproofScreen> waterproofScreens;
    
    /**
     * Constructeur.
     * 
     * @param staged la posture que l'on souhaite enrichir d'une phase standard
     * @param name le nom de la phase standard que l'on va creer
     */
    public StandardStage(Staged staged, String name)
    {
        // Seeds every per-entity map from the Staged's current collections, so staged must already
        // hold its soil layers, compiled loads, reinforcements and polygons. Entities added to the
        // Staged later are picked up only by the synchronize methods.
        this.staged = staged;
        
        // Nom de la phase
        if (name == null)
        {
            // The null check runs after staged is stored but before any collection is built, so a
            // failed call leaves no half-filled stage reachable.
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;
        
        // Situations
        situations = new SmartList<>();
        
        // Conditions hydrauliques
        hydraulicConditionType = HydraulicConditionType.NOTHING;
        
        groundwaterPoints = new SmartList<>();
        
        groundwaterBottomDefined = false;
        groundwaterBottomPoints = new SmartList<>();
        
        externalGroundwaterManuallyDefined = false;
        externalGroundwaterPoints = new SmartList<>();
        
        meshNodes = new SmartList<>();
        meshTriangles = new SmartList<>();
        
        // Coefficient ru
        ruValueByLayer = false;
        ruValues = new HashMap<>();
        for (SoilLayer soilLayer : staged.getSoilLayers())
        {
            ruValues.put(soilLayer, 0.0);
        }
        
        // Multiplicateurs de q
        qMultiplicatorEnabled = false;
        qMultiplicators = new HashMap<>();
        // Every compiled load gets multiplier 1.0 and, further down, the enabled value false.
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            qMultiplicators.put(singleLoad.getSignature(), 1.0);
        }
        
        calculationSubdivisionCount = 5;
        envelopeManuallyDefined = false;
        envelopeSegments = new SmartList<>();
        
        // Activation / desactivation d'entites graphiques
        currentSituation = null;
        
        enabledPolygons = new HashMap<>();
        // Polygons start enabled, unlike loads and reinforcements.
        for (Polygon polygon : staged.getPolygons())
        {
            enabledPolygons.put(polygon, true);
        }
        
        enabledLoads = new HashMap<>();
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            enabledLoads.put(singleLoad.getSignature(), false);
        }
        
        enabledReinforcements = new HashMap<>();
        for (SingleReinforcement singleReinforcement : staged.getCompiledReinforcements())
        {
            enabledReinforcements.put(singleReinforcement.getSignature(), false);
        }
        
        affectedSoilLayers = new HashMap<>();
        for (Polygon polygon : staged.getPolygons())
        {
            // Each polygon starts with the layer the Staged assigns to it, so a new stage mirrors
            // the model's own mapping from polygons to layers.
            affectedSoilLayers.put(polygon, staged.getAffectedSoilLayerForPolygon(polygon));
        }
        
        // Commentaires
        comments = new SmartList<>();
        
        // Isovaleurs
        isovalueTriangles = new SmartList<>();
        isovalueZoneMap = new IsovalueZoneMap();
        gradientManager = null;
        rainbowManager = null;
        groundwaterLines = new SmartList<>();
        isovalueVisible = false;
        gradientMode = false;
        isovalueUMin = 0.0;
        isovalueUMax = 1.0;
        
        // Calcul de pousses
        earthPressureWizard = false;
        earthPressureType = EarthPressureType.ACTIVE_EARTH_PRESSURE;
        pointA = null;
        pointB = null;
        // The importer uses the same default when the n attribute is absent.
        n = 10;
        frictionAngleCoefficient = 0.0;
        diagramType = DiagramType.TRAPEZOIDAL_CONTINUOUS;
        earthPressureDistributedLoadFamily = null;
        
        // Default values
        templateSafetyFactorSet = staged.getDefaultSafetyFactorSet();
        
        templateSeismicCharacteristicsDefined = false;
        templateAhgCoefficient = 0.0;
        templateAvgCoefficient = 0.0;
        
        templateLeftIntervalPoint = new Point2D.Double();
        templateLeftIntervalPointXEntered = false;
        templateLeftIntervalPointYEntered = false;
        
        templateRightIntervalPoint = new Point2D.Double();
        templateRightIntervalPointXEntered = false;
        templateRightIntervalPointYEntered = false;
        
        templateIntervalDivisionCount = 0;
        templateIntervalDivisionCountEntered = false;
        
        templateConcavityDirection = ConcavityDirection.CONCAVITY_UPWARD;
        // These template defaults are repeated as fallbacks in StandardStageImporter; a change
        // here should be made there too.
        templateAccuracyOnRadius = 0.01;
        templateScanType = ScanType.BY_STEPS_OF_10_DEGREES;
        
        templateCenterAngle = 0.0;
        templateCenterAngleEntered = false;
        templateXf = 1.0;
        templateDiscretization = 100;
        
        templateComments = new SmartList<>();
        
        // Constantes
        templateSpimpr = 2.0;
        templateNcmax = 10.0;
        templateNexter = 1.0;
        
        xMinGroundwaterOrdinate = 0.0;
        xMaxGroundwaterOrdinate = 0.0;
        
        waterproofScreens = new SmartList<>();
    }
    
    /**
     * Constructeur en duplication.
     * 
     * @param staged la posture que l'on souhaite enrichir d'une phase standard
     * @param name le nom de la phase standard que l'on va creer
     * @param stage la phase que l'on souhaite dupliquer
     */
    public StandardStage(Staged staged, String name, Stage stage)
    {
        // Copies the source through its public getters, using keys taken from this stage's Staged.
        // For a StandardStage source, a layer, load, reinforcement or polygon it does not know
        // reads as ru 0, multiplier 1, disabled or a null layer. Situations, computed isovalue
        // data and the earth-pressure load family are not carried over.
        this.staged = staged;
        
        // Nom de la phase
        if (name == null)
        {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;
        
        // Situations : pas de copie
        situations = new SmartList<>();
        
        // Conditions hydrauliques
        hydraulicConditionType = stage.getHydraulicConditionType();
        
        // Each point is cloned against this stage, so the copy belongs to the new stage and not to
        // the source.
        groundwaterPoints = new SmartList<>(stage.getGroundwaterPoints(),
                groundwaterPoint -> cloneGroundwaterPointForThis(groundwaterPoint));
        
        groundwaterBottomDefined = stage.isGroundwaterBottomDefined();
        
        groundwaterBottomPoints = new SmartList<>(stage.getGroundwaterBottomPoints(),
                groundwaterBottomPoint -> cloneGroundwaterBottomPointForThis(groundwaterBottomPoint));
        
        externalGroundwaterManuallyDefined = stage.isExternalGroundwaterManuallyDefined();
        externalGroundwaterPoints = new SmartList<>(stage.getExternalGroundwaterPoints(),
                externalGroundwaterPoint -> cloneExternalGroundwaterPointForThis(externalGroundwaterPoint));
        
        meshNodes = new SmartList<>();
        // Must be filled before meshTriangles is built, because createMeshTriangleForThis looks up
        // each triangle corner in this table to reach the new node.
        Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
        for (MeshNode meshNode : stage.getMeshNodes())
        {
            // Rebuilds each node from its coordinates, pressure and potential, owned by this
            // stage.
            MeshNode newMeshNode = new StandardMeshNode(this, meshNode.getX(), meshNode.getY(), meshNode.getPressure(),
                    meshNode.getPotential());
            meshNodesLookupTable.put(meshNode, newMeshNode);
            meshNodes.add(newMeshNode);
        }
        meshTriangles = new SmartList<>(stage.getMeshTriangles(),
                meshTriangle -> createMeshTriangleForThis(meshNodesLookupTable, meshTriangle));
        
        // Coefficient ru
        ruValueByLayer = stage.isRuValueByLayer();
        ruValues = new HashMap<>();
        // Iterates this stage's soil layers, not the source's, so ru values for layers this Staged
        // lacks are dropped.
        for (SoilLayer soilLayer : staged.getSoilLayers())
        {
            ruValues.put(soilLayer, stage.getRuValueForLayer(soilLayer));
        }
        
        // Multiplicateurs de q
        qMultiplicatorEnabled = stage.isQMultiplicatorEnabled();
        qMultiplicators = new HashMap<>();
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            LoadSignature loadSignature = singleLoad.getSignature();
            qMultiplicators.put(loadSignature, stage.getQMultiplicatorForLoad(loadSignature));
        }
        
        calculationSubdivisionCount = stage.getCalculationSubdivisionCount();
        envelopeManuallyDefined = stage.isEnvelopeManuallyDefined();
        envelopeSegments = stage.getEnvelopeSegments().cloneSequence();
        
        // Activation / desactivation d'entites graphiques
        currentSituation = null;
        
        enabledPolygons = new HashMap<>();
        for (Polygon polygon : staged.getPolygons())
        {
            enabledPolygons.put(polygon, stage.isPolygonEnabled(polygon));
        }
        
        enabledLoads = new HashMap<>();
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            LoadSignature loadSignature = singleLoad.getSignature();
            enabledLoads.put(loadSignature, stage.isLoadEnabled(loadSignature));
        }
        
        enabledReinforcements = new HashMap<>();
        for (SingleReinforcement singleReinforcement : staged.getCompiledReinforcements())
        {
            ReinforcementSignature reinforcementSignature = singleReinforcement.getSignature();
            enabledReinforcements.put(reinforcementSignature, stage.isReinforcementEnabled(reinforcementSignature));
        }
        
        affectedSoilLayers = new HashMap<>();
        for (Polygon polygon : staged.getPolygons())
        {
            affectedSoilLayers.put(polygon, stage.getAffectedSoilLayerForPolygon(polygon));
        }
        
        // Commentaires
        comments = new SmartList<>(stage.getComments(), comment -> cloneCommentForThis(comment));
        
        // Isovaleurs : non copiees
        isovalueTriangles = new SmartList<>();
        isovalueZoneMap = new IsovalueZoneMap();
        gradientManager = null;
        rainbowManager = null;
        groundwaterLines = new SmartList<>();
        isovalueVisible = stage.isIsovalueVisible();
        gradientMode = stage.isGradientMode();
        isovalueUMin = stage.getIsovalueUMin();
        isovalueUMax = stage.getIsovalueUMax();
        
        // Calcul de pousses
        earthPressureWizard = stage.isEarthPressureWizard();
        earthPressureType = stage.getEarthPressureType();
        pointA = stage.getPointA();
        pointB = stage.getPointB();
        n = stage.getN();
        frictionAngleCoefficient = stage.getFrictionAngleCoefficient();
        diagramType = stage.getDiagramType();
        // Not copied, unlike pointA and pointB; a duplicated stage starts with no earth-pressure
        // load family.
        earthPressureDistributedLoadFamily = null;
        
        // Default values
        templateSafetyFactorSet = stage.getTemplateSafetyFactorSet();
        
        templateSeismicCharacteristicsDefined = stage.isTemplateSeismicCharacteristicsDefined();
        templateAhgCoefficient = stage.getTemplateAhgCoefficient();
        templateAvgCoefficient = stage.getTemplateAvgCoefficient();
        
        // Builds new points from the source coordinates, so the source's template points are not
        // shared.
        templateLeftIntervalPoint = new Point2D.Double(stage.getTemplateLeftIntervalPointX(),
                stage.getTemplateLeftIntervalPointY());
        templateLeftIntervalPointXEntered = stage.isTemplateLeftIntervalPointXEntered();
        templateLeftIntervalPointYEntered = stage.isTemplateLeftIntervalPointYEntered();
        
        templateRightIntervalPoint = new Point2D.Double(stage.getTemplateRightIntervalPointX(),
                stage.getTemplateRightIntervalPointY());
        templateRightIntervalPointXEntered = stage.isTemplateRightIntervalPointXEntered();
        templateRightIntervalPointYEntered = stage.isTemplateRightIntervalPointYEntered();
        
        templateIntervalDivisionCount = stage.getTemplateIntervalDivisionCount();
        templateIntervalDivisionCountEntered = stage.isTemplateIntervalDivisionCountEntered();
        
        templateConcavityDirection = stage.getTemplateConcavityDirection();
        templateAccuracyOnRadius = stage.getTemplateAccuracyOnRadius();
        templateScanType = stage.getTemplateScanType();
        
        templateCenterAngle = stage.getTemplateCenterAngle();
        templateCenterAngleEntered = stage.isTemplateCenterAngleEntered();
        templateXf = stage.getTemplateXf();
        templateDiscretization = stage.getTemplateDiscretization();
        
        templateComments = new SmartList<>(stage.getTemplateComments(), comment -> cloneTemplateCommentForThis(comment));
        
        // Constantes
        templateSpimpr = stage.getTemplateSpimpr();
        templateNcmax = stage.getTemplateNcmax();
        templateNexter = stage.getTemplateNexter();
        
        xMinGroundwaterOrdinate = stage.getXMinGroundwaterOrdinate();
        xMaxGroundwaterOrdinate = stage.getXMaxGroundwaterOrdinate();
        
        // Ecrans etanches
        waterproofScreens = new SmartList<>(stage.getWaterproofScreens(),
                waterproofScreen -> cloneWaterproofScreenForThis(waterproofScreen));
    }
    
    @Override
    public Staged getStaged()
    {
        return staged;
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public String getClassName()
    {
        return Resource.getLabel("phase");
    }

    /**
     * Compares with equals, so setting an equal string does not mark the model modified. A null
     * name is rejected before anything changes.
     */
    @Override
    public void setName(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name must be not null");
        }
        if (!this.name.equals(name))
        {
            staged.setAsModified(this);
        }
        this.name = name;
    }

    // Situations

    @Override
    public Situation getSituation(int index)
    {
        return situations.get(index);
    }

    /**
     * Returns a copy. Changes must go through addSituation or the remove methods, which also
     * notify the Staged.
     */
    @Override
    public Sequence<Situation> getSituations()
    {
        return situations.cloneSequence();
    }

    @Override
    public int getSituationCount()
    {
        return situations.size();
    }

    @Override
    public void addSituation(Situation situation)
    {
        addSituation(situation, situations.size());
    }

    /**
     * Situation edits notify the Staged with a null source, whereas hydraulic and template edits
     * pass this stage.
     */
    @Override
    public void addSituation(Situation situation, int index)
    {
        if (situation == null)
        {
            throw new IllegalArgumentException("Situation must be not null");
        }
        situations.add(index, situation);
        staged.setAsModified(null);
    }

    /**
     * Swaps two adjacent situations by removing the second one's entry and reinserting it at the
     * first one's index. Example with [a, b, c]: switch(b, c) gives indexes 1 and 2, remove(2)
     * leaves [a, b], and add(1, c) gives [a, c, b]. switch(c, b) gives indexes 2 and 1, remove(1)
     * leaves [a, c], and add(2, b) gives the same [a, c, b].
     */
    @Override
    public void switchSituations(Situation situation1, Situation situation2)
    {
        if (situation1 == null)
        {
            throw new IllegalArgumentException("Situation 1 must be not null");
        }
        if (situation2 == null)
        {
            throw new IllegalArgumentException("Situation 2 must be not null");
        }
        // Both situations must be in this stage; otherwise the call throws before the list
        // changes.
        if (!situations.contains(situation1))
        {
            throw new IllegalArgumentException("Situation 1 is not contained by this stage");
        }
        if (!situations.contains(situation2))
        {
            throw new IllegalArgumentException("Situation 2 is not contained by this stage");
        }
        int situation1Index = situations.indexOf(situation1);
        int situation2Index = situations.indexOf(situation2);
        if (situation1Index + 1 == situation2Index || situation1Index == situation2Index + 1)
        {
            situations.add(situation1Index, situations.remove(situation2Index));
        }
        else
        {
            // Non-adjacent situations are refused with nothing moved.
            throw new IllegalArgumentException("Situation 1 and situation 2 are not contiguous");
        }
        staged.setAsModified(null);
    }

    @Override
    public void removeSituation(int index)
    {
        // Notifies without checking whether anything was removed, unlike
        // removeSituation(Situation), which notifies only when the list changed.
        situations.remove(index);
        staged.setAsModified(null);
    }
    
    @Override
    public void removeSituation(Situation situation)
    {
        if (situation == null)
        {
            throw new IllegalArgumentException("Situation must be not null");
        }
        if (situations.remove(situation))
        {
            staged.setAsModified(null);
        }
    }
    
    @Override
    public void removeSituations()
    {
        // Notifies only when there is something to clear.
        if (!situations.isEmpty())
        {
            staged.setAsModified(null);
        }
        situations.clear();
    }

    // Conditions hydrauliques

    @Override
    public HydraulicConditionType getHydraulicConditionType()
    {
        return hydraulicConditionType;
    }

    /**
     * Only INTERSTITIAL_PRESSURES_MESH makes the stage compatible with compileIsovalue, and
     * GROUNDWATER selects the groundwater tables in getPrintItem. Changing the type keeps the
     * points and the mesh.
     */
    @Override
    public void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType)
    {
        if (hydraulicConditionType == null)
        {
            throw new IllegalArgumentException("Hydraulic condition type must be not null");
        }
        if (this.hydraulicConditionType != hydraulicConditionType)
        {
            staged.setAsModified(this);
        }
        this.hydraulicConditionType = hydraulicConditionType;
    }

    @Override
    public GroundwaterPoint getGroundwaterPoint(int index)
    {
        return groundwaterPoints.get(index);
    }

    @Override
    public Sequence<GroundwaterPoint> getGroundwaterPoints()
    {
        return groundwaterPoints.cloneSequence();
    }

    @Override
    public int getGroundwaterPointCount()
    {
        return groundwaterPoints.size();
    }

    @Override
    public int indexOf(GroundwaterPoint groundwaterPoint)
    {
        return groundwaterPoints.indexOf(groundwaterPoint);
    }
    
    @Override
    public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint)
    {
        addGroundwaterPoint(groundwaterPoint, groundwaterPoints.size());
    }

    /**
     * Inserts at index and shifts later points right. Order matters: the list is exported, printed
     * and swapped in this order.
     */
    @Override
    public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int index)
    {
        if (groundwaterPoint == null)
        {
            throw new IllegalArgumentException("Groundwater point must be not null");
        }
        groundwaterPoints.add(index, groundwaterPoint);
        staged.setAsModified(this);
    }

    /**
     * Same adjacent-swap rule as switchSituations: both points must be present and next to each
     * other, otherwise IllegalArgumentException is thrown and nothing moves.
     */
    @Override
    public void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2)
    {
        if (groundwaterPoint1 == null)
        {
            throw new IllegalArgumentException("Groundwater point 1 must be not null");
        }
        if (groundwaterPoint2 == null)
        {
            throw new IllegalArgumentException("Groundwater point 2 must be not null");
        }
        if (!groundwaterPoints.contains(groundwaterPoint1))
        {
            throw new IllegalArgumentException("Groundwater point 1 is not contained by this stage");
        }
        if (!groundwaterPoints.contains(groundwaterPoint2))
        {
            throw new IllegalArgumentException("Groundwater point 2 is not contained by this stage");
        }
        int groundwaterPoint1Index = groundwaterPoints.indexOf(groundwaterPoint1);
        int groundwaterPoint2Index = groundwaterPoints.indexOf(groundwaterPoint2);
        if (groundwaterPoint1Index + 1 == groundwaterPoint2Index || groundwaterPoint1Index == groundwaterPoint2Index + 1)
        {
            groundwaterPoints.add(groundwaterPoint1Index, groundwaterPoints.remove(groundwaterPoint2Index));
        }
        else
        {
            throw new IllegalArgumentException("Groundwater point 1 and groundwater point 2 are not contiguous");
        }
        staged.setAsModified(this);
    }

    @Override
    public void removeGroundwaterPoint(int index)
    {
        groundwaterPoints.remove(index);
        staged.setAsModified(this);
    }

    @Override
    public void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint)
    {
        if (groundwaterPoint == null)
        {
            throw new IllegalArgumentException("Groundwater point must be not null");
        }
        if (groundwaterPoints.remove(groundwaterPoint))
        {
            staged.setAsModified(this);
        }
    }

    @Override
    public void removeGroundwaterPoints()
    {
        // As with every clear below, the notification happens only when the list held something.
        if (!groundwaterPoints.isEmpty())
        {
            staged.setAsModified(this);
        }
        groundwaterPoints.clear();
    }

    @Override
    public boolean isGroundwaterBottomDefined()
    {
        return groundwaterBottomDefined;
    }

    /**
     * The flag is independent of the bottom point list: turning it off keeps the points.
     * getPrintItem prints the bottom table only while the flag is on and the type is GROUNDWATER.
     */
    @Override
    public void setGroundwaterBottomDefined(boolean groundwaterBottomDefined)
    {
        if (this.groundwaterBottomDefined != groundwaterBottomDefined)
        {
            staged.setAsModified(this);
        }
        this.groundwaterBottomDefined = groundwaterBottomDefined;
    }

    @Override
    public GroundwaterBottomPoint getGroundwaterBottomPoint(int index)
    {
        return groundwaterBottomPoints.get(index);
    }

    @Override
    public Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints()
    {
        return groundwaterBottomPoints.cloneSequence();
    }

    @Override
    public int getGroundwaterBottomPointCount()
    {
        return groundwaterBottomPoints.size();
    }

    
    @Override
    public int indexOf(GroundwaterBottomPoint groundwaterBottomPoint) {
        return groundwaterBottomPoints.indexOf(groundwaterBottomPoint);
    }
    
    @Override
    public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
        addGroundwaterBottomPoint(groundwaterBottomPoint, groundwaterBottomPoints.size());
    }
    
    @Override
    public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int index) {
        if (groundwaterBottomPoint == null) {
            throw new IllegalArgumentException("Groundwater bottom point must be not null");
        }
        
        groundwaterBottomPoints.add(index, groundwaterBottomPoint);
        staged.setAsModified(this);
    }

    @Override
    public void switchGroundwaterBottomPoints(
            GroundwaterBottomPoint groundwaterBottomPoint1,
            GroundwaterBottomPoint groundwaterBottomPoint2) {
        
        // The checks run in order, so a null first point is reported even when the second point is
        // also invalid.
        if (groundwaterBottomPoint1 == null) {
            throw new IllegalArgumentException("Groundwater bottom point 1 must be not null");
        } else if (groundwaterBottomPoint2 == null) {
            throw new IllegalArgumentException("Groundwater bottom point 2 must be not null");
        } else if (!groundwaterBottomPoints.contains(groundwaterBottomPoint1)) {
            throw new IllegalArgumentException("Groundwater bottom point 1 is not contained by this stage");
        } else if (!groundwaterBottomPoints.contains(groundwaterBottomPoint2)) {
            throw new IllegalArgumentException("Groundwater bottom point 2 is not contained by this stage");
        }

        int groundwaterBottomPoint1Index = groundwaterBottomPoints.indexOf(groundwaterBottomPoint1);
        int groundwaterBottomPoint2Index = groundwaterBottomPoints.indexOf(groundwaterBottomPoint2);
        // Refuses non-adjacent points before the list is touched. The swap below then works in
        // either argument order, as traced in switchSituations.
        if (groundwaterBottomPoint1Index + 1 != groundwaterBottomPoint2Index && 
            groundwaterBottomPoint1Index != groundwaterBottomPoint2Index + 1) {
        
            throw new IllegalArgumentException("Groundwater bottom point 1 and groundwater bottom point 2 are not contiguous");
        }
        
        groundwaterBottomPoints.add(groundwaterBottomPoint1Index,
                                    groundwaterBottomPoints.remove(groundwaterBottomPoint2Index));

        staged.setAsModified(this);
    }
    
    @Override
    public void removeGroundwaterBottomPoint(int index) {
        groundwaterBottomPoints.remove(index);
        staged.setAsModified(this);
    }

    @Override
    public void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
        if (groundwaterBottomPoint == null) {
            throw new IllegalArgumentException("Groundwater bottom point must be not null");
        }
        
        if (groundwaterBottomPoints.remove(groundwaterBottomPoint)) {
            staged.setAsModified(this);
        }
    }
    
    @Override
    public void removeGroundwaterBottomPoints() {
        if (!groundwaterBottomPoints.isEmpty()) {
            staged.setAsModified(this);
        }
        
        groundwaterBottomPoints.clear();
    }
    
    @Override
    public boolean isExternalGroundwaterManuallyDefined() {
        return externalGroundwaterManuallyDefined;
    }
    
    /**
     * The external point list is kept whatever this flag says. getPrintItem prints the external
     * table only while the flag is set.
     */
    @Override
    public void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined) {
        if (this.externalGroundwaterManuallyDefined != externalGroundwaterManuallyDefined) {
            staged.setAsModified(this);
        }
        this.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
    }
    
    @Override
    public ExternalGroundwaterPoint getExternalGroundwaterPoint(int index) {
        return externalGroundwaterPoints.get(index);
    }
    
    @Override
    public Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints() {
        return externalGroundwaterPoints.cloneSequence();
    }

    @Override
    public int getExternalGroundwaterPointCount() {
        return externalGroundwaterPoints.size();
    }
    
    @Override
    public int indexOf(ExternalGroundwaterPoint externalGroundwaterPoint) {
        return externalGroundwaterPoints.indexOf(externalGroundwaterPoint);
    }
    
    @Override
    public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
        addExternalGroundwaterPoint(externalGroundwaterPoint, externalGroundwaterPoints.size());
    }

    @Override
    public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint, int index) {
        if (externalGroundwaterPoint == null) {
            throw new IllegalArgumentException("External groundwater point must be not null");
        }
        
        externalGroundwaterPoints.add(index, externalGroundwaterPoint);
        staged.setAsModified(this);
    }

    @Override
    public void switchExternalGroundwaterPoints(
            ExternalGroundwaterPoint externalGroundwaterPoint1,
            ExternalGroundwaterPoint externalGroundwaterPoint2) {
        
        if (externalGroundwaterPoint1 == null) {
            throw new IllegalArgumentException("External groundwater point 1 must be not null");
        } else if (externalGroundwaterPoint2 == null) {
            throw new IllegalArgumentException("External groundwater point 2 must be not null");
        } else if (!externalGroundwaterPoints.contains(externalGroundwaterPoint1)) {
            throw new IllegalArgumentException("External groundwater point 1 is not contained by this stage");
        } else if (!externalGroundwaterPoints.contains(externalGroundwaterPoint2)) {
            throw new IllegalArgumentException("External groundwater point 2 is not contained by this stage");
        }

        int externalGroundwaterPoint1Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint1);
        int externalGroundwaterPoint2Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint2);
        if (externalGroundwaterPoint1Index + 1 != externalGroundwaterPoint2Index && 
            externalGroundwaterPoint1Index != externalGroundwaterPoint2Index + 1) {
            
            throw new IllegalArgumentException("External groundwater point 1 and " +
                "external groundwater point 2 are not contiguous");
        }
        
        // Moves the second point to the first point's index, which swaps two neighbours in either
        // argument order.
        externalGroundwaterPoints.add(externalGroundwaterPoint1Index,
                                      externalGroundwaterPoints.remove(externalGroundwaterPoint2Index));

        staged.setAsModified(this);
    }
    
    @Override
    public void removeExternalGroundwaterPoint(int index) {
        externalGroundwaterPoints.remove(index);
        staged.setAsModified(this);
    }

    @Override
    public void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
        if (externalGroundwaterPoint == null) {
            throw new IllegalArgumentException("External groundwater point must be not null");
        }
        
        if (externalGroundwaterPoints.remove(externalGroundwaterPoint)) {
            staged.setAsModified(this);
        }
    }
    
    @Override
    public void removeExternalGroundwaterPoints() {
        if (!externalGroundwaterPoints.isEmpty()) {
            staged.setAsModified(this);
        }
        
        externalGroundwaterPoints.clear();
    }
    
    /**
     * Mesh getters return copies; painters reach the live list through getPainterHelper.
     */
    @Override
    public Sequence<MeshNode> getMeshNodes() {
        return meshNodes.cloneSequence();
    }
    
    @Override
    public MeshNode getMeshNode(int index) {
        return meshNodes.get(index);
    }
    
    @Override
    public int getMeshNodeCount() {
        return meshNodes.size();
    }
    
    @Override
    public int indexOf(MeshNode meshNode) {
        return meshNodes.indexOf(meshNode);
    }
    
    /**
     * Appends a default StandardMeshNode owned by this stage. The notification depends on add
     * returning true.
     */
    @Override
    public void addMeshNode() {
        if (meshNodes.add(new StandardMeshNode(this))) {
            staged.setAsModified(this);
        }
    }
    
    @Override
    public void addMeshNode(MeshNode meshNode) {
        if (meshNode == null) {
            throw new IllegalArgumentException("Mesh node must be not null");
        }
        
        if (meshNodes.add(meshNode)) {
            staged.setAsModified(this);
        }
    }
    
    @Override
    public void removeMeshNode(int index) {
        // Removing a node leaves any triangle that uses it and the computed isovalue data as they
        // are; only removeMeshTriangles clears the latter.
        meshNodes.remove(index);
        staged.setAsModified(this);
    }
    
    @Override
    public void removeMeshNodes() {
        if (!meshNodes.isEmpty()) {
            staged.setAsModified(this);
        }
        
        meshNodes.clear();
    }
    
    @Override
    public Sequence<MeshTriangle> getMeshTriangles() {
        return meshTriangles.cloneSequence();
    }
    
    @Override
    public MeshTriangle getMeshTriangle(int index) {
        return meshTriangles.get(index);
    }
    
    @Override
    public int getMeshTriangleCount() {
        return meshTriangles.size();
    }
    
    @Override
    public int indexOf(MeshTriangle meshTriangle) {
        return meshTriangles.indexOf(meshTriangle);
    }
    
    @Override
    public void addMeshTriangle(MeshTriangle meshTriangle) {
        if (meshTriangle == null) {
            throw new IllegalArgumentException("Mesh triangle must be not null");
        }
        
        if (meshTriangles.add(meshTriangle)) {
            staged.setAsModified(this);
        }
    }
    
    @Override
    public void removeMeshTriangle(int index) {
        meshTriangles.remove(index);
        staged.setAsModified(this);
    }
    
    /**
     * Clears the isovalue data together with the triangles it was built from. The reset runs under
     * the isovalueTriangles lock, so it waits for any running compileIsovalue to release it.
     */
    @Override
    public void removeMeshTriangles() {
        if (!meshTriangles.isEmpty()) {
            staged.setAsModified(this);
        }
        
        meshTriangles.clear();
        
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            rainbowManager = null;
            groundwaterLines.clear();
        }
    }
    
    /**
     * Checks both sequences and every element for null before changing anything, so a rejected
     * call leaves the current mesh intact. It always notifies, and it leaves any computed isovalue
     * data untouched.
     */
    @Override
    public void setMeshNodesAndTriangles(Sequence<MeshNode> meshNodes,
                                         Sequence<MeshTriangle> meshTriangles) {
        
        if (meshNodes == null) {
            throw new IllegalArgumentException("Mesh nodes must be not null");
        } else if (meshTriangles == null) {
            throw new IllegalArgumentException("Mesh triangles must be not null");
        } else {
            for (MeshNode meshNode : meshNodes) {
                if (meshNode == null) {
                    throw new IllegalArgumentException("Mesh node must be not null");
                }
            }
            
            for (MeshTriangle meshTriangle : meshTriangles) {
                if (meshTriangle == null) {
                    throw new IllegalArgumentException("Mesh triangle must be not null");
                }
            }
        }
        
        // Replaces the contents of the existing final lists instead of keeping the given
        // sequences, so later changes to the arguments do not reach this stage.
        this.meshNodes.clear();
        for (MeshNode meshNode : meshNodes) {
            this.meshNodes.add(meshNode);
        }

        this.meshTriangles.clear();
        for (MeshTriangle meshTriangle : meshTriangles) {
            this.meshTriangles.add(meshTriangle);
        }
        
        staged.setAsModified(this);
    }
    
    @Override
    public boolean isRuValueByLayer() {
        return ruValueByLayer;
    }

    @Override
    public void setRuValueByLayer(boolean ruValueByLayer) {
        if (this.ruValueByLayer != ruValueByLayer) {
            staged.setAsModified(this);
        }
        this.ruValueByLayer = ruValueByLayer;
    }
    
    /**
     * Returns 0 for a null layer, a layer absent from the map, or a stored NaN or infinite value,
     * so the result is always finite.
     */
    @Override
    public double getRuValueForLayer(SoilLayer soilLayer) {
        if (soilLayer == null) {
            return 0D;
        }
        
        Double ruValue = ruValues.get(soilLayer);
        if (ruValue != null) {
            return !ruValue.isNaN() && !ruValue.isInfinite() ? ruValue : 0D;
        } else {
            return 0D;
        }
    }

    /**
     * Decides whether to notify by comparing the raw argument, then stores NaN or infinity as 0.
     * Example: setting Double.NaN over 0.0 notifies, because NaN differs from every value, and
     * still stores 0.0.
     */
    @Override
    public void setRuValueForLayer(SoilLayer soilLayer, double ruValue) {
        if (soilLayer == null) {
            throw new IllegalArgumentException("Soil layer must be not null");
        }

        if (ruValues.get(soilLayer) == null) {
            staged.setAsModified(this);
        } else if (ruValues.get(soilLayer) != ruValue) {
            staged.setAsModified(this);
        }
        
        ruValues.put(soilLayer, !Double.isNaN(ruValue) && !Double.isInfinite(ruValue) ? ruValue : 0D);
    }
    
    @Override
    public boolean isQMultiplicatorEnabled() {
        return qMultiplicatorEnabled;
    }
    
    @Override
    public void setQMultiplicatorEnabled(boolean qMultiplicatorEnabled) {
        if (this.qMultiplicatorEnabled != qMultiplicatorEnabled) {
            staged.setAsModified(this);
        }
        this.qMultiplicatorEnabled = qMultiplicatorEnabled;
    }

    /**
     * Same rules as getRuValueForLayer, but the neutral value is 1: a null signature, an absent
     * signature or a non-finite stored value all read as 1.
     */
    @Override
    public double getQMultiplicatorForLoad(LoadSignature load) {
        if (load == null) {
            return 1D;
        }
        
        Double qMultiplicator = qMultiplicators.get(load);
        if (qMultiplicator != null) {
            return !qMultiplicator.isNaN() && !qMultiplicator.isInfinite() ? qMultiplicator : 1D;
        } else {
            return 1D;
        }
    }

    /**
     * Example: setting Double.POSITIVE_INFINITY on a load that had 2.0 notifies and stores 1.0.
     */
    @Override
    public void setQMultiplicatorForLoad(LoadSignature load, double qMultiplicator) {
        if (load == null) {
            throw new IllegalArgumentException("Load must be not null");
        }

        if (qMultiplicators.get(load) == null) {
            staged.setAsModified(this);
        } else if (qMultiplicators.get(load) != qMultiplicator) {
            staged.setAsModified(this);
        }
        
        qMultiplicators.put(load, !Double.isNaN(qMultiplicator) && !Double.isInfinite(qMultiplicator) ? qMultiplicator : 1D);
    }
    
    @Override
    public int getCalculationSubdivisionCount() {
        return calculationSubdivisionCount;
    }
    
    /**
     * Any int is accepted. getPrintItem prints the value only for INTERSTITIAL_PRESSURES_MESH
     * stages.
     */
    @Override
    public void setCalculationSubdivisionCount(int calculationSubdivisionCount) {
        if (this.calculationSubdivisionCount != calculationSubdivisionCount) {
            staged.setAsModified(this);
        }
        this.calculationSubdivisionCount = calculationSubdivisionCount;
    }
    
    @Override
    public boolean isEnvelopeManuallyDefined() {
        return envelopeManuallyDefined;
    }

    @Override
    public void setEnvelopeManuallyDefined(boolean envelopeManuallyDefined) {
        if (this.envelopeManuallyDefined != envelopeManuallyDefined) {
            staged.setAsModified(this);
        }
        this.envelopeManuallyDefined = envelopeManuallyDefined;
    }

    @Override
    public Sequence<Segment> getEnvelopeSegments() {
        return envelopeSegments.cloneSequence();
    }

    /**
     * Detects a change first by size and then by element identity (!=), so a sequence of equal but
     * distinct Segment objects counts as a change.
     */
    @Override
    public void setEnvelopeSegments(Sequence<Segment> envelopeSegments) {
        if (envelopeSegments == null) {
            throw new IllegalArgumentException("Array of envelope segments must be not null");
        }

        boolean modifying;
        
        if (this.envelopeSegments.size() != envelopeSegments.size()) {
            modifying = true;
        } else {
            modifying = false;
            for (int i = 0; i < this.envelopeSegments.size(); i++) {
                if (this.envelopeSegments.get(i) != envelopeSegments.get(i)) {
                    modifying = true;
                    break;
                }
            }
        }
                
        if (modifying) {
            staged.setAsModified(this);
        }
        
        // Keeps the given sequence itself rather than a copy, so later edits made through the
        // caller's reference show up in this stage.
        this.envelopeSegments = envelopeSegments;
    }
    
    @Override
    public Situation getCurrentSituation() {
        return currentSituation;
    }

    /**
     * Plain assignment without notification: choosing which situation to display is not treated as
     * a model change.
     */
    @Override
    public void setCurrentSituation(Situation currentSituation) {
        this.currentSituation = currentSituation;
    }

    @Override
    public boolean isPolygonEnabled(Polygon polygon) {
        Boolean enabled = enabledPolygons.get(polygon);
        if (enabled != null) {
            return enabled;
        } else {
            return false;
        }
    }

    /**
     * Notifies when the polygon is new to the map or when its flag differs. The comparison unboxes
     * the stored Boolean against the argument.
     */
    @Override
    public void setPolygonEnabled(Polygon polygon, boolean enabled) {
        if (polygon == null) {
            throw new IllegalArgumentException("Polygon must be not null");
        }

        if (enabledPolygons.get(polygon) == null) {
            staged.setAsModified(this);
        } else if (enabledPolygons.get(polygon) != enabled) {
            staged.setAsModified(this);
        }
        
        enabledPolygons.put(polygon, enabled);
    }

    @Override
    public boolean isLoadEnabled(LoadSignature load) {
        Boolean enabled = enabledLoads.get(load);
        if (enabled != null) {
            return enabled;
        } else {
            return false;
        }
    }

    /**
     * Same rule as setPolygonEnabled: a signature not yet in the map always notifies, even when
     * enabled is false.
     */
    @Override
    public void setLoadEnabled(LoadSignature load, boolean enabled) {
        if (load == null) {
            throw new IllegalArgumentException("Load must be not null");
        }

        if (enabledLoads.get(load) == null) {
            staged.setAsModified(this);
        } else if (enabledLoads.get(load) != enabled) {
            staged.setAsModified(this);
        }
        
        enabledLoads.put(load, enabled);
    }

    @Override
    public boolean isReinforcementEnabled(ReinforcementSignature reinforcement) {
        Boolean enabled = enabledReinforcements.get(reinforcement);
        if (enabled != null) {
            return enabled;
        } else {
            return false;
        }
    }

    @Override
    public void setReinforcementEnabled(ReinforcementSignature reinforcement, boolean enabled) {
        if (reinforcement == null) {
            throw new IllegalArgumentException("Reinforcement must be not null");
        }

        if (enabledReinforcements.get(reinforcement) == null) {
            staged.setAsModified(this);
        } else if (enabledReinforcements.get(reinforcement) != enabled) {
            staged.setAsModified(this);
        }
        
        enabledReinforcements.put(reinforcement, enabled);
    }
    
    @Override
    public SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon) {
        return affectedSoilLayers.get(polygon);
    }

    /**
     * Compares layers by identity. null is an accepted layer and is stored as null, unlike the
     * null polygon, which is refused.
     */
    @Override
    public void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer) {
        if (polygon == null) {
            throw new IllegalArgumentException("Polygon must be not null");
        }

        if (affectedSoilLayers.get(polygon) != soilLayer) {
            staged.setAsModified(this);
        }
        
        affectedSoilLayers.put(polygon, soilLayer);
    }

  /**
   * Applies the Staged's polygon edits to affectedSoilLayers and enabledPolygons. Each descriptor
   * entry maps an old polygon, or null for newly created ones, to the polygons that replace it.
   * New polygons get no layer and are enabled; a removed polygon's entries are dropped; a split
   * copies the old settings to every piece; a polygon that replaces one or more old polygons takes
   * the settings of the largest of them. The staged parameter shadows the field, so notifications
   * go to the one passed in.
   */
  @Override
  public synchronized void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor, Staged staged) {
    if (polygonReplacementDescriptor == null) {
      throw new IllegalArgumentException("Polygon replacements descriptor must be not null");
    }
    // For each polygon that replaces a single old polygon, collect all the old polygons it replaces
    Map<Polygon, List2<Polygon>> ancestors = new HashMap<>();
    for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
      if (polygonReplacement.getKey() != null && polygonReplacement.getValue().size() == 1) {
        if (ancestors.containsKey(polygonReplacement.getValue().getFirst())) {
          ancestors.get(polygonReplacement.getValue().getFirst()).add(polygonReplacement.getKey());
        } else {
          List2<Polygon> ancestorsList = new SmartList<>();
          ancestorsList.add(polygonReplacement.getKey());
          ancestors.put(polygonReplacement.getValue().getFirst(), ancestorsList);
        }
      }
    }
    // Second pass: handles new, deleted and split polygons. Single replacements are left to the
    // last loop, so a merged polygon still reads its ancestors' entries there.
    for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
      // A null key marks brand-new polygons: they get a null layer and are enabled, whatever was
      // stored for them before.
      if (polygonReplacement.getKey() == null) {
        for (Polygon polygon : polygonReplacement.getValue()) {
          affectedSoilLayers.put(polygon, null);
          enabledPolygons.put(polygon, Boolean.TRUE);
        }
        staged.setAsModified(this);
      } else if (polygonReplacement.getValue().isEmpty()) {
        affectedSoilLayers.remove(polygonReplacement.getKey());
        enabledPolygons.remove(polygonReplacement.getKey());
        staged.setAsModified(this);
      } else if (polygonReplacement.getValue().size() >= 2) {
        for (Polygon newPolygon : polygonReplacement.getValue()) {
          affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement.getKey()));
          Boolean value = enabledPolygons.get(polygonReplacement.getKey());
          enabledPolygons.put(newPolygon, value == null ? true : value);
        }
        affectedSoilLayers.remove(polygonReplacement.getKey());
        enabledPolygons.remove(polygonReplacement.getKey());
        staged.setAsModified(this);
      }
    }
    // A merged polygon takes the settings of its largest ancestor
    for (Map.Entry<Polygon, List2<Polygon>> ancestorsEntry : ancestors.entrySet()) {
      // Picks the ancestor with the largest surface. The comparison is strict, so on a tie the
      // earlier ancestor in the list wins. Example: ancestors A (surface 12) and B (surface 30)
      // replaced by C give C the layer and flag of B.
      Polygon masterPolygon = ancestorsEntry.getValue().getFirst();
      double maxSurface = masterPolygon.getSurface();
      for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
        Polygon currentPolygon = ancestorsEntry.getValue().get(i);
        double currentSurface = currentPolygon.getSurface();
        if (currentSurface > maxSurface) {
          maxSurface = currentSurface;
          masterPolygon = currentPolygon;
        }
      }
      affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
      Boolean value = enabledPolygons.get(masterPolygon);
      enabledPolygons.put(ancestorsEntry.getKey(), value == null ? Boolean.TRUE : value);
      // Every ancestor's entries are removed after the master's values have been copied to the new
      // polygon.
      for (Polygon removedPolygon : ancestorsEntry.getValue()) {
        affectedSoilLayers.remove(removedPolygon);
        enabledPolygons.remove(removedPolygon);
      }
    }
  }

  /**
   * Drops entries whose signature is no longer valid for the Staged, then adds missing compiled
   * loads as disabled with multiplier 1.0. Loops over an array snapshot of the entries, so
   * removing from the HashMap inside the loop cannot throw ConcurrentModificationException.
   */
  @Override
  public synchronized void synchronizeLoads(Staged staged) {
    for (Map.Entry<LoadSignature, Boolean> enabledLoad : enabledLoads.entrySet().toArray(new Map.Entry[enabledLoads.size()])) {
      if (! enabledLoad.getKey().isSignatureValid(staged)) {
        enabledLoads.remove(enabledLoad.getKey());
        staged.setAsModified(this);
      }
    }
    // A load new to the Staged starts disabled, as in the constructor.
    for (SingleLoad singleLoad : staged.getCompiledLoads()) {
      LoadSignature signature = singleLoad.getSignature();
      if (! enabledLoads.containsKey(signature)) {
        enabledLoads.put(signature, Boolean.FALSE);
        staged.setAsModified(this);
      }
    }
    for (Map.Entry<LoadSignature, Double> qMultiplicator : qMultiplicators.entrySet().toArray(new Map.Entry[qMultiplicators.size()])) {
      if (! qMultiplicator.getKey().isSignatureValid(staged)) {
        qMultiplicators.remove(qMultiplicator.getKey());
        staged.setAsModified(this);
      }
    }
    // A load with no multiplier yet gets the neutral 1.0.
    for (SingleLoad singleLoad : staged.getCompiledLoads()) {
      LoadSignature signature = singleLoad.getSignature();
      if (! qMultiplicators.containsKey(signature)) {
        qMultiplicators.put(signature, 1.0d);
        staged.setAsModified(this);
      }
    }
  }

  /**
   * Same two steps as synchronizeLoads, for the reinforcement flags only.
   */
  @Override
  public synchronized void synchronizeReinforcements(Staged staged) {
    for (Map.Entry<ReinforcementSignature, Boolean> enabledReinforcement : enabledReinforcements.entrySet().toArray(new Map.Entry[enabledReinforcements.size()])) {
      if (! enabledReinforcement.getKey().isSignatureValid(staged)) {
        enabledReinforcements.remove(enabledReinforcement.getKey());
        staged.setAsModified(this);
      }
    }
    for (SingleReinforcement singleReinforcement : staged.getCompiledReinforcements()) {
      ReinforcementSignature signature = singleReinforcement.getSignature();
      if (! enabledReinforcements.containsKey(signature)) {
        enabledReinforcements.put(signature, Boolean.FALSE);
        staged.setAsModified(this);
      }
    }
  }

  /**
   * Resets to null the layer of any polygon whose layer the Staged no longer lists, keeping the
   * polygon itself. Then it prunes ru values of vanished layers and gives new layers 0.0, and
   * finally asks each situation to do its own realignment.
   */
  @Override
  public synchronized void synchronizeSoilLayers(Staged staged) {
    Sequence<SoilLayer> soilLayers = staged.getSoilLayers();
    // The entries are snapshotted into an array because the loop writes to the same map.
    for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet().toArray(new Map.Entry[affectedSoilLayers.size()])) {
      if (! soilLayers.contains2(affectedSoilLayer.getValue())) {
        affectedSoilLayers.put(affectedSoilLayer.getKey(), null);
        staged.setAsModified(this);
      }
    }
    for (Map.Entry<SoilLayer, Double> ruValue : ruValues.entrySet().toArray(new Map.Entry[ruValues.size()])) {
      if (! soilLayers.contains2(ruValue.getKey())) {
        ruValues.remove(ruValue.getKey());
        staged.setAsModified(this);
      }
    }
    for (SoilLayer soilLayer : soilLayers) {
      if (! ruValues.containsKey(soilLayer)) {
        ruValues.put(soilLayer, 0.0d);
        staged.setAsModified(this);
      }
    }
    for (Situation situation : situations) {
      situation.synchronizeSoilLayers(staged);
    }
  }

  /**
   * Builds a full copy owned by newStaged, including cloned situations. The first constructor
   * seeds the maps from newStaged, and this stage's entries are then put over those defaults.
   * Computed isovalue data and the earth-pressure load family are left empty, and currentSituation
   * is null.
   */
  @Override
  public Stage cloneStage(Staged newStaged) {
    // The copy gets the name StageUtils.getNextValidName derives from this name, not the same
    // name.
    StandardStage stage = new StandardStage(newStaged, StageUtils.getNextValidName(name));
    // Situations are cloned with the new stage as owner, unlike in the copy constructor, which
    // leaves them out.
    stage.situations.addAll(situations, situation -> cloneSituationForStage(stage, situation));
    stage.hydraulicConditionType = hydraulicConditionType;
    stage.groundwaterPoints.addAll(groundwaterPoints, groundwaterPoint -> cloneGroundwaterPointForStage(stage, groundwaterPoint));
    stage.groundwaterBottomDefined = groundwaterBottomDefined;
    stage.groundwaterBottomPoints.addAll(groundwaterBottomPoints, groundwaterBottomPoint -> cloneGroundwaterBottomPointForStage(stage, groundwaterBottomPoint));
    stage.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
    stage.externalGroundwaterPoints.addAll(externalGroundwaterPoints, externalGroundwaterPoint -> cloneExternalGroundwaterPointForStage(stage, externalGroundwaterPoint));
    // Maps old nodes to new ones so createMeshTriangleForStage can rebuild every triangle on the
    // copied nodes. The table must be complete before the triangles are cloned.
    Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
    for (MeshNode meshNode : meshNodes) {
      MeshNode newMeshNode = new StandardMeshNode(stage, meshNode.getX(), meshNode.getY(), meshNode.getPressure(), meshNode.getPotential());
      meshNodesLookupTable.put(meshNode, newMeshNode);
      stage.meshNodes.add(newMeshNode);
    }
    stage.meshTriangles.addAll(meshTriangles, meshTriangle -> createMeshTriangleForStage(stage, meshNodesLookupTable, meshTriangle));
    stage.ruValueByLayer = ruValueByLayer;
    // put overwrites the constructor's seeded values for keys both maps share. Keys present only
    // in newStaged keep their defaults, and keys present only in this stage are added.
    for (Map.Entry<SoilLayer, Double> ruValue : ruValues.entrySet()) {
      stage.ruValues.put(ruValue.getKey(), ruValue.getValue());
    }
    stage.qMultiplicatorEnabled = qMultiplicatorEnabled;
    for (Map.Entry<LoadSignature, Double> qMultiplicator : qMultiplicators.entrySet()) {
      stage.qMultiplicators.put(qMultiplicator.getKey(), qMultiplicator.getValue());
    }
    stage.calculationSubdivisionCount = calculationSubdivisionCount;
    stage.envelopeManuallyDefined = envelopeManuallyDefined;
    stage.envelopeSegments = envelopeSegments.cloneSequence();
    stage.currentSituation = null;
    for (Map.Entry<Polygon, Boolean> enabledPolygon : enabledPolygons.entrySet()) {
      stage.enabledPolygons.put(enabledPolygon.getKey(), enabledPolygon.getValue());
    }
    for (Map.Entry<LoadSignature, Boolean> enabledLoad : enabledLoads.entrySet()) {
      stage.enabledLoads.put(enabledLoad.getKey(), enabledLoad.getValue());
    }
    for (Map.Entry<ReinforcementSignature, Boolean> enabledReinforcement : enabledReinforcements.entrySet()) {
      stage.enabledReinforcements.put(enabledReinforcement.getKey(), enabledReinforcement.getValue());
    }
    for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet()) {
      stage.affectedSoilLayers.put(affectedSoilLayer.getKey(), affectedSoilLayer.getValue());
    }
    stage.comments.addAll(comments, comment -> cloneCommentForStage(stage, comment));
    stage.isovalueVisible = isovalueVisible;
    stage.gradientMode = gradientMode;
    stage.isovalueUMin = isovalueUMin;
    stage.isovalueUMax = isovalueUMax;
    stage.earthPressureWizard = earthPressureWizard;
    stage.earthPressureType = earthPressureType;
    stage.pointA = pointA;
    stage.pointB = pointB;
    stage.n = n;
    stage.frictionAngleCoefficient = frictionAngleCoefficient;
    stage.diagramType = diagramType;
    stage.earthPressureDistributedLoadFamily = null;
    stage.templateSafetyFactorSet = templateSafetyFactorSet;
    stage.templateSeismicCharacteristicsDefined = templateSeismicCharacteristicsDefined;
    stage.templateAhgCoefficient = templateAhgCoefficient;
    stage.templateAvgCoefficient = templateAvgCoefficient;
    // setLocation copies the coordinates into the clone's own final point instead of sharing this
    // one.
    stage.templateLeftIntervalPoint.setLocation(templateLeftIntervalPoint);
    stage.templateLeftIntervalPointXEntered = templateLeftIntervalPointXEntered;
    stage.templateLeftIntervalPointYEntered = templateLeftIntervalPointYEntered;
    stage.templateRightIntervalPoint.setLocation(templateRightIntervalPoint);
    stage.templateRightIntervalPointXEntered = templateRightIntervalPointXEntered;
    stage.templateRightIntervalPointYEntered = templateRightIntervalPointYEntered;
    stage.templateIntervalDivisionCount = templateIntervalDivisionCount;
    stage.templateIntervalDivisionCountEntered = templateIntervalDivisionCountEntered;
    stage.templateConcavityDirection = templateConcavityDirection;
    stage.templateAccuracyOnRadius = templateAccuracyOnRadius;
    stage.templateScanType = templateScanType;
    stage.templateCenterAngle = templateCenterAngle;
    stage.templateCenterAngleEntered = templateCenterAngleEntered;
    stage.templateXf = templateXf;
    stage.templateDiscretization = templateDiscretization;
    stage.templateComments.addAll(templateComments, templateComment -> cloneTemplateCommentForStage(stage, templateComment));
    stage.templateSpimpr = templateSpimpr;
    stage.templateNcmax = templateNcmax;
    stage.templateNexter = templateNexter;
    stage.xMinGroundwaterOrdinate = xMinGroundwaterOrdinate;
    stage.xMaxGroundwaterOrdinate = xMaxGroundwaterOrdinate;
    stage.waterproofScreens.addAll(waterproofScreens, waterproofScreen -> cloneWaterproofScreenForStage(stage, waterproofScreen));
    return stage;
  }
  @Override
  public IsovalueZoneMap getIsovalueZoneMap() {
    return isovalueZoneMap;
  }
  /**
   * Returns the live lists rather than copies, so the painter sees later edits without asking
   * again. It must not be used to change the lists, because such changes would not notify the
   * Staged.
   */
  @Override
  public StandardStagePainterHelper getPainterHelper() {
    return new StandardStagePainterHelper() {
      @Override
      public List2<GroundwaterPoint> getGroundwaterPoints() {
        return groundwaterPoints;
      }
      @Override
      public List2<GroundwaterBottomPoint> getGroundwaterBottomPoints() {
        return groundwaterBottomPoints;
      }
      @Override
      public List2<MeshTriangle> getMeshTriangles() {
        return meshTriangles;
      }
      @Override
      public List2<IsovalueTriangle> getIsovalueTriangles() {
        return isovalueTriangles;
      }
      @Override
      public List2<Line2D> getGroundwaterLines() {
        return groundwaterLines;
      }
      @Override
      public List2<MeshNode> getMeshNodes() {
        return meshNodes;
      }
      @Override
      public List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints() {
        return externalGroundwaterPoints;
      }
      @Override
      public List2<Comment> getComments() {
        return comments;
      }
    };
  }
  /**
   * Drawing bounds come from the current situation. With none selected, a DefaultGraphicalBounds
   * built with true is returned.
   */
  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    if (currentSituation != null) {
      return currentSituation.getGraphicalBounds(paintInfo);
    }
    return new DefaultGraphicalBounds(true);
  }
  @Override
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    return new NullSelectionBounds();
  }
  @Override
  public String getPaintName() {
    return "";
  }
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
  @Override
  public void addComment(Comment comment) {
    addComment(comment, comments.size());
  }
  /**
   * Comment edits notify with this stage as the source. Template comments are a separate list
   * handled further down.
   */
  @Override
  public void addComment(Comment comment, int index) {
    if (comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    comments.add(index, comment);
    staged.setAsModified(this);
  }
  @Override
  public void removeComment(int index) {
    comments.remove(index);
    staged.setAsModified(this);
  }
  @Override
  public void removeComment(Comment comment) {
    if (comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    if (comments.remove(comment)) {
      staged.setAsModified(this);
    }
  }
  @Override
  public void removeComments() {
    if (! comments.isEmpty()) {
      staged.setAsModified(this);
    }
    comments.clear();
  }
  /**
   * Comments are anchored where the Staged says, not at a point of this stage.
   */
  @Override
  public Point2D getAnchorForComments() {
    return staged.getAnchorForComments();
  }
  /**
   * Null until compileIsovalue has built a scale, and set back to null whenever the isovalue data
   * is cleared or the compilation is stopped.
   */
  public GradientManager getGradientManager() {
    return gradientManager;
  }
  /**
   * Copies under the lock that compileIsovalue holds for its whole run, so the caller gets either
   * the previous state or the finished set, never a half-filled list.
   */
  @Override
  public Sequence<IsovalueTriangle> getIsovalueTriangles() {
    Sequence<IsovalueTriangle> sequence;
    synchronized (isovalueTriangles) {
      sequence = isovalueTriangles.cloneSequence();
    }
    return sequence;
  }
  @Override
  public boolean isIsovalueVisible() {
    return isovalueVisible;
  }
  /**
   * The isovalue display settings notify with a null source, unlike most stage settings.
   */
  @Override
  public void setIsovalueVisible(boolean isovalueVisible) {
    if (this.isovalueVisible != isovalueVisible) {
      staged.setAsModified(null);
    }
    this.isovalueVisible = isovalueVisible;
  }
  @Override
  public boolean isGradientMode() {
    return gradientMode;
  }
  @Override
  public void setGradientMode(boolean gradientMode) {
    if (this.gradientMode != gradientMode) {
      staged.setAsModified(null);
    }
    this.gradientMode = gradientMode;
  }
  @Override
  public double getIsovalueUMin() {
    return isovalueUMin;
  }
  @Override
  public void setIsovalueUMin(double isovalueUMin) {
    if (this.isovalueUMin != isovalueUMin) {
      staged.setAsModified(null);
    }
    this.isovalueUMin = isovalueUMin;
  }

	@Override
	public double getIsovalueUMax() {
		return isovalueUMax;
	}

	@Override
	public void setIsovalueUMax( final double isovalueUMax ) {
		if ( this.isovalueUMax != isovalueUMax ) {
			staged.setAsModified( null  );
		}

		this.isovalueUMax = isovalueUMax;
	}

	/**
	 * Only the interstitial-pressure mesh type yields isovalue data. compileIsovalue clears
	 * everything for other types and builds nothing.
	 */
	@Override
	public boolean isCompatibleWithIsovalue() {
		return hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH;
	}

	/**
	 * Rebuilds all isovalue output from the mesh pressures. Phase one makes one IsovalueTriangle
	 * per mesh triangle (progress 3 to 18), phase two cuts each triangle into color zones (18 to
	 * 100), and phase three traces the zero-pressure lines. A stop request empties every output
	 * and returns the monitor without finishing it. An exception empties everything, flags the
	 * zone map as empty-but-calculated, logs, and still finishes the monitor.
	 */
	@Override
	public ProgressMonitor compileIsovalue( final ProgressMonitor progressMonitor, final Whiteboard whiteboard ) {
		progressMonitor.setStarted();

		// Held for the whole run, so getIsovalueTriangles and removeMeshTriangles wait until the
		// rebuild ends.
		synchronized ( isovalueTriangles ) {
			try {
				// Starts from a clean state, so a non-compatible stage or an empty mesh leaves no
				// stale zones or lines from an earlier run.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();

				if ( isCompatibleWithIsovalue() ) {
					// An empty mesh finishes at once with everything cleared.
					if ( meshTriangles.size() < 1 ) {
						return progressMonitor.setFinished();
					}

					progressMonitor.setPercentage( 1.0 );
					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					// lastWriteTime and lastProcessedTriangles measure the throughput reported in
					// the progress text; saidAnything records whether a closing message is due.
					long lastWriteTime = System.currentTimeMillis();
					int lastProcessedTriangles = 0;
					boolean saidAnything = false;

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					progressMonitor.setPercentage( 3.0 );

					for ( int meshTriangleIndex = 0; meshTriangleIndex < meshTriangles.size(); meshTriangleIndex++ ) {
						if ( progressMonitor.isStopped() ) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();

							return progressMonitor;
						}

						final long currentTime = System.currentTimeMillis();
						// Writes a progress line at most once every 2.5 s, with the rate since the
						// previous line. Example: 500 triangles processed over 2500 ms give (500 −
						// 0) / 2.5 = 200 triangles per second, shown next to triangle number 501
						// of the total.
						if ( currentTime - lastWriteTime >= 2500 ) {
							whiteboard.addContent( new Text( Resource.getLabel( "traitement_triangle",
																				new String[] { "%i", String.valueOf( meshTriangleIndex + 1 ), "%t", String.valueOf( meshTriangles.size() ) } )
													+ " (" + ( int )( ( meshTriangleIndex - lastProcessedTriangles ) / ( ( currentTime - lastWriteTime ) / 1000.0 ) )
													+ " " + Resource.getLabel( "triangles_s" ) + ")...", Styles.NORMAL_STYLE ) );
							saidAnything = true;

							lastWriteTime = System.currentTimeMillis();
							lastProcessedTriangles = meshTriangleIndex;
						}

						final MeshTriangle meshTriangle = meshTriangles.get( meshTriangleIndex );

						// Corner positions are frozen as ImmutablePoint, and each corner takes its
						// node's pressure as its value.
						final ImmutablePoint point1 = new ImmutablePoint( meshTriangle.getNode1().getPoint2D() );
						final ImmutablePoint point2 = new ImmutablePoint( meshTriangle.getNode2().getPoint2D() );
						final ImmutablePoint point3 = new ImmutablePoint( meshTriangle.getNode3().getPoint2D() );
						final double value1 = meshTriangle.getNode1().getPressure();
						final double value2 = meshTriangle.getNode2().getPressure();
						final double value3 = meshTriangle.getNode3().getPressure();

						final IsovalueTriangle isovalueTriangle = new IsovalueTriangle( point1, point2, point3, value1, value2, value3, this );
						isovalueTriangles.add( isovalueTriangle );

						// Maps triangle progress onto 3 to 18 percent. Example: index 100 of 200
						// gives 3 + 15 × 100 / 200 = 10.5.
						progressMonitor.setPercentage( 3.0 + 15.0 * meshTriangleIndex / meshTriangles.size() );
					}

					if ( saidAnything ) {
						whiteboard.addContent( new Text( Resource.getLabel( "traitement_triangles_termine",
																			new String[] { "%t", String.valueOf( meshTriangles.size() ) } ),
													Styles.NORMAL_STYLE ) );
					}

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					try {
						// The scale runs from uMin up to uMin + (uMax − uMin) / 1.001, which is
						// slightly below uMax. Example: uMin 0 and uMax 100 give an upper bound of
						// about 99.9.
						gradientManager = new GradientManager( Tools.reverseArray( GRADIENT_COLORS ), isovalueUMin, isovalueUMin + ( ( ( isovalueUMax - isovalueUMin ) ) / 1.001 ) );
					} catch ( final Exception exception ) {
						// If the manager cannot be built for that range, a fixed range from -2 to
						// -1 is used so the run can go on. The rainbow manager below follows the
						// same rule.
						gradientManager = new GradientManager( Tools.reverseArray( GRADIENT_COLORS ), -2, -1 );
					}

					try {
						rainbowManager = new RainbowManager( Tools.reverseArray( RAINBOW_COLORS ), isovalueUMin, isovalueUMin + ( ( ( isovalueUMax - isovalueUMin ) ) / 1.001 ) );
					} catch ( final Exception exception ) {
						rainbowManager = new RainbowManager( Tools.reverseArray( RAINBOW_COLORS ), -2, -1 );
					}

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					// The rainbow boundaries drive the zone cutting. The gradient manager built
					// above is only stored for later readers.
					final ValuedColor[] valuedColors = rainbowManager.getValuedColors();

					for ( int isovalueTriangleIndex = 0; isovalueTriangleIndex < isovalueTriangles.size(); isovalueTriangleIndex++ ) {
						final IsovalueTriangle isovalueTriangle = isovalueTriangles.get( isovalueTriangleIndex );

						// Corners and the points where each side crosses a color boundary, walked around the triangle
						final List2<AbstractIsovaluePoint> availablePoints = new SmartList<AbstractIsovaluePoint>();

						// Each corner carries the color of its own value. The cast through Object
						// turns the color returned by getColorForValue into a ValuedColor.
						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint1(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue1(), true ) ) );

						// Orders side 1→2 by value. inverse records that the walk from point 1 to
						// point 2 goes downhill, so crossings must be emitted in descending color
						// order to stay in walking order.
						double minValue, maxValue;
						boolean inverse;
						if ( isovalueTriangle.getValue1() < isovalueTriangle.getValue2() ) {
							minValue = isovalueTriangle.getValue1();
							maxValue = isovalueTriangle.getValue2();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue2();
							maxValue = isovalueTriangle.getValue1();
							inverse = true;
						}

						// Keeps only boundaries strictly between the side's min and max:
						// startIndex ends one past the last value ≤ min, and endIndex one before
						// the first value ≥ max. Example with boundaries 0, 10, 20 and 30 and a
						// side from 5 to 25: startIndex becomes 1, the loop breaks at 30 with
						// endIndex 2, so the crossings are at 10 and 20.
						int startIndex = 0, endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						// Downhill side: walks the boundaries from high to low and puts the higher
						// color first, so each crossing's colors read in the direction of travel.
						// getPointWithValue always receives the endpoint holding minValue first.
						// Any exception while building a crossing drops only that crossing.
						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							// Uphill side: walks the boundaries from low to high, with the lower
							// color first.
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						// Second corner, then the same steps for side 2→3 and for side 3→1, so
						// availablePoints lists corners and crossings in order around the
						// triangle.
						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint2(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue2(), true ) ) );

						if ( isovalueTriangle.getValue2() < isovalueTriangle.getValue3() ) {
							minValue = isovalueTriangle.getValue2();
							maxValue = isovalueTriangle.getValue3();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue3();
							maxValue = isovalueTriangle.getValue2();
							inverse = true;
						}

						startIndex = 0;
						endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint3(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue3(), true ) ) );

						// Closing side 3→1. Its crossings are appended after corner 3, which
						// completes the loop back toward corner 1.
						if ( isovalueTriangle.getValue3() < isovalueTriangle.getValue1() ) {
							minValue = isovalueTriangle.getValue3();
							maxValue = isovalueTriangle.getValue1();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue1();
							maxValue = isovalueTriangle.getValue3();
							inverse = true;
						}

						startIndex = 0;
						endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						if ( progressMonitor.isStopped() ) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();

							return progressMonitor;
						}

						// Builds the zones one color at a time. Each pass takes the next color of
						// the first unread point, collects every unread point of that color (a
						// crossing matches on either of its two colors), and marks them read. The
						// loop stops at the first pass that collects nothing.
						ValuedColor currentColor = null;

						// Group the unread points by color into subzones until every point has been read
						final List2<AbstractIsovaluePoint> currentPoints = new SmartList<AbstractIsovaluePoint>();
						do {
							currentPoints.clear();

							if ( currentColor == null ) {
								for ( final Iterator<AbstractIsovaluePoint> iterator = availablePoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();

									if ( !point.isReaden() ) {
										currentColor = point.getNextColor();
										break;
									}
								}
							}

							if ( currentColor != null ) {
								for ( final Iterator<AbstractIsovaluePoint> iterator = availablePoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();

									if ( !point.isReaden() ) {
										// Corners match on their single color and crossings on
										// either side's color, so one crossing can bound two
										// zones.
										if ( point instanceof IsovalueCornerPoint && ( ( IsovalueCornerPoint )point ).getColor() == currentColor ) {
											currentPoints.add( point );
										} else if ( point instanceof IsovaluePoint && ( ((IsovaluePoint)point).getColor1() == currentColor || ((IsovaluePoint)point).getColor2() == currentColor ) ) {
											currentPoints.add( point );
										}
									}
								}
							}

							if ( !currentPoints.isEmpty() ) {
								for ( final Iterator<AbstractIsovaluePoint> iterator = currentPoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();
									point.setReaden();
								}

								// Fewer than three points cannot form a polygon, so such a group
								// is only logged and no subzone is added.
								if ( currentPoints.size() >= 3 ) {
									isovalueZoneMap.add( new IsovalueSubzone( currentColor, currentPoints.toArray( new Point2D[ currentPoints.size() ] ) ) );
								} else {
									Common.getLogger().warn( "An isovalue zone is added with only " + currentPoints.size() + " points" );
								}

								// Clearing the color makes the next pass choose a new one from the
								// first unread point.
								currentColor = null;
							}

							if ( progressMonitor.isStopped() ) {
								isovalueTriangles.clear();
								isovalueZoneMap = new IsovalueZoneMap();
								gradientManager = null;
								rainbowManager = null;
								groundwaterLines.clear();

								return progressMonitor;
							}
						} while ( !currentPoints.isEmpty() );

						// Maps zone progress onto 18 to 100 percent. Example: index 50 of 200
						// gives 18 + 82 × 50 / 200 = 38.5.
						progressMonitor.setPercentage( 18.0 + 82.0 * isovalueTriangleIndex / isovalueTriangles.size() );
					}

					// Trace the zero-pressure line through each mesh triangle
					for ( final Iterator<MeshTriangle> iterator = meshTriangles.iterator(); iterator.hasNext(); ) {
						MeshTriangle meshTriangle = iterator.next();

						// A side crosses zero where its end pressures have strictly opposite
						// signs. Each end is passed with the other end's absolute pressure as
						// weight. Read as a weighted mean, pressures -2 at x=0 and 6 at x=4 give x
						// = (6·0 + 2·4) / 8 = 1, which is where the linear pressure is zero.
						Point2D point12 = null;
						if ( ( meshTriangle.getNode1().getPressure() < 0 ) && ( meshTriangle.getNode2().getPressure() > 0 ) || ( meshTriangle.getNode1().getPressure() > 0 ) && ( meshTriangle.getNode2().getPressure() < 0 ) ) {
							point12 = Tools.getBarycenter( meshTriangle.getNode1().getLocation(), Math.abs( meshTriangle.getNode2().getPressure() ),
														   meshTriangle.getNode2().getLocation(), Math.abs( meshTriangle.getNode1().getPressure() ) );
						}

						Point2D point23 = null;
						if ( ( meshTriangle.getNode2().getPressure() < 0 ) && ( meshTriangle.getNode3().getPressure() > 0 ) || ( meshTriangle.getNode2().getPressure() > 0 ) && ( meshTriangle.getNode3().getPressure() < 0 ) ) {
							point23 = Tools.getBarycenter( meshTriangle.getNode2().getLocation(), Math.abs( meshTriangle.getNode3().getPressure() ),
														   meshTriangle.getNode3().getLocation(), Math.abs( meshTriangle.getNode2().getPressure() ) );
						}

						Point2D point31 = null;
						if ( ( meshTriangle.getNode3().getPressure() < 0 ) && ( meshTriangle.getNode1().getPressure() > 0 ) || ( meshTriangle.getNode3().getPressure() > 0 ) && ( meshTriangle.getNode1().getPressure() < 0 ) ) {
							point31 = Tools.getBarycenter( meshTriangle.getNode3().getLocation(), Math.abs( meshTriangle.getNode1().getPressure() ),
														   meshTriangle.getNode1().getLocation(), Math.abs( meshTriangle.getNode3().getPressure() ) );
						}

						// With no strict crossing, a side whose two ends are both exactly zero
						// becomes the line, checked in the order 1-2, 2-3, 3-1. A triangle lying
						// wholly on one side of zero adds nothing.
						if ( point12 == null && point23 == null && point31 == null ) {
							if ( meshTriangle.getNode1().getPressure() == 0 && meshTriangle.getNode2().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode1().getLocation(), meshTriangle.getNode2().getLocation() ) );
							} else if ( meshTriangle.getNode2().getPressure() == 0 && meshTriangle.getNode3().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode2().getLocation(), meshTriangle.getNode3().getLocation() ) );
							} else if ( meshTriangle.getNode3().getPressure() == 0 && meshTriangle.getNode1().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode3().getLocation(), meshTriangle.getNode1().getLocation() ) );
							}
						} else if ( point12 != null && point23 != null && point31 == null ) {
							// Two crossing sides: the line joins the two crossing points.
							groundwaterLines.add( new Line2D.Double( point12, point23 ) );
						} else if ( point12 == null && point23 != null && point31 != null ) {
							groundwaterLines.add( new Line2D.Double( point23, point31 ) );
						} else if ( point12 != null && point23 == null && point31 != null ) {
							groundwaterLines.add( new Line2D.Double( point31, point12 ) );
						} else if (point12 != null && point23 == null && point31 == null && meshTriangle.getNode3().getPressure() == 0) {
							// One crossing side: the line runs from the crossing to the opposite
							// corner, which must have zero pressure.
							groundwaterLines.add( new Line2D.Double( point12, meshTriangle.getNode3().getLocation() ) );
						} else if (point12 == null && point23 != null && point31 == null && meshTriangle.getNode1().getPressure() == 0) {
							groundwaterLines.add( new Line2D.Double( point23, meshTriangle.getNode1().getLocation() ) );
						} else if (point12 == null && point23 == null && point31 != null && meshTriangle.getNode2().getPressure() == 0) {
							groundwaterLines.add( new Line2D.Double( point31, meshTriangle.getNode2().getLocation() ) );
						} else {
							// Any other combination is only logged, naming the triangle by its
							// 1-based position in the mesh list.
							Common.getLogger().warn( "invalid combination of null points for groundwater in mesh triangle " + ( meshTriangles.indexOf2( meshTriangle ) + 1 ) );
						}
					}
				}

				// Normal end, which is reached also for stages not compatible with isovalues,
				// after everything was cleared.
				return progressMonitor.setFinished();
			} catch ( final Exception exception ) {
				// Failure path: outputs are emptied, and setEmptyButCalculated(true) marks the
				// zone map as computed with no result. Execution then falls through to setFinished
				// below.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				isovalueZoneMap.setEmptyButCalculated( true );
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();

				Common.getLogger().warn( exception.toString() + " " + Tools.getStringifiedThrowableTrace( exception, 0, 8 ) );

			}

			return progressMonitor.setFinished();
		}
	}

    /**
     * Gets a value indicating whether the user will use the Earth Pressure Diagram Wizard.
     *
     * @return A value indicating whether the user will use the Earth Pressure Diagram Wizard.
     */
    @Override
    public boolean isEarthPressureWizard() {
        return earthPressureWizard;
    }

    /**
     * Sets a value indicating whether the user will use the Earth Pressure Diagram Wizard.
     *
     * @param earthPressureWizard A value indicating whether the user will use the Earth Pressure Diagram Wizard.
     */
    @Override
    public void setEarthPressureWizard(boolean earthPressureWizard) {
        if (this.earthPressureWizard != earthPressureWizard) {
            staged.setAsModified(this);
        }
        this.earthPressureWizard = earthPressureWizard;
    }

    /**
     * Gets the type of earth pressure that the user will considered.
     *
     * @return The type of earth pressure that the user will considered.
     */
    @Override
    public EarthPressureType getEarthPressureType() {
        return earthPressureType;
    }

    /**
     * Sets the type of earth pressure that the user will considered.
     *
     * @param earthPressureType The type of earth pressure that the user will considered.
     */
    @Override
    public void setEarthPressureType(EarthPressureType earthPressureType) {
        if (this.earthPressureType != earthPressureType) {
            staged.setAsModified(this);
        }
        this.earthPressureType = earthPressureType;
    }

    /**
     * Gets the first point that delimits the area where the earth pressure will be exerted.
     *
     * @return The first point that delimits the area where the earth pressure will be exerted, null if no value is specified.
     */
    @Override
    public Point getPointA() {
        return pointA;
    }

    /**
     * Sets the first point that delimits the area where the earth pressure will be exerted.
     *
     * @param pointA The first point that delimits the area where the earth pressure will be exerted, null if no value is specified.
     */
    @Override
    public void setPointA(Point pointA) {
        // Compares by identity, so passing a distinct Point at the same place still notifies. null
        // is accepted.
        if (this.pointA != pointA) {
            staged.setAsModified(this);
        }
        this.pointA = pointA;
    }

    /**
     * Gets the second point that delimits the area where the earth pressure will be exerted.
     *
     * @return The second point that delimits the area where the earth pressure will be exerted, null if no value is specified.
     */
    @Override
    public Point getPointB() {
        return pointB;
    }

    /**
     * Sets the second point that delimits the area where the earth pressure will be exerted.
     *
     * @param pointB The second point that delimits the area where the earth pressure will be exerted, null if no value is specified.
     */
    @Override
    public void setPointB(Point pointB) {
        // Same identity rule as setPointA.
        if (this.pointB != pointB) {
            staged.setAsModified(this);
        }
        this.pointB = pointB;
    }

    /**
     * Gets the number of steps in which the earth pressure will be divided in the diagram.
     *
     * @return The number of steps in which the earth pressure will be divided in the diagram.
     */
    @Override
    public int getN() {
        return n;
    }

    /**
     * Sets the number of steps in which the earth pressure will be divided in the diagram.
     *
     * @param n The number of steps in which the earth pressure will be divided in the diagram.
     */
    @Override
    public void setN(int n) {
        if (this.n != n) {
            staged.setAsModified(this);
        }
        this.n = n;
    }

    /**
     * Gets the friction angle coefficient of the earth pressure.
     *
     * @return The friction angle coefficient of the earth pressure.
     */
    @Override
    public double getFrictionAngleCoefficient() {
        return frictionAngleCoefficient;
    }

    /**
     * Sets the friction angle coefficient of the earth pressure.
     *
     * @param frictionAngleCoefficient The friction angle coefficient of the earth pressure.
     */
    @Override
    public void setFrictionAngleCoefficient(double frictionAngleCoefficient) {
        if (this.frictionAngleCoefficient != frictionAngleCoefficient) {
            staged.setAsModified(this);
        }
        this.frictionAngleCoefficient = frictionAngleCoefficient;
    }

    /**
     * Gets the type of earth pressure diagram.
     *
     * @return The type of earth pressure diagram.
     */
    @Override
    public DiagramType getDiagramType() {
        return diagramType;
    }

    /**
     * Sets the type of earth pressure diagram.
     *
     * @param diagramType The type of earth pressure diagram.
     */
    @Override
    public void setDiagramType(DiagramType diagramType) {
        if (this.diagramType != diagramType) {
            staged.setAsModified(this);
        }
        this.diagramType = diagramType;
    }

    /**
     * Gets the family of distributed loads that represents the activation of the soil calculated as earth pressure.
     *
     * @return The family of distributed loads that represents the activation of the soil calculated as earth pressure.
     */
    @Override
    public DistributedLoadFamily getEarthPressureDistributedLoadFamily() {
        return earthPressureDistributedLoadFamily;
    }

    /**
     * Sets the family of distributed loads that represents the activation of the soil calculated as earth pressure.
     *
     * @param earthPressureDistributedLoadFamily The family of distributed loads that represents the activation of the soil calculated as earth pressure.
     */
    @Override
    public void setEarthPressureDistributedLoadFamily(DistributedLoadFamily earthPressureDistributedLoadFamily) {
        // Identity comparison; null clears the family.
        if (this.earthPressureDistributedLoadFamily != earthPressureDistributedLoadFamily) {
            staged.setAsModified(this);
        }
        this.earthPressureDistributedLoadFamily = earthPressureDistributedLoadFamily;
    }

    /**
     * Gets the template safety factor set.
     *
     * @return The template safety factor set.
     */
    @Override
    public SafetyFactorSet getTemplateSafetyFactorSet() {
        return templateSafetyFactorSet;
    }

    /**
     * Sets the template safety factor set.
     *
     * @param templateSafetyFactorSet The template safety factor set.
     */
    @Override
    public void setTemplateSafetyFactorSet(SafetyFactorSet templateSafetyFactorSet) {
        // Accepts null. The importer also stores null when no safety factor set index was saved.
        if (this.templateSafetyFactorSet != templateSafetyFactorSet) {
            staged.setAsModified(this);
        }
        this.templateSafetyFactorSet = templateSafetyFactorSet;
    }

    /**
     * Gets a value indicating whether the template seismic characteristics are defined.
     *
     * @return A value indicating whether the template seismic characteristics are defined.
     */
    @Override
    public boolean isTemplateSeismicCharacteristicsDefined() {
        return templateSeismicCharacteristicsDefined;
    }

    /**
     * Sets a value indicating whether the template seismic characteristics are defined.
     *
     * @param templateSeismicCharacteristicsDefined A value indicating whether the template seismic characteristics are defined.
     */
    @Override
    public void setTemplateSeismicCharacteristicsDefined(boolean templateSeismicCharacteristicsDefined) {
        if (this.templateSeismicCharacteristicsDefined != templateSeismicCharacteristicsDefined) {
            staged.setAsModified(this);
        }
        this.templateSeismicCharacteristicsDefined = templateSeismicCharacteristicsDefined;
    }

    /**
     * Gets the template horizontal seismic coefficient.
     *
     * @return The template horizontal seismic coefficient.
     */
    @Override
    public double getTemplateAhgCoefficient() {
        return templateAhgCoefficient;
    }

    /**
     * Sets the template horizontal seismic coefficient.
     *
     * @param templateAhgCoefficient The template horizontal seismic coefficient.
     */
    @Override
    public void setTemplateAhgCoefficient(double templateAhgCoefficient) {
        if (this.templateAhgCoefficient != templateAhgCoefficient) {
            staged.setAsModified(this);
        }
        this.templateAhgCoefficient = templateAhgCoefficient;
    }

    /**
     * Gets the template vertical seismic coefficient.
     *
     * @return The template vertical seismic coefficient.
     */
    @Override
    public double getTemplateAvgCoefficient() {
        return templateAvgCoefficient;
    }

    /**
     * Sets the template vertical seismic coefficient.
     *
     * @param templateAvgCoefficient The template vertical seismic coefficient.
     */
    @Override
    public void setTemplateAvgCoefficient(double templateAvgCoefficient) {
        if (this.templateAvgCoefficient != templateAvgCoefficient) {
            staged.setAsModified(this);
        }
        this.templateAvgCoefficient = templateAvgCoefficient;
    }

    /**
     * Gets the template left interval point.
     *
     * @return A copy of the left interval point.
     */
    @Override
    public Point2D getTemplateLeftIntervalPoint() {
        return new Point2D.Double(templateLeftIntervalPoint.getX(), templateLeftIntervalPoint.getY());
    }

    /**
     * Gets the x-coordinate of the template left interval point.
     *
     * @return The x-coordinate of the left interval point.
     */
    @Override
    public double getTemplateLeftIntervalPointX() {
        return templateLeftIntervalPoint.getX();
    }

    /**
     * Gets the y-coordinate of the template left interval point.
     *
     * @return The y-coordinate of the left interval point.
     */
    @Override
    public double getTemplateLeftIntervalPointY() {
        return templateLeftIntervalPoint.getY();
    }

    /**
     * Sets the left interval point by copying the given coordinates.
     *
     * @param templateLeftIntervalPoint The left interval point.
     * @throws IllegalArgumentException templateLeftIntervalPoint is null.
     */
    @Override
    public void setTemplateLeftIntervalPoint(Point2D templateLeftIntervalPoint) {
        if (templateLeftIntervalPoint == null) {
            throw new IllegalArgumentException("Template left interval point must be not null");
        }
        // Notifies when either coordinate differs. The coordinates are then copied into the
        // existing final point.
        if (this.templateLeftIntervalPoint.getX() != templateLeftIntervalPoint.getX()
                || this.templateLeftIntervalPoint.getY() != templateLeftIntervalPoint.getY()) {
            staged.setAsModified(this);
        }
        this.templateLeftIntervalPoint.setLocation(templateLeftIntervalPoint);
    }

    /**
     * Sets both coordinates of the left interval point.
     *
     * @param x The x-coordinate of the left interval point.
     * @param y The y-coordinate of the left interval point.
     */
    @Override
    public void setTemplateLeftIntervalPoint(double x, double y) {
        // Same rule as the Point2D overload, without the null check.
        if (templateLeftIntervalPoint.getX() != x || templateLeftIntervalPoint.getY() != y) {
            staged.setAsModified(this);
        }
        templateLeftIntervalPoint.setLocation(x, y);
    }

    /**
     * Sets the x-coordinate of the left interval point.
     *
     * @param x The x-coordinate of the left interval point.
     */
    @Override
    public void setTemplateLeftIntervalPointX(double x) {
        if (templateLeftIntervalPoint.getX() != x) {
            staged.setAsModified(this);
        }
        // Keeps the current y, so only x changes. The y setter below mirrors this.
        templateLeftIntervalPoint.setLocation(x, templateLeftIntervalPoint.getY());
    }

    /**
     * Sets the y-coordinate of the left interval point.
     *
     * @param y The y-coordinate of the left interval point.
     */
    @Override
    public void setTemplateLeftIntervalPointY(double y) {
        if (templateLeftIntervalPoint.getY() != y) {
            staged.setAsModified(this);
        }
        templateLeftIntervalPoint.setLocation(templateLeftIntervalPoint.getX(), y);
    }

    /**
     * Gets a value indicating whether the x-coordinate of the left interval point has been entered or taken from the external project settings.
     * @return A value indicating whether the x-coordinate of the left interval point has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateLeftIntervalPointXEntered() {
        return templateLeftIntervalPointXEntered;
    }

    /**
     * Sets a value indicating whether the x-coordinate of the left interval point has been entered or taken from the external project settings.
     * @param templateLeftIntervalPointXEntered A value indicating whether the x-coordinate of the left interval point has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateLeftIntervalPointXEntered(boolean templateLeftIntervalPointXEntered) {
        if (this.templateLeftIntervalPointXEntered != templateLeftIntervalPointXEntered) {
            staged.setAsModified(this);
        }
        this.templateLeftIntervalPointXEntered = templateLeftIntervalPointXEntered;
    }

    /**
     * Gets a value indicating whether the y-coordinate of the left interval point has been entered or taken from the external project settings.
     * @return A value indicating whether the y-coordinate of the left interval point has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateLeftIntervalPointYEntered() {
        return templateLeftIntervalPointYEntered;
    }

    /**
     * Sets a value indicating whether the y-coordinate of the left interval point has been entered or taken from the external project settings.
     * @param templateLeftIntervalPointYEntered A value indicating whether the y-coordinate of the left interval point has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateLeftIntervalPointYEntered(boolean templateLeftIntervalPointYEntered) {
        if (this.templateLeftIntervalPointYEntered != templateLeftIntervalPointYEntered) {
            staged.setAsModified(this);
        }
        this.templateLeftIntervalPointYEntered = templateLeftIntervalPointYEntered;
    }

    /**
     * Gets the template right interval point.
     *
     * @return A copy of the right interval point.
     */
    @Override
    public Point2D getTemplateRightIntervalPoint() {
        return new Point2D.Double(templateRightIntervalPoint.getX(), templateRightIntervalPoint.getY());
    }

    /**
     * Gets the x-coordinate of the template right interval point.
     *
     * @return The x-coordinate of the right interval point.
     */
    @Override
    public double getTemplateRightIntervalPointX() {
        return templateRightIntervalPoint.getX();
    }

    /**
     * Gets the y-coordinate of the template right interval point.
     *
     * @return The y-coordinate of the right interval point.
     */
    @Override
    public double getTemplateRightIntervalPointY() {
        return templateRightIntervalPoint.getY();
    }

    /**
     * Sets the right interval point by copying the given coordinates.
     *
     * @param templateRightIntervalPoint The right interval point.
     * @throws IllegalArgumentException templateRightIntervalPoint is null.
     */
    @Override
    public void setTemplateRightIntervalPoint(Point2D templateRightIntervalPoint) {
        if (templateRightIntervalPoint == null) {
            throw new IllegalArgumentException("Template right interval point must be not null");
        }
        // Same rule as the left point: the coordinates are compared one by one, then copied into
        // the final point.
        if (this.templateRightIntervalPoint.getX() != templateRightIntervalPoint.getX()
                || this.templateRightIntervalPoint.getY() != templateRightIntervalPoint.getY()) {
            staged.setAsModified(this);
        }
        this.templateRightIntervalPoint.setLocation(templateRightIntervalPoint);
    }

    /**
     * Sets both coordinates of the right interval point.
     *
     * @param x The x-coordinate of the right interval point.
     * @param y The y-coordinate of the right interval point.
     */
    @Override
    public void setTemplateRightIntervalPoint(double x, double y) {
        if (templateRightIntervalPoint.getX() != x || templateRightIntervalPoint.getY() != y) {
            staged.setAsModified(this);
        }
        templateRightIntervalPoint.setLocation(x, y);
    }

    /**
     * Sets the x-coordinate of the right interval point.
     *
     * @param x The x-coordinate of the right interval point.
     */
    @Override
    public void setTemplateRightIntervalPointX(double x) {
        // Keeps the current y, so only x changes.
        if (templateRightIntervalPoint.getX() != x) {
            staged.setAsModified(this);
        }
        templateRightIntervalPoint.setLocation(x, templateRightIntervalPoint.getY());
    }

    /**
     * Sets the y-coordinate of the right interval point.
     *
     * @param y The y-coordinate of the right interval point.
     */
    @Override
    public void setTemplateRightIntervalPointY(double y) {
        if (templateRightIntervalPoint.getY() != y) {
            staged.setAsModified(this);
        }
        templateRightIntervalPoint.setLocation(templateRightIntervalPoint.getX(), y);
    }

    /**
     * Gets a value indicating whether the x-coordinate of the right interval point has been entered or taken from the external project settings.
     * @return A value indicating whether the x-coordinate of the right interval point has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateRightIntervalPointXEntered() {
        return templateRightIntervalPointXEntered;
    }

    /**
     * Sets a value indicating whether the x-coordinate of the right interval point has been entered or taken from the external project settings.
     * @param templateRightIntervalPointXEntered A value indicating whether the x-coordinate of the right interval point has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateRightIntervalPointXEntered(boolean templateRightIntervalPointXEntered) {
        if (this.templateRightIntervalPointXEntered != templateRightIntervalPointXEntered) {
            staged.setAsModified(this);
        }
        this.templateRightIntervalPointXEntered = templateRightIntervalPointXEntered;
    }

    /**
     * Gets a value indicating whether the y-coordinate of the right interval point has been entered or taken from the external project settings.
     * @return A value indicating whether the y-coordinate of the right interval point has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateRightIntervalPointYEntered() {
        return templateRightIntervalPointYEntered;
    }

    /**
     * Sets a value indicating whether the y-coordinate of the right interval point has been entered or taken from the external project settings.
     * @param templateRightIntervalPointYEntered A value indicating whether the y-coordinate of the right interval point has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateRightIntervalPointYEntered(boolean templateRightIntervalPointYEntered) {
        if (this.templateRightIntervalPointYEntered != templateRightIntervalPointYEntered) {
            staged.setAsModified(this);
        }
        this.templateRightIntervalPointYEntered = templateRightIntervalPointYEntered;
    }

    /**
     * Gets the number of divisions of the interval of the template.
     *
     * @return The number of divisions of the interval of the template.
     */
    @Override
    public int getTemplateIntervalDivisionCount() {
        return templateIntervalDivisionCount;
    }

    /**
     * Sets the number of divisions of the interval of the template.
     *
     * @param templateIntervalDivisionCount The number of divisions of the interval of the template.
     */
    @Override
    public void setTemplateIntervalDivisionCount(int templateIntervalDivisionCount) {
        // Any int is accepted; the Entered flag is handled by its own setter.
        if (this.templateIntervalDivisionCount != templateIntervalDivisionCount) {
            staged.setAsModified(this);
        }
        this.templateIntervalDivisionCount = templateIntervalDivisionCount;
    }

    /**
     * Gets a value indicating whether the interval division count has been entered or taken from the external project settings.
     * @return A value indicating whether the interval division count has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateIntervalDivisionCountEntered() {
        return templateIntervalDivisionCountEntered;
    }

    /**
     * Sets a value indicating whether the interval division count has been entered or taken from the external project settings.
     * @param templateIntervalDivisionCountEntered A value indicating whether the interval division count has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateIntervalDivisionCountEntered(boolean templateIntervalDivisionCountEntered) {
        if (this.templateIntervalDivisionCountEntered != templateIntervalDivisionCountEntered) {
            staged.setAsModified(this);
        }
        this.templateIntervalDivisionCountEntered = templateIntervalDivisionCountEntered;
    }

    /**
     * Gets the template direction in which the template is concave, along the template interval.
     *
     * @return The template direction in which the template is concave, along the template interval.
     */
    @Override
    public ConcavityDirection getTemplateConcavityDirection() {
        return templateConcavityDirection;
    }

    /**
     * Sets the template direction in which the template is concave, along the template interval.
     *
     * @param templateConcavityDirection The template direction in which the template is concave, along the template interval.
     */
    @Override
    public void setTemplateConcavityDirection(ConcavityDirection templateConcavityDirection) {
        // Null is refused, so the field always holds one of the enum values, starting with
        // CONCAVITY_UPWARD.
        if (templateConcavityDirection == null) {
            throw new IllegalArgumentException("Template concavity direction must be not null");
        }
        if (this.templateConcavityDirection != templateConcavityDirection) {
            staged.setAsModified(this);
        }
        this.templateConcavityDirection = templateConcavityDirection;
    }

    /**
     * Gets the accuracy of the template circle's radius.
     *
     * @return The accuracy of the template circle's radius.
     */
    @Override
    public double getTemplateAccuracyOnRadius() {
        return templateAccuracyOnRadius;
    }

    /**
     * Sets the accuracy of the template circle's radius.
     *
     * @param templateAccuracyOnRadius The accuracy of the template circle's radius.
     */
    @Override
    public void setTemplateAccuracyOnRadius(double templateAccuracyOnRadius) {
        if (this.templateAccuracyOnRadius != templateAccuracyOnRadius) {
            staged.setAsModified(this);
        }
        this.templateAccuracyOnRadius = templateAccuracyOnRadius;
    }

    /**
     * Gets the template scan type.
     *
     * @return The template scan type.
     */
    @Override
    public ScanType getTemplateScanType() {
        return templateScanType;
    }

    /**
     * Sets the template scan type.
     *
     * @param templateScanType The template scan type.
     */
    @Override
    public void setTemplateScanType(ScanType templateScanType) {
        // Null is refused; the default from the constructor is BY_STEPS_OF_10_DEGREES.
        if (templateScanType == null) {
            throw new IllegalArgumentException("Template scan type must be not null");
        }
        if (this.templateScanType != templateScanType) {
            staged.setAsModified(this);
        }
        this.templateScanType = templateScanType;
    }

    /**
     * Gets the template center angle.
     *
     * @return The template center angle.
     */
    @Override
    public double getTemplateCenterAngle() {
        return templateCenterAngle;
    }

    /**
     * Sets the template center angle.
     *
     * @param templateCenterAngle The template center angle.
     */
    @Override
    public void setTemplateCenterAngle(double templateCenterAngle) {
        if (this.templateCenterAngle != templateCenterAngle) {
            staged.setAsModified(this);
        }
        this.templateCenterAngle = templateCenterAngle;
    }

    /**
     * Gets a value indicating whether the center angle has been entered or taken from the external project settings.
     * @return A value indicating whether the center angle has been entered or taken from the external project settings.
     */
    @Override
    public boolean isTemplateCenterAngleEntered() {
        return templateCenterAngleEntered;
    }

    /**
     * Sets a value indicating whether the center angle has been entered or taken from the external project settings.
     * @param templateCenterAngleEntered A value indicating whether the center angle has been entered or taken from the external project settings.
     */
    @Override
    public void setTemplateCenterAngleEntered(boolean templateCenterAngleEntered) {
        if (this.templateCenterAngleEntered != templateCenterAngleEntered) {
            staged.setAsModified(this);
        }
        this.templateCenterAngleEntered = templateCenterAngleEntered;
    }

    /**
     * Gets the template Xf value.
     *
     * @return The template Xf value.
     */
    @Override
    public double getTemplateXf() {
        return templateXf;
    }

    /**
     * Sets the template Xf value.
     *
     * @param templateXf The template Xf value.
     */
    @Override
    public void setTemplateXf(double templateXf) {
        if (this.templateXf != templateXf) {
            staged.setAsModified(this);
        }
        this.templateXf = templateXf;
    }

    /**
     * Gets the template discretization.
     *
     * @return The template discretization.
     */
    @Override
    public int getTemplateDiscretization() {
        return templateDiscretization;
    }

    /**
     * Sets the template discretization.
     *
     * @param templateDiscretization The template discretization.
     */
    @Override
    public void setTemplateDiscretization(int templateDiscretization) {
        if (this.templateDiscretization != templateDiscretization) {
            staged.setAsModified(this);
        }
        this.templateDiscretization = templateDiscretization;
    }

    /**
     * Gets the template Spimpr value.
     *
     * @return The template Spimpr value.
     */
    @Override
    public double getTemplateSpimpr() {
        return templateSpimpr;
    }

    /**
     * Sets the template Spimpr value.
     *
     * @param templateSpimpr The template Spimpr value.
     */
    @Override
    public void setTemplateSpimpr(double templateSpimpr) {
        // These three values default to 2.0, 10.0 and 1.0 in both the constructor and the
        // importer.
        if (this.templateSpimpr != templateSpimpr) {
            staged.setAsModified(this);
        }
        this.templateSpimpr = templateSpimpr;
    }

    /**
     * Gets the template Ncmax value.
     *
     * @return The template Ncmax value.
     */
    @Override
    public double getTemplateNcmax() {
        return templateNcmax;
    }

    /**
     * Sets the template Ncmax value.
     *
     * @param templateNcmax The template Ncmax value.
     */
    @Override
    public void setTemplateNcmax(double templateNcmax) {
        if (this.templateNcmax != templateNcmax) {
            staged.setAsModified(this);
        }
        this.templateNcmax = templateNcmax;
    }

    /**
     * Gets the template Nexter value.
     *
     * @return The template Nexter value.
     */
    @Override
    public double getTemplateNexter() {
        return templateNexter;
    }

    /**
     * Sets the template Nexter value.
     *
     * @param templateNexter The template Nexter value.
     */
    @Override
    public void setTemplateNexter(double templateNexter) {
        if (this.templateNexter != templateNexter) {
            staged.setAsModified(this);
        }
        this.templateNexter = templateNexter;
    }

    /**
     * Gets the comment at a position in the template comment collection.
     * @param index The position in the collection.
     * @return The comment at the position.
     */
    @Override
    public Comment getTemplateComment(int index) {
        return templateComments.get(index);
    }

    /**
     * Gets a sequence iterable by the template comment collection.
     * @return The sequence.
     */
    @Override
    public Sequence<Comment> getTemplateComments() {
        return templateComments.cloneSequence();
    }

    /**
     * Gets the template comment collection size.
     * @return The size.
     */
    @Override
    public int getTemplateCommentCount() {
        return templateComments.size();
    }

    /**
     * Adds a comment to end of the template comment collection.
     * @param templateComment The comment.
     */
    @Override
    public void addTemplateComment(Comment templateComment) {
        addTemplateComment(templateComment, templateComments.size());
    }

    /**
     * Adds a comment to a position in the template comment collection.
     * @param templateComment The template comment.
     * @param index The position.
     * @throws IllegalArgumentException templateComment is null.
     */
    @Override
    public void addTemplateComment(Comment templateComment, int index) {
        // Template comments are kept apart from the stage's drawn comments. They are exported as
        // templateComment elements and are not exposed by the painter helper.
        if (templateComment == null) {
            throw new IllegalArgumentException("Template comment must be not null");
        }
        templateComments.add(index, templateComment);
        staged.setAsModified(this);
    }

    /**
     * Removes the comment at a position in the template comment collection.
     * @param index The position.
     */
    @Override
    public void removeTemplateComment(int index) {
        templateComments.remove(index);
        staged.setAsModified(this);
    }

    /**
     * Removes a comment from the template comment collection, if it is there.
     * @param templateComment The comment.
     * @throws IllegalArgumentException templateComment is null.
     */
    @Override
    public void removeTemplateComment(Comment templateComment) {
        if (templateComment == null) {
            throw new IllegalArgumentException("Template comment must be not null");
        }
        if (templateComments.remove(templateComment)) {
            staged.setAsModified(this);
        }
    }

    /**
     * Removes all comments from the template comment collection.
     */
    @Override
    public void removeTemplateComments() {
        if(!templateComments.isEmpty()) {
            staged.setAsModified(this);
        }
        templateComments.clear();
    }

    /**
     * Gets the x-coordinate of the min groundwater ordinate.
     *
     * @return The x-coordinate of the min groundwater ordinate.
     */
    @Override
    public double getXMinGroundwaterOrdinate() {
        return xMinGroundwaterOrdinate;
    }

    /**
     * Sets the x-coordinate of the min groundwater ordinate.
     *
     * @param xMinGroundwaterOrdinate The x-coordinate of the min groundwater ordinate.
     */
    @Override
    public void setXMinGroundwaterOrdinate(double xMinGroundwaterOrdinate) {
        // Plain value that defaults to 0.0; it is copied, exported and imported as is.
        if (this.xMinGroundwaterOrdinate != xMinGroundwaterOrdinate) {
            staged.setAsModified(this);
        }
        this.xMinGroundwaterOrdinate = xMinGroundwaterOrdinate;
    }

    /**
     * Gets the x-coordinate of the max groundwater ordinate.
     *
     * @return The x-coordinate of the max groundwater ordinate.
     */
    @Override
    public double getXMaxGroundwaterOrdinate() {
        return xMaxGroundwaterOrdinate;
    }

    /**
     * Sets the x-coordinate of the max groundwater ordinate.
     *
     * @param xMaxGroundwaterOrdinate The x-coordinate of the max groundwater ordinate.
     */
    @Override
    public void setXMaxGroundwaterOrdinate(double xMaxGroundwaterOrdinate) {
        if (this.xMaxGroundwaterOrdinate != xMaxGroundwaterOrdinate) {
            staged.setAsModified(this);
        }
        this.xMaxGroundwaterOrdinate = xMaxGroundwaterOrdinate;
    }

    /**
     * Gets the waterproof screen at a position in the waterproof screen collection.
     * @param index The position in the collection.
     * @return The waterproof screen at the position.
     */
    @Override
    public WaterproofScreen getWaterproofScreen(int index) {
        return waterproofScreens.get(index);
    }

    /**
     * Gets a sequence iterable by the waterproof screen collection.
     * @return The sequence.
     */
    @Override
    public Sequence<WaterproofScreen> getWaterproofScreens() {
        return waterproofScreens.cloneSequence();
    }

    /**
     * Gets the waterproof screen collection size.
     * @return The size.
     */
    @Override
    public int getWaterproofScreenCount() {
        return waterproofScreens.size();
    }

    /**
     * Adds a waterproof screen to end of the waterproof screen collection.
     * @param waterproofScreen The waterproof screen.
     */
    @Override
    public void addWaterproofScreen(WaterproofScreen waterproofScreen) {
        addWaterproofScreen(waterproofScreen, waterproofScreens.size());
    }

    /**
     * Adds a waterproof screen to a position in the waterproof screen collection.
     * @param waterproofScreen The waterproof screen.
     * @param index The position.
     * @throws IllegalArgumentException waterproofScreen is null.
     */
    @Override
    public void addWaterproofScreen(WaterproofScreen waterproofScreen, int index) {
        // Inserted at the given index, with later screens shifted right, and owned by this stage's
        // list.
        if (waterproofScreen == null) {
            throw new IllegalArgumentException("Waterproof screen must be not null");
        }
        waterproofScreens.add(index, waterproofScreen);
        staged.setAsModified(this);
    }

    /**
     * Removes the waterproof screen at a position in the waterproof screen collection.
     * @param index The position.
     */
    @Override
    public void removeWaterproofScreen(int index) {
        waterproofScreens.remove(index);
        staged.setAsModified(this);
    }

    /**
     * Removes a waterproof screen from the waterproof screen collection, if it is there.
     * @param waterproofScreen The waterproof screen.
     * @throws IllegalArgumentException waterproofScreen is null.
     */
    @Override
    public void removeWaterproofScreen(WaterproofScreen waterproofScreen) {
        if (waterproofScreen == null) {
            throw new IllegalArgumentException("Waterproof screen must be not null");
        }
        if (waterproofScreens.remove(waterproofScreen)) {
            staged.setAsModified(this);
        }
    }

    /**
     * Removes all waterproof screens from the waterproof screen collection.
     */
    @Override
    public void removeWaterproofScreens() {
        if(!waterproofScreens.isEmpty()) {
            staged.setAsModified(this);
        }
        waterproofScreens.clear();
    }

    /**
     * Appends this stage's controls to the given set and returns that same set. The envelope and
     * polygon controls come first. Each groundwater family's points add their own controls before
     * the stage-level checks on that family, and every mesh node and triangle adds its own. There
     * is one q-multiplier information per compiled load, then the wizard checks and the warnings.
     */
    @Override
    public ControlSet getControls(ControlSet controls) {
        controls.addControl(new StageInvalidAutomaticEnvelopeError(this));
        controls.addControl(new StageInvalidManualEnvelopeError(this));
        controls.addControl(new StageInvalidEnvelopeSegmentError(this));
        controls.addControl(new StagePolygonHoleError(this));
        controls.addControl(new StageOrphanPolygonError(this));
        controls.addControl(new StageHydraulicConditionTypeNotAGoodChoiceInformation(this));

        // Point controls are added before the list-level checks on the same family.
        for (GroundwaterPoint point : groundwaterPoints) {
            point.getControls(controls);
        }
        controls.addControl(new StageNotEnoughGroundwaterPointError(this));
        controls.addControl(new StageFirstGroundwaterPointNotOnXMinError(this));
        controls.addControl(new StageLastGroundwaterPointNotOnXMaxError(this));
        controls.addControl(new StageGroundwaterPointNotIncreasingError(this));

        for (GroundwaterBottomPoint point : groundwaterBottomPoints) {
            point.getControls(controls);
        }
        controls.addControl(new StageNotEnoughGroundwaterBottomPointError(this));
        controls.addControl(new StageFirstGroundwaterBottomPointNotOnXMinError(this));
        controls.addControl(new StageLastGroundwaterBottomPointNotOnXMaxError(this));
        controls.addControl(new StageGroundwaterBottomPointNotIncreasingError(this));

        for (ExternalGroundwaterPoint point : externalGroundwaterPoints) {
            point.getControls(controls);
        }
        controls.addControl(new StageNotEnoughExternalGroundwaterPointError(this));
        controls.addControl(new StageExternalGroundwaterPointNotIncreasingError(this));
        controls.addControl(new StageNonHorizontalExternalGroundwaterError(this));

        for (MeshNode meshNode : meshNodes) {
            meshNode.getControls(controls);
        }
        for (MeshTriangle meshTriangle : meshTriangles) {
            meshTriangle.getControls(controls);
        }

        // One information entry per compiled load of the Staged, whether or not the load is
        // enabled in this stage.
        for (SingleLoad load : staged.getCompiledLoads()) {
            controls.addControl(new StageLoadQMultiplicatedInformation(this, load.getSignature()));
        }

        controls.addControl(new StageWizardWithoutModelError(this));
        controls.addControl(new StageWizardModelIsStudyError(this));
        controls.addControl(new StageWizardModelIsNotYieldDesignError(this));
        controls.addControl(new StageNullPointAError(this));
        controls.addControl(new StageNullPointBError(this));
        controls.addControl(new StageNullNError(this));

        controls.addControl(new StageReinforcementNotAvailableInLtModeWarning(this));
        controls.addControl(new StageNailAlongEnvelopeWarning(this));
        controls.addControl(new StageEnvelopeManuallyDefinedWarning(this));

        return controls;
    }

    /**
     * True only when the situation examines this very stage, compared by identity.
     */
    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return situation.getExaminable() == this;
    }

    /**
     * Forwards to the Staged. The stage keeps no modified flag of its own.
     */
    @Override
    public void setAsModified(ModificationSource source) {
        staged.setAsModified(source);
    }

    /**
     * Writes the stage into one element. Scalars become attributes; points, mesh items, comments,
     * screens and situations become children. References to model entities (layers, polygons,
     * segments, points, loads, safety factor sets) are written as indexes into the Staged's
     * collections, so the Staged must keep those orders for the file to reload correctly.
     */
    @Override
    public SmartElement exportToXML(String name) {
        SmartElement element = new DefaultSmartElement(name);
        // Stores the simple class name. The importer reads a type attribute for child elements,
        // defaulting to the standard classes.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", this.name);
        element.setAttribute2("hydraulicConditionType", hydraulicConditionType);
        for (GroundwaterPoint groundwaterPoint : groundwaterPoints) {
            element.addContent2(groundwaterPoint, "groundwaterPoint");
        }
        element.setAttribute2("groundwaterBottomDefined", groundwaterBottomDefined);
        for (GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints) {
            element.addContent2(groundwaterBottomPoint, "groundwaterBottomPoint");
        }
        element.setAttribute2("externalGroundwaterManuallyDefined", externalGroundwaterManuallyDefined);
        for (ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints) {
            element.addContent2(externalGroundwaterPoint, "externalGroundwaterPoint");
        }
        for (MeshNode meshNode : meshNodes) {
            element.addContent2(meshNode, "meshNode");
        }
        for (MeshTriangle meshTriangle : meshTriangles) {
            element.addContent2(meshTriangle, "meshTriangle");
        }
        element.setAttribute2("ruValueByLayer", ruValueByLayer);
        // Each map is wrapped in AutomaticallySortingList before iteration, instead of being read
        // straight from the HashMap.
        for (Iterator iterator = new AutomaticallySortingList(ruValues).iterator(); iterator.hasNext();) {
            Map.Entry<SoilLayer, Double> entry = (Map.Entry<SoilLayer, Double>) iterator.next();
            SmartElement ruValueElement = new DefaultSmartElement("ruValue");
            // technicalSupport holds descriptive text only; the importer never reads it back.
            ruValueElement.setAttribute2("technicalSupport", "«" + entry.getKey().getName() + "» a une valeur RU de " + entry.getValue());
            // The layer is stored as its index in staged.getSoilLayers(); the importer resolves it
            // with staged.getSoilLayer.
            ruValueElement.setAttribute2("soilLayer", staged.getSoilLayers().indexOf2(entry.getKey()));
            ruValueElement.setAttribute2("ruValue", entry.getValue());
            element.addContent2(ruValueElement);
        }
        element.setAttribute2("qMultiplicatorEnabled", qMultiplicatorEnabled);
        for (Iterator iterator = new AutomaticallySortingList(qMultiplicators).iterator(); iterator.hasNext();) {
            Map.Entry<LoadSignature, Double> entry = (Map.Entry<LoadSignature, Double>) iterator.next();
            SmartElement qMultiplicatorElement = new DefaultSmartElement("qMultiplicator");
            // The signature writes its own identifying attributes. The importer expects either a
            // load index, or a family index plus a member index.
            entry.getKey().identify(qMultiplicatorElement, entry.getValue().doubleValue());
            qMultiplicatorElement.setAttribute2("qMultiplicator", entry.getValue());
            element.addContent2(qMultiplicatorElement);
        }
        element.setAttribute2("calculationSubdivisionCount", calculationSubdivisionCount);
        element.setAttribute2("envelopeManuallyDefined", envelopeManuallyDefined);
        // The envelope element is written only when there are segments. On import, its absence
        // leaves the constructor's empty sequence.
        if (!envelopeSegments.isEmpty()) {
            SmartElement envelopeElement = new DefaultSmartElement("envelope");
            for (int i = 0; i < envelopeSegments.size(); i++) {
                SmartElement envelopeSegmentElement = new DefaultSmartElement("segment");
                envelopeSegmentElement.setAttribute2("technicalSupport", "segment " + envelopeSegments.get(i).getName());
                int index = ((Sequence<?>) staged.getSegments()).indexOf2(envelopeSegments.get(i));
                // A segment the Staged no longer lists is skipped and logged, so a reloaded
                // envelope can be shorter than the stored one.
                if (index == -1) {
                    Common.getLogger().warn("An envelope segment (" + envelopeSegments.get(i).getName() + ") has index -1, it won't be saved");
                }
                else {
                    envelopeSegmentElement.setAttribute2("index", index);
                    envelopeElement.addContent2(envelopeSegmentElement);
                }
            }
            element.addContent2(envelopeElement);
        }
        for (Iterator iterator = new AutomaticallySortingList(enabledPolygons).iterator(); iterator.hasNext();) {
            Map.Entry<Polygon, Boolean> entry = (Map.Entry<Polygon, Boolean>) iterator.next();
            SmartElement enabledPolygonElement = new DefaultSmartElement("enabledPolygon");
            enabledPolygonElement.setAttribute2("technicalSupport", "polygone " + entry.getKey().getName() + " est " + (entry.getValue() ? "activé" : "désactivé"));
            // Polygon stored by its index in staged.getPolygons(). The importer skips entries
            // whose index is -1.
            enabledPolygonElement.setAttribute2("polygon", staged.getPolygons().indexOf2(entry.getKey()));
            enabledPolygonElement.setAttribute2("enabled", entry.getValue());
            element.addContent2(enabledPolygonElement);
        }
        for (Iterator iterator = new AutomaticallySortingList(enabledLoads).iterator(); iterator.hasNext();) {
            Map.Entry<LoadSignature, Boolean> entry = (Map.Entry<LoadSignature, Boolean>) iterator.next();
            SmartElement enabledLoadElement = new DefaultSmartElement("enabledLoad");
            entry.getKey().identify(enabledLoadElement, entry.getValue().booleanValue());
            enabledLoadElement.setAttribute2("enabled", entry.getValue());
            element.addContent2(enabledLoadElement);
        }
        for (Iterator iterator = new AutomaticallySortingList(enabledReinforcements).iterator(); iterator.hasNext();) {
            Map.Entry<ReinforcementSignature, Boolean> entry = (Map.Entry<ReinforcementSignature, Boolean>) iterator.next();
            SmartElement enabledReinforcementElement = new DefaultSmartElement("enabledReinforcement");
            entry.getKey().identify(enabledReinforcementElement, entry.getValue().booleanValue());
            enabledReinforcementElement.setAttribute2("enabled", entry.getValue());
            element.addContent2(enabledReinforcementElement);
        }
        for (Iterator iterator = new AutomaticallySortingList(affectedSoilLayers).iterator(); iterator.hasNext();) {
            Map.Entry<Polygon, SoilLayer> entry = (Map.Entry<Polygon, SoilLayer>) iterator.next();
            SmartElement affectedSoilLayerElement = new DefaultSmartElement("affectedSoilLayer");
            // A null layer is labelled substratum in the text. The importer turns a soilLayer
            // index of -1 back into null.
            affectedSoilLayerElement.setAttribute2("technicalSupport", "polygone " + entry.getKey().getName() +
                    " contient " + (entry.getValue() == null ? "substratum" : "«" + entry.getValue().getName() + "»"));
            affectedSoilLayerElement.setAttribute2("polygon", staged.getPolygons().indexOf2(entry.getKey()));
            affectedSoilLayerElement.setAttribute2("soilLayer", staged.getSoilLayers().indexOf2(entry.getValue()));
            element.addContent2(affectedSoilLayerElement);
        }
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        element.setAttribute2("isovalueVisible", isovalueVisible);
        element.setAttribute2("gradientMode", gradientMode);
        element.setAttribute2("isovalueUMin", isovalueUMin);
        element.setAttribute2("isovalueUMax", isovalueUMax);
        element.setAttribute2("earthPressureWizard", earthPressureWizard);
        element.setAttribute2("earthPressureType", earthPressureType);
        // Points are stored by index in staged.getPoints(). The importer treats an absent
        // attribute or -1 as no point.
        element.setAttribute2("pointA", staged.getPoints().indexOf2(pointA));
        element.setAttribute2("pointB", staged.getPoints().indexOf2(pointB));
        element.setAttribute2("n", n);
        element.setAttribute2("frictionAngleCoefficient", frictionAngleCoefficient);
        element.setAttribute2("diagramType", diagramType);
        // The family is written only when set and still listed among the Staged's concrete loads;
        // otherwise the attribute is left out.
        if (earthPressureDistributedLoadFamily != null) {
            int index = staged.getConcreteLoads().indexOf2(earthPressureDistributedLoadFamily);
            if (index == -1) {
                Common.getLogger().warn("The earth pressure distributed load family has an index of -1, it won't be saved");
            }
            else {
                element.setAttribute2("earthPressureDistributedLoadFamily", index);
            }
        }
        // Written as an index into staged.getSafetyFactorSets(). On import, -1 or an absent
        // attribute becomes null.
        element.setAttribute2("templateSafetyFactorSet", staged.getSafetyFactorSets().indexOf2(templateSafetyFactorSet));
        element.setAttribute2("templateSeismicCharacteristicsDefined", templateSeismicCharacteristicsDefined);
        element.setAttribute2("templateAhgCoefficient", templateAhgCoefficient);
        element.setAttribute2("templateAvgCoefficient", templateAvgCoefficient);
        // Template points are written as child elements through XMLUtils, not as attributes.
        element.addContent2(XMLUtils.exportToXML(templateLeftIntervalPoint, "templateLeftIntervalPoint"));
        element.setAttribute2("templateLeftIntervalPointXEntered", templateLeftIntervalPointXEntered);
        element.setAttribute2("templateLeftIntervalPointYEntered", templateLeftIntervalPointYEntered);
        element.addContent2(XMLUtils.exportToXML(templateRightIntervalPoint, "templateRightIntervalPoint"));
        element.setAttribute2("templateRightIntervalPointXEntered", templateRightIntervalPointXEntered);
        element.setAttribute2("templateRightIntervalPointYEntered", templateRightIntervalPointYEntered);
        element.setAttribute2("templateIntervalDivisionCount", templateIntervalDivisionCount);
        element.setAttribute2("templateIntervalDivisionCountEntered", templateIntervalDivisionCountEntered);
        element.setAttribute2("templateConcavityDirection", templateConcavityDirection);
        element.setAttribute2("templateAccuracyOnRadius", templateAccuracyOnRadius);
        element.setAttribute2("templateScanType", templateScanType);
        element.setAttribute2("templateCenterAngle", templateCenterAngle);
        element.setAttribute2("templateCenterAngleEntered", templateCenterAngleEntered);
        element.setAttribute2("templateXf", templateXf);
        element.setAttribute2("templateDiscretization", templateDiscretization);
        for (Comment comment : templateComments) {
            element.addContent2(comment, "templateComment");
        }
        element.setAttribute2("templateSpimpr", templateSpimpr);
        element.setAttribute2("templateNcmax", templateNcmax);
        element.setAttribute2("templateNexter", templateNexter);
        element.setAttribute2("xMinGroundwaterOrdinate", xMinGroundwaterOrdinate);
        element.setAttribute2("xMaxGroundwaterOrdinate", xMaxGroundwaterOrdinate);
        for (WaterproofScreen waterproofScreen : waterproofScreens) {
            element.addContent2(waterproofScreen, "waterproofScreen");
        }
        // Situations are written last, but the importer reads them first, right after creating the
        // stage.
        for (Situation situation : situations) {
            element.addContent2(situation, "situation");
        }
        return element;
    }

	/**
	 * Lays out the printed data page for this stage: its name, envelope mode and tables, segments,
	 * names of the enabled loads and reinforcements by kind, the hydraulic condition, and optional
	 * tables. Each block's height is added to totalHeight so that tables can be truncated to the
	 * space left.
	 */
	public PrintItem getPrintItem(StagePrintType argument) {
		// totalHeight starts at 42 and grows through PageUtils.incrementTotalHeight with 945 as
		// the limit argument. spaceLeft is 945 − totalHeight, and spaceLeft / 15 (integer
		// division) goes to truncateTableBlocks. Example: a totalHeight of 300 gives 645 / 15 =
		// 43.
		int totalHeight = 42;
		int spaceLeft = 0;
		List2<Block> blocks = new SmartList();
		TextBlock textBlock = new TextBlock("nom_de_la_phase", getName());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		spaceLeft = 945 - totalHeight;
		textBlock = new TextBlock("determination_enveloppe", (envelopeManuallyDefined ? Resource.getLabel("manuelle") : Resource.getLabel("automatique")));
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		spaceLeft = 945 - totalHeight;
		// The envelope table is printed only for a manual envelope. The segment table below is
		// printed in both cases.
		if (envelopeManuallyDefined) {
			TableBlock[] blocks1 = TableBlock.truncateTableBlocks("enveloppe_talus", new SlopeEnvelopeTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks1) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
			spaceLeft = 945 - totalHeight;
		}
		TableBlock[] blocks1 = TableBlock.truncateTableBlocks("segments_de_la_phase", new SegmentOfStageTableModel(this), (8 * 7)+2, spaceLeft / 15);
		for (Block block : blocks1) {
			blocks.add(block);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
		}
		TitleBlock titleBlock = new TitleBlock("liste_elements_actives", true, 10);
		blocks.add(titleBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
		// Names of the active elements are joined with a "§" separator
		String activeElementsListString = "";
		Sequence<SingleDistributedLoad> sequence = staged.getCompiledLoads(SingleDistributedLoad.class);
		SingleDistributedLoad[] singleDistributedLoads = sequence.toArray(new SingleDistributedLoad[sequence.size()]);
		// Joins the names of enabled loads of this kind. Example: enabled Q1 and Q2 give "Q1§Q2".
		for(int i = 0; i < singleDistributedLoads.length; i++) {
			if(isLoadEnabled(singleDistributedLoads[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleDistributedLoads[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleDistributedLoads[i].getName());
				}
			}
		}
		// An empty list adds no block, so only kinds with at least one enabled item are printed.
		// The five loops below follow the same pattern.
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_reparties", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleLinearLoad> sequence1 = staged.getCompiledLoads(SingleLinearLoad.class);
		SingleLinearLoad[] singleLinearLoads = sequence1.toArray(new SingleLinearLoad[sequence1.size()]);
		for(int i = 0; i < singleLinearLoads.length; i++) {
			if(isLoadEnabled(singleLinearLoads[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleLinearLoads[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleLinearLoads[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("surcharges_lineaires", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleNail> sequence2 = staged.getCompiledReinforcements(SingleNail.class);
		SingleNail[] singleNails = sequence2.toArray(new SingleNail[sequence2.size()]);
		for(int i = 0; i < singleNails.length; i++) {
			if(isReinforcementEnabled(singleNails[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleNails[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleNails[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("clous", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleAnchor> sequence3 = staged.getCompiledReinforcements(SingleAnchor.class);
		SingleAnchor[] singleAnchors = sequence3.toArray(new SingleAnchor[sequence3.size()]);
		for(int i = 0; i < singleAnchors.length; i++) {
			if(isReinforcementEnabled(singleAnchors[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleAnchors[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleAnchors[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("tirants", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleStrip> sequence4 = staged.getCompiledReinforcements(SingleStrip.class);
		SingleStrip[] singleStrips = sequence4.toArray(new SingleStrip[sequence4.size()]);
		for(int i = 0; i < singleStrips.length; i++) {
			if(isReinforcementEnabled(singleStrips[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleStrips[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleStrips[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("bandes", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		activeElementsListString = "";
		Sequence<SingleStrut> sequence5 = staged.getCompiledReinforcements(SingleStrut.class);
		SingleStrut[] singleStruts = sequence5.toArray(new SingleStrut[sequence5.size()]);
		for(int i = 0; i < singleStruts.length; i++) {
			if(isReinforcementEnabled(singleStruts[i].getSignature())) {
				if(activeElementsListString.isEmpty()) {
					activeElementsListString = activeElementsListString.concat(singleStruts[i].getName());
				} else {
					activeElementsListString = activeElementsListString.concat("§" + singleStruts[i].getName());
				}
			}
		}
		if (!activeElementsListString.isEmpty()) {
			textBlock = new TextBlock("butons", activeElementsListString);
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		}
		textBlock = new TextBlock("condition_hydraulique", hydraulicConditionType.toString());
		blocks.add(textBlock);
		totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		// GROUNDWATER prints the surface table and, when defined, the bottom table.
		switch (hydraulicConditionType) {
		case GROUNDWATER:
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("nappe_toit", new GroundwaterTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
			if (isGroundwaterBottomDefined()) {
				spaceLeft = 945 - totalHeight;
				TableBlock[] blocks3 = TableBlock.truncateTableBlocks("nappe_fond", new GroundwaterBottomTableModel(this), (8 * 7)+2, spaceLeft / 15);
				for (Block block : blocks3) {
					blocks.add(block);
					totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
				}
			}
			break;
		// The mesh case prints the subdivision count and then falls into default's break.
		case INTERSTITIAL_PRESSURES_MESH:
			textBlock = new TextBlock("decoupage_pour_zonage", Integer.toString(getCalculationSubdivisionCount()));
			blocks.add(textBlock);
			totalHeight = PageUtils.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
		default:
			break;
		}
		// Printed for any hydraulic type while the external groundwater is manually defined.
		if (externalGroundwaterManuallyDefined) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("nappe_exterieure", new ExternalGroundwaterTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		if (ruValueByLayer) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("tableau_coefficient_ru", new RuValueTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		if (qMultiplicatorEnabled) {
			spaceLeft = 945 - totalHeight;
			TableBlock[] blocks2 = TableBlock.truncateTableBlocks("tableau_multiplicateurs_q", new QMultiplicatorTableModel(this), (8 * 7)+2, spaceLeft / 15);
			for (Block block : blocks2) {
				blocks.add(block);
				totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
			}
		}
		// The title shows the stage's 1-based position in staged.getStages().
		final String stageTitle = Resource.getLabel("donnees_phase") + " " + (staged.getStages().indexOf2(this) + 1);
		return new DataPrintItem(this, stageTitle, PageUtils.layoutDataPageBlocks(this, blocks, 1, stageTitle));
	}

	/**
	 * Static helpers used by cloneStage take the target stage explicitly, because its lambdas run
	 * while another StandardStage is being filled.
	 */
	private static WaterproofScreen cloneWaterproofScreenForStage(StandardStage stage, WaterproofScreen waterproofScreen) {
		return waterproofScreen.cloneWaterproofScreen(stage);
	}

	private static Comment cloneTemplateCommentForStage(StandardStage stage, Comment templateComment) {
		return templateComment.cloneComment(stage);
	}

	private static Comment cloneCommentForStage(StandardStage stage, Comment comment) {
		return comment.cloneComment(stage);
	}

	/**
	 * Looks up each corner in the table of copied nodes, so the new triangle refers to the copy's
	 * nodes, never to this stage's.
	 */
	private static MeshTriangle createMeshTriangleForStage(StandardStage stage, Map meshNodesLookupTable, MeshTriangle meshTriangle) {
		return new StandardMeshTriangle(stage, (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode1()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode2()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode3()));
	}

	private static ExternalGroundwaterPoint cloneExternalGroundwaterPointForStage(StandardStage stage, ExternalGroundwaterPoint externalGroundwaterPoint) {
		return externalGroundwaterPoint.cloneExternalGroundwaterPoint(stage);
	}

	private static GroundwaterBottomPoint cloneGroundwaterBottomPointForStage(StandardStage stage, GroundwaterBottomPoint groundwaterBottomPoint) {
		return groundwaterBottomPoint.cloneGroundwaterBottomPoint(stage);
	}

	private static GroundwaterPoint cloneGroundwaterPointForStage(StandardStage stage, GroundwaterPoint groundwaterPoint) {
		return groundwaterPoint.cloneGroundwaterPoint(stage);
	}

	private static Situation cloneSituationForStage(StandardStage stage, Situation situation) {
		return situation.cloneSituation(stage, true);
	}

	/**
	 * Instance helpers used by the copy constructor clone against this, the stage still under
	 * construction.
	 */
	private WaterproofScreen cloneWaterproofScreenForThis(WaterproofScreen waterproofScreen) {
		return waterproofScreen.cloneWaterproofScreen(this);
	}

	private Comment cloneTemplateCommentForThis(Comment comment) {
		return comment.cloneComment(this);
	}

	private Comment cloneCommentForThis(Comment comment) {
		return comment.cloneComment(this);
	}

	/**
	 * Same lookup as createMeshTriangleForStage, with this as owner.
	 */
	private MeshTriangle createMeshTriangleForThis(Map meshNodesLookupTable, MeshTriangle meshTriangle) {
		return new StandardMeshTriangle(this, (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode1()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode2()), (MeshNode) meshNodesLookupTable.get(meshTriangle.getNode3()));
	}

	private ExternalGroundwaterPoint cloneExternalGroundwaterPointForThis(ExternalGroundwaterPoint externalGroundwaterPoint) {
		return externalGroundwaterPoint.cloneExternalGroundwaterPoint(this);
	}

	private GroundwaterBottomPoint cloneGroundwaterBottomPointForThis(GroundwaterBottomPoint groundwaterBottomPoint) {
		return groundwaterBottomPoint.cloneGroundwaterBottomPoint(this);
	}

	private GroundwaterPoint cloneGroundwaterPointForThis(GroundwaterPoint groundwaterPoint) {
		return groundwaterPoint.cloneGroundwaterPoint(this);
	}

	/**
	 * Rebuilds a StandardStage from its element. It starts from the first constructor, so every
	 * map is already seeded from the Staged, and it overwrites only what the file holds. Absent
	 * attributes fall back to the constructor's defaults, except for the safety factor set (null)
	 * and the U range (computed from the nodes). Some keys have a fallback name:
	 * hydraulicConditionsType for hydraulicConditionType, and calculationSubdivisionsCount for
	 * calculationSubdivisionCount.
	 */
	public static class StandardStageImporter implements XMLImporter<StandardStage> {
		@Override
		public StandardStage importFromXML(final SmartElement smartElement, final ReferenceContainer
                                                                            referenceContainer)
                                                                                throws ReferenceNotFoundException,
                                                                                       Exception {
			// The caller must have registered the owning Staged under the key staged.
			Staged staged = (Staged)referenceContainer.getReference("staged");

			// STAGE
			StandardStage stage = new StandardStage(staged, smartElement.getAttributeValue2("name"));
			// The stage is registered before its children are imported, so a child importer
			// resolving stage or examinable gets this instance.
			referenceContainer.addReference("stage", stage);
			referenceContainer.addReference("examinable", stage);

			// SITUATIONS
			for (SmartElement situationSmartElement : smartElement.getChildren2("situation")) {
				// Children without a type attribute default to the standard implementation. A type
				// the importer does not know yields null and is only logged.
				String type = (situationSmartElement.attributeExists2("type")) ?
					situationSmartElement.getAttributeValue2("type") : StandardSituation.class.getSimpleName();
				Situation situation = AutomaticXMLImporter.instance(Situation.class).importFromXML(type,
					situationSmartElement, referenceContainer);
				if (situation != null) {
					stage.situations.add(situation);
				} else {
					Common.getLogger().warn("Unknown type of situation found (" + type + ")");
				}
			}

			// HYDRAULIC CONDITIONS TYPE
			stage.hydraulicConditionType = smartElement.getAttributeValue2(HydraulicConditionType.class,
				"hydraulicConditionType", smartElement.getAttributeValue2(HydraulicConditionType.class,
					"hydraulicConditionsType"));

			// GROUNDWATER POINTS
			referenceContainer.addReference("groundwaterHolder", stage);
			// The stage was registered as groundwaterHolder just before, so the point importers
			// can resolve it.
			for (SmartElement groundwaterPointSmartElement :
			     smartElement.getChildren2("groundwaterPoint")) {
				String type = (groundwaterPointSmartElement.attributeExists2("type")) ?
					groundwaterPointSmartElement.getAttributeValue2("type") :
					StandardGroundwaterPoint.class.getSimpleName();
				GroundwaterPoint groundwaterPoint =
					AutomaticXMLImporter.instance(GroundwaterPoint.class).importFromXML(type,
						groundwaterPointSmartElement, referenceContainer);
				if (groundwaterPoint != null) {
					stage.groundwaterPoints.add(groundwaterPoint);
				} else {
					Common.getLogger().warn("Unknown type of groundwater point found (" + type + ")");
				}
			}

			// GROUNDWATER BOTTOM POINTS
			stage.groundwaterBottomDefined =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "groundwaterBottomDefined");
			for (SmartElement groundwaterBottomPointSmartElement :
			     smartElement.getChildren2("groundwaterBottomPoint")) {
				String type = (groundwaterBottomPointSmartElement.attributeExists2("type")) ?
					groundwaterBottomPointSmartElement.getAttributeValue2("type") :
					StandardGroundwaterBottomPoint.class.getSimpleName();
				GroundwaterBottomPoint groundwaterBottomPoint =
					AutomaticXMLImporter.instance(GroundwaterBottomPoint.class).importFromXML(type,
						groundwaterBottomPointSmartElement, referenceContainer);
				if (groundwaterBottomPoint != null) {
					stage.groundwaterBottomPoints.add(groundwaterBottomPoint);
				} else {
					Common.getLogger().warn("Unknown type of groundwater bottom point found (" + type + ")");
				}
			}

			// EXTERNAL GROUNDWATER POINTS
			stage.externalGroundwaterManuallyDefined =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "externalGroundwaterManuallyDefined", false);
			for (SmartElement externalGroundwaterPointSmartElement :
			     smartElement.getChildren2("externalGroundwaterPoint")) {
				String type = (externalGroundwaterPointSmartElement.attributeExists2("type")) ?
					externalGroundwaterPointSmartElement.getAttributeValue2("type") :
					StandardExternalGroundwaterPoint.class.getSimpleName();
				ExternalGroundwaterPoint externalGroundwaterPoint =
					AutomaticXMLImporter.instance(ExternalGroundwaterPoint.class).importFromXML(type,
						externalGroundwaterPointSmartElement, referenceContainer);
				if (externalGroundwaterPoint != null) {
					stage.externalGroundwaterPoints.add(externalGroundwaterPoint);
				} else {
					Common.getLogger().warn(
						"Unknown type of external groundwater point found (" + type + ")");
				}
			}

			// MESH NODES
			referenceContainer.addReference("meshable", stage);

			// Mesh nodes may be stored under either the "meshPoint" or the "meshNode" element name
			List2<SmartElement> meshNodesSmartElements = new SmartList<SmartElement>();
			// Nodes stored under meshPoint are read before those under meshNode, and both kinds
			// are accepted. Order matters because the list keeps this order.
			meshNodesSmartElements.addAll(smartElement.getChildren2("meshPoint"));
			meshNodesSmartElements.addAll(smartElement.getChildren2("meshNode"));

			for (SmartElement meshNodeSmartElement : meshNodesSmartElements) {
				String type = (meshNodeSmartElement.attributeExists2("type")) ?
					meshNodeSmartElement.getAttributeValue2("type") : StandardMeshNode.class.getSimpleName();
				MeshNode meshNode = AutomaticXMLImporter.instance(MeshNode.class).importFromXML(type,
					meshNodeSmartElement, referenceContainer);
				if (meshNode != null) {
					stage.meshNodes.add(meshNode);
				} else {
					Common.getLogger().warn("Unknown type of mesh node found (" + type + ")");
				}
			}

			// MESH TRIANGLES
			for (SmartElement meshTriangleSmartElement :
			     smartElement.getChildren2("meshTriangle")) {
				String type = (meshTriangleSmartElement.attributeExists2("type")) ?
					meshTriangleSmartElement.getAttributeValue2("type") :
					StandardMeshTriangle.class.getSimpleName();
				MeshTriangle meshTriangle = AutomaticXMLImporter.instance(MeshTriangle.class).importFromXML(
					type, meshTriangleSmartElement, referenceContainer);
				if (meshTriangle != null) {
					stage.meshTriangles.add(meshTriangle);
				} else {
					Common.getLogger().warn("Unknown type of mesh triangle found (" + type + ")");
				}
			}

			// RU VALUES
			stage.ruValueByLayer = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "ruValueByLayer");
			// Puts into the map the constructor seeded, so layers without an entry in the file
			// keep 0.0. NaN or infinite values are read as 0.
			for (SmartElement ruValueSmartElement : smartElement.getChildren2("ruValue")) {
				double value = ruValueSmartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ruValue");
				if (Double.isNaN(value) || Double.isInfinite(value)) {
					value = 0.0;
				}
				stage.ruValues.put(
					staged.getSoilLayer(
						ruValueSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer")),
						value);
			}

			// LOAD Q MULTIPLICATORS
			stage.qMultiplicatorEnabled =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "qMultiplicatorEnabled", false);
			for (SmartElement qMultiplicatorSmartElement : smartElement.getChildren2("qMultiplicator")) {
				// Boxed so the NaN and infinity checks can be made on the value itself; a bad
				// value becomes 1.0.
				Double value = qMultiplicatorSmartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qMultiplicator");
				if (value.isNaN() || value.isInfinite()) {
					value = 1.0;
				}
				// A single load is referenced by its index. A family member is referenced by the
				// family index plus a member index, and the member's signature becomes the key.
				if (qMultiplicatorSmartElement.attributeExists2("load")) {
					stage.qMultiplicators.put(((SingleLoad)staged.getConcreteLoad(
						qMultiplicatorSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "load")))
							.getSignature(), value);
				} else if (qMultiplicatorSmartElement.attributeExists2("family")) {
					stage.qMultiplicators.put(((CompoundLoad)staged.getConcreteLoad(
						qMultiplicatorSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "family")))
							.getLoadAt(qMultiplicatorSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
							"member")).getSignature(), value);
				} else {
					Common.getLogger().warn("A load Q multiplicator entry was not restored from project " +
					                        "file (wrong attributes)");
				}
			}

			// CALCULATION SUBDIVISION COUNT
			stage.calculationSubdivisionCount = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
				"calculationSubdivisionCount", smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
					"calculationSubdivisionsCount"));

			// ENVELOPE MANUALLY DEFINED
			stage.envelopeManuallyDefined =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "envelopeManuallyDefined", false);

			// ENVELOPE SEGMENTS
			if (smartElement.childExists2("envelope")) {
				// Each child element is one segment. An index the Staged does not have throws
				// IndexOutOfBoundsException, and that segment is skipped with a warning.
				Sequence<SmartElement> envelopeSegmentSmartElements =
					smartElement.getChild2("envelope").getChildren2();
				List2<Segment> list = new SmartList<Segment>();
				for (int i = 0; i < envelopeSegmentSmartElements.size(); i++) {
					try {
						list.add(staged.getSegment(envelopeSegmentSmartElements.get(i).getAttributeValue2(
							XMLExportablePrototype.INTEGER, "index")));
					} catch (IndexOutOfBoundsException e) {
						Common.getLogger().warn("An envelope segment was not restored from project file " +
						                        "(segment was -1)");
					}
				}
				// The envelope is replaced only when an envelope element exists; otherwise the
				// constructor's empty sequence stays.
				stage.envelopeSegments = list;
			}

			// ENABLED POLYGONS
			for (SmartElement enabledPolygonSmartElement : smartElement.getChildren2("enabledPolygon")) {
				int polygon = enabledPolygonSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				// Only non-negative polygon indexes are restored. A -1 entry leaves that polygon
				// at its seeded value of true.
				if (polygon > -1) {
					stage.enabledPolygons.put(staged.getPolygon(polygon),
						enabledPolygonSmartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else {
					Common.getLogger().warn("An enabled polygon entry was not restored from project file " +
					                        "(polygon was -1)");
				}
			}

			// ENABLED LOADS
			for (SmartElement enabledLoadSmartElement : smartElement.getChildren2("enabledLoad")) {
				// Same load or family-plus-member addressing as the q multiplicators above.
				if (enabledLoadSmartElement.attributeExists2("load")) {
					stage.enabledLoads.put(((SingleLoad)staged.getConcreteLoad(
						enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "load"))).getSignature(),
						enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledLoadSmartElement.attributeExists2("family")) {
					stage.enabledLoads.put(((CompoundLoad)staged.getConcreteLoad(
						enabledLoadSmartElement
							.getAttributeValue2(XMLExportablePrototype.INTEGER, "family")))
								.getLoadAt(enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "member"))
									.getSignature(),
						enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else {
					Common.getLogger().warn("An enabled load entry was not restored from project file " +
					                        "(wrong attributes)");
				}
			}

			// ENABLED REINFORCEMENTS
			for (SmartElement enabledReinforcementSmartElement :
			     smartElement.getChildren2("enabledReinforcement")) {
				// Reinforcements use the same addressing, with the single index stored under
				// reinforcement.
				if (enabledReinforcementSmartElement.attributeExists2("reinforcement")) {
					stage.enabledReinforcements.put(((SingleReinforcement)staged.getConcreteReinforcement(
						enabledReinforcementSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "reinforcement")))
							.getSignature(),
						enabledReinforcementSmartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else if (enabledReinforcementSmartElement.attributeExists2("family")) {
					stage.enabledReinforcements.put(((CompoundReinforcement)staged.getConcreteReinforcement(
						enabledReinforcementSmartElement
							.getAttributeValue2(XMLExportablePrototype.INTEGER, "family")))
								.getReinforcementAt(enabledReinforcementSmartElement
									.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature(),
						enabledReinforcementSmartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled"));
				} else {
					Common.getLogger().warn("An enabled reinforcement entry was not restored from project " +
					                        "file (wrong attributes)");
				}
			}

			// AFFECTED SOIL LAYERS
			for (SmartElement affectedSoilLayerSmartElement :
			     smartElement.getChildren2("affectedSoilLayer")) {
				int polygon = affectedSoilLayerSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				int soilLayer = affectedSoilLayerSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
				// A valid polygon with soilLayer -1 is restored as a null layer. A polygon index
				// of -1 is only logged.
				if (polygon > -1 && soilLayer > -1) {
					stage.affectedSoilLayers.put(staged.getPolygon(polygon), staged.getSoilLayer(soilLayer));
				} else if (polygon > -1 && soilLayer == -1) {
					stage.affectedSoilLayers.put(staged.getPolygon(polygon), null);
				} else {
					Common.getLogger().warn("An affected soil layer entry was not restored from project " +
					                        "file (polygon was -1)");
				}
			}

			// COMMENTS
			referenceContainer.addReference("commentable", stage);
			// The stage is registered as commentable before the comments are imported.
			for (SmartElement commentSmartElement : smartElement.getChildren2("comment")) {
				String type = (commentSmartElement.attributeExists2("type")) ?
					commentSmartElement.getAttributeValue2("type") :
					StandardComment.class.getSimpleName();
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type,
					commentSmartElement, referenceContainer);
				if (comment != null) {
					stage.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}

			// ISOVALUE VISIBLE
			stage.isovalueVisible = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "isovalueVisible", false);

			// GRADIENT MODE
			stage.gradientMode = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gradientMode", false);

			// ISOVALUE U MIN
			stage.isovalueUMin = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueUMin",
				calculateUMin(stage));

			// ISOVALUE U MAX
			stage.isovalueUMax = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueUMax",
				calculateUMax(stage));

			// EARTH PRESSURE WIZARD
			stage.earthPressureWizard = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "earthPressureWizard", false);

			// EARTH PRESSURE TYPE
			stage.earthPressureType = smartElement.getAttributeValue2(EarthPressureType.class,
				"earthPressureType", EarthPressureType.ACTIVE_EARTH_PRESSURE);

			// POINT A
			int pointA = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "pointA", -1);
			// Only a non-negative index resolves a point; otherwise the constructor's null stays.
			if (pointA > -1) {
				stage.pointA = staged.getPoint(pointA);
			}

			// POINT B
			int pointB = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "pointB", -1);
			if (pointB > -1) {
				stage.pointB = staged.getPoint(pointB);
			}

			// N
			stage.n = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "n", 10);

			// FRICTION ANGLE COEFFICIENT
			stage.frictionAngleCoefficient = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
				"frictionAngleCoefficient", 0.0);

			// DIAGRAM TYPE
			stage.diagramType = smartElement.getAttributeValue2(DiagramType.class, "diagramType",
				DiagramType.TRAPEZOIDAL_CONTINUOUS);

			// EARTH PRESSURE DISTRIBUTED LOAD FAMILY
			if (smartElement.attributeExists2("earthPressureDistributedLoadFamily")) {
				// A stored index that points at a load other than a distributed load family raises
				// ClassCastException. It is logged, and the field stays null.
				try {
					stage.earthPressureDistributedLoadFamily =
						(DistributedLoadFamily)staged.getConcreteLoad(
							smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "earthPressureDistributedLoadFamily"));
				} catch (ClassCastException e) {
					Common.getLogger().warn("A load that is not a distributed load family cannot be " +
					                        "affected as an earth pressure distributed load family");
				}
			}

			// TEMPLATE SAFETY FACTOR SET
			int index = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "templateSafetyFactorSet", -1);
			// Unlike the constructor, which takes the Staged's default set, an absent or -1 index
			// gives null here.
			if (index > -1) {
				stage.templateSafetyFactorSet = staged.getSafetyFactorSet(index);
			} else {
				stage.templateSafetyFactorSet = null;
			}

			// TEMPLATE SEISMIC CHARACTERISTICS DEFINED
			stage.templateSeismicCharacteristicsDefined =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateSeismicCharacteristicsDefined", false);

			// TEMPLATE AHG COEFFICIENT
			stage.templateAhgCoefficient = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
				"templateAhgCoefficient", 0.0);

			// TEMPLATE AVG COEFFICIENT
			stage.templateAvgCoefficient = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
				"templateAvgCoefficient", 0.0);

			// TEMPLATE LEFT INTERVAL POINT
			if (smartElement.childExists2("templateLeftIntervalPoint")) {
				// An absent child resets the point to (0, 0), the same as the constructor's
				// Point2D.Double().
				stage.templateLeftIntervalPoint.setLocation(XMLUtils.importPointFromXML(
					smartElement.getChild2("templateLeftIntervalPoint")));
			} else {
				stage.templateLeftIntervalPoint.setLocation(0.0, 0.0);
			}

			// TEMPLATE LEFT INTERVAL POINT X ENTERED
			stage.templateLeftIntervalPointXEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateLeftIntervalPointXEntered", false);

			// TEMPLATE LEFT INTERVAL POINT Y ENTERED
			stage.templateLeftIntervalPointYEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateLeftIntervalPointYEntered", false);

			// TEMPLATE RIGHT INTERVAL POINT
			if (smartElement.childExists2("templateRightIntervalPoint")) {
				stage.templateRightIntervalPoint.setLocation(XMLUtils.importPointFromXML(
					smartElement.getChild2("templateRightIntervalPoint")));
			} else {
				stage.templateRightIntervalPoint.setLocation(0.0, 0.0);
			}

			// TEMPLATE RIGHT INTERVAL POINT X ENTERED
			stage.templateRightIntervalPointXEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateRightIntervalPointXEntered", false);

			// TEMPLATE RIGHT INTERVAL POINT Y ENTERED
			stage.templateRightIntervalPointYEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateRightIntervalPointYEntered", false);

			// TEMPLATE INTERVAL DIVISION COUNT
			stage.templateIntervalDivisionCount =
				smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "templateIntervalDivisionCount", 0);

			// TEMPLATE INTERVAL DIVISION COUNT ENTERED
			stage.templateIntervalDivisionCountEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateIntervalDivisionCountEntered", false);

			// TEMPLATE CONCAVITY DIRECTION
			stage.templateConcavityDirection = smartElement.getAttributeValue2(ConcavityDirection.class,
				"templateConcavityDirection", ConcavityDirection.CONCAVITY_UPWARD);

			// TEMPLATE ACCURACY ON RADIUS
			stage.templateAccuracyOnRadius = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
				"templateAccuracyOnRadius", 0.01);

			// TEMPLATE SCAN TYPE
			stage.templateScanType = smartElement.getAttributeValue2(ScanType.class, "templateScanType",
				ScanType.BY_STEPS_OF_10_DEGREES);

			// TEMPLATE CENTER ANGLE
			stage.templateCenterAngle = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "templateCenterAngle", 0.0);

			// TEMPLATE CENTER ANGLE ENTERED
			stage.templateCenterAngleEntered =
				smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "templateCenterAngleEntered", false);

			// TEMPLATE XF
			stage.templateXf = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "templateXf", 1.0);

			// TEMPLATE DISCRETIZATION
			stage.templateDiscretization = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
				"templateDiscretization", 100);

			// TEMPLATE COMMENTS
			referenceContainer.addReference("commentable", stage);
			// commentable is registered again, to the same stage, before the template comments are
			// read.
			for (SmartElement templateCommentSmartElement
					: smartElement.getChildren2("templateComment")) {
			String type = (templateCommentSmartElement.attributeExists2("type")) ?
						templateCommentSmartElement.getAttributeValue2("type") :
						StandardComment.class.getSimpleName();
			Comment templateComment = AutomaticXMLImporter.instance(Comment.class)
					.importFromXML(type, templateCommentSmartElement, referenceContainer);
				if (templateComment != null) {
					stage.templateComments.add(templateComment);
				} else {
					Common.getLogger().warn("Unknown type of template comment found (" + type + ")");
				}
			}

			// TEMPLATE FINISH CRITERIA
			stage.templateSpimpr = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "templateSpimpr", 2.0);
			stage.templateNcmax = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "templateNcmax", 10.0);
			stage.templateNexter = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "templateNexter", 1.0);

			// GROUNDWATER ORDINATES AT X MIN AND X MAX
			stage.xMinGroundwaterOrdinate =
				smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMinGroundwaterOrdinate", 0.0);
			stage.xMaxGroundwaterOrdinate =
				smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMaxGroundwaterOrdinate", 0.0);

			// WATERPROOF SCREENS
			referenceContainer.addReference("waterproofScreened", stage);
			for (SmartElement waterproofScreenSmartElement :
			     smartElement.getChildren2("waterproofScreen")) {
				// Unlike other children, a waterproof screen has no default type, so the type must
				// be stored in the file.
				String type = waterproofScreenSmartElement.getAttributeValue2("type");
				WaterproofScreen waterproofScreen =
					AutomaticXMLImporter.instance(WaterproofScreen.class)
						.importFromXML(type, waterproofScreenSmartElement, referenceContainer);
				if (waterproofScreen != null) {
					stage.waterproofScreens.add(waterproofScreen);
				} else {
					Common.getLogger().warn(
						"Unknown type of waterproof screen found (" + type + ")");
				}
			}

			// The isovalue data is not in the file. A reloaded stage shows no isovalues until
			// compileIsovalue runs.
			return stage;
		}

        /** Calculates the minimum pressure value on the stage (negative pressures count as zero). **/
        private static double calculateUMin(StandardStage stage) {
            // No nodes gives 0, matching the constructor default. Example: pressures -3, 4 and 10
            // clamp to 0, 4 and 10, so the result is 0.
            if (stage.getMeshNodeCount() == 0) {
                return 0;
            }

            // Starts at the largest double so that the first node always replaces it.
            double uMin = Double.MAX_VALUE;
            for (MeshNode meshNode : stage.meshNodes) {
                double pressure = Math.max(meshNode.getPressure(), 0);
                if (pressure < uMin) {
                    uMin = pressure;
                }
            }
            return uMin;
        }

        /** Calculates the maximum pressure value on the stage (negative pressures count as zero). **/
        private static double calculateUMax(StandardStage stage) {
            // No nodes gives 1, matching the constructor default. Example: pressures -3, 4 and 10
            // give 10.
            if (stage.getMeshNodeCount() == 0) {
                return 1;
            }

            // -Double.MAX_VALUE is the most negative finite double, unlike Double.MIN_VALUE, which
            // is the smallest positive one.
            double uMax = -Double.MAX_VALUE;
            for (MeshNode meshNode : stage.meshNodes) {
                double pressure = Math.max(meshNode.getPressure(), 0);
                if (pressure > uMax) {
                    uMax = pressure;
                }
            }
            return uMax;
        }
    }
}
