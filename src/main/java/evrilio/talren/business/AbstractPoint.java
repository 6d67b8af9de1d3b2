/*
 * Point2D whose coordinates pass through Tools.truncateValue with DECIMAL_FORMATTER_000 on
 * construction and on every setLocation, and whose real changes are reported to the Modifiable a
 * subclass returns from getModifiableToNotify.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.control.Controllable;

public abstract class AbstractPoint extends Point2D implements Vertex, Paintable, Controllable, ModificationSource {

    protected double x;
    protected double y;

    protected AbstractPoint() {
        this(0, 0);
    }

    protected AbstractPoint(final double x, final double y) {
        this.x = Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000);
        this.y = Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000);
    }

    protected AbstractPoint(final Point2D point) {
        // The delegating call must come first, so a null point is replaced by 0 here just to reach
        // the check below, which then throws.
        this(point != null ? point.getX() : 0, point != null ? point.getY() : 0);
        if(point == null) {
            throw new IllegalArgumentException("Point must be not null");
        }
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /**
     * @return A copy.
     */
    @Override
    public Point2D getLocation() {
        return new VertexPoint(x, y);
    }

    @Override
    public void setLocation(double x, double y) {
        // Comparison happens after truncation, so a move smaller than the truncation step changes
        // nothing and reports no modification; the report is made before the new values are
        // stored.
        x = Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000);
        y = Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000);
        if(this.x != x || this.y != y) {
            getModifiableToNotify().setAsModified(this);
        }
        this.x = x;
        this.y = y;
    }

    protected abstract Modifiable getModifiableToNotify();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + x + ";" + y + "]";
    }

    @Override
    public boolean equals(final Object o) {
        if(o instanceof Point2D) {
            return PointUtils.equals(this, (Point2D) o);
        }
        // Reached only for a Vertex that is not a Point2D; anything else is unequal.
        if(o instanceof Vertex) {
            return PointUtils.equals(this, (Vertex) o);
        }
        return false;
    }
}
