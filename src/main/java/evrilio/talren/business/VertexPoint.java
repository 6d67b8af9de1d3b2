package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Point libre (hors geometrie du projet) vu comme un sommet ; peut arrondir ses coordonnees au
 * millieme.
 */
public class VertexPoint extends Point2D.Double implements Vertex {

    private static final long serialVersionUID = 1L;

    public VertexPoint(double x, double y) {
        super(x, y);
    }

    /**
     * @param rounded <code>true</code> pour arrondir les coordonnees au millieme
     */
    public VertexPoint(double x, double y, boolean rounded) {
        super(rounded ? round(x) : x, rounded ? round(y) : y);
    }

    public VertexPoint(Point2D point) {
        super(point.getX(), point.getY());
    }

    /**
     * Rounds to the nearest thousandth: 1.23456 gives 1.235 and -0.0004 gives 0.0, since
     * Math.round works on the scaled value.
     */
    private static double round(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }

    @Override
    public Point2D getPoint2D() {
        // Returns this object itself, so changing it moves the vertex; getLocation() gives a copy.
        return this;
    }

    /**
     * @return une copie
     */
    @Override
    public Point2D getLocation() {
        return new VertexPoint(x, y);
    }

}
