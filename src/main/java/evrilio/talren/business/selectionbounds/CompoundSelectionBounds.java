/*
 * Treats several selection bounds as one region that contains a point if any of its members does.
 * The bounds either come from a group of Paintable objects, each asked for its own bounds under
 * one PaintInfo, or are passed in directly.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

public class CompoundSelectionBounds implements SelectionBounds {
    
    private final SelectionBounds[] selectionBoundsArray;

    public CompoundSelectionBounds(Iterable<? extends Paintable> compoundPaintable,
                                   PaintInfo paintInfo) {
        List2<SelectionBounds> list = new SmartList<SelectionBounds>();
        for (final Paintable p : compoundPaintable) {
            list.add(p.getSelectionBounds(paintInfo));
        }
        selectionBoundsArray =
                (SelectionBounds[])list.toArray(new SelectionBounds[list.size()]);
    }
    
    /**
     * The varargs array is kept by reference. With no arguments, contains returns false for every
     * point.
     */
    public CompoundSelectionBounds(SelectionBounds... selectionBoundsObjects) {
        selectionBoundsArray = selectionBoundsObjects;
    }
    
    @Override
    public boolean contains(Point2D point) {
        // Members are tested in array order and the loop stops at the first one that contains the
        // point.
        for (final SelectionBounds selectionBounds : selectionBoundsArray) {
            if (selectionBounds.contains(point)) {
                return true;
            }
        }
        return false;
    }
}
