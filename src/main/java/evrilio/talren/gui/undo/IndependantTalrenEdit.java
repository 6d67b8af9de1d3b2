package evrilio.talren.gui.undo;

import javax.swing.undo.UndoableEdit;

/**
 * Edition annulable independante : elle n'absorbe jamais les editions qui la suivent, et chacune
 * forme donc une etape distincte de l'historique.
 */
public abstract class IndependantTalrenEdit
    extends AbstractTalrenEdit
{
    protected IndependantTalrenEdit ()
    {
        super ();
    }

    /** {@inheritDoc} */
    public boolean addEdit (final UndoableEdit anEdit)
    {
        // Returning false keeps every edit a separate undo step, even for quick repeats of the
        // same change.
        return false;
    }
}
