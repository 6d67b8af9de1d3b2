package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrip;

/**
 * Une modification de queue de bande annulable.
 */
public class StripTailModificationEdit
    extends IndependantTalrenEdit
{
    /** La bande. */
    private final RealStrip strip;

    /** Le nom de la bande. */
    private final String stripName;

    /** La queue d'origine de la bande. */
    private final double oldLength;

    /** La nouvelle queue de la bande. */
    private final double newLength;

    /** L'angle d'origine de la queue de la bande. */
    private final double oldAngle;

    /** Le nouvel angle de la queue de la bande. */
    private final double newAngle;

    /**
     * Constructeur.
     *
     * @param strip
     * @param length
     * @param angle
     */
    public StripTailModificationEdit (RealStrip strip,
                                      double    length,
                                      double    angle)
    {
        this.strip     = strip;

        stripName      = strip.getName ();

        // Old length and angle are read from the strip when the edit is built, so it must be
        // created before the strip is changed.
        oldLength      = strip.getLength ();
        this.newLength = length;

        oldAngle       = strip.getAngle ();
        this.newAngle  = angle;
    }

    /**
     * undo:
     * @throws javax.swing.undo.CannotUndoException
     */
    public void undo ()
        throws CannotUndoException
    {
        // 1. verification
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }

        // done is cleared before the old values are written back.
        done = false;

        // 2. on remet les anciennes valeurs.
        strip.setLength (oldLength);
        // Length and angle are restored together; undo writes both even if only one differed.
        strip.setAngle (oldAngle);
    }

    /**
     * redo:
     * @throws javax.swing.undo.CannotRedoException
     */
    public void redo ()
        throws CannotRedoException
    {
        // 1. verification
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }

        // 2. on repasse aux nouvelles valeurs.
        strip.setLength (newLength);
        // Both new values are applied, then the edit is marked as done.
        strip.setAngle (newAngle);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("modifier_bande",
                                  new String[] { "%b", stripName });
    }

    /** Le message d'action effectuee. */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("bande_modifiee");
    }
}
