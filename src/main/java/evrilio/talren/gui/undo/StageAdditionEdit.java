package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Un ajout de phase annulable, a un indice donne de la liste des phases.
 */
public class StageAdditionEdit
    extends IndependantTalrenEdit
{
    /** La phase ajoutee. */
    protected final Stage stage;

    /** Le nom de la phase ajoutee. */
    protected final String stageName;

    /** L'indice de la phase dans la liste des phases. */
    protected final int index;

    /**
     * Cree une nouvelle edition d'ajout de phase.
     * @param stage la phase ajoutee
     * @param index l'indice de la phase dans la liste des phases
     */
    public StageAdditionEdit (final Stage stage, final int index)
    {
        this.stage = stage;
        stageName = stage.getName ();
        // Undo removes by index, so the stage must still sit at this index when undo runs, as redo
        // left it.
        this.index = index;
    }

    /** {@inheritDoc} */
    public void undo ()
        throws CannotUndoException
    {
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }
        done = false;
        // Les resultats des situations de la phase sont supprimes avec elle.
        for (final Situation situation : stage.getSituations ())
        {
            // Result files are removed before the stage leaves the project; redo does not bring
            // them back.
            situation.removeResultFiles ();
        }
        // Whatever stage is at the index is removed, so the list must not have been reordered
        // since redo.
        ProjectUtils.getProject ().removeStage (index);
    }

    /** {@inheritDoc} */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }
        // Redo inserts the same stage object at the same index, so its situations come back with
        // it.
        ProjectUtils.getProject ().addStage (stage, index);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("ajouter_phase", new String[] { "%p", stageName });
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("phase_creee");
    }
}
