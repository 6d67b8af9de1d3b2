package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.AutomaticallySortingList;
import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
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
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleLoad;

/**
 * A stage of a staged model. It holds its own hydraulic, mesh, envelope, activation and wizard
 * settings, and keeps references into the owning Staged's points, segments, polygons, loads and
 * layers.
 */
public class StandardStage implements Stage,
        ComplexPaintable<StandardStage.StandardStagePainterHelper>,
        XMLExportable<StandardStage, StandardStage.StandardStageImporter> {

    /**
     * The owning model. Every index written on export is a position in one of its collections, so
     * this stage's references are only meaningful against this same Staged.
     */
    private final Staged staged;
    private String name;
    private final List2<Situation> situations;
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
    private final Map<Polygon, Boolean> enabledPolygons;
    private final Map<LoadSignature, Boolean> enabledLoads;
    private final Map<ReinforcementSignature, Boolean> enabledReinforcements;
    private final Map<Polygon, SoilLayer> affectedSoilLayers;
    private final List2<Comment> comments;
    private boolean isovalueVisible;
    private boolean gradientMode;
    private double isovalueUMin;
    private double isovalueUMax;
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
    private double xMinGroundwaterOrdinate;
    private double xMaxGroundwaterOrdinate;
    private final List2<WaterproofScreen> waterproofScreens;

    /**
     * Adds this stage's controls to the given set and returns that same set. Each point-level
     * control group comes before the stage-wide controls on the same data, so the per-point checks
     * precede the count, end-point and ordering checks for groundwater, groundwater bottom and
     * external groundwater.
     */
    @Override
    public ControlSet getControls(ControlSet controls) {
        controls.addControl(new StageInvalidAutomaticEnvelopeError(this));
        controls.addControl(new StageInvalidManualEnvelopeError(this));
        controls.addControl(new StageInvalidEnvelopeSegmentError(this));
        controls.addControl(new StagePolygonHoleError(this));
        controls.addControl(new StageOrphanPolygonError(this));
        controls.addControl(new StageHydraulicConditionTypeNotAGoodChoiceInformation(this));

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

        // One information control per compiled load, keyed by its signature, so the number added
        // follows staged.getCompiledLoads() and not qMultiplicators.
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
     * Result files are removed only for situations whose examinable is this exact stage object;
     * the test is by reference, not equals.
     */
    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return situation.getExaminable() == this;
    }

    /**
     * Modification state is held by the owning Staged; this stage only forwards the source.
     */
    @Override
    public void setAsModified(ModificationSource source) {
        staged.setAsModified(source);
    }

    /**
     * Writes the stage under the given element name, with the simple class name as "type". Objects
     * owned by the stage are nested in full. Objects owned by the Staged are written as their
     * index in the matching Staged collection, so the order of those collections must match on
     * reload.
     */
    @Override
    public SmartElement exportToXML(String name) {
        SmartElement element = new DefaultSmartElement(name);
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
        // Map entries are read through AutomaticallySortingList instead of straight from the map.
        // Output order then depends on that list and not on the map's iteration order.
        for (Iterator iterator = new AutomaticallySortingList(ruValues).iterator(); iterator.hasNext();) {
            Map.Entry<SoilLayer, Double> entry = (Map.Entry<SoilLayer, Double>) iterator.next();
            SmartElement ruValueElement = new DefaultSmartElement("ruValue");
            // "technicalSupport" is readable text for someone inspecting the file. The layer
            // itself is identified by the "soilLayer" index written next.
            ruValueElement.setAttribute2("technicalSupport", "«" + entry.getKey().getName() + "» a une valeur RU de " + entry.getValue());
            ruValueElement.setAttribute2("soilLayer", staged.getSoilLayers().indexOf2(entry.getKey()));
            ruValueElement.setAttribute2("ruValue", entry.getValue());
            element.addContent2(ruValueElement);
        }
        element.setAttribute2("qMultiplicatorEnabled", qMultiplicatorEnabled);
        for (Iterator iterator = new AutomaticallySortingList(qMultiplicators).iterator(); iterator.hasNext();) {
            Map.Entry<LoadSignature, Double> entry = (Map.Entry<LoadSignature, Double>) iterator.next();
            SmartElement qMultiplicatorElement = new DefaultSmartElement("qMultiplicator");
            // Loads have no index here. The signature writes its own identifying attributes, and
            // it also receives the multiplier value.
            entry.getKey().identify(qMultiplicatorElement, entry.getValue().doubleValue());
            qMultiplicatorElement.setAttribute2("qMultiplicator", entry.getValue());
            element.addContent2(qMultiplicatorElement);
        }
        element.setAttribute2("calculationSubdivisionCount", calculationSubdivisionCount);
        element.setAttribute2("envelopeManuallyDefined", envelopeManuallyDefined);
        // The envelope element is written only when there is at least one segment. If every
        // segment is skipped below, an empty envelope element is still written.
        if (!envelopeSegments.isEmpty()) {
            SmartElement envelopeElement = new DefaultSmartElement("envelope");
            for (int i = 0; i < envelopeSegments.size(); i++) {
                SmartElement envelopeSegmentElement = new DefaultSmartElement("segment");
                envelopeSegmentElement.setAttribute2("technicalSupport", "segment " + envelopeSegments.get(i).getName());
                // The cast lets indexOf2 be called on the Staged segments, giving the position
                // this segment is stored under.
                int index = ((Sequence<?>) staged.getSegments()).indexOf2(envelopeSegments.get(i));
                // A segment missing from the Staged segments has no index to store. It is dropped
                // with a warning instead of being written as -1, so the saved envelope can hold
                // fewer segments than envelopeSegments.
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
        // Each polygon is written by its index in staged.getPolygons(), paired with its enabled
        // flag.
        for (Iterator iterator = new AutomaticallySortingList(enabledPolygons).iterator(); iterator.hasNext();) {
            Map.Entry<Polygon, Boolean> entry = (Map.Entry<Polygon, Boolean>) iterator.next();
            SmartElement enabledPolygonElement = new DefaultSmartElement("enabledPolygon");
            enabledPolygonElement.setAttribute2("technicalSupport", "polygone " + entry.getKey().getName() + " est " + (entry.getValue() ? "activé" : "désactivé"));
            enabledPolygonElement.setAttribute2("polygon", staged.getPolygons().indexOf2(entry.getKey()));
            enabledPolygonElement.setAttribute2("enabled", entry.getValue());
            element.addContent2(enabledPolygonElement);
        }
        // As with qMultiplicators, loads and reinforcements are identified by their signatures,
        // which also receive the flag value.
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
            // A null layer is valid and is described as substratum. Its "soilLayer" attribute is
            // whatever indexOf2 returns for null.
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
        // pointA and pointB are stored as indices into staged.getPoints(). Unlike envelope
        // segments, the result is written without a -1 check.
        element.setAttribute2("pointA", staged.getPoints().indexOf2(pointA));
        element.setAttribute2("pointB", staged.getPoints().indexOf2(pointB));
        element.setAttribute2("n", n);
        element.setAttribute2("frictionAngleCoefficient", frictionAngleCoefficient);
        element.setAttribute2("diagramType", diagramType);
        // The attribute is left out when there is no family, and also when the family is not among
        // staged.getConcreteLoads(). A reader must treat a missing attribute as both cases.
        if (earthPressureDistributedLoadFamily != null) {
            int index = staged.getConcreteLoads().indexOf2(earthPressureDistributedLoadFamily);
            if (index == -1) {
                Common.getLogger().warn("The earth pressure distributed load family has an index of -1, it won't be saved");
            }
            else {
                element.setAttribute2("earthPressureDistributedLoadFamily", index);
            }
        }
        // The template safety factor set is also stored as an index into the Staged collection,
        // not in full.
        element.setAttribute2("templateSafetyFactorSet", staged.getSafetyFactorSets().indexOf2(templateSafetyFactorSet));
        element.setAttribute2("templateSeismicCharacteristicsDefined", templateSeismicCharacteristicsDefined);
        element.setAttribute2("templateAhgCoefficient", templateAhgCoefficient);
        element.setAttribute2("templateAvgCoefficient", templateAvgCoefficient);
        // The interval points are nested as child elements. The "Entered" flags are separate
        // attributes, so a point's coordinates are saved whether or not they were entered.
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
        // Situations are written last, after every other stage setting.
        for (Situation situation : situations) {
            element.addContent2(situation, "situation");
        }
        return element;
    }

    /**
     * Read access that painters need for this stage's groundwater, mesh, isovalue and comment
     * data.
     */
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
}
