package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Une suppression annulable de toutes les phases du projet.
 */
public class StagesDeletionEdit
    extends IndependantTalrenEdit
{
    /** Les phases supprimees, dans l'ordre du projet. */
    private final Sequence<Stage> stages;

    /** La phase courante avant la suppression. */
    private final Stage currentStage;

    /**
     * @param stages les phases supprimees
     */
    public StagesDeletionEdit (final Sequence<Stage> stages)
    {
        // The sequence is copied, since the project's own list is emptied by redo.
        this.stages = new SmartList<Stage> (stages);
        // The current stage is read before the deletion so undo can make it current again.
        currentStage = ProjectUtils.getProject ().getCurrentStage ();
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
        // Stages are appended in their stored order, into the list redo left empty, giving back
        // the former order.
        for (final Stage stage : stages)
        {
            ProjectUtils.getProject ().addStage (stage);
        }
        // The current stage is set only after the stages are back in the project.
        ProjectUtils.getProject ().setCurrentStage (currentStage);
    }

    /** {@inheritDoc} */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }
        for (final Stage stage : stages)
        {
            // Result files of every situation are removed before the stages go; undo does not
            // bring them back.
            for (final Situation situation : stage.getSituations ())
            {
                situation.removeResultFiles ();
            }
        }
        ProjectUtils.getProject ().removeStages ();
        // No stage remains, so there is no current stage.
        ProjectUtils.getProject ().setCurrentStage (null);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("supprimer_phases");
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("phases_supprimees");
    }
}
