package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;

/**
 * Inserts a point at a given index of the list of its holder, or removes it from there; undoing
 * one does the other.
 */
abstract class AbstractHolderPointEdit extends AbstractLabelledEdit
{
    /**
     * Compared by identity with the selected paintable when the point is removed.
     */
    private final Paintable point;
    /**
     * Fixed when the edit is built. Reinsertion uses it as is, so the holder's list must be back
     * in the state it had then for the point to land in its former place.
     */
    private final int index;
    private final boolean addition;

    /**
     * @param point the point
     * @param index the index of the point in the list of its holder
     * @param addition true if the edit adds the point, false if it removes it
     * @param presentationLabel the label of the presentation name
     * @param doneLabel the label of the done message
     */
    protected AbstractHolderPointEdit(Paintable point, int index, boolean addition, String presentationLabel, String doneLabel)
    {
        super(presentationLabel, doneLabel);
        this.point = point;
        this.index = index;
        this.addition = addition;
    }

    /** Inserts the point at the given index of the list of its holder. */
    protected abstract void addPoint(int index);

    /** Removes the point from the list of its holder. */
    protected abstract void removePoint();

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        // Undoing an addition removes the point. Undoing a removal puts it back at its former
        // index.
        if(addition)
        {
            remove();
        }
        else
        {
            addPoint(index);
        }
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        if(addition)
        {
            addPoint(index);
        }
        else
        {
            remove();
        }

        done = true;
    }

    /**
     * Every removal in this class goes through here, so the selection check is never skipped.
     */
    private void remove()
    {
        // The selection is cleared so the panel does not keep a point that is no longer in the list.
        if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
        {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        removePoint();
    }
}
