/*
 * Switches a stage's point B between the point it held when the edit was built and a point chosen
 * from the geometry. Undo and redo each replace the stage's point B reference with one of the two.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Stage;

/**
 * Choice of the point B of the earth pressure of a stage among the points of the geometry.
 */
public class PointBModificationEdit extends IndependantTalrenEdit {

    private final Stage stage;
    private final Point oldPoint;
    private final Point newPoint;

    public PointBModificationEdit(Stage stage, Point newPoint) {
        this.stage = stage;
        this.oldPoint = stage.getPointB();
        this.newPoint = newPoint;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setPointB(oldPoint);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setPointB(newPoint);
        done = true;
    }

    public String getPresentationName() {
        // The %p placeholder gets the new point's name, read each time the label is asked for, so
        // a renamed point shows its current name.
        return Resource.getLabel("modifier_point_b", new String[]{"%p", newPoint.getName()});
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_b_modifie");
    }

}
