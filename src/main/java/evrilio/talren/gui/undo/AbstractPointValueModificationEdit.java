/*
 * Undoable change of a value at a point. Both values are supplied by the caller, and subclasses
 * write them through setValue.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;


/**
 * Changes a value given at a point.
 */
abstract class AbstractPointValueModificationEdit extends AbstractLabelledEdit
{
    /**
     * Supplied by the caller and not read from the model, so it must be the value in place before
     * the change.
     */
    private final double oldValue;
    private final double newValue;

    protected AbstractPointValueModificationEdit(double oldValue, double newValue, String presentationLabel, String doneLabel)
    {
        super(presentationLabel, doneLabel);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** Gives the value to the point. */
    protected abstract void setValue(double value);

    /**
     * Gives back the old value; the subclass decides where it is written.
     */
    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        setValue(oldValue);
    }

    /**
     * Sets the new value first and only then marks the edit as done.
     */
    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        setValue(newValue);

        done = true;
    }
}
