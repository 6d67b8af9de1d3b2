package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrut;

/**
 * Une edition de deplacement d'etai annulable.
 */
public class StrutModificationEdit
    extends IndependantTalrenEdit
{
    /** L'etai. */
    private final RealStrut strut;

    /** Le nom de l'etai. */
    private final String strutName;

    /** Les coordonnees d'origine de l'etai. */
    private final Point2D oldPoint;

    /** Les nouvelles coordonnees de l'etai. */
    private final Point2D newPoint;

    /** Flags pour indiquer si on reinitialise le flag de saisie ou pas. */
    private final boolean enablingEditForX, enablingEditForY;

    /**
     * Constructeur.
     *
     * @param strut
     * @param newPoint
     */
    public StrutModificationEdit (RealStrut strut,
                                  Point2D   newPoint)
    {
        this.strut = strut;

        strutName = strut.getName ();

        // A fresh point copies the current coordinates, so later moves of the strut do not alter
        // the value undo restores.
        oldPoint  = new Point2D.Double (strut.getPointX (), strut.getPointY ());
        this.newPoint = newPoint;

        // Only axes not yet entered are tracked, so undo never clears an entered flag that was set
        // before this edit.
        enablingEditForX = !strut.isPointXEntered ();
        enablingEditForY = !strut.isPointYEntered ();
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

        // done is cleared before the old coordinates are restored.
        done = false;

        // 2. on remet les anciennes coordonnees.
        strut.setPoint (oldPoint);
        // Each entered flag is reset only if this edit was the one that set it.
        if (enablingEditForX)
        {
            strut.setPointXEntered (false);
        }
        if (enablingEditForY)
        {
            strut.setPointYEntered (false);
        }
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

        // 2. on place la nouvelle ancre.
        strut.setPoint (newPoint);
        // Redo sets the entered flag only on axes that were unset when the edit was built.
        if (enablingEditForX)
        {
            strut.setPointXEntered (true);
        }
        if (enablingEditForY)
        {
            strut.setPointYEntered (true);
        }
        // done is set once the point and flags are in place.
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("deplacer_buton",
                                  new String[] { "%b", strutName });
    }

    /** Le message d'action effectuee. */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("buton_deplace");
    }
}
