/*
 * Undoable move of a situation's point. redo writes the new coordinates and marks both as entered.
 * undo restores the old coordinates together with their former entered states, all of which the
 * caller supplies. Subclasses pick which point of the situation is written through setPoint.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable d'un point d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
abstract class AbstractSituationPointModificationEdit extends AbstractLabelledEdit
{
    private final Situation situation;
    /**
     * Cloned, so changes the caller makes to its Point2D afterwards do not alter redo.
     */
    private final Point2D newPoint;
    private final double oldX;
    private final double oldY;
    /**
     * For example, if X was not entered and Y was, redo marks both as entered and undo sets X back
     * to not entered while Y stays entered.
     */
    private final boolean oldXEntered;
    private final boolean oldYEntered;

    protected AbstractSituationPointModificationEdit(Situation situation, Point2D newPoint, double oldX, double oldY,
        boolean oldXEntered, boolean oldYEntered, String presentationLabel, String doneLabel)
    {
        super(presentationLabel, doneLabel);
        this.situation = situation;
        this.newPoint = (Point2D)newPoint.clone();
        this.oldX = oldX;
        this.oldY = oldY;
        this.oldXEntered = oldXEntered;
        this.oldYEntered = oldYEntered;
    }

    /**
     * Donne au point de la situation les coordonnees et l'etat de saisie donnes.
     */
    protected abstract void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered);

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        setPoint(situation, oldX, oldY, oldXEntered, oldYEntered);
    }

    /**
     * Both entered flags are always true here, whatever they were before.
     */
    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        setPoint(situation, newPoint.getX(), newPoint.getY(), true, true);

        done = true;
    }
}
