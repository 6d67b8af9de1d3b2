package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.util.Map;
import evrilio.common.GradientManager;
import evrilio.common.List2;
import evrilio.common.RainbowManager;
import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.xml.XMLExportable;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;

public class StandardStage implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>, XMLExportable<StandardStage, StandardStage.StandardStageImporter> {
    
    public interface StandardStagePainterHelper extends PainterHelper {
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
    
    private final List2<IsovalueTriangle> isovalueTriangles;
    private IsovalueZoneMap isovalueZoneMap;
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private final List2<Line2D> groundwaterLines;

    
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
        // Only adjacent points can be swapped, in either order. Points at 2 and 4 are rejected,
        // and the same point passed twice is rejected too, because its two indices are equal.
        if (groundwaterBottomPoint1Index + 1 != groundwaterBottomPoint2Index && 
            groundwaterBottomPoint1Index != groundwaterBottomPoint2Index + 1) {
        
            throw new IllegalArgumentException("Groundwater bottom point 1 and groundwater bottom point 2 are not contiguous");
        }
        
        // Moves the later element in front of the earlier one. With indices 3 and 4 (in either
        // argument order), the element at 4 is taken out and put in at 3, so the two positions
        // swap. The bounds check above makes sure this rule is the only case that can reach here.
        groundwaterBottomPoints.add(groundwaterBottomPoint1Index,
                                    groundwaterBottomPoints.remove(groundwaterBottomPoint2Index));

        staged.setAsModified(this);
    }
    
    @Override
    public void removeGroundwaterBottomPoint(int index) {
        // An index that is out of range fails in the list before the stage is flagged.
        groundwaterBottomPoints.remove(index);
        staged.setAsModified(this);
    }

    @Override
    public void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
        if (groundwaterBottomPoint == null) {
            throw new IllegalArgumentException("Groundwater bottom point must be not null");
        }
        
        // The stage is only flagged when the point was actually present and removed. Removing an
        // unknown point is a silent no-op.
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
    
    @Override
    public void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined) {
        // The stage is flagged only when the value really changes, so setting the same value again
        // does not mark the stage as modified.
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
        // Callers get a cloned sequence, so changing it does not change this stage or skip the
        // modified flag.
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
        // Only neighbours can be swapped, in either order. Passing the same point twice fails here
        // because its index is not one away from itself.
        if (externalGroundwaterPoint1Index + 1 != externalGroundwaterPoint2Index && 
            externalGroundwaterPoint1Index != externalGroundwaterPoint2Index + 1) {
            
            throw new IllegalArgumentException("External groundwater point 1 and " +
                "external groundwater point 2 are not contiguous");
        }
        
        // Same swap as for the bottom points. The element at the higher index is taken out and put
        // in at the lower one, so the two neighbours trade places without touching any other
        // point.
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
    
    @Override
    public void addMeshNode() {
        // The stage is only flagged when the list reports that the add happened.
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
    
    @Override
    public void removeMeshTriangles() {
        // The stage is flagged as modified only when triangles were present. The derived data
        // below is reset either way.
        if (!meshTriangles.isEmpty()) {
            staged.setAsModified(this);
        }
        
        meshTriangles.clear();
        
        // The derived isovalue data is cleared as one group while holding the lock on
        // isovalueTriangles. This lets any code that locks the same list see either all of the old
        // values or all of the reset ones. Once the triangles are gone, the derived data no longer
        // matches the mesh.
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            // The zone map gets a new empty object rather than null, while the gradient and
            // rainbow managers are set to null. Code reading these fields after a reset has to
            // allow for that difference.
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            rainbowManager = null;
            groundwaterLines.clear();
        }
    }
    
    @Override
    public void setMeshNodesAndTriangles(Sequence<MeshNode> meshNodes,
                                         Sequence<MeshTriangle> meshTriangles) {
        
        // Every element is checked before either list is changed. A null anywhere then throws and
        // leaves both lists as they were, instead of leaving the nodes replaced and the triangles
        // not.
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
        
        this.meshNodes.clear();
        for (MeshNode meshNode : meshNodes) {
            this.meshNodes.add(meshNode);
        }

        this.meshTriangles.clear();
        for (MeshTriangle meshTriangle : meshTriangles) {
            this.meshTriangles.add(meshTriangle);
        }
        
        // The stage is always flagged as modified, even when the new contents equal the old ones.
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
    
    @Override
    public double getRuValueForLayer(SoilLayer soilLayer) {
        if (soilLayer == null) {
            return 0D;
        }
        
        Double ruValue = ruValues.get(soilLayer);
        if (ruValue != null) {
            // Missing layers, a null layer and non-finite values all read as 0.
            return !ruValue.isNaN() && !ruValue.isInfinite() ? ruValue : 0D;
        } else {
            return 0D;
        }
    }

    @Override
    public void setRuValueForLayer(SoilLayer soilLayer, double ruValue) {
        if (soilLayer == null) {
            throw new IllegalArgumentException("Soil layer must be not null");
        }

        // A layer that had no entry counts as a change, even if the new value is 0, which is what
        // the getter already returned for it.
        if (ruValues.get(soilLayer) == null) {
            staged.setAsModified(this);
        } else if (ruValues.get(soilLayer) != ruValue) {
            staged.setAsModified(this);
        }
        
        // NaN and infinite values are stored as 0, so the getter's own check is a second guard
        // against values put into the map some other way.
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

    @Override
    public double getQMultiplicatorForLoad(LoadSignature load) {
        if (load == null) {
            // A missing or null load reads as a multiplier of 1, the neutral factor. Non-finite
            // values are treated the same way.
            return 1D;
        }
        
        Double qMultiplicator = qMultiplicators.get(load);
        if (qMultiplicator != null) {
            return !qMultiplicator.isNaN() && !qMultiplicator.isInfinite() ? qMultiplicator : 1D;
        } else {
            return 1D;
        }
    }

    @Override
    public void setQMultiplicatorForLoad(LoadSignature load, double qMultiplicator) {
        if (load == null) {
            throw new IllegalArgumentException("Load must be not null");
        }

        // A load that had no entry counts as a change even if the value set is 1.
        if (qMultiplicators.get(load) == null) {
            staged.setAsModified(this);
        } else if (qMultiplicators.get(load) != qMultiplicator) {
            staged.setAsModified(this);
        }
        
        // NaN and infinite inputs are stored as 1, matching the neutral value the getter returns.
        qMultiplicators.put(load, !Double.isNaN(qMultiplicator) && !Double.isInfinite(qMultiplicator) ? qMultiplicator : 1D);
    }
    
    @Override
    public int getCalculationSubdivisionCount() {
        return calculationSubdivisionCount;
    }
    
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

    @Override
    public void setEnvelopeSegments(Sequence<Segment> envelopeSegments) {
        if (envelopeSegments == null) {
            throw new IllegalArgumentException("Array of envelope segments must be not null");
        }

        boolean modifying;
        
        // The comparison checks each element by reference, not with equals. An equal but distinct
        // segment therefore still flags the stage as modified.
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
        
        // The caller's sequence is stored as given, without copying it. The getter hands out
        // clones, so only this caller still holds the stored object.
        this.envelopeSegments = envelopeSegments;
    }
    
    @Override
    public Situation getCurrentSituation() {
        return currentSituation;
    }

    /**
     * Changing the current situation does not flag the stage as modified, unlike the other
     * setters.
     */
    @Override
    public void setCurrentSituation(Situation currentSituation) {
        this.currentSituation = currentSituation;
    }

    @Override
    public boolean isPolygonEnabled(Polygon polygon) {
        // Polygons, loads and reinforcements that were never set read as disabled. A null key also
        // reads as disabled instead of throwing.
        Boolean enabled = enabledPolygons.get(polygon);
        if (enabled != null) {
            return enabled;
        } else {
            return false;
        }
    }

    @Override
    public void setPolygonEnabled(Polygon polygon, boolean enabled) {
        if (polygon == null) {
            throw new IllegalArgumentException("Polygon must be not null");
        }

        // The first explicit setting always counts as a change, even setting false on a polygon
        // that already read as disabled.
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

    @Override
    public void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer) {
        if (polygon == null) {
            throw new IllegalArgumentException("Polygon must be not null");
        }

        // The reference comparison also counts as a change when a polygon with no entry is given
        // null. A null layer is stored as a real entry in the map.
        if (affectedSoilLayers.get(polygon) != soilLayer) {
            staged.setAsModified(this);
        }
        
        affectedSoilLayers.put(polygon, soilLayer);
    }
    
}
