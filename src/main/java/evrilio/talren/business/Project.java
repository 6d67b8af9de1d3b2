package evrilio.talren.business;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import evrilio.common.DoublePolygon;
import evrilio.common.DuplicateMap;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.variability.VariabilityProviderRootPrototype;
import evrilio.talren.gui.print.Printable;

/**
 * Provides the contract for projects used in calculation business logic.
 */
public interface Project
extends Paintable, Commentable, Controllable, XMLExportablePrototype,
Printable<Project.ProjectPrintType>,
VariabilityProviderRootPrototype, ScaleParameterable,
Backgrounded, GeometryBased, Loadable, Reinforceable,
Safetyable, Staged, EnvelopeDeterminator, SoilPartitionable, ModifiableRoot {

    /** Gets whether this project is "empty" or not; this should be just for the NULL_PROJECT */
    boolean isNull();

    /**
     * File associated with this project; the null project is built on an empty file.
     */
    File getFile();

    /** Sets associated file */
    void setFile(File file)
        throws IOException;

    /**
     * Appends a point to the project geometry.
     */
    void addPoint(Point point);

    /**
     * Inserts a point at the given position in the point list.
     */
    void addPoint(Point point, int index);

    void removePoint(int index);

    /**
     * Removes the given point; the index overload removes by position instead.
     */
    void removePoint(Point point);

    void removePoints();

    /**
     * Number of segments currently held by the project geometry.
     */
    int getSegmentCount();

    void addSegment(Segment segment);

    void addSegment(Segment segment, int index);

    void removeSegment(int index);

    void removeSegment(Segment segment);

    void removeSegments();

    /**
     * Number of polygons; polygons come from polygonization, so this interface only counts them.
     */
    int getPolygonCount();

    int getSafetyFactorSetCount();

    /**
     * Adds a set of safety factors; the parameter is named filter but takes a SafetyFactorSet.
     */
    void addSafetyFactorSet(SafetyFactorSet filter);

    void addSafetyFactorSet(SafetyFactorSet filter, int index);

    void removeSafetyFactorSet(int index);

    void removeSafetyFactorSet(SafetyFactorSet filter);

    void removeSafetyFactorSets();

    void addSoilLayer(SoilLayer soilLayer);

    void addSoilLayer(SoilLayer soilLayer, int index);

    void removeSoilLayer(int index);

    void removeSoilLayer(SoilLayer soilLayer);

    void removeSoilLayers();

    <L extends ConcreteLoad> Sequence<L> getConcreteLoads(Class<L> loadClass);

    int getConcreteLoadCount(Class<? extends ConcreteLoad> loadClazz);

    /**
     * Count of compiled loads, which synchronizeLoads rebuilds from all loads.
     */
    int getCompiledLoadCount();

    /**
     * Count of compiled loads restricted to one single-load class.
     */
    int getCompiledLoadCount(Class<? extends SingleLoad> load);

    void addConcreteLoad(ConcreteLoad load);

    void addConcreteLoad(ConcreteLoad load, int index);

    void removeConcreteLoad(int index);

    /**
     * Removes the given load; the parameter is named reinforcement but takes a ConcreteLoad.
     */
    void removeConcreteLoad(ConcreteLoad reinforcement);

    void removeConcreteLoads();

    /**
     * Removes only the concrete loads of the given class.
     */
    void removeConcreteLoads(Class<? extends ConcreteLoad> loadClazz);

    /**
     * Count of compiled reinforcements across all types.
     */
    int getCompiledReinforcementCount();

    int getCompiledReinforcementCount(Class<? extends SingleReinforcement> reinforcementClass);

    void addConcreteReinforcement(ConcreteReinforcement reinforcement);

    void addConcreteReinforcement(ConcreteReinforcement reinforcement, int index);

    void removeConcreteReinforcement(int index);

    void removeConcreteReinforcement(ConcreteReinforcement reinforcement);

    void removeConcreteReinforcements();

    /**
     * Removes only the concrete reinforcements of the given class.
     */
    void removeConcreteReinforcements(Class<? extends ConcreteReinforcement> reinforcementClazz);

    Stage getStage(int index);

    void addStage(Stage stage);

    void addStage(Stage stage, int index);

    /**
     * Exchanges the positions of two stages in the stage order.
     */
    void switchStages(Stage stage1, Stage stage2);

    void removeStage(int index);

    void removeStage(Stage stage);

    void removeStages();

    String getBusinessNumber();

    void setBusinessNumber(String businessNumber);

    String getCalculationTitle();

    void setCalculationTitle(String calculationTitle);

    String getLocation();

    void setLocation(String location);

    String getUserComments();

    void setUserComments(String userComments);

    /**
     * Sets the lower horizontal bound of the project.
     */
    void setXMin(double xmin);

    /**
     * Sets the upper horizontal bound of the project.
     */
    void setXMax(double xmax);

    void setUnitSystem(UnitSystem unitSystem);

    double getWaterVolumicWeight();

    void setWaterVolumicWeight(double waterVolumicWeight);

    void setDefaultCalculationMethod(CalculationMethod calculationMethod);

    TgAlphaExponent getDefaultTgAlphaExponent();

    void setDefaultTgAlphaExponent(TgAlphaExponent exponent);

    void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet);

    Background getBackground();

    void setBackground(Background background);

    /**
     * Selects the stage used as current stage.
     */
    void setCurrentStage(Stage currentStage);

    void setPaintMode(PaintMode paintMode);

    boolean isGridEnabled();

    void setGridEnabled(boolean gridEnabled);

    boolean isGridAutoSize();

    void setGridAutoSize(boolean gridAutoSize);

    /** Gets grid size in meters */
    double getGridSize();

    /** Sets grid size in meters */
    void setGridSize(double gridSizeInMeters);

    boolean isRulesEnabled();

    void setRulesEnabled(boolean rulesEnabled);

    boolean isSnapToGrid();

    void setSnapToGrid(boolean snapToGrid);

    boolean isSnapToGeometry();

    void setSnapToGeometry(boolean snapToGeometry);

    int getSnapToGridStep();

    /**
     * Grid snapping step, an integer count.
     */
    void setSnapToGridStep(int gridStep);

    void setSnapToGeometryStep(int geometryStep);

    /**
     * Assigns a soil layer to the given polygon.
     */
    void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer);

    /**
     * Creation date of the project.
     */
    Date getCreationDate();

    /** Sets example file flag to false */
    void resetExampleFile();

    boolean getShowPointNames();

    void setShowPointNames(boolean showPointNames);

    boolean getShowSegmentNames();

    void setShowSegmentNames(boolean showSegmentNames);

    boolean getShowPolygonNames();

    void setShowPolygonNames(boolean showPolygonNames);

    boolean getShowLoadNames();

    void setShowLoadNames(boolean showLoadNames);

    boolean getShowReinforcementNames();

    void setShowReinforcementNames(boolean showReinforcementNames);

    /**
     * Eurocode nail yield stress, held as an integer.
     */
    int getEurocodeNailFY();

    void setEurocodeNailFY(int yieldStress);

    /**
     * Eurocode nail breaking stress, held as an integer.
     */
    int getEurocodeNailFR();

    void setEurocodeNailFR(int breakingStress);

    double getEurocodeNailS0();

    void setEurocodeNailS0(double injectionParameterS0);

    double getEurocodeNailP0();

    void setEurocodeNailP0(double effortParameterP0);

    NailCorrosivity getEurocodeNailCorrosivity();

    void setEurocodeNailCorrosivity(NailCorrosivity corrosivity);

    int getEurocodeNailT();

    void setEurocodeNailT(int headT);

    AnchorType getEurocodeAnchorType();

    void setEurocodeAnchorType(AnchorType anchorType);

    /** Gets anchor limit strength */
    int getEurocodeAnchorFY();

    /**
     * Sets the anchor limit strength returned by getEurocodeAnchorFY.
     */
    void setEurocodeAnchorFY(int fy);

    int getEurocodeAnchorFU();

    void setEurocodeAnchorFU(int fu);

    int getEurocodeAnchorFP();

    void setEurocodeAnchorFP(int fp);

    double getEurocodeAnchorAG();

    void setEurocodeAnchorAG(double anchorAG);

    double getEurocodeAnchorAS();

    void setEurocodeAnchorAS(double anchorAS);

    /**
     * Length in pixels used when drawing loads.
     */
    void setLoadPixelLength(int loadPixelLength);

    /**
     * Adds a new event to the history; history should have been initialized.
     */
    void addHistoryEvent(DuplicateMap<String, Object> event);

    /**
     * Refreshes all business project geometry elements.
     */
    void refreshGeometry();

    /**
     * Soil polygon of the project for the given stage.
     */
    DoublePolygon getSoilPolygon(Stage stage);

    /**
     * Polygonizes the existing geometry and compares the obtained result with the existing one.
     * @return a descriptor describing how polygons must be changed to apply the new geometry, or null if no change must be applied to the polygon set
     */
    PolygonReplacementDescriptor runPolygonization();

    /**
     * Polygonizes the existing geometry and compares the obtained result with the existing one.
     * @param keepsExistingLayers when set to true, the new polygons that exist instead of old polygons will keep their soil layers
     * @return a descriptor describing how polygons must be changed to apply the new geometry, or null if no change must be applied to the polygon set
     */
    PolygonReplacementDescriptor runPolygonization(boolean keepsExistingLayers);

    /**
     * Applies necessary changes in the polygon set.
     */
    void synchronizePolygons(PolygonReplacementDescriptor descriptor);

    /**
     * Applies necessary changes in the compiled loads based on all loads (special loads and loads by soil layers).
     */
    void synchronizeLoads();

    /**
     * Automatically corrects the reinforcements if they do not fit in the impacted polygons.
     */
    void synchronizeReinforcements();

    /**
     * Applies necessary changes in the compiled soil layers based on all soil layers.
     */
    void synchronizeSoilLayers();

    // - USER INTERFACE (ADVANCED SUGGESTIONS) -----------------------------------------------------

    AutomaticEnvelope<Segment, Point> getSubstratumEnvelope();

    // - CALCULATION/RESULT RELATED ----------------------------------------------------------------

    Sequence<Point> getXMinPoints();

    /**
     * Points lying on the maximal abscissa; getXMinPoints gives the minimal side.
     */
    Sequence<Point> getXMaxPoints();

    // - CUBE METHODS ------------------------------------------------------------------------------

    /**
     * Identifies a set of points in the mesh.
     * @param controlPoints - points to identify in the mesh
     * @return true if the points were correctly identified, false if at least one point was not correctly identified
     */
    boolean identifyPoints(List2<Point> controlPoints);

    /**
     * Identifies the polygon formed by a set of points in the mesh.
     * @param newPoints - points to identify in the mesh
     * @return the identified polygon
     */
    Polygon identifyPolygon(List2<Point> newPoints);

    // - INNER TYPES -------------------------------------------------------------------------------

    enum ProjectPrintType {
        /**
         * Single print type; the project prints only its data.
         */
        DATA
    }

}
