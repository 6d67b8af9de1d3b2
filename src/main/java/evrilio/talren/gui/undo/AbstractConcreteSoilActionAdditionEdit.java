package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.soilaction.SoilAction;

/**
 * Adds a single reinforcement or load, or a compound family, to the project, at the end of the list.
 */
abstract class AbstractConcreteSoilActionAdditionEdit extends AbstractConcreteSoilActionEdit
{
    protected AbstractConcreteSoilActionAdditionEdit(SoilAction soilAction, ConcreteSoilActionList list, Class<?> singleClass,
        String namePlaceholder, String singleLabel, String familyLabel, String singleDoneLabel, String familyDoneLabel)
    {
        super(soilAction, list, singleClass, namePlaceholder, singleLabel, familyLabel, singleDoneLabel, familyDoneLabel);
    }

    @Override
    public void undo() throws CannotUndoException
    {
        // undo is only allowed after the addition is done.
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        // The selection is cleared before the removal, so no removed object stays selected.
        clearSelection();

        list.remove();

        // The list is synchronized before the memory is restored, because the restore needs a
        // consistent project.
        list.synchronize();

        // The state saved before the addition is restored once the project is consistent again.
        list.restoreMemory();
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        // The state is saved before adding, so the next undo restores what the project was before
        // this addition.
        list.storeMemory();

        list.add();

        list.synchronize();

        // The edit is marked done only after the addition and synchronization are finished.
        done = true;
    }
}
