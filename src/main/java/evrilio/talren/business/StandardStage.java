package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import evrilio.common.GradientManager;
import evrilio.common.List2;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.xml.XMLExportable;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;

/**
 * Phase standard.
 */
public class StandardStage implements Stage,
        ComplexPaintable<StandardStage.StandardStagePainterHelper>,
        XMLExportable<StandardStage, StandardStage.StandardStageImporter>
{
    public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper
    {
        List2<GroundwaterPoint> getGroundwaterPoints();

        List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();

        List2<MeshTriangle> getMeshTriangles();

        List2<IsovalueTriangle> getIsovalueTriangles();

        List2<Line2D> getGroundwaterLines();

        List2<MeshNode> getMeshNodes();

        List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();

        List2<Comment> getComments();
    }

    private final Staged staged;
    private String name;
    
    // Situations
    private final List2<Situation> situations;
    
    // Conditions hydrauliques
    private HydraulicConditionType hydraulicConditionType;
    private final List2<GroundwaterPoint> groundwaterPoints;
    private boolean groundwaterBottomDefined;
    private final List2<GroundwaterBottomPoint> groundwaterBottomPoints;
    private boolean externalGroundwaterManuallyDefined;
    private final List2<ExternalGroundwaterPoint> externalGroundwaterPoints;
    private final List2<MeshNode> meshNodes;
    private final List2<MeshTriangle> meshTriangles;
    private boolean ruValueByLayer;
    private final Map<SoilLayer, Double> ruValues;
    private boolean qMultiplicatorEnabled;
    private final Map<LoadSignature, Double> qMultiplicators;
    private int calculationSubdivisionCount;
    private boolean envelopeManuallyDefined;
    private Sequence<Segment> envelopeSegments;
    
    private Situation currentSituation;
    private final Map<Polygon, Boolean> enabledPolygons;
    private final Map<LoadSignature, Boolean> enabledLoads;
    private final Map<ReinforcementSignature, Boolean> enabledReinforcements;
    private final Map<Polygon, SoilLayer> affectedSoilLayers;
    
    // Commentaires
    private final List2<Comment> comments;
    
    // Isovaleurs
    private final List2<IsovalueTriangle> isovalueTriangles;
    private IsovalueZoneMap isovalueZoneMap;
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private final List2<Line2D> groundwaterLines;
    private boolean isovalueVisible;
    private boolean gradientMode;
    private double isovalueUMin;
    private double isovalueUMax;
    
    // Calcul de pousses
    private boolean earthPressureWizard;
    private EarthPressureType earthPressureType;
    private Point pointA;
    private Point pointB;
    private int n;
    private double frictionAngleCoefficient;
    private DiagramType diagramType;
    private DistributedLoadFamily earthPressureDistributedLoadFamily;
    
    // Default values
    private SafetyFactorSet templateSafetyFactorSet;
    
    private boolean templateSeismicCharacteristicsDefined;
    private double templateAhgCoefficient;
    private double templateAvgCoefficient;
    
    private final Point2D templateLeftIntervalPoint;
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
        this.staged = staged;
        
        // Nom de la phase
        if (name == null)
        {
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
        // Every soil layer gets an explicit ru of 0.0, so lookups for known layers find a value
        // rather than a missing key.
        for (SoilLayer soilLayer : staged.getSoilLayers())
        {
            ruValues.put(soilLayer, 0.0);
        }
        
        // Multiplicateurs de q
        qMultiplicatorEnabled = false;
        qMultiplicators = new HashMap<>();
        // Each compiled load starts with a multiplier of 1.0, so enabling q multiplication without
        // edits leaves loads at their nominal value.
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            qMultiplicators.put(singleLoad.getSignature(), 1.0);
        }
        
        // The default calculation subdivision count is 5.
        calculationSubdivisionCount = 5;
        envelopeManuallyDefined = false;
        envelopeSegments = new SmartList<>();
        
        // Activation / desactivation d'entites graphiques
        currentSituation = null;
        
        enabledPolygons = new HashMap<>();
        // Every polygon starts enabled, while loads and reinforcements below start disabled. A new
        // stage shows all soil but no actions until they are switched on.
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
            // The soil layer for each polygon is captured per stage, so later stages can reassign
            // a polygon's layer without touching this one.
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
        // The default isovalue range is [0, 1].
        isovalueUMax = 1.0;
        
        // Calcul de pousses
        earthPressureWizard = false;
        earthPressureType = EarthPressureType.ACTIVE_EARTH_PRESSURE;
        pointA = null;
        pointB = null;
        // The default value of n is 10.
        n = 10;
        frictionAngleCoefficient = 0.0;
        diagramType = DiagramType.TRAPEZOIDAL_CONTINUOUS;
        earthPressureDistributedLoadFamily = null;
        
        // Default values
        templateSafetyFactorSet = staged.getDefaultSafetyFactorSet();
        
        templateSeismicCharacteristicsDefined = false;
        templateAhgCoefficient = 0.0;
        templateAvgCoefficient = 0.0;
        
        // Interval points start at (0, 0). The matching Entered flags, all false, are what mark
        // them as not yet given by the user.
        templateLeftIntervalPoint = new Point2D.Double();
        templateLeftIntervalPointXEntered = false;
        templateLeftIntervalPointYEntered = false;
        
        templateRightIntervalPoint = new Point2D.Double();
        templateRightIntervalPointXEntered = false;
        templateRightIntervalPointYEntered = false;
        
        templateIntervalDivisionCount = 0;
        templateIntervalDivisionCountEntered = false;
        
        templateConcavityDirection = ConcavityDirection.CONCAVITY_UPWARD;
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
        
        // Each groundwater point is mapped through a per-element copy, so edits in this stage do
        // not reach the source stage's list. The same pattern is used for bottom points, external
        // points, comments, template comments and waterproof screens.
        groundwaterPoints = new SmartList<>(stage.getGroundwaterPoints(),
                groundwaterPoint -> _lambda$new$0(groundwaterPoint));
        
        groundwaterBottomDefined = stage.isGroundwaterBottomDefined();
        
        groundwaterBottomPoints = new SmartList<>(stage.getGroundwaterBottomPoints(),
                groundwaterBottomPoint -> _lambda$new$1(groundwaterBottomPoint));
        
        externalGroundwaterManuallyDefined = stage.isExternalGroundwaterManuallyDefined();
        externalGroundwaterPoints = new SmartList<>(stage.getExternalGroundwaterPoints(),
                externalGroundwaterPoint -> _lambda$new$2(externalGroundwaterPoint));
        
        meshNodes = new SmartList<>();
        // Maps each source mesh node to its copy. The triangle copy below resolves its vertices
        // through this table, so it must be complete before meshTriangles is built. Otherwise
        // copied triangles would point at the source stage's nodes.
        Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
        for (MeshNode meshNode : stage.getMeshNodes())
        {
            MeshNode newMeshNode = new StandardMeshNode(this, meshNode.getX(), meshNode.getY(), meshNode.getPressure(),
                    meshNode.getPotential());
            meshNodesLookupTable.put(meshNode, newMeshNode);
            meshNodes.add(newMeshNode);
        }
        // Built after the node loop on purpose: the lambda reads meshNodesLookupTable, which is
        // only full once every source node has been copied.
        meshTriangles = new SmartList<>(stage.getMeshTriangles(),
                meshTriangle -> _lambda$new$3(meshNodesLookupTable, meshTriangle));
        
        // Coefficient ru
        ruValueByLayer = stage.isRuValueByLayer();
        ruValues = new HashMap<>();
        // Keys come from this stage's staged, not from the source stage. A layer that exists only
        // here gets whatever the source returns for it, and layers known only to the source are
        // dropped.
        for (SoilLayer soilLayer : staged.getSoilLayers())
        {
            ruValues.put(soilLayer, stage.getRuValueForLayer(soilLayer));
        }
        
        // Multiplicateurs de q
        qMultiplicatorEnabled = stage.isQMultiplicatorEnabled();
        qMultiplicators = new HashMap<>();
        // Like ru values, multipliers are keyed by the signatures of the current compiled loads.
        // The source stage is only asked for values, one load at a time.
        for (SingleLoad singleLoad : staged.getCompiledLoads())
        {
            LoadSignature loadSignature = singleLoad.getSignature();
            qMultiplicators.put(loadSignature, stage.getQMultiplicatorForLoad(loadSignature));
        }
        
        calculationSubdivisionCount = stage.getCalculationSubdivisionCount();
        envelopeManuallyDefined = stage.isEnvelopeManuallyDefined();
        // The envelope is a cloned sequence, so segment list changes in either stage do not affect
        // the other.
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
        comments = new SmartList<>(stage.getComments(), comment -> _lambda$new$4(comment));
        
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
        // The points are taken as returned by the source stage. They are not rebuilt here, unlike
        // the mesh nodes and the points held in lists.
        pointA = stage.getPointA();
        pointB = stage.getPointB();
        n = stage.getN();
        frictionAngleCoefficient = stage.getFrictionAngleCoefficient();
        diagramType = stage.getDiagramType();
        // The earth-pressure load family is never inherited and stays null, as it does in the
        // first constructor.
        earthPressureDistributedLoadFamily = null;
        
        // Default values
        templateSafetyFactorSet = stage.getTemplateSafetyFactorSet();
        
        templateSeismicCharacteristicsDefined = stage.isTemplateSeismicCharacteristicsDefined();
        templateAhgCoefficient = stage.getTemplateAhgCoefficient();
        templateAvgCoefficient = stage.getTemplateAvgCoefficient();
        
        // A new Point2D is built from the coordinates, so the two stages never share a mutable
        // interval point.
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
        
        templateComments = new SmartList<>(stage.getTemplateComments(), comment -> _lambda$new$5(comment));
        
        // Constantes
        templateSpimpr = stage.getTemplateSpimpr();
        templateNcmax = stage.getTemplateNcmax();
        templateNexter = stage.getTemplateNexter();
        
        xMinGroundwaterOrdinate = stage.getXMinGroundwaterOrdinate();
        xMaxGroundwaterOrdinate = stage.getXMaxGroundwaterOrdinate();
        
        // Ecrans etanches
        waterproofScreens = new SmartList<>(stage.getWaterproofScreens(),
                waterproofScreen -> _lambda$new$6(waterproofScreen));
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

    @Override
    public void setName(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Name must be not null");
        }
        // The stage is reported as modified only on a real change of name. Because a null name is
        // rejected above, this.name is never null here.
        if (!this.name.equals(name))
        {
            // The stage itself is passed as the modified entity for stage-level edits. Situation
            // edits pass null instead.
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

    @Override
    public Sequence<Situation> getSituations()
    {
        // This returns a clone of the sequence, so callers cannot reorder or resize the stage's
        // list through it.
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
        // Appends by inserting at the current size, which is the end of the list.
        addSituation(situation, situations.size());
    }

    @Override
    public void addSituation(Situation situation, int index)
    {
        if (situation == null)
        {
            throw new IllegalArgumentException("Situation must be not null");
        }
        // The index follows the list's own insertion rules; an out-of-range index is left to the
        // list to reject.
        situations.add(index, situation);
        staged.setAsModified(null);
    }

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
        // Both situations must belong to this stage before their indices are looked up. Otherwise
        // indexOf could return -1 and pass the adjacency test.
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
        // Only neighbours can be swapped: the indices must differ by exactly one, in either order.
        if (situation1Index + 1 == situation2Index || situation1Index == situation2Index + 1)
        {
            // The element at situation2Index is removed and reinserted at situation1Index, which
            // swaps the two neighbours. Example: with indices 1 and 2, the item at 2 moves to 1
            // and the old item at 1 shifts to 2. With indices 2 and 1, the item at 1 moves to 2,
            // which has the same effect.
            situations.add(situation1Index, situations.remove(situation2Index));
        }
        else
        {
            throw new IllegalArgumentException("Situation 1 and situation 2 are not contiguous");
        }
        // Reached only after a successful swap; the rejection path throws before any modification
        // is flagged.
        staged.setAsModified(null);
    }

    @Override
    public void removeSituation(int index)
    {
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
        // The stage is flagged only if something was actually removed, so removing an unknown
        // situation is a silent no-op.
        if (situations.remove(situation))
        {
            staged.setAsModified(null);
        }
    }
    
    @Override
    public void removeSituations()
    {
        // The emptiness check runs before clear, so an already empty list does not mark the model
        // as modified.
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

    @Override
    public void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType)
    {
        if (hydraulicConditionType == null)
        {
            throw new IllegalArgumentException("Hydraulic condition type must be not null");
        }
        // Enum identity comparison; setting the same type again does not flag a modification.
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
        // The same membership and adjacency rules as switchSituations apply here. Groundwater
        // point order matters, since only neighbours may be swapped.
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
            // Swaps two adjacent points by remove-and-insert at the lower or upper index, as in
            // switchSituations.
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
        // The stage is marked modified only when the point was actually present.
        if (groundwaterPoints.remove(groundwaterPoint))
        {
            staged.setAsModified(this);
        }
    }

    @Override
    public void removeGroundwaterPoints()
    {
        // An already empty list is cleared without flagging a modification.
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

    @Override
    public void setGroundwaterBottomDefined(boolean groundwaterBottomDefined)
    {
        // Only a real change of the flag marks the stage as modified.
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
        // A cloned sequence is returned, so callers cannot edit the bottom points directly.
        return groundwaterBottomPoints.cloneSequence();
    }

    @Override
    public int getGroundwaterBottomPointCount()
    {
        return groundwaterBottomPoints.size();
    }

}
