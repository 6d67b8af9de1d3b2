/*
 * Sets an exception at one index of a family operator and, at each redo, remembers whatever
 * exception held that index so undo can put it back.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.family.AbstractOperator;

/**
 * Adds an exception to a family operator: the member at the given index takes the given value
 * instead of the computed one. An exception already set at that index is put back on undo.
 */
public class ExceptionAdditionEdit<T> extends IndependantTalrenEdit {

    private final AbstractOperator<T, ?> operator;
    private final int index;
    private final T value;
    /**
     * Filled by redo and only used when replacing is true.
     */
    private T replacedValue;
    private boolean replacing;

    public ExceptionAdditionEdit(AbstractOperator<T, ?> operator, int index, T value) {
        this.operator = operator;
        this.index = index;
        this.value = value;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The new exception is removed first, then any earlier one is re-added at the same index.
        operator.removeException(index);
        if (replacing) {
            operator.addException(index, replacedValue);
        }
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Reset on each redo so the result of an earlier scan is not reused.
        replacing = false;
        // The scan runs before addException, since afterwards the index would hold the new value.
        for (java.util.Map.Entry<Integer, T> exception : operator.getExceptions()) {
            if (exception.getKey().intValue() == index) {
                replacing = true;
                replacedValue = exception.getValue();
            }
        }
        operator.addException(index, value);
        done = true;
    }

    public String getPresentationName() {
        // The index is shown one-based, so index 0 appears as 1.
        return Resource.getLabel("ajouter_exception", new String[]{"%p", operator.getRoleName(), "%n", "" + (index + 1)});
    }

    public String getDoneMessage() {
        return Resource.getLabel("exception_ajoutee");
    }

}
