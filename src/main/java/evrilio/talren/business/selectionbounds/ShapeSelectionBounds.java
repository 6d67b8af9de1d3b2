package evrilio.talren.business.selectionbounds;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Zone de selection donnee par une forme quelconque (l'interieur de la forme).
 */
public class ShapeSelectionBounds implements SelectionBounds {

    private final Shape shape;

    public ShapeSelectionBounds(Shape shape) {
        this.shape = shape;
    }

    @Override
    public boolean contains(Point2D point) {
        // Shape.contains may count points exactly on the outline as outside. A null shape or point
        // gives false.
        return shape != null && point != null && shape.contains(point);
    }
}
