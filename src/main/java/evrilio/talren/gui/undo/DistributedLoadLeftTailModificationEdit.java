/*
 * Records an undoable change of the Q1 value of a real distributed load; undo and redo each write
 * back one of the two values stored by the constructor.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class DistributedLoadLeftTailModificationEdit extends IndependantTalrenEdit {

    private final RealDistributedLoad distributedLoad;
    /**
     * The name is copied at construction, so the label keeps the name the load had when the edit
     * was made.
     */
    private final String distributedLoadName;
    private final double oldQ1;
    private final double newQ1;

    public DistributedLoadLeftTailModificationEdit(RealDistributedLoad distributedLoad, double newQ1) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();
        // The old value is read from the load when the edit is built, so the edit must be created
        // before the new Q1 is applied.
        this.oldQ1 = distributedLoad.getQ1();
        this.newQ1 = newQ1;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Restores the value read in the constructor, not whatever Q1 holds at undo time.
        distributedLoad.setQ1(oldQ1);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        distributedLoad.setQ1(newQ1);
        done = true;
    }

    public String getPresentationName() {
        // The captured name fills the %c placeholder of the label.
        return Resource.getLabel("modifier_charge_repartie", new String[]{"%c", distributedLoadName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("charge_repartie_modifiee");
    }

}
