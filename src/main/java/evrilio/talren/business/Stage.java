/*
 * Declares the editable state of one stage of a project, mostly as setters and list-editing
 * methods. Many matching getters are inherited, since StageUtils and SituationUtils call getName,
 * getSituations and getSituationCount on a Stage. List contents such as groundwater points, mesh
 * nodes and triangles, template comments and waterproof screens are edited by row index or by
 * entry through add, remove and remove-all methods. Further groups set per-item enable flags,
 * synchronize with a Staged source, and hold isovalue, earth pressure and template values.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;
import evrilio.talren.gui.print.Printable;

/**
 * This interface represents a Stage.
 * A Stage is a phase of a Project and contains its Situations, hydraulic conditions, mesh and other settings.
 */
public interface Stage extends Paintable, Commentable, Controllable, XMLExportablePrototype, Printable<Stage.StagePrintType>,
																ExpliciteIsovalueContainer, GroundwaterHolder, WaterproofScreened, Meshable, Examinable {

	/**
	 * Sets the Name of this Stage.
	 */
	public void setName(String name);

	//-------------------------- Situations and hydraulic conditions --------------------------//

	void addSituation(Situation situation);
	/**
	 * Takes the two situations themselves, not their positions.
	 */
	void switchSituations(Situation situation1, Situation situation2);
	void removeSituation(Situation situation);
	void removeSituations();

	void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType);

	/**
	 * This family and the bottom and external point families below share the same seven methods:
	 * get by row, add, add at a row, switch two points, remove by row, remove by point and remove
	 * all.
	 */
	GroundwaterPoint getGroundwaterPoint(int row);
	void addGroundwaterPoint(GroundwaterPoint groundwaterPoint);
	void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int row);
	void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2);
	void removeGroundwaterPoint(int row);
	void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint);
	void removeGroundwaterPoints();

	//-------------------------- Hydraulic conditions by bottom --------------------------//

	void setGroundwaterBottomDefined(boolean groundwaterBottomDefined);

	/**
	 * Same method set as the groundwater points, for bottom points.
	 */
	GroundwaterBottomPoint getGroundwaterBottomPoint(int row);
	void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint);
	void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int row);
	void switchGroundwaterBottomPoints(GroundwaterBottomPoint groundwaterBottomPoint1, GroundwaterBottomPoint groundwaterBottomPoint2);
	void removeGroundwaterBottomPoint(int row);
	void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint);
	void removeGroundwaterBottomPoints();

	//-------------------------- External hydraulic conditions --------------------------//

	void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined);

	/**
	 * Same method set again, for external groundwater points.
	 */
	ExternalGroundwaterPoint getExternalGroundwaterPoint(int row);
	void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint);
	void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint, int row);
	void switchExternalGroundwaterPoints(ExternalGroundwaterPoint externalGroundwaterPoint1, ExternalGroundwaterPoint externalGroundwaterPoint2);
	void removeExternalGroundwaterPoint(int row);
	void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint);
	void removeExternalGroundwaterPoints();

	//-------------------------- Mesh --------------------------//

	int getMeshNodeCount();
	/**
	 * Nodes can be added without an argument or as a given node, but are removed only by row or
	 * all at once.
	 */
	void addMeshNode();
	void addMeshNode(MeshNode meshNode);
	void removeMeshNode(int row);
	void removeMeshNodes();

	MeshTriangle getMeshTriangle(int row);
	int getMeshTriangleCount();
	void addMeshTriangle(MeshTriangle meshTriangle);
	void removeMeshTriangle(int row);
	void removeMeshTriangles();

	/**
	 * Sets nodes and triangles together in one call, beside the one-by-one methods above.
	 */
	void setMeshNodesAndTriangles(Sequence<MeshNode> meshNodes, Sequence<MeshTriangle> meshTriangles);

	//-------------------------- Nails and anchors --------------------------//

	void setRuValueByLayer(boolean ruValueByLayer);
	/**
	 * These setters key a value by SoilLayer or by LoadSignature, next to the boolean setters
	 * setRuValueByLayer and setQMultiplicatorEnabled.
	 */
	void setRuValueForLayer(SoilLayer soilLayer, double ruValue);
	void setQMultiplicatorEnabled(boolean qMultiplicatorEnabled);
	void setQMultiplicatorForLoad(LoadSignature loadSignature, double qMultiplicator);
	void setCalculationSubdivisionCount(int calculationSubdivisionCount);

	//-------------------------- Envelope --------------------------//

	void setEnvelopeManuallyDefined(boolean envelopeManuallyDefined);
	/**
	 * Takes the envelope as a whole Sequence of segments rather than one segment at a time.
	 */
	void setEnvelopeSegments(Sequence<Segment> envelopeSegments);

	//-------------------------- Synchronization --------------------------//

	Situation getCurrentSituation();

	void setCurrentSituation(Situation currentSituation);

	/**
	 * Enable flags are set per polygon, per load signature and per reinforcement signature, each
	 * with an explicit boolean.
	 */
	void setPolygonEnabled(Polygon polygon, boolean selected);
	void setLoadEnabled(LoadSignature loadSignature, boolean selected);
	void setReinforcementEnabled(ReinforcementSignature reinforcementSignature, boolean selected);

	void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer);

	/**
	 * Each synchronize method receives a Staged source; the polygon variant also takes a
	 * PolygonReplacementDescriptor.
	 */
	void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor, Staged source);
	void synchronizeLoads(Staged source);
	void synchronizeReinforcements(Staged source);
	void synchronizeSoilLayers(Staged source);

	//-------------------------- Partitionable --------------------------//

	Stage cloneStage(Staged owner);

	//------------------------- Isovalue ---------------------------------//

	IsovalueZoneMap getIsovalueZoneMap();
	boolean isIsovalueVisible();
	/**
	 * Visibility, gradient mode and the UMin and UMax values are independent getter and setter
	 * pairs beside the map from getIsovalueZoneMap.
	 */
	void setIsovalueVisible(boolean isovalueVisible);
	boolean isGradientMode();
	void setGradientMode(boolean gradientMode);
	double getIsovalueUMin();
	void setIsovalueUMin(double isovalueUMin);
	double getIsovalueUMax();
	void setIsovalueUMax(double isovalueUMax);

	//------------------------- Earth Pressures ---------------------------------//

	public boolean isEarthPressureWizard();
	public void setEarthPressureWizard(boolean earthPressureWizard);

	public EarthPressureType getEarthPressureType();
	public void setEarthPressureType(EarthPressureType earthPressureType);

	public Point getPointA();
	public void setPointA(Point pointA);

	public Point getPointB();
	public void setPointB(Point pointB);

	public int getN();
	public void setN(int n);

	public double getFrictionAngleCoefficient();
	public void setFrictionAngleCoefficient(double frictionAngleCoefficient);

	public DiagramType getDiagramType();
	public void setDiagramType(DiagramType diagramType);

	/**
	 * The earth pressure loads are held as one DistributedLoadFamily from the soilaction package.
	 */
	public DistributedLoadFamily getEarthPressureDistributedLoadFamily();
	public void setEarthPressureDistributedLoadFamily(DistributedLoadFamily distributedLoadFamily);

	//------------------------- Template -------------------------//

	public SafetyFactorSet getTemplateSafetyFactorSet();
	public void setTemplateSafetyFactorSet(SafetyFactorSet safetyFactorSet);

	public boolean isTemplateSeismicCharacteristicsDefined();
	public void setTemplateSeismicCharacteristicsDefined(boolean seismicCharacteristicsDefined);
	public double getTemplateAhgCoefficient();
	public void setTemplateAhgCoefficient(double ahgCoefficient);
	public double getTemplateAvgCoefficient();
	public void setTemplateAvgCoefficient(double avgCoefficient);

	/**
	 * Each template interval point can be read or set as a Point2D, as an x and y pair, or one
	 * coordinate at a time; none of these setters takes the matching Entered flag, which has its
	 * own setter.
	 */
	public Point2D getTemplateLeftIntervalPoint();
	public double getTemplateLeftIntervalPointX();
	public double getTemplateLeftIntervalPointY();
	public void setTemplateLeftIntervalPoint(Point2D leftIntervalPoint);
	public void setTemplateLeftIntervalPoint(double x, double y);
	public void setTemplateLeftIntervalPointX(double x);
	public void setTemplateLeftIntervalPointY(double y);

	/**
	 * Separate Entered flags exist for each interval coordinate, the division count and the center
	 * angle.
	 */
	public boolean isTemplateLeftIntervalPointXEntered();
	public void setTemplateLeftIntervalPointXEntered(boolean leftIntervalPointXEntered);

	public boolean isTemplateLeftIntervalPointYEntered();
	public void setTemplateLeftIntervalPointYEntered(boolean leftIntervalPointYEntered);

	public Point2D getTemplateRightIntervalPoint();
	public double getTemplateRightIntervalPointX();
	public double getTemplateRightIntervalPointY();
	public void setTemplateRightIntervalPoint(Point2D rightIntervalPoint);
	public void setTemplateRightIntervalPoint(double x, double y);
	public void setTemplateRightIntervalPointX(double x);
	public void setTemplateRightIntervalPointY(double y);

	public boolean isTemplateRightIntervalPointXEntered();
	public void setTemplateRightIntervalPointXEntered(boolean rightIntervalPointXEntered);

	public boolean isTemplateRightIntervalPointYEntered();
	public void setTemplateRightIntervalPointYEntered(boolean rightIntervalPointYEntered);

	/**
	 * The template interval points and division count have the same types as the
	 * leftIntervalPoint, rightIntervalPoint and intervalDivisionCount parameters of
	 * SituationUtils.computeIntervalDivisions.
	 */
	public int getTemplateIntervalDivisionCount();
	public void setTemplateIntervalDivisionCount(int intervalDivisionCount);

	public boolean isTemplateIntervalDivisionCountEntered();
	public void setTemplateIntervalDivisionCountEntered(boolean intervalDivisionCountEntered);

	public ConcavityDirection getTemplateConcavityDirection();
	public void setTemplateConcavityDirection(ConcavityDirection concavityDirection);

	public double getTemplateAccuracyOnRadius();
	public void setTemplateAccuracyOnRadius(double accuracyOnRadius);

	public ScanType getTemplateScanType();
	public void setTemplateScanType(ScanType scanType);

	public double getTemplateCenterAngle();
	public void setTemplateCenterAngle(double centerAngle);

	public boolean isTemplateCenterAngleEntered();
	public void setTemplateCenterAngleEntered(boolean centerAngleEntered);

	public double getTemplateXf();
	public void setTemplateXf(double xf);

	public int getTemplateDiscretization();
	public void setTemplateDiscretization(int discretization);

	public double getTemplateSpimpr();
	public void setTemplateSpimpr(double spimpr);

	public double getTemplateNcmax();
	public void setTemplateNcmax(double ncmax);

	public double getTemplateNexter();
	public void setTemplateNexter(double nexter);

	/**
	 * Template comments can be read by row, as a whole Sequence or as a count. They are added at
	 * the end or at a row and removed by row, by comment or all at once, with no switch method.
	 */
	public Comment getTemplateComment(int row);
	public Sequence<Comment> getTemplateComments();
	public int getTemplateCommentCount();
	public void addTemplateComment(Comment comment);
	public void addTemplateComment(Comment comment, int row);
	public void removeTemplateComment(int row);
	public void removeTemplateComment(Comment comment);
	public void removeTemplateComments();

	//---------------------- Water --------------------------//

	double getXMinGroundwaterOrdinate();
	void setXMinGroundwaterOrdinate(double xMinGroundwaterOrdinate);
	double getXMaxGroundwaterOrdinate();
	void setXMaxGroundwaterOrdinate(double xMaxGroundwaterOrdinate);

	/**
	 * Waterproof screens use the same method set as the template comments.
	 */
	WaterproofScreen getWaterproofScreen(int row);
	Sequence<WaterproofScreen> getWaterproofScreens();
	int getWaterproofScreenCount();
	void addWaterproofScreen(WaterproofScreen waterproofScreen);
	void addWaterproofScreen(WaterproofScreen waterproofScreen, int row);
	void removeWaterproofScreen(int row);
	void removeWaterproofScreen(WaterproofScreen waterproofScreen);
	void removeWaterproofScreens();

	/**
	 * Single-constant enum used as the type argument of Printable in this interface's declaration,
	 * so DATA is its only print type.
	 */
	public static enum StagePrintType {
		DATA
	}
}
