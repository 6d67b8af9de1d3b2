/*
 * Makes one change of an enum-valued component undoable and merges rapid successive changes to the
 * same component into one step. It keeps the value before the first change and the latest value
 * after it. addEdit absorbs a later edit on the same source if it comes within two seconds of the
 * last absorbed one, and then takes over that edit's value and time.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class EnumComboBoxEdit<T extends Enum<T>> extends AbstractTalrenEdit {

    /**
     * Creation time, moved forward on each merge so that the window slides. For example, edits at
     * 0, 1800 and 3500 ms form one step.
     */
    private long time;
    private final T oldValue;
    /**
     * This is not final because merging overwrites it; oldValue stays that of the first edit.
     */
    private T newValue;
    private final UndoableEnumComponent.EnumSource<T> enumSource;
    private final String presentationName;

    public EnumComboBoxEdit(T oldValue,
                            T newValue,
                            UndoableEnumComponent.EnumSource<T> enumSource,
                            String presentationName) {
        time = System.currentTimeMillis();
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.enumSource = enumSource;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        enumSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        enumSource.setValue(newValue);
        done = true;
    }

    /**
     * Merges a later edit on the same source made within two seconds of this one
     */
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        if (!(anEdit instanceof EnumComboBoxEdit)) {
            return false;
        }

        EnumComboBoxEdit<?> e = (EnumComboBoxEdit<?>) anEdit;

        // Compared by identity: only edits on this very source merge.
        if (e.enumSource != enumSource) {
            return false;
        }

        if (e.time - time < 2000) {
            time = e.time;
            // The unchecked cast relies on the identity check above having matched this edit's own
            // source.
            newValue = (T) e.newValue;

            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        // The new value is printed with its toString, which for an enum is its constant name
        // unless that method is overridden.
        return presentationName + " (" + newValue + ")";
    }

    public String getDoneMessage() {
        // The status message is the same text as the presentation name.
        return getPresentationName();
    }

}
