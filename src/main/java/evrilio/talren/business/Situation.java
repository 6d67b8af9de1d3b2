package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.genetic.GeneticSurface;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.gui.print.Printable;

/**
 * This interface describes situation, the most important object of
 * <code>Project</code>.
 */
public interface Situation extends Paintable, Commentable,
        Controllable, XMLExportablePrototype,
        Printable<Situation.SituationPrintType>,
        PolygonalSurfaceHolder, SoilLayerConditionable, Calculable
{
    /**
     * Types for situation printing.
     */
    public enum SituationPrintType
    {
        /**
         * Data.
         */
        DATA,

        /**
         * Results by failure surface.
         */
        RESULTS_BY_FAILURE_SURFACE,

        /**
         * Results by reinforcements.
         */
        RESULTS_BY_REINFORCEMENTS,

        /**
         * Results by slice.
         */
        RESULTS_BY_SLICE
    }

    /**
     * Sets a name of the situation and notifies all registered listeners.
     *
     * @param name new name
     */
    public void setName(String name);

    /**
     * Sets <code>CalculationMethod</code> of the situation and notifies all
     * registered listeners.
     *
     * @param calculationMethod new <code>CalculationMethod</code> instance
     */
    public void setCalculationMethod(CalculationMethod calculationMethod);

    /**
     * Sets <code>SafetyFactorSet</code> of the situation and notifies all
     * registered listeners.
     *
     * @param safetyFactorSet new <code>SafetyFactorSet</code> instance
     */
    public void setSafetyFactorSet(SafetyFactorSet safetyFactorSet);

    /**
     * Returns <code>true</code> if seismic characteristics of the situation
     * are defined.
     *
     * @return <code>true</code> if seismic characteristics of the situation
     *         are defined
     */
    public boolean isSeismicCharacteristicsDefined();

    /**
     * Sets if seismic characteristics of the situation are defined and
     * notifies all registered listeners.
     *
     * @param seismicCharacteristicsDefined new seismic characteristics
     *                                      definition flag
     */
    public void setSeismicCharacteristicsDefined(
            boolean seismicCharacteristicsDefined);

    /**
     * Returns a value of ahg seismic coefficient.
     *
     * @return a value of ahg seismic coefficient
     */
    public double getAhgCoefficient();

    /**
     * Sets a new value of ahg seismic coefficient and notifies all
     * registered listeners.
     *
     * @param ahgCoefficient new value of ahg seismic coefficient
     */
    public void setAhgCoefficient(double ahgCoefficient);

    /**
     * Returns a value of avg seismic coefficient.
     *
     * @return a value of avg seismic coefficient
     */
    public double getAvgCoefficient();

    /**
     * Sets a new value of avg seismic coefficient and notifies all
     * registered listeners.
     *
     * @param avgCoefficient new value of avg seismic coefficient
     */
    public void setAvgCoefficient(double avgCoefficient);

    /**
     * Sets new type of failure surface and notifies all registered listeners.
     *
     * @param failureSurfaceType new type of a failure surface
     */
    public void setFailureSurfaceType(FailureSurfaceType failureSurfaceType);

    /**
     * Sets a new number of intervals for scanning and notifies all registered
     * listeners.
     *
     * @param intervalCount new number of intervals for scanning
     */
    public void setIntervalCount(int intervalCount);

    /**
     * Sets a new increment on radius and notifies all registered listeners.
     *
     * @param incrementOnRadius new increment on radius
     */
    public void setIncrementOnRadius(double incrementOnRadius);

    /**
     * Returns <code>true</code> if increment on radius has been entered.
     *
     * @return <code>true</code> if increment on radius has been entered
     */
    public boolean isIncrementOnRadiusEntered();

    /**
     * Sets if increment on radius has been entered and notifies all registered
     * listeners.
     *
     * @param incrementOnRadiusEntered new increment on radius entered flag
     */
    public void setIncrementOnRadiusEntered(boolean incrementOnRadiusEntered);

    /**
     * Returns a value of limit emergence abscissa.
     *
     * @return a value of limit emergence abscissa
     */
    public double getLimitEmergenceAbscissa();

    /**
     * Sets a new value of limit emergence abscissa and notifies all registered
     * listeners.
     *
     * @param limitEmergenceAbscissa new value of limit emergence abscissa
     */
    public void setLimitEmergenceAbscissa(double limitEmergenceAbscissa);

    /**
     * Returns <code>true</code> if limit emergence abscissa has been entered.
     *
     * @return <code>true</code> if limit emergence abscissa has been entered
     */
    public boolean isLimitEmergenceAbscissaEntered();

    /**
     * Sets if limit emergence abscissa has been entered and notifies all
     * registered listeners.
     *
     * @param limitEmergenceAbscissaEntered new limit emergence abscissa
     *                                      entered flag
     */
    public void setLimitEmergenceAbscissaEntered(
            boolean limitEmergenceAbscissaEntered);

    /**
     * Returns a <code>CircularSearchType</code> instance held by the
     * situation.
     *
     * @return a <code>CircularSearchType</code> instance held by the
     *         situation
     */
    public CircularSearchType getCircularSearchType();

    /**
     * Sets a new type of a circular search and notifies all registered
     * listeners.
     *
     * @param circularSearchType a new type of a <code>circularSearchType</code>
     */
    public void setCircularSearchType(CircularSearchType circularSearchType);

    /**
     * Returns a <code>Point2D</code> instance indicating an imposed passage
     * point.
     *
     * @return an imposed passage point
     */
    public Point2D getImposedPassagePoint();

    /**
     * Returns the first coordinate of the imposed passage point.
     *
     * @return the first coordinate of the imposed passage point
     */
    public double getImposedPassagePointX();

    /**
     * Returns the second coordinate of the imposed passage point.
     *
     * @return the second coordinate of the imposed passage point
     */
    public double getImposedPassagePointY();

    /**
     * Sets a new imposed passage point and notifies all registered listeners.
     * Imposed passage point is a <code>Point2D</code> instance copied from the
     * one passed as the argument.
     *
     * @param imposedPassagePoint a new imposed passage point
     */
    public void setImposedPassagePoint(Point2D imposedPassagePoint);

    /**
     * Sets a new imposed passage point and notifies all registered listeners.
     *
     * @param imposedPassagePointX a first component of a new imposed passage
     *                             point
     * @param imposedPassagePointY a second component of a new imposed passage
     *                             point
     */
    public void setImposedPassagePoint(double imposedPassagePointX,
            double imposedPassagePointY);

    /**
     * Sets a new first coordinate of the imposed passage point and notifies all
     * registered listeners.
     *
     * @param imposedPassagePointX a first component of a new imposed passage
     *                             point
     */
    public void setImposedPassagePointX(double imposedPassagePointX);

    /**
     * Sets a new second coordinate of the imposed passage point and notifies all
     * registered listeners.
     *
     * @param imposedPassagePointY a second component of a new imposed passage
     *                             point
     */
    public void setImposedPassagePointY(double imposedPassagePointY);

    /**
     * Returns <code>true</code> if the first coordinate of the imposed passage
     * point has been entered.
     *
     * @return <code>true</code> if the first coordinate of the imposed passage
     *         point has been entered
     */
    public boolean isImposedPassagePointXEntered();

    /**
     * Sets a new imposed passage point x coordinate entered flag and notifies
     * all registered listeners.
     *
     * @param imposedPassagePointXEntered a new imposed passage point x
     *                                    coordinate entered flag
     */
    public void setImposedPassagePointXEntered(
            boolean imposedPassagePointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the imposed
     * passage point has been entered.
     *
     * @return <code>true</code> if the second coordinate of the imposed
     *         passage point has been entered
     */
    public boolean isImposedPassagePointYEntered();

    /**
     * Sets a new imposed passage point y coordinate entered flag and notifies
     * all registered listeners.
     *
     * @param imposedPassagePointYEntered a new imposed passage point y
     *                                    coordinate entered flag
     */
    public void setImposedPassagePointYEntered(
            boolean imposedPassagePointYEntered);

    /**
     * Returns a <code>SoilLayer</code> instance assigned to the substratum.
     *
     * @return a <code>SoilLayer</code> instance assigned to the substratum
     */
    public SoilLayer getAssignedSoilLayer();

    /**
     * Sets a new assigned soil layer and notifies all registered listeners.
     *
     * @param assignedSoilLayer a new assigned soil layer
     */
    public void setAssignedSoilLayer(SoilLayer assignedSoilLayer);

    /**
     * Returns <code>true</code> if the situation has an assigned substratum.
     *
     * @return <code>true</code> if the situation has an assigned substratum
     */
    public boolean isSubstratumAssigned();

    /**
     * Sets a new substratum assigned flag.
     *
     * @param substratumAssigned a new substratum assigned flag
     */
    public void setSubstratumAssigned(boolean substratumAssigned);

    /**
     * Returns a start point of scanning.
     *
     * @return a start point of scanning
     */
    public Point2D getStartPoint();

    /**
     * Returns the first coordinate of a start point of scanning.
     *
     * @return the first coordinate of a start point of scanning
     */
    public double getStartPointX();

    /**
     * Returns the second coordinate of a start point of scanning.
     *
     * @return the second coordinate of a start point of scanning
     */
    public double getStartPointY();

    /**
     * Sets a new start point of scanning and notifies all registered listeners.
     * Start point is a <code>Point2D</code> instance copied from the one passed
     * as the argument.
     *
     * @param startPoint a new start point of scanning
     */
    public void setStartPoint(Point2D startPoint);

    /**
     * Sets a new start point of scanning and notifies all registered listeners.
     *
     * @param startPointX new value of the first coordinate of a start point of
     *                    scanning
     * @param startPointY new value of the second coordinate of a start point of
     *                    scanning
     */
    public void setStartPoint(double startPointX, double startPointY);

    /**
     * Sets a new first coordinate of a start point of scanning.
     *
     * @param startPointX new value of the first coordinate of a start point of
     *                    scanning
     */
    public void setStartPointX(double startPointX);

    /**
     * Sets a new second coordinate of a start point of scanning.
     *
     * @param startPointY new value of the second coordinate of a start point of
     *                    scanning
     */
    public void setStartPointY(double startPointY);

    /**
     * Returns <code>true</code> if the first coordinate of the start point
     * of scanning has been entered.
     *
     * @return <code>true</code> if the first coordinate of the start point of
     *         scanning has been entered
     */
    public boolean isStartPointXEntered();

    /**
     * Sets a new start point x coordinate entered flag and notifies all
     * registered listeners.
     *
     * @param startPointXEntered a new start point x coordinate entered flag
     */
    public void setStartPointXEntered(boolean startPointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the start point
     * of scanning has been entered.
     *
     * @return <code>true</code> if the second coordinate of the start point of
     *         scanning has been entered
     */
    public boolean isStartPointYEntered();

    /**
     * Sets a new start point y coordinate entered flag and notifies all
     * registered listeners.
     *
     * @param startPointYEntered a new start point y coordinate entered flag
     */
    public void setStartPointYEntered(boolean startPointYEntered);

    /**
     * Returns an increment along <code>X</code> axis.
     *
     * @return an increment along <code>X</code> axis
     */
    public double getXIncrement();

    /**
     * Sets a new increment along <code>X</code> axis and notifies all
     * registered listeners.
     *
     * @param xIncrement new value of increment along <code>X</code> axis
     */
    public void setXIncrement(double xIncrement);

    /**
     * Returns <code>true</code> if the increment along <code>X</code> axis has
     * been entered.
     *
     * @return <code>true</code> if the increment along <code>X</code> axis has
     *         been entered
     */
    public boolean isXIncrementEntered();

    /**
     * Sets if the increment along <code>X</code> axis has been entered and
     * notifies all registered listeners.
     *
     * @param xIncrementEntered new increment along <code>X</code> axis entered
     *                          flag
     */
    public void setXIncrementEntered(boolean xIncrementEntered);

    /**
     * Returns an increment along <code>Y</code> axis.
     *
     * @return an increment along <code>Y</code> axis
     */
    public double getYIncrement();

    /**
     * Sets a new increment along <code>Y</code> axis and notifies all
     * registered listeners.
     *
     * @param yIncrement new value of increment along <code>Y</code> axis
     */
    public void setYIncrement(double yIncrement);

    /**
     * Returns <code>true</code> if the increment along <code>Y</code> axis has
     * been entered.
     *
     * @return <code>true</code> if the increment along <code>Y</code> axis has
     *         been entered
     */
    public boolean isYIncrementEntered();

    /**
     * Sets if the increment along <code>Y</code> axis has been entered and
     * notifies all registered listeners.
     *
     * @param yIncrementEntered new increment along <code>Y</code> axis entered
     *                          flag
     */
    public void setYIncrementEntered(boolean yIncrementEntered);

    /**
     * Returns an angle along <code>X</code> axis expressed in degrees.
     *
     * @return an angle along <code>X</code> axis expressed in degrees
     */
    public double getAngleAlongX();

    /**
     * Sets a new angle along <code>X</code> axis and notifies all registered
     * listeners.
     *
     * @param angleAlongX a new value of angle along <code>X</code> axis
     */
    public void setAngleAlongX(double angleAlongX);

    /**
     * Returns an angle along <code>Y</code> axis expressed in degrees.
     *
     * @return an angle along <code>Y</code> axis expressed in degrees
     */
    public double getAngleAlongY();

    /**
     * Sets a new angle along <code>Y</code> axis and notifies all registered
     * listeners.
     *
     * @param angleAlongY a new value of angle along <code>Y</code> axis
     */
    public void setAngleAlongY(double angleAlongY);

    /**
     * Sets a new number of centers along <code>X</code> axis and notifies all
     * registered listeners.
     *
     * @param xCenterCount a new number of centers along <code>X</code> axis
     */
    public void setXCenterCount(int xCenterCount);

    /**
     * Returns <code>true</code> if x center count has been entered.
     *
     * @return <code>true</code> if x center count has been entered
     */
    public boolean isXCenterCountEntered();

    /**
     * Sets if x center count has been entered and notifies all registered
     * listeners.
     *
     * @param xCenterCountEntered new x center count entered flag
     */
    public void setXCenterCountEntered(boolean xCenterCountEntered);

    /**
     * Sets a new number of centers along <code>Y</code> axis and notifies all
     * registered listeners.
     *
     * @param yCenterCount a new number of centers along <code>Y</code> axis
     */
    public void setYCenterCount(int yCenterCount);

    /**
     * Returns <code>true</code> if y center count has been entered.
     *
     * @return <code>true</code> if y center count has been entered
     */
    public boolean isYCenterCountEntered();

    /**
     * Sets if y center count has been entered and notifies all registered
     * listeners.
     *
     * @param yCenterCountEntered new y center count entered flag
     */
    public void setYCenterCountEntered(boolean yCenterCountEntered);

    /**
     * Sets a new number of increments on radius and notifies all registered
     * listeners.
     *
     * @param incrementOnRadiusCount a new number of increments on radius
     */
    public void setIncrementOnRadiusCount(int incrementOnRadiusCount);

    /**
     * Returns <code>true</code> if increment on radius count has been entered.
     *
     * @return <code>true</code> if increment on radius count has been entered
     */
    public boolean isIncrementOnRadiusCountEntered();

    /**
     * Sets if increment on radius count has been entered and notifies all
     * registered listeners.
     *
     * @param incrementOnRadiusCountEntered new increment on radius count
     *                                      entered flag
     */
    public void setIncrementOnRadiusCountEntered(
            boolean incrementOnRadiusCountEntered);

    /**
     * Returns a polygonal surface point at the position indicated by
     * <code>index</code> parameter. If an object at the index passed as the
     * argument does not exist, this method should fail.
     *
     * @param index index of a desired <code>PolygonalSurfacePoint</code> in
     *              the polygonal surface point holder
     *
     * @return a polygonal surface point at the position indicated by
     *         <code>index</code>
     */
    public PolygonalSurfacePoint getPolygonalSurfacePoint(int index);

    /**
     * Returns the number of polygonal surface points held by the situation.
     *
     * @return the number of polygonal surface points held by the situation
     */
    public int getPolygonalSurfacePointCount();

    /**
     * Adds a new polygonal surface point to the situation and notifies all
     * registered listeners.
     *
     * @param polygonalSurfacePoint new polygonal surface point
     */
    public void addPolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint);

    /**
     * Adds a new polygonal surface point to a given position of the polygonal
     * surface point holder and notifies all registered listeners. If index is
     * greater than the largest index for this holder, the new object should be
     * added to the end of it.
     *
     * @param polygonalSurfacePoint a new polygonal surface point
     * @param index                 position on which the new
     *                              <code>PolygonalSurfacePoint</code> argument
     *                              should be placed
     */
    public void addPolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint, int index);

    /**
     * Switches position of the first <code>PolygonalSurfacePoint</code>
     * instance with the second one inside a polygonal surface point holder
     * held by the situation and notifies all registered listeners.
     *
     * @param polygonalSurfacePoint1 the first polygonal surface point to switch
     *                               with the second
     * @param polygonalSurfacePoint2 the second polygonal surface point to
     *                               switch with the first
     */
    public void switchPolygonalSurfacePoints(
            PolygonalSurfacePoint polygonalSurfacePoint1,
            PolygonalSurfacePoint polygonalSurfacePoint2);

    /**
     * Removes a polygonal surface point at the position indicated by
     * <code>index</code> parameter and notifies all registered listeners. If
     * an object at the index passed as the argument does not exist, this
     * method should fail.
     *
     * @param index index of a desired <code>PolygonalSurfacePoint</code>
     */
    public void removePolygonalSurfacePoint(int index);

    /**
     * Removes a polygonal surface point and notifies all registered listeners.
     *
     * @param polygonalSurfacePoint polygonal surface point to remove
     */
    public void removePolygonalSurfacePoint(
            PolygonalSurfacePoint polygonalSurfacePoint);

    /**
     * Removes all polygonal surface points and notifies all registered
     * listeners.
     */
    public void removePolygonalSurfacePoints();

    /**
     * Returns a left stabilization area input interval point.
     *
     * @return a left stabilization area input interval point
     */
    public Point2D getLeftInputIntervalPoint();

    /**
     * Returns the first coordinate of a left stabilization area input interval
     * point.
     *
     * @return the first coordinate of a left stabilization area input interval
     *         point
     */
    public double getLeftInputIntervalPointX();

    /**
     * Returns the second coordinate of a left stabilization area input interval
     * point.
     *
     * @return the second coordinate of a left stabilization area input interval
     *         point
     */
    public double getLeftInputIntervalPointY();

    /**
     * Sets a new left stabilization area input interval point and notifies all
     * registered listeners. Left input interval point is a <code>Point2D</code>
     * instance copied from the one passed as the argument.
     *
     * @param leftInputIntervalPoint a new left stabilization area input
     *                               interval point
     */
    public void setLeftInputIntervalPoint(Point2D leftInputIntervalPoint);

    /**
     * Sets a new left stabilization area input interval point and notifies all
     * registered listeners.
     *
     * @param leftInputIntervalPointX new value of the first coordinate of a
     *                                left stabilization area input interval
     *                                point
     * @param leftInputIntervalPointY new value of the second coordinate of a
     *                                left stabilization area input interval
     *                                point
     */
    public void setLeftInputIntervalPoint(double leftInputIntervalPointX,
            double leftInputIntervalPointY);

    /**
     * Sets a new first coordinate of a left stabilization area input interval
     * point.
     *
     * @param leftInputIntervalPointX new value of the first coordinate of a
     *                                left stabilization area input interval
     *                                point
     */
    public void setLeftInputIntervalPointX(double leftInputIntervalPointX);

    /**
     * Sets a new second coordinate of a left stabilization area input interval
     * point.
     *
     * @param leftInputIntervalPointY new value of the second coordinate of a
     *                                left stabilization area input interval
     *                                point
     */
    public void setLeftInputIntervalPointY(double leftInputIntervalPointY);

    /**
     * Returns <code>true</code> if the first coordinate of the left
     * stabilization area input interval point has been entered.
     *
     * @return <code>true</code> if the first coordinate of the left
     *         stabilization area input interval point has been entered
     */
    public boolean isLeftInputIntervalPointXEntered();

    /**
     * Sets a new left stabilization area input interval point x coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param leftInputIntervalPointXEntered a new left stabilization area input
     *                                       interval point x coordinate entered
     *                                       flag
     */
    public void setLeftInputIntervalPointXEntered(
            boolean leftInputIntervalPointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the left
     * stabilization area input interval point has been entered.
     *
     * @return <code>true</code> if the second coordinate of the left
     *         stabilization area input interval point has been entered
     */
    public boolean isLeftInputIntervalPointYEntered();

    /**
     * Sets a new left stabilization area input interval point y coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param leftInputIntervalPointYEntered a new left stabilization area input
     *                                       interval point y coordinate entered
     *                                       flag
     */
    public void setLeftInputIntervalPointYEntered(
            boolean leftInputIntervalPointYEntered);

    /**
     * Returns a right stabilization area input interval point.
     *
     * @return a right stabilization area input interval point
     */
    public Point2D getRightInputIntervalPoint();

    /**
     * Returns the first coordinate of a right stabilization area input interval
     * point.
     *
     * @return the first coordinate of a right stabilization area input interval
     *         point
     */
    public double getRightInputIntervalPointX();

    /**
     * Returns the second coordinate of a right stabilization area input interval
     * point.
     *
     * @return the second coordinate of a right stabilization area input interval
     *         point
     */
    public double getRightInputIntervalPointY();

    /**
     * Sets a new right stabilization area input interval point and notifies all
     * registered listeners. Right input interval point is a
     * <code>Point2D</code> instance copied from the one passed as the argument.
     *
     * @param rightInputIntervalPoint a new right stabilization area input
     *                                interval point
     */
    public void setRightInputIntervalPoint(Point2D rightInputIntervalPoint);

    /**
     * Sets a new right stabilization area input interval point and notifies all
     * registered listeners.
     *
     * @param rightInputIntervalPointX new value of the first coordinate of a
     *                                 right stabilization area input interval
     *                                 point
     * @param rightInputIntervalPointY new value of the second coordinate of a
     *                                 right stabilization area input interval
     *                                 point
     */
    public void setRightInputIntervalPoint(double rightInputIntervalPointX,
            double rightInputIntervalPointY);

    /**
     * Sets a new first coordinate of a right stabilization area input interval
     * point.
     *
     * @param rightInputIntervalPointX new value of the first coordinate of a
     *                                 right stabilization area input interval
     *                                 point
     */
    public void setRightInputIntervalPointX(double rightInputIntervalPointX);

    /**
     * Sets a new second coordinate of a right stabilization area input interval
     * point.
     *
     * @param rightInputIntervalPointY new value of the second coordinate of a
     *                                 right stabilization area input interval
     *                                 point
     */
    public void setRightInputIntervalPointY(double rightInputIntervalPointY);

    /**
     * Returns <code>true</code> if the first coordinate of the right
     * stabilization area input interval point has been entered.
     *
     * @return <code>true</code> if the first coordinate of the right
     *         stabilization area input interval point has been entered
     */
    public boolean isRightInputIntervalPointXEntered();

    /**
     * Sets a new right stabilization area input interval point x coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param rightInputIntervalPointXEntered a new right stabilization area
     *                                        input interval point x coordinate
     *                                        entered flag
     */
    public void setRightInputIntervalPointXEntered(
            boolean rightInputIntervalPointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the right
     * stabilization area input interval point has been entered.
     *
     * @return <code>true</code> if the second coordinate of the right
     *         stabilization area input interval point has been entered
     */
    public boolean isRightInputIntervalPointYEntered();

    /**
     * Sets a new right stabilization area input interval point y coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param rightInputIntervalPointYEntered a new right stabilization area
     *                                        input interval point y coordinate
     *                                        entered flag
     */
    public void setRightInputIntervalPointYEntered(
            boolean rightInputIntervalPointYEntered);

    /**
     * Returns a left stabilization area output interval point.
     *
     * @return a left stabilization area output interval point
     */
    public Point2D getLeftOutputIntervalPoint();

    /**
     * Returns the first coordinate of a left stabilization area output interval
     * point.
     *
     * @return the first coordinate of a left stabilization area output interval
     *         point
     */
    public double getLeftOutputIntervalPointX();

    /**
     * Returns the second coordinate of a left stabilization area output interval
     * point.
     *
     * @return the second coordinate of a left stabilization area output interval
     *         point
     */
    public double getLeftOutputIntervalPointY();

    /**
     * Sets a new left stabilization area output interval point and notifies all
     * registered listeners. Left output interval point is a <code>Point2D</code>
     * instance copied from the one passed as the argument.
     *
     * @param leftOutputIntervalPoint a new left stabilization area output
     *                                interval point
     */
    public void setLeftOutputIntervalPoint(Point2D leftOutputIntervalPoint);

    /**
     * Sets a new left stabilization area output interval point and notifies all
     * registered listeners.
     *
     * @param leftOutputIntervalPointX new value of the first coordinate of a
     *                                 left stabilization area output interval
     *                                 point
     * @param leftOutputIntervalPointY new value of the second coordinate of a
     *                                 left stabilization area output interval
     *                                 point
     */
    public void setLeftOutputIntervalPoint(double leftOutputIntervalPointX,
            double leftOutputIntervalPointY);

    /**
     * Sets a new first coordinate of a left stabilization area output interval
     * point.
     *
     * @param leftOutputIntervalPointX new value of the first coordinate of a
     *                                 left stabilization area output interval
     *                                 point
     */
    public void setLeftOutputIntervalPointX(double leftOutputIntervalPointX);

    /**
     * Sets a new second coordinate of a left stabilization area output interval
     * point.
     *
     * @param leftOutputIntervalPointY new value of the second coordinate of a
     *                                 left stabilization area output interval
     *                                 point
     */
    public void setLeftOutputIntervalPointY(double leftOutputIntervalPointY);

    /**
     * Returns <code>true</code> if the first coordinate of the left
     * stabilization area output interval point has been entered.
     *
     * @return <code>true</code> if the first coordinate of the left
     *         stabilization area output interval point has been entered
     */
    public boolean isLeftOutputIntervalPointXEntered();

    /**
     * Sets a new left stabilization area output interval point x coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param leftOutputIntervalPointXEntered a new left stabilization area
     *                                        output interval point x coordinate
     *                                        entered flag
     */
    public void setLeftOutputIntervalPointXEntered(
            boolean leftOutputIntervalPointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the left
     * stabilization area output interval point has been entered.
     *
     * @return <code>true</code> if the second coordinate of the left
     *         stabilization area output interval point has been entered
     */
    public boolean isLeftOutputIntervalPointYEntered();

    /**
     * Sets a new left stabilization area output interval point y coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param leftOutputIntervalPointYEntered a new left stabilization area
     *                                        output interval point y coordinate
     *                                        entered flag
     */
    public void setLeftOutputIntervalPointYEntered(
            boolean leftOutputIntervalPointYEntered);

    /**
     * Returns a right stabilization area output interval point.
     *
     * @return a right stabilization area output interval point
     */
    public Point2D getRightOutputIntervalPoint();

    /**
     * Returns the first coordinate of a right stabilization area output interval
     * point.
     *
     * @return the first coordinate of a right stabilization area output interval
     *         point
     */
    public double getRightOutputIntervalPointX();

    /**
     * Returns the second coordinate of a right stabilization area output interval
     * point.
     *
     * @return the second coordinate of a right stabilization area output interval
     *         point
     */
    public double getRightOutputIntervalPointY();

    /**
     * Sets a new right stabilization area output interval point and notifies all
     * registered listeners. Right output interval point is a
     * <code>Point2D</code> instance copied from the one passed as the argument.
     *
     * @param rightOutputIntervalPoint a new right stabilization area output
     *                                 interval point
     */
    public void setRightOutputIntervalPoint(Point2D rightOutputIntervalPoint);

    /**
     * Sets a new right stabilization area output interval point and notifies all
     * registered listeners.
     *
     * @param rightOutputIntervalPointX new value of the first coordinate of a
     *                                  right stabilization area output interval
     *                                  point
     * @param rightOutputIntervalPointY new value of the second coordinate of a
     *                                  right stabilization area output interval
     *                                  point
     */
    public void setRightOutputIntervalPoint(double rightOutputIntervalPointX,
            double rightOutputIntervalPointY);

    /**
     * Sets a new first coordinate of a right stabilization area output interval
     * point.
     *
     * @param rightOutputIntervalPointX new value of the first coordinate of a
     *                                  right stabilization area output interval
     *                                  point
     */
    public void setRightOutputIntervalPointX(double rightOutputIntervalPointX);

    /**
     * Sets a new second coordinate of a right stabilization area output interval
     * point.
     *
     * @param rightOutputIntervalPointY new value of the second coordinate of a
     *                                  right stabilization area output interval
     *                                  point
     */
    public void setRightOutputIntervalPointY(double rightOutputIntervalPointY);

    /**
     * Returns <code>true</code> if the first coordinate of the right
     * stabilization area output interval point has been entered.
     *
     * @return <code>true</code> if the first coordinate of the right
     *         stabilization area output interval point has been entered
     */
    public boolean isRightOutputIntervalPointXEntered();

    /**
     * Sets a new right stabilization area output interval point x coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param rightOutputIntervalPointXEntered a new right stabilization area
     *                                         output interval point x
     *                                         coordinate entered flag
     */
    public void setRightOutputIntervalPointXEntered(
            boolean rightOutputIntervalPointXEntered);

    /**
     * Returns <code>true</code> if the second coordinate of the right
     * stabilization area output interval point has been entered.
     *
     * @return <code>true</code> if the second coordinate of the right
     *         stabilization area output interval point has been entered
     */
    public boolean isRightOutputIntervalPointYEntered();

    /**
     * Sets a new right stabilization area output interval point y coordinate
     * entered flag and notifies all registered listeners.
     *
     * @param rightOutputIntervalPointYEntered a new right stabilization area
     *                                         output interval point y
     *                                         coordinate entered flag
     */
    public void setRightOutputIntervalPointYEntered(
            boolean rightOutputIntervalPointYEntered);

    /**
     * Sets a new input interval division count and notifies all registered
     * listeners.
     *
     * @param inputIntervalDivisionCount new input interval division count
     */
    public void setInputIntervalDivisionCount(int inputIntervalDivisionCount);

    /**
     * Returns <code>true</code> if input interval division count has been
     * entered.
     *
     * @return <code>true</code> if input interval division count has been
     *         entered
     */
    public boolean isInputIntervalDivisionCountEntered();

    /**
     * Sets if input interval division count has been entered and notifies all
     * registered listeners.
     *
     * @param inputIntervalDivisionCountEntered new input interval division
     *                                          count entered flag
     */
    public void setInputIntervalDivisionCountEntered(
            boolean inputIntervalDivisionCountEntered);

    /**
     * Sets a new output interval division count and notifies all registered
     * listeners.
     *
     * @param outputIntervalDivisionCount new output interval division count
     */
    public void setOutputIntervalDivisionCount(int outputIntervalDivisionCount);

    /**
     * Returns <code>true</code> if output interval division count has been
     * entered.
     *
     * @return <code>true</code> if output interval division count has been
     *         entered
     */
    public boolean isOutputIntervalDivisionCountEntered();

    /**
     * Sets if output interval division count has been entered and notifies all
     * registered listeners.
     *
     * @param outputIntervalDivisionCountEntered new output interval division
     *                                           count entered flag
     */
    public void setOutputIntervalDivisionCountEntered(
            boolean outputIntervalDivisionCountEntered);

    /**
     * Returns a concavity direction.
     *
     * @return a concavity direction
     */
    public ConcavityDirection getConcavityDirection();

    /**
     * Sets a new concavity direction and notifies all registered listeners.
     *
     * @param concavityDirection a new concavity direction
     */
    public void setConcavityDirection(ConcavityDirection concavityDirection);

    /**
     * Returns an accuracy on radius.
     *
     * @return an accuracy on radius
     */
    public double getAccuracyOnRadius();

    /**
     * Sets a new accuracy on radius and notifies all registered listeners.
     *
     * @param accuracyOnRadius a new accuracy on radius
     */
    public void setAccuracyOnRadius(double accuracyOnRadius);

    /**
     * Sets a new scan type and notifies all registered listeners.
     *
     * @param scanType a new scan type
     */
    public void setScanType(ScanType scanType);

    /**
     * Returns a center angle.
     *
     * @return a center angle
     */
    public double getCenterAngle();

    /**
     * Sets a new center angle and notifies all registered listeners.
     *
     * @param centerAngle a new center angle
     */
    public void setCenterAngle(double centerAngle);

    /**
     * Returns <code>true</code> if a center angle has been entered.
     *
     * @return <code>true</code> if a center angle has been entered
     */
    public boolean isCenterAngleEntered();

    /**
     * Sets if a center angle has been entered and notifies all registered
     * listeners.
     *
     * @param centerAngleEntered new center angle entered flag
     */
    public void setCenterAngleEntered(boolean centerAngleEntered);

    /**
     * Sets a new <code>xf</code> value and notifies all registered listeners.
     *
     * @param xf a new <code>xf</code> value
     */
    public void setXf(double xf);

    /**
     * Returns <code>true</code> if <code>xf</code> value has been set to
     * automatic.
     *
     * @return <code>true</code> if <code>xf</code> value has been set to
     *         automatic
     */
    public boolean isAutomaticXf();

    /**
     * Sets a new automatic <code>xf</code> flag and notifies all registered
     * listeners.
     *
     * @param automaticXf a new automatic <code>xf</code> flag
     */
    public void setAutomaticXf(boolean automaticXf);

    /**
     * Returns an automatic <code>xf</code> tolerance.
     *
     * @return an automatic <code>xf</code> tolerance
     */
    public double getAutomaticXfTolerance();

    /**
     * Sets a new automatic <code>xf</code> tolerance and notifies all
     * registered listeners.
     *
     * @param automaticXfTolerance a new automatic <code>xf</code> tolerance
     */
    public void setAutomaticXfTolerance(double automaticXfTolerance);

    /**
     * Returns a target <code>f</code> value.
     *
     * @return a target <code>f</code> value
     */
    public double getTargetF();

    /**
     * Sets a new target <code>f</code> value and notifies all registered
     * listeners.
     *
     * @param targetF a new target <code>f</code> value
     */
    public void setTargetF(double targetF);

    /**
     * Returns the maximal oscillation count.
     *
     * @return the maximal oscillation count
     */
    public int getMaximalOscillationCount();

    /**
     * Sets a new maximal oscillation count and notifies all registered
     * listeners.
     *
     * @param maximalOscillationCount new maximal oscillation count
     */
    public void setMaximalOscillationCount(int maximalOscillationCount);

    /**
     * Sets a new slice count for a trapezoid shape and notifies all registered
     * listeners.
     *
     * @param sliceCount a new slice count for a trapezoid shape
     */
    public void setSliceCount(int sliceCount);

    /**
     * Returns a <code>TgAlphaExponent</code> instance held by the situation.
     *
     * @return <code>TgAlphaExponent</code> instance held by the situation
     */
    public TgAlphaExponent getTgAlphaExponent();

    /**
     * Sets new tangent angle exponent and notifies all registered listeners.
     *
     * @param tgAlphaExponent new tangent angle exponent
     */
    public void setTgAlphaExponent(TgAlphaExponent tgAlphaExponent);

    /**
     * Sets new discretization level and notifies all registered listeners.
     *
     * @param discretization new discretization level
     */
    public void setDiscretization(int discretization);

    /**
     * Returns a soil layer condition at the position indicated by
     * <code>index</code> parameter. If an object at the index passed as the
     * argument does not exists, this method fails.
     *
     * @param index index of a desired <code>SoilLayerCondition</code> in the
     *              soil layer condition holder
     *
     * @return a soil layer condition at the position indicated by
     *         <code>index</code>
     */
    public SoilLayerCondition getSoilLayerCondition(int index);

    /**
     * Returns the number of soil layer conditions held by this situation.
     *
     * @return the number of soil layer conditions held by this situation
     */
    public int getSoilLayerConditionCount();

    /**
     * Adds a new <code>SoilLayerCondition</code> and notifies all registered
     * listeners.
     */
    public void addSoilLayerCondition();

    /**
     * Adds a new <code>SoilLayerCondition</code> to a soil layer condition
     * holder and notifies all registered listeners.
     *
     * @param soilLayerCondition a new soil layer condition
     */
    public void addSoilLayerCondition(SoilLayerCondition soilLayerCondition);

    /**
     * Switches position of the first soil layer condition with the second one
     * and notifies all registered listeners.
     *
     * @param soilLayerCondition1 the first soil layer condition to switch with
     *                            the second
     * @param soilLayerCondition2 the second soil layer condition to switch with
     *                            the first
     */
    public void switchSoilLayerConditions(
            SoilLayerCondition soilLayerCondition1,
            SoilLayerCondition soilLayerCondition2);

    /**
     * Removes a soil layer condition at the position indicated by
     * <code>index</code> parameter and notifies all registered listeners. If an
     * object at <code>index</code> does not exist, this method should fail.
     *
     * @param index index of a desired <code>SoilLayerCondition</code>
     */
    public void removeSoilLayerCondition(int index);

    /**
     * Removes all soil layer conditions and notifies all registered listeners.
     */
    public void removeSoilLayerConditions();

    /**
     * Returns a <code>SoilLayerConditionRelation</code> instance held by the
     * situation.
     *
     * @return <code>SoilLayerConditionRelation</code> instance held by the
     *         situation
     */
    public SoilLayerConditionRelation getSoilLayerConditionRelation();

    /**
     * Sets new soil condition relation for soil layers and notifies all
     * registered listeners.
     *
     * @param soilLayerConditionRelation new soil condition relation for soil
     *                                   layers
     */
    public void setSoilLayerConditionRelation(
            SoilLayerConditionRelation soilLayerConditionRelation);

    /**
     * Returns the minimal distance between blocks required by genetic method.
     *
     * @return the minimal distance between blocks required by genetic method
     */
    public double getSpimpr();

    /**
     * Sets a new minimal distance between blocks required by genetic method and
     * notifies all registered listeners.
     *
     * @param spimpr new minimal distance between blocks required by genetic
     *               method
     */
    public void setSpimpr(double spimpr);

    /**
     * Returns the number of crossing required by genetic method.
     *
     * @return the number of crossing required by genetic method
     */
    public double getNcmax();

    /**
     * Sets a new number of crossing required by genetic method and notifies all
     * registered listeners.
     *
     * @param ncmax new number of crossing required by genetic method
     */
    public void setNcmax(double ncmax);

    /**
     * Returns the number of mutation required by genetic method.
     *
     * @return the number of mutation required by genetic method
     */
    public double getNexter();

    /**
     * Sets a new number of mutation required by genetic method and notifies all
     * registered listeners.
     *
     * @param nexter new number of mutation required by genetic method
     */
    public void setNexter(double nexter);

    /**
     * Sets a new number of situation individuals used by genetic method and
     * notifies all registered listeners.
     *
     * @param individualCount new number of situation individuals used by
     *                        genetic method
     */
    public void setIndividualCount(int individualCount);

    /**
     * Returns a <code>Sequence</code> of all genetic surfaces in the
     * situation.
     *
     * @return a <code>Sequence</code> of all genetic surfaces in the situation
     */
    public Sequence<GeneticSurface> getGeneticSurfaces();

    /**
     * Returns a genetic surface at the position indicated by <code>index</code>
     * parameter. If an object at the index passed as the argument does not
     * exist, this method should fail.
     *
     * @param index index of a desired <code>GeneticSurface</code> in the
     *              genetic surface holder
     *
     * @return a genetic surface at the position indicated by <code>index</code>
     */
    public GeneticSurface getGeneticSurface(int index);

    /**
     * Returns the number of genetic surfaces held by this situation.
     *
     * @return the number of genetic surfaces held by this situation
     */
    public int getGeneticSurfaceCount();

    /**
     * Adds a new <code>GeneticSurface</code> and notifies all registered
     * listeners.
     *
     * @param geneticSurface new genetic surface to add to this situation
     */
    public void addGeneticSurface(GeneticSurface geneticSurface);

    /**
     * Removes all genetic surfaces added to the situation and notifies all
     * registered listeners.
     */
    public void removeGeneticSurfaces();

    /**
     * Returns a <code>StandardResultManager</code> instance which holds
     * standard calculation results.
     *
     * @return a <code>StandardResultManager</code> instance which holds
     *         standard calculation results
     */
    public StandardResultManager getStandardResultManager();

    /**
     * Returns a <code>VariabilityResultManager</code> instance which holds
     * variability calculation results.
     *
     * @return a <code>VariabilityResultManager</code> instance which holds
     *         variability calculation results
     */
    public VariabilityResultManager getVariabilityResultManager();

    /**
     * Returns <code>true</code> if result files exist.
     *
     * @return <code>true</code> if result files exist.
     */
    public boolean resultFilesExist();

    /**
     * Returns <code>true</code> if result files are loaded.
     *
     * @return <code>true</code> if result files are loaded
     */
    public boolean areResultFilesLoaded();

    /**
     * Removes result files.
     *
     * @return <code>true</code> if result files have been removed
     */
    public boolean removeResultFiles();

    /**
     * Returns a <code>VariabilityManager</code> instance held by the
     * situation.
     *
     * @return a <code>VariabilityManager</code> instance held by the situation
     */
    public VariabilityManager getVariabilityManager();

    /**
     * Synchronizes all <code>SoilLayer</code> instances used in a given
     * parameter class with soil layers held by the situation.
     *
     * @param staged class to synchronize
     */
    public void synchronizeSoilLayers(Staged staged);

    /**
     * Creates a situation being a clone of this one. However, it is necessary
     * to pass <code>examinableInterruptor</code> to create situation cloned
     * not just syntactically but also functionally. Returned clone shares
     * with the original parent and place in the sequence.
     *
     * @param examinableInterruptor examinable interruptor to hang on created
     *                              situation
     *
     * @return a clone of this situation
     */
    public Situation cloneSituation(Examinable examinableInterruptor);

    /**
     * Creates a situation being a clone of this one. However, it is necessary
     * to pass <code>examinableInterruptor</code> to create situation cloned
     * not just syntactically but also functionally. Returned clone shares
     * with the original parent. Place in the sequence may be shared
     * (according to <code>placeShared</code> parameter).
     *
     * @param examinableInterruptor examinable interruptor to hang on created
     *                              situation
     * @param placeShared           if <code>true</code>, returned clone shares
     *                              place in the situation sequence with the
     *                              original
     *
     * @return a clone of this situation
     */
    public Situation cloneSituation(Examinable examinableInterruptor,
            boolean placeShared);

    /**
     * Returns <code>true</code> if this situation is valid for calculation,
     * which is situation has all required data set.
     *
     * @return <code>true</code> if this situation is valid for calculation
     */
    public boolean isValidForCalculation();
}
