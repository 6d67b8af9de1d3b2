package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * <p>Represents a waterproof screen belonging to a {@linkplain WaterproofScreened waterproof-screened} object.</p>
 * <p>A {@code WaterproofScreen} consists of a segment defined by two points.</p>
 */
public interface WaterproofScreen extends Paintable, Controllable, XMLExportablePrototype, ModificationSource {
    /**
     * Returns the owner, which is notified of modifications.
     */
    WaterproofScreened getWaterproofScreened();

    void setName(String name);

    /**
     * Implementations may return a copy; changes should go through the setters so the owner learns
     * of them.
     */
    Point2D getPoint1();

    double getPoint1X();

    double getPoint1Y();

    void setPoint1(Point2D point1);

    void setPoint1(double x1, double y1);

    void setPoint1X(double x1);

    void setPoint1Y(double y1);

    Point2D getPoint2();

    double getPoint2X();

    double getPoint2Y();

    void setPoint2(Point2D point2);

    void setPoint2(double x2, double y2);

    void setPoint2X(double x2);

    void setPoint2Y(double y2);

    /**
     * <p>Clones this waterproof screen and creates a new instance that sits on the specified waterproof-screened object.</p>
     */
    WaterproofScreen cloneWaterproofScreen(WaterproofScreened newWaterproofScreened);

    /**
     * @return a line2D equivalent to this waterproof screen
     */
    Line2D getEquivalentLine();
}
