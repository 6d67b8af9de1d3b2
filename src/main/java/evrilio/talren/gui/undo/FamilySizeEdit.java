/*
 * Makes a change of family size undoable and keeps the project's reinforcements in step with it.
 * Redo first stores the reinforcement state, then sets the new size and resynchronizes. Undo sets
 * the old size back, resynchronizes, and then restores the stored reinforcements. This restores
 * the state that synchronizing from the new size may have changed.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.undo.component.IntegerField;

public class FamilySizeEdit extends IntegerFieldEdit {

    /**
     * Each edit has its own memory, filled by redo and read by undo.
     */
    private final MemoryEdit.ReinforcementMemory reinforcementMemory = new MemoryEdit.ReinforcementMemory();

    public FamilySizeEdit(int oldValue,
                          int newValue,
                          IntegerField.IntegerSource integerSource,
                          String presentationName) {
        super(oldValue, newValue, integerSource, presentationName);
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        integerSource.setValue(oldValue);

        ProjectUtils.getProject().synchronizeReinforcements();

        // This runs after synchronizing, so the restored reinforcements are not overwritten by the
        // resync.
        reinforcementMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // The store happens before the size changes, so it captures the reinforcements as they
        // were before this edit.
        reinforcementMemory.store();
        integerSource.setValue(newValue);

        ProjectUtils.getProject().synchronizeReinforcements();

        done = true;
    }
}
