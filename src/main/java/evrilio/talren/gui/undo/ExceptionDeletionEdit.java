/*
 * Removes the exception at one index of a family operator, keeping the value removeException
 * returns so undo can add it back at the same index.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.family.AbstractOperator;

/**
 * Removes the exception set at an index of a family operator.
 */
public class ExceptionDeletionEdit<T> extends IndependantTalrenEdit {

    private final AbstractOperator<T, ?> operator;
    private final int index;
    /**
     * Set only in redo; undo adds back whatever value the latest redo removed.
     */
    private T removedValue;

    public ExceptionDeletionEdit(AbstractOperator<T, ?> operator, int index) {
        this.operator = operator;
        this.index = index;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        operator.addException(index, removedValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        removedValue = operator.removeException(index);
        done = true;
    }

    public String getPresentationName() {
        // The index is displayed one-based, e.g. index 2 as 3.
        return Resource.getLabel("supprimer_exception", new String[]{"%p", operator.getRoleName(), "%n", "" + (index + 1)});
    }

    public String getDoneMessage() {
        return Resource.getLabel("exception_supprimee");
    }

}
