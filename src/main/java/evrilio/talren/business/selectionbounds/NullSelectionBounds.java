package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone de selection vide : aucun point n'y est contenu.
 */
public class NullSelectionBounds implements SelectionBounds {

    @Override
    public boolean contains(Point2D point) {
        // Always false, even for a null point, so nothing here is ever selected.
        return false;
    }
}
