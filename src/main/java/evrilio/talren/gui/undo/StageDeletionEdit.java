package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Une suppression de phase annulable.
 */
public class StageDeletionEdit
    extends IndependantTalrenEdit
{
    /** La phase supprimee */
    private final Stage stage;

    /** Le nom de la phase supprimee. */
    private final String stageName;

    /** L'indice de la phase supprimee dans la liste des phases. */
    private final int index;

    /**
     * Cree une nouvelle edition de suppression de phase.
     * @param stage
     */
    public StageDeletionEdit (final Stage stage)
    {
        // The stage's own reference is kept so undo puts the same object back, with its
        // situations, rather than a copy.
        this.stage = stage;
        stageName = stage.getName ();
        // Identity comparison finds the stage's position; if it is not in the project the index
        // stays -1.
        int index = -1;
        for (int i = 0; i < ProjectUtils.getProject ().getStageCount (); i++)
        {
            if (stage == ProjectUtils.getProject ().getStage (i))
            {
                index = i;
            }
        }
        // Captured at construction, so redo and undo assume the stage list order is unchanged
        // between them.
        this.index = index;
    }

    /**
     * undo:
     * @throws javax.swing.undo.CannotUndoException
     */
    public void undo ()
        throws CannotUndoException
    {
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }
        // done is cleared before the stage is reinserted at its original index.
        done = false;
        ProjectUtils.getProject ().addStage (stage, index);
    }

    /**
     * redo:
     * throws javax.swing.undo.CannotRedoException
     */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }

        // On supprime les resultats des situations de la phase.
        for (final Situation situation : stage.getSituations ())
        {
            // Result files are removed before the stage leaves the project; undo does not restore
            // them.
            situation.removeResultFiles ();
        }

        // Removal goes by the stored index, not by the stage object.
        ProjectUtils.getProject ().removeStage (index);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("supprimer_phase_2",
                                  new String[] { "%p", stageName });
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("phase_supprimee");
    }
}
