/*
 * Each edit stores a timestamp; addEdit folds a later edit on the same source into this one when
 * it arrives within two seconds, keeping the first old value and the latest new value, so one undo
 * reverts a burst of quick changes.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.IntegerField;

/**
 * Undoable change of an integer value held by an IntegerSource, merging rapid successive changes.
 */
public class IntegerFieldEdit extends AbstractTalrenEdit {

    /**
     * Time of the latest change merged into this edit, in milliseconds; moved forward on each
     * merge.
     */
    private long time;
    protected final int oldValue;
    protected int newValue;
    protected final IntegerField.IntegerSource integerSource;
    protected final String presentationName;

    public IntegerFieldEdit(int oldValue,
                            int newValue,
                            IntegerField.IntegerSource integerSource,
                            String presentationName) {
        time = System.currentTimeMillis();
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.integerSource = integerSource;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        integerSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        integerSource.setValue(newValue);
        done = true;
    }

    /**
     * Merges a later edit of the same class on the same source made within two seconds of this one
     */
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // The class must match exactly, so subclass edits never merge.
        if (anEdit == null || anEdit.getClass() != getClass()) {
            return false;
        }

        IntegerFieldEdit e = (IntegerFieldEdit) anEdit;

        // The source must be the same object, compared by identity.
        if (e.integerSource != integerSource) {
            return false;
        }

        // Each gap is measured from the last merged edit: changes at 0, 1500 and 3000 ms all
        // merge, since each gap is 1500 ms, although the whole span is 3000 ms.
        if (e.time - time < 2000) {
            time = e.time;
            newValue = e.newValue;

            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        return presentationName + " (" + newValue + ")";
    }

    public String getDoneMessage() {
        // A null presentation name means no done message.
        return presentationName != null ? getPresentationName() : null;
    }

}
