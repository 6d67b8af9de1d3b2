package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.gui.MainFrame;

/**
 * Replaces all the points of a holder: removes them, or puts the same points in a new order; undo
 * puts them back in their former order.
 *
 * @param <P> the type of the points
 */
abstract class AbstractHolderPointsEdit<P> extends AbstractLabelledEdit
{
    /**
     * A copy made at construction, in the former order. Undo appends from it.
     */
    private final Sequence<P> oldPoints;
    private final P[] newPoints;

    /**
     * @param points the current points of the holder
     * @param newPoints the same points in their new order, or null to remove them all
     * @param presentationLabel the label of the presentation name
     * @param doneLabel the label of the done message
     */
    protected AbstractHolderPointsEdit(Sequence<P> points, P[] newPoints, String presentationLabel, String doneLabel)
    {
        super(presentationLabel, doneLabel);
        // The array is cloned, so later changes to the caller's array do not alter redo. The
        // points themselves are shared.
        this.newPoints = newPoints == null ? null : newPoints.clone();
        // The list is copied, since the holder's own list is emptied by redo.
        oldPoints = new SmartList<P>(points);
    }

    /** Appends the point to the list of the holder. */
    protected abstract void addPoint(P point);

    /** Removes all the points of the holder. */
    protected abstract void removePoints();

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        // After a removal the holder is already empty. After a reorder it still holds the points,
        // which would be appended twice without this.
        if(newPoints != null)
        {
            removePoints();
        }
        // Appending one by one in the former order restores that order.
        for(P point : oldPoints)
        {
            addPoint(point);
        }
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        // Only a removal clears the selection. A reorder keeps the same points, so the selection
        // stays valid.
        if(newPoints == null)
        {
            // The selection is cleared if it is one of the removed points.
            for(P point : oldPoints)
            {
                if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
                {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        }
        // Called in both cases: a reorder empties the holder and then refills it in the new order.
        removePoints();
        if(newPoints != null)
        {
            for(P point : newPoints)
            {
                addPoint(point);
            }
        }

        done = true;
    }
}
