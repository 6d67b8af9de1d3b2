package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.soilaction.SoilAction;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Removes a single reinforcement or load, or a compound family, from the project, so it can be
 * reinserted later at the same index.
 */
abstract class AbstractConcreteSoilActionDeletionEdit extends AbstractConcreteSoilActionEdit
{
    private final int soilActionIndex;
    private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    protected AbstractConcreteSoilActionDeletionEdit(SoilAction soilAction, ConcreteSoilActionList list, Class<?> singleClass,
        String namePlaceholder, String singleLabel, String familyLabel, String singleDoneLabel, String familyDoneLabel)
    {
        super(soilAction, list, singleClass, namePlaceholder, singleLabel, familyLabel, singleDoneLabel, familyDoneLabel);
        // The index is captured at construction, so undo reinserts the element at the position it
        // had when the edit was created.
        soilActionIndex = list.indexOf();

        if(singleClass.isInstance(soilAction))
        {
            // Only single real elements have variability data to save; compound families do not.
            variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((VariabilityProvider<?, ?>)soilAction);
        }
        else
        {
            variabilityProviderMemoryHandler = null;
        }
    }

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        // The element is put back at the index captured at construction.
        list.add(soilActionIndex);

        list.synchronize();

        // The saved state is restored only after the synchronization, once the project is
        // consistent again.
        list.restoreMemory();
        if(variabilityProviderMemoryHandler != null)
        {
            variabilityProviderMemoryHandler.restore();
        }
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        // The state and any variability data are saved before the removal, so undo can restore
        // them.
        list.storeMemory();
        if(variabilityProviderMemoryHandler != null)
        {
            variabilityProviderMemoryHandler.store();
        }

        // The selection is cleared before the removal, so no removed object stays selected.
        clearSelection();

        list.remove();

        list.synchronize();

        done = true;
    }
}
