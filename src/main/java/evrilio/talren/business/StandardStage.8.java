package evrilio.talren.business;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Map;
import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;

public class StandardStage implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>,
                                             XMLExportable<StandardStage, StandardStage.StandardStageImporter> {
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

	public static class StandardStageImporter implements XMLImporter<StandardStage> {
		@Override
		public StandardStage importFromXML(final SmartElement smartElement, final ReferenceContainer
                                                                            referenceContainer)
                                                                                throws ReferenceNotFoundException,
                                                                                       Exception {
			// The importer reads the owning Staged from the reference container, so it must have
			// been registered under "staged" before this stage is imported; every index below is
			// resolved against it.
			Staged staged = (Staged)referenceContainer.getReference("staged");

			// STAGE
			StandardStage stage = new StandardStage(staged, smartElement.getAttributeValue2("name"));
			// The stage is registered before any child is imported because situations, points,
			// meshes and comments look it up from the container while they are being built.
			referenceContainer.addReference("stage", stage);
			referenceContainer.addReference("examinable", stage);

			// SITUATIONS
			for (SmartElement situationSmartElement : smartElement.getChildren2("situation")) {
				// Elements without a "type" attribute fall back to the standard implementation's
				// simple class name, so files that never wrote a type still import.
				String type = (situationSmartElement.attributeExists2("type")) ?
					situationSmartElement.getAttributeValue2("type") : StandardSituation.class.getSimpleName();
				Situation situation = AutomaticXMLImporter.instance(Situation.class).importFromXML(type,
					situationSmartElement, referenceContainer);
				// A null result means the type name matched no known implementation; the entry is
				// skipped with a warning and the import carries on rather than failing.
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
			// Groundwater points are imported after "groundwaterHolder" is registered, so each
			// point can resolve its holder during import.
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
			// Both element names are read into one list, "meshPoint" entries first, so files using
			// either name restore the same mesh nodes.
			meshNodesSmartElements.addAll(smartElement.getChildren2("meshPoint"));
			meshNodesSmartElements.addAll(smartElement.getChildren2("meshNode"));

			// Mesh nodes must be imported before triangles, since triangles may refer to nodes
			// already held by the stage.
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
			// Each ru value is keyed by the soil layer at the stored index; a later entry for the
			// same layer replaces an earlier one.
			for (SmartElement ruValueSmartElement : smartElement.getChildren2("ruValue")) {
				double value = ruValueSmartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ruValue");
				// NaN or infinite ru values are replaced by 0.0 so no non-finite number reaches
				// the map.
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
			// Entries name either a single load by "load", or a member of a compound load by
			// "family" plus "member"; both resolve to the member's signature as the map key.
			for (SmartElement qMultiplicatorSmartElement : smartElement.getChildren2("qMultiplicator")) {
				Double value = qMultiplicatorSmartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qMultiplicator");
				// NaN or infinite multiplicators fall back to 1.0, the neutral factor.
				if (value.isNaN() || value.isInfinite()) {
					value = 1.0;
				}
				if (qMultiplicatorSmartElement.attributeExists2("load")) {
					// The cast assumes the index names a SingleLoad; any other load type throws
					// ClassCastException and stops the import.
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
				// Envelope segments are taken in document order, whatever the child element names
				// are, each by its "index" attribute.
				Sequence<SmartElement> envelopeSegmentSmartElements =
					smartElement.getChild2("envelope").getChildren2();
				List2<Segment> list = new SmartList<Segment>();
				// An index that is out of range skips that segment with a warning, so the envelope
				// may come out shorter than in the file.
				for (int i = 0; i < envelopeSegmentSmartElements.size(); i++) {
					try {
						list.add(staged.getSegment(envelopeSegmentSmartElements.get(i).getAttributeValue2(
							XMLExportablePrototype.INTEGER, "index")));
					} catch (IndexOutOfBoundsException e) {
						Common.getLogger().warn("An envelope segment was not restored from project file " +
						                        "(segment was -1)");
					}
				}
				// Without an "envelope" child the field keeps the value set by the constructor.
				stage.envelopeSegments = list;
			}

			// ENABLED POLYGONS
			for (SmartElement enabledPolygonSmartElement : smartElement.getChildren2("enabledPolygon")) {
				int polygon = enabledPolygonSmartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				// A polygon index of -1 marks an entry with no polygon; it is skipped with a
				// warning.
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
				if (enabledLoadSmartElement.attributeExists2("load")) {
					// As with multiplicators, a single load is keyed by its own signature and a
					// family member by the member's signature.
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
				if (enabledReinforcementSmartElement.attributeExists2("reinforcement")) {
					// Reinforcements follow the same rule as loads: "reinforcement" for a single
					// one, "family" plus "member" for a member of a compound one.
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
				// A soil layer of -1 with a valid polygon is stored as an explicit null mapping,
				// which differs from the polygon having no entry at all.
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
			// An index of -1, also used when the attribute is missing, leaves the point unset.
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
				// The index must name a DistributedLoadFamily; any other load is logged and the
				// field is left as it was.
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
			// A missing or -1 index leaves no template safety factor set.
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
				// The point objects are final and updated in place, so they keep their identity
				// for anything already holding them.
				stage.templateLeftIntervalPoint.setLocation(XMLUtils.importPointFromXML(
					smartElement.getChild2("templateLeftIntervalPoint")));
			} else {
				// Without the child element the point is reset to the origin.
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
			// The same "commentable" key is registered again right before template comments are
			// imported, so they resolve to this stage as well.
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
			// Waterproof screens are imported after "waterproofScreened" is registered so each
			// screen can find this stage.
			for (SmartElement waterproofScreenSmartElement :
			     smartElement.getChildren2("waterproofScreen")) {
				// Unlike the other children, screens have no fallback type; the "type" attribute
				// is read directly.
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

			// The stage is returned after every section is read; missing optional attributes have
			// taken their defaults and unresolved entries have been skipped with warnings.
			return stage;
		}
	}

}
