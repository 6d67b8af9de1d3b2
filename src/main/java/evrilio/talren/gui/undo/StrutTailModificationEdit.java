package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrut;

/**
 * Une modification de queue d'etai annulable.
 */
public class StrutTailModificationEdit
    extends IndependantTalrenEdit
{
    /** L'etai. */
    private final RealStrut strut;

    /** Le nom de l'etai. */
    private final String strutName;

    /** L'angle d'origine de queue de l'etai. */
    private final double oldAngle;

    /** Le nouvel angle de queue de l'etai. */
    private final double newAngle;

    /**
     * Constructeur.
     *
     * @param strut
     * @param angle
     */
    public StrutTailModificationEdit (RealStrut strut,
                                      double    angle)
    {
        this.strut    = strut;

        strutName     = strut.getName ();

        // The old angle is read when the edit is built, so it must exist before the strut changes.
        oldAngle      = strut.getAngle ();
        this.newAngle = angle;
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

        // done is cleared before the old angle is written back.
        done = false;

        // 2. on remet les anciennes valeurs.
        strut.setAngle (oldAngle);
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
        strut.setAngle (newAngle);
        // done is set only after the new angle is applied.
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("modifier_buton",
                                  new String[] { "%b", strutName });
    }

    /** Le message d'action effectuee. */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("buton_modifie");
    }
}
