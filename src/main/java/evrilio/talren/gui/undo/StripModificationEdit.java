package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrip;

/**
 * Une modification de bande annulable.
 */
public class StripModificationEdit
    extends IndependantTalrenEdit
{
    /** La bande. */
    private final RealStrip strip;

    /** Le nom de la bande. */
    private final String stripName;

    /** Les coordonnees d'origine de la bande. */
    private final Point2D oldPoint;

    /** Les nouvelles coordonnees de la bande. */
    private final Point2D newPoint;

    /** Flags pour indiquer si on reinitialise le flag de saisie ou pas. */
    private final boolean enablingEditForX, enablingEditForY;

    /**
     * Constructeur.
     *
     * @param strip
     * @param newPoint
     */
    public StripModificationEdit (RealStrip strip,
                                  Point2D    newPoint)
    {
        this.strip = strip;

        stripName = strip.getName ();

        // A new point is built from the current coordinates, so later moves of the strip do not
        // change what undo restores.
        oldPoint  = new Point2D.Double (strip.getPointX (), strip.getPointY ());
        this.newPoint = newPoint;

        // Each axis flag is recorded only when that coordinate had not been entered yet, so undo
        // clears only the entered flags this edit set.
        enablingEditForX = !strip.isPointXEntered ();
        enablingEditForY = !strip.isPointYEntered ();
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

        // done is cleared first, then the old anchor and flags are restored.
        done = false;

        // 2. on remet les anciennes coordonnees.
        strip.setPoint (oldPoint);
        // An axis already entered before the edit keeps its entered flag on undo.
        if (enablingEditForX)
        {
            strip.setPointXEntered (false);
        }
        if (enablingEditForY)
        {
            strip.setPointYEntered (false);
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
        strip.setPoint (newPoint);
        // Redo marks as entered only the axes that were not entered when the edit was created.
        if (enablingEditForX)
        {
            strip.setPointXEntered (true);
        }
        if (enablingEditForY)
        {
            strip.setPointYEntered (true);
        }
        // done is set only after the point and flags are applied.
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("deplacer_bande",
                                  new String[] { "%b", stripName });
    }

    /** Le message d'action effectuee. */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("bande_deplacee");
    }
}
