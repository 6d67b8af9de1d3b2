/*
 * Swaps two neighbouring situations of a stage, with undo and redo making the identical
 * switchSituations call. The situation names are cached at construction, so the label keeps the
 * names they had when the edit was made.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Une permutation annulable de deux situations voisines d'une phase.
 */
public class SituationsSwitchEdit
    extends IndependantTalrenEdit
{
    private final Situation situation1;
    private final Situation situation2;
    private final String situation1Name;
    private final String situation2Name;
    private final Stage stage;

    public SituationsSwitchEdit (final Situation situation1, final Situation situation2, final Stage stage)
    {
        this.stage = stage;
        this.situation1 = situation1;
        this.situation2 = situation2;
        situation1Name = situation1.getName ();
        situation2Name = situation2.getName ();
    }

    /** {@inheritDoc} */
    public void undo ()
        throws CannotUndoException
    {
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }
        // Undo clears done before switching, while redo switches first and sets done only after
        // the call returns.
        done = false;
        // The two situations are still neighbours, so switching them again restores the order.
        stage.switchSituations (situation1, situation2);
    }

    /** {@inheritDoc} */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }
        stage.switchSituations (situation1, situation2);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        // %s1 and %s2 get the cached names in constructor order, not in the situations' current
        // positions.
        return Resource.getLabel ("intervertir_situations", new String[] { "%s1", situation1Name, "%s2", situation2Name });
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("situations_interverties");
    }
}
