package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Tools;

/**
 * Undoable blanking of a blankable field: the source is marked as not entered, its value is kept.
 */
abstract class AbstractFieldBlankEdit extends IndependantTalrenEdit
{
    private final String presentationName;

    /**
     * May be null; the done message is then null as well.
     */
    protected AbstractFieldBlankEdit(String presentationName)
    {
        this.presentationName = presentationName;
    }

    /** Marks the source of the field as entered or not. */
    protected abstract void setEntered(boolean entered);

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        // Only the entered flag changes; the value stays in the source, so undo shows it again.
        setEntered(true);
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        setEntered(false);

        done = true;
    }

    @Override
    public String getPresentationName()
    {
        // The empty brackets stand where the value edits show the new value.
        return presentationName+" ( )";
    }

    @Override
    public String getDoneMessage()
    {
        // A null presentation name means no history line is logged for this change.
        return presentationName != null ? Tools.convertToPretty(presentationName) + " ( )" : null;
    }
}
