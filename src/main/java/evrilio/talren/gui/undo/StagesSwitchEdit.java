/*
 * Swaps two neighbouring stages of the project, with undo and redo making the identical
 * switchStages call on the project fetched at that moment. Stage names are cached when the edit is
 * built.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Une permutation annulable de deux phases voisines.
 */
public class StagesSwitchEdit
    extends IndependantTalrenEdit
{
    private final Stage stage1;
    private final Stage stage2;
    private final String stage1Name;
    private final String stage2Name;

    public StagesSwitchEdit (final Stage stage1, final Stage stage2)
    {
        this.stage1 = stage1;
        this.stage2 = stage2;
        stage1Name = stage1.getName ();
        stage2Name = stage2.getName ();
    }

    /** {@inheritDoc} */
    public void undo ()
        throws CannotUndoException
    {
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }
        // done is cleared before the swap on undo but set only after it on redo, so a redo that
        // throws never reaches the line setting done.
        done = false;
        // The two stages are still neighbours, so switching them again restores the order.
        ProjectUtils.getProject ().switchStages (stage1, stage2);
    }

    /** {@inheritDoc} */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }
        ProjectUtils.getProject ().switchStages (stage1, stage2);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        // %p1 and %p2 get the cached names in constructor order.
        return Resource.getLabel ("intervertir_phases", new String[] { "%p1", stage1Name, "%p2", stage2Name });
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("phases_interverties");
    }
}
