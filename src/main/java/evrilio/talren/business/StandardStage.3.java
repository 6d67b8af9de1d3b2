package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GradientManager;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.xml.XMLExportable;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;

/**
 * Per-stage state for a staged model: which polygons, loads and reinforcements are enabled, the
 * soil layer assigned to each polygon, groundwater and mesh data, and template settings for
 * calculations. Edits made through this class call staged.setAsModified so the owner can track
 * changes.
 */
public class StandardStage
  implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>, XMLExportable<StandardStage, StandardStage.StandardStageImporter>
{
  private final List2<Situation> situations;
  private HydraulicConditionType hydraulicConditionType;
  private final List2<GroundwaterPoint> groundwaterPoints;
  private boolean groundwaterBottomDefined;
  private final List2<GroundwaterBottomPoint> groundwaterBottomPoints;
  private double xMinGroundwaterOrdinate;
  private double xMaxGroundwaterOrdinate;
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
  private final List2<Comment> comments;

  /**
   * Keeps the per-polygon maps (affectedSoilLayers, enabledPolygons) in step with a geometry
   * change. Each entry maps an old polygon (null for none) to its replacements: a null key adds
   * new polygons, an empty list deletes, two or more replacements split, and exactly one
   * replacement is gathered into ancestors and handled as a merge at the end.
   */
  @Override
  public synchronized void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor, Staged staged) {
    if (polygonReplacementDescriptor == null) {
      throw new IllegalArgumentException("Polygon replacements descriptor must be not null");
    }
    // For each polygon that replaces a single old polygon, collect all the old polygons it replaces
    Map<Polygon, List2<Polygon>> ancestors = new HashMap<>();
    for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
      // Only single-replacement entries go in here, keyed by the surviving polygon, so several old
      // polygons that became one end up in the same list.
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
    for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
      // New polygons start with no soil layer and enabled.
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
      Polygon masterPolygon = ancestorsEntry.getValue().getFirst();
      double maxSurface = masterPolygon.getSurface();
      // Ties keep the earlier ancestor, because the comparison is strict. For example, surfaces 4,
      // 7, 7 pick the second ancestor.
      for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
        Polygon currentPolygon = ancestorsEntry.getValue().get(i);
        double currentSurface = currentPolygon.getSurface();
        if (currentSurface > maxSurface) {
          maxSurface = currentSurface;
          masterPolygon = currentPolygon;
        }
      }
      // Written before the ancestors are removed. If the surviving polygon is also in its own
      // ancestor list, the removal loop below deletes the entry that was just written.
      affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
      Boolean value = enabledPolygons.get(masterPolygon);
      enabledPolygons.put(ancestorsEntry.getKey(), value == null ? Boolean.TRUE : value);
      for (Polygon removedPolygon : ancestorsEntry.getValue()) {
        affectedSoilLayers.remove(removedPolygon);
        enabledPolygons.remove(removedPolygon);
      }
    }
  }

  /**
   * Drops entries whose signature is no longer valid for staged, then adds every compiled load
   * that has no entry: disabled by default, with a multiplier of 1.0. Existing entries keep their
   * values.
   */
  @Override
  public synchronized void synchronizeLoads(Staged staged) {
    // Iterates over an array copy so that removing from the map inside the loop does not break the
    // iteration.
    for (Map.Entry<LoadSignature, Boolean> enabledLoad : enabledLoads.entrySet().toArray(new Map.Entry[enabledLoads.size()])) {
      if (! enabledLoad.getKey().isSignatureValid(staged)) {
        enabledLoads.remove(enabledLoad.getKey());
        staged.setAsModified(this);
      }
    }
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
    for (SingleLoad singleLoad : staged.getCompiledLoads()) {
      LoadSignature signature = singleLoad.getSignature();
      if (! qMultiplicators.containsKey(signature)) {
        qMultiplicators.put(signature, 1.0d);
        staged.setAsModified(this);
      }
    }
  }

  /**
   * Same pattern as synchronizeLoads: invalid signatures are dropped and new reinforcements are
   * added disabled.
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
   * Clears polygon assignments to layers that no longer exist, keeping the polygon key with a null
   * value. It also keeps ruValues keyed by exactly the current soil layers, with new layers
   * starting at 0.0, and then cascades the same sync to each situation.
   */
  @Override
  public synchronized void synchronizeSoilLayers(Staged staged) {
    Sequence<SoilLayer> soilLayers = staged.getSoilLayers();
    for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet().toArray(new Map.Entry[affectedSoilLayers.size()])) {
      // A null assignment is passed to contains2 as well, so whether it counts as missing depends
      // on contains2. If it does, the entry is rewritten to null again and the stage is marked
      // modified.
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
   * Builds a copy attached to newStaged, with a fresh unused name. Lists of owned objects are
   * rebuilt through the per-element lambdas so the copies belong to the new stage. The map keys
   * (polygons, layers, signatures) and the other referenced values are shared with this stage, not
   * copied.
   */
  @Override
  public Stage cloneStage(Staged newStaged) {
    StandardStage stage = new StandardStage(newStaged, StageUtils.getNextValidName(name));
    stage.situations.addAll(situations, situation -> _lambda$cloneStage$7(stage, situation));
    stage.hydraulicConditionType = hydraulicConditionType;
    stage.groundwaterPoints.addAll(groundwaterPoints, groundwaterPoint -> _lambda$cloneStage$8(stage, groundwaterPoint));
    stage.groundwaterBottomDefined = groundwaterBottomDefined;
    stage.groundwaterBottomPoints.addAll(groundwaterBottomPoints, groundwaterBottomPoint -> _lambda$cloneStage$9(stage, groundwaterBottomPoint));
    stage.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
    stage.externalGroundwaterPoints.addAll(externalGroundwaterPoints, externalGroundwaterPoint -> _lambda$cloneStage$10(stage, externalGroundwaterPoint));
    // Mesh nodes are copied first and recorded in a lookup table from old node to new node, so the
    // copied triangles can refer to the new nodes instead of this stage's nodes.
    Map<MeshNode, MeshNode> meshNodesLookupTable = new HashMap<>();
    for (MeshNode meshNode : meshNodes) {
      MeshNode newMeshNode = new StandardMeshNode(stage, meshNode.getX(), meshNode.getY(), meshNode.getPressure(), meshNode.getPotential());
      meshNodesLookupTable.put(meshNode, newMeshNode);
      stage.meshNodes.add(newMeshNode);
    }
    stage.meshTriangles.addAll(meshTriangles, meshTriangle -> _lambda$cloneStage$11(stage, meshNodesLookupTable, meshTriangle));
    stage.ruValueByLayer = ruValueByLayer;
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
    // The current situation, the earth-pressure load family and the isovalue triangle, zone and
    // line data are not carried over. The copy starts without them.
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
    stage.comments.addAll(comments, comment -> _lambda$cloneStage$12(stage, comment));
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
    // These interval points are final fields, so their coordinates are copied into the clone's own
    // points with setLocation rather than sharing the Point2D objects.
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
    stage.templateComments.addAll(templateComments, templateComment -> _lambda$cloneStage$13(stage, templateComment));
    stage.templateSpimpr = templateSpimpr;
    stage.templateNcmax = templateNcmax;
    stage.templateNexter = templateNexter;
    stage.xMinGroundwaterOrdinate = xMinGroundwaterOrdinate;
    stage.xMaxGroundwaterOrdinate = xMaxGroundwaterOrdinate;
    stage.waterproofScreens.addAll(waterproofScreens, waterproofScreen -> _lambda$cloneStage$14(stage, waterproofScreen));
    return stage;
  }

  public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper {
    List2<GroundwaterPoint> getGroundwaterPoints();
    List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
    List2<MeshTriangle> getMeshTriangles();
    List2<IsovalueTriangle> getIsovalueTriangles();
    List2<Line2D> getGroundwaterLines();
    List2<MeshNode> getMeshNodes();
    List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
    List2<Comment> getComments();
  }
  @Override
  public IsovalueZoneMap getIsovalueZoneMap() {
    return isovalueZoneMap;
  }
  @Override
  public StandardStagePainterHelper getPainterHelper() {
    // The helper returns the live lists, not copies, so painting sees current contents and any
    // change made through it affects this stage.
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
   * Without a current situation, the bounds come from a default DefaultGraphicalBounds instance.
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
  /**
   * Returns a copy, so callers cannot change the stored comments through it. getPainterHelper, by
   * contrast, exposes the live list.
   */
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
  @Override
  public void addComment(Comment comment, int index) {
    // The index is passed to the list as given. An out-of-range index fails in comments.add before
    // the stage is marked modified.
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
    // Marks the stage modified only when the comment was actually present.
    if (comments.remove(comment)) {
      staged.setAsModified(this);
    }
  }
  @Override
  public void removeComments() {
    // Checked before clearing, because once the list is cleared there is no way to tell whether
    // anything was removed.
    if (! comments.isEmpty()) {
      staged.setAsModified(this);
    }
    comments.clear();
  }
  @Override
  public Point2D getAnchorForComments() {
    return staged.getAnchorForComments();
  }
  public GradientManager getGradientManager() {
    return gradientManager;
  }
  /**
   * Copies under a lock on the list, so a reader does not see it partway through a change made by
   * code that holds the same lock.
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
  @Override
  public void setIsovalueVisible(boolean isovalueVisible) {
    // These display setters call setAsModified with null rather than this, and only when the value
    // actually changes.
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

  private final Staged staged;
  private String name;
  private IsovalueZoneMap isovalueZoneMap;
  private final List2<IsovalueTriangle> isovalueTriangles;
  private final List2<Line2D> groundwaterLines;
  private boolean isovalueVisible;
  private boolean gradientMode;
  private double isovalueUMin;
  private double isovalueUMax;
  private GradientManager gradientManager;
  private boolean earthPressureWizard;
  private EarthPressureType earthPressureType;
  private Point pointA;
  private Point pointB;
  private int n;
  private double frictionAngleCoefficient;
  private DiagramType diagramType;
  private DistributedLoadFamily earthPressureDistributedLoadFamily;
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
  private double templateSpimpr;
  private double templateNcmax;
  private double templateNexter;
  private final List2<WaterproofScreen> waterproofScreens;
}
