/*
 * Records a move of a linear load's application point so that it can be undone and redone.
 * Alongside the coordinates it tracks the per-axis "entered" marks. If an axis was not marked at
 * construction, redo marks it and undo clears it again. Axes that were already marked are left
 * alone both ways.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealLinearLoad;

public class LinearLoadModificationEdit extends IndependantTalrenEdit {

    private final RealLinearLoad linearLoad;
    private final String linearLoadName;
    private final Point2D oldPoint;
    private final Point2D newPoint;
    private final boolean enablingEditForX;
    private final boolean enablingEditForY;

    public LinearLoadModificationEdit(RealLinearLoad linearLoad, Point2D newPoint) {
        this.linearLoad = linearLoad;
        this.linearLoadName = linearLoad.getName();
        // The coordinates are copied into a new point, so the value to restore does not depend on
        // the object the load returns.
        this.oldPoint = new Point2D.Double(linearLoad.getPointX(), linearLoad.getPointY());
        this.newPoint = newPoint;
        // This is true when X had not been entered. For example, if X was entered and Y was not,
        // redo marks only Y, and undo unmarks only Y while X stays entered.
        this.enablingEditForX = !linearLoad.isPointXEntered();
        this.enablingEditForY = !linearLoad.isPointYEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The point is restored before the marks are cleared, matching redo, which sets the point
        // before marking.
        linearLoad.setPoint(oldPoint);
        if (enablingEditForX) {
            linearLoad.setPointXEntered(false);
        }
        if (enablingEditForY) {
            linearLoad.setPointYEntered(false);
        }
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        linearLoad.setPoint(newPoint);
        if (enablingEditForX) {
            linearLoad.setPointXEntered(true);
        }
        if (enablingEditForY) {
            linearLoad.setPointYEntered(true);
        }
        done = true;
    }

    public String getPresentationName() {
        // Passes the load name stored at construction with the %c key as label arguments.
        return Resource.getLabel("deplacer_charge_lineaire", new String[]{"%c", linearLoadName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("charge_lineaire_deplacee");
    }

}
