package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.xml.XMLExportable;
import evrilio.talren.business.soilaction.DistributedLoadFamily;

/**
 * A stage whose setters report every real change to the owning Staged through setAsModified(this),
 * so the owner can tell which stage was edited. Each scalar setter compares the old and new values
 * first and notifies only on a difference; assigning the same value again leaves the stage
 * unmodified. Reference fields are compared by identity, so a distinct but equal object counts as
 * a change.
 */
public class StandardStage implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>,
        XMLExportable<StandardStage, StandardStage.StandardStageImporter> {

    /**
     * The owner that every mutator notifies; all change tracking in this class goes through this
     * one reference.
     */
    private final Staged staged;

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
    /**
     * Held as a final, mutable point and changed only in place through setLocation, so the field
     * is never replaced. Callers only get copies, so any change has to pass through a setter and
     * be reported.
     */
    private final Point2D templateLeftIntervalPoint;
    /**
     * These two flags record only whether each coordinate was entered or taken from the external
     * project settings. The setters for the coordinates never change them, so a caller that edits
     * a coordinate must set the matching flag itself.
     */
    private boolean templateLeftIntervalPointXEntered;
    private boolean templateLeftIntervalPointYEntered;
    /**
     * Same rules as the left point: final, changed in place, and only handed out as copies.
     */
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
    /**
     * Unlike the scalar fields, the template comment and waterproof screen lists are changed by
     * add, remove and clear. Adding or removing by index always marks the stage modified, while
     * removing by value marks it only when something was actually removed.
     */
    private final List2<Comment> templateComments;
    private double templateSpimpr;
    private double templateNcmax;
    private double templateNexter;
    private double xMinGroundwaterOrdinate;
    private double xMaxGroundwaterOrdinate;
    private final List2<WaterproofScreen> waterproofScreens;

    /**
     * Supplies the collections that are drawn when a standard stage is painted.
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
            // Notification comes before the assignment here and in every other setter, so
            // setAsModified runs while the stage still holds its old value.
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
        // Identity comparison: passing a different Point with the same coordinates still marks the
        // stage modified. Null is accepted and means that no point is specified.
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
        // Primitive double comparison: NaN never equals itself, so setting NaN over NaN still
        // reports a change. Also, 0.0 and -0.0 compare equal, so switching between them is not
        // reported.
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
        // Returns a new Point2D.Double built from the coordinates, so mutating the result does not
        // touch the stored point and cannot skip change tracking.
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
        // The null check comes before the comparison below, which reads the argument's coordinates
        // and would otherwise fail with a NullPointerException instead of this message.
        if (templateLeftIntervalPoint == null) {
            throw new IllegalArgumentException("Template left interval point must be not null");
        }
        // The stage is modified if either coordinate differs. For example, (2, 5) replaced by (2,
        // 6) is reported, but (2, 5) replaced by (2, 5) is not.
        if (this.templateLeftIntervalPoint.getX() != templateLeftIntervalPoint.getX()
                || this.templateLeftIntervalPoint.getY() != templateLeftIntervalPoint.getY()) {
            staged.setAsModified(this);
        }
        // Copies the coordinates into the existing point and keeps no reference to the argument,
        // so later changes to the caller's object do not affect this stage.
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
        // Rewrites only x and keeps the current y. The flag saying the x-coordinate was entered is
        // left untouched.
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
        // Rewrites only y and keeps the current x.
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
        // Returns a fresh copy for the same reason as the left point: the stored instance must
        // never escape.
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
        // Checked before the coordinates are read, as in the left point setter.
        if (templateRightIntervalPoint == null) {
            throw new IllegalArgumentException("Template right interval point must be not null");
        }
        if (this.templateRightIntervalPoint.getX() != templateRightIntervalPoint.getX()
                || this.templateRightIntervalPoint.getY() != templateRightIntervalPoint.getY()) {
            staged.setAsModified(this);
        }
        // Copies the coordinates into the existing point rather than keeping the argument.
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
        if (templateRightIntervalPoint.getX() != x) {
            staged.setAsModified(this);
        }
        // Changes only x; y is read back from the stored point so it stays as it was.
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
        // Changes only y; x is read back from the stored point so it stays as it was.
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
        // Unlike the earth pressure type or diagram type, the concavity direction may never be set
        // to null. The rejection happens before any change is recorded.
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
        // The scan type also rejects null before any change is recorded, so a failed call leaves
        // both the value and the modified state as they were.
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
        // Hands out the result of cloneSequence rather than the list field itself, so template
        // comments are only changed through the methods below and are always reported.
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
        // Appends by inserting at the current size. The null check and the notification both
        // happen in the indexed overload.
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
        // Null comments are rejected before the list is touched, so the collection never holds
        // null.
        if (templateComment == null) {
            throw new IllegalArgumentException("Template comment must be not null");
        }
        // Insertion comes before notification: if the list rejects the index, the call fails and
        // no modification is reported.
        templateComments.add(index, templateComment);
        staged.setAsModified(this);
    }

    /**
     * Removes the comment at a position in the template comment collection.
     * @param index The position.
     */
    @Override
    public void removeTemplateComment(int index) {
        // Removal by position always reports a change once the list call returns, since an element
        // was taken out.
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
        // Rejecting null here matches the add methods, because the list can never contain null.
        if (templateComment == null) {
            throw new IllegalArgumentException("Template comment must be not null");
        }
        // Only reports when the list confirms a removal. Asking to remove a comment that is not
        // present leaves the stage unmodified.
        if (templateComments.remove(templateComment)) {
            staged.setAsModified(this);
        }
    }

    /**
     * Removes all comments from the template comment collection.
     */
    @Override
    public void removeTemplateComments() {
        // Emptiness has to be checked before clear; afterwards the list is always empty and every
        // change would be missed. Clearing an empty list reports nothing.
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
        // Exact double comparison, as in the other numeric setters.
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
        // Returns the result of cloneSequence, not the backing list, so screens are only added or
        // removed through the methods below, which report changes.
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
        // Appends at the current size. The indexed overload does the null check and the
        // notification.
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
        // Null screens are rejected before the list is touched, so the collection never holds
        // null.
        if (waterproofScreen == null) {
            throw new IllegalArgumentException("Waterproof screen must be not null");
        }
        // Insertion comes before notification, so a rejected index reports nothing.
        waterproofScreens.add(index, waterproofScreen);
        staged.setAsModified(this);
    }

    /**
     * Removes the waterproof screen at a position in the waterproof screen collection.
     * @param index The position.
     */
    @Override
    public void removeWaterproofScreen(int index) {
        // Every successful removal by index marks the stage modified.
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
        // Reports only when the screen was actually present and removed.
        if (waterproofScreens.remove(waterproofScreen)) {
            staged.setAsModified(this);
        }
    }

    /**
     * Removes all waterproof screens from the waterproof screen collection.
     */
    @Override
    public void removeWaterproofScreens() {
        // Checked before clear for the same reason as the comments: after clearing, the list is
        // always empty. Clearing an empty collection does not mark the stage modified.
        if(!waterproofScreens.isEmpty()) {
            staged.setAsModified(this);
        }
        waterproofScreens.clear();
    }
}
