/*
 * Records a change to a linear load's tail, meaning its Q value and its angle together, so that
 * one undo or redo step covers both. The constructor reads the current Q and angle as the state to
 * restore, and it does not apply the new ones. Undo and redo each write both values, Q first and
 * then the angle.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealLinearLoad;

public class LinearLoadTailModificationEdit extends IndependantTalrenEdit {

    private final RealLinearLoad linearLoad;
    private final String linearLoadName;
    private final double oldQ;
    private final double newQ;
    private final double oldAngle;
    private final double newAngle;

    public LinearLoadTailModificationEdit(RealLinearLoad linearLoad, double newQ, double newAngle) {
        this.linearLoad = linearLoad;
        // The name is captured now, so labels show the name the load had when the edit was made.
        this.linearLoadName = linearLoad.getName();
        // Both old values are read before any change; built after the caller applies the change,
        // the edit would restore the new values.
        this.oldQ = linearLoad.getQ();
        this.newQ = newQ;
        this.oldAngle = linearLoad.getAngle();
        this.newAngle = newAngle;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The two values are restored together so the load never keeps a new Q with the old angle.
        linearLoad.setQ(oldQ);
        linearLoad.setAngle(oldAngle);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        linearLoad.setQ(newQ);
        linearLoad.setAngle(newAngle);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_charge_lineaire", new String[]{"%c", linearLoadName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("charge_lineaire_modifiee");
    }

}
