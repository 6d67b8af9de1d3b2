package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone de selection circulaire : disque de centre et de rayon donnes.
 */
public class RoundSelectionBounds implements SelectionBounds {

    private final Point2D center;
    private final double radius;

    public RoundSelectionBounds(Point2D center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    /**
     * A null centre or point gives false rather than an exception. A negative radius contains
     * nothing.
     */
    @Override
    public boolean contains(Point2D point) {
        // Bord compris.
        return center != null && point != null && center.distance(point) <= radius;
    }
}
