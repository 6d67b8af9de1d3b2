/*
 * Undoable move of a point. Its former coordinates are read from the vertex when the edit is
 * built, and subclasses apply a location through setLocation.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Vertex;

/**
 * Moves a point to new coordinates.
 */
abstract class AbstractPointLocationEdit extends AbstractLabelledEdit
{
    /**
     * Taken from the vertex at construction, so the edit must be made before the vertex moves.
     */
    private final Point2D oldLocation;
    /**
     * Built from the values rather than kept as given, so later changes to the caller's Point2D do
     * not alter redo.
     */
    private final Point2D newLocation;

    protected AbstractPointLocationEdit(Vertex point, Point2D newLocation, String presentationLabel, String doneLabel)
    {
        super(presentationLabel, doneLabel);
        oldLocation = new Point2D.Double(point.getX(), point.getY());
        this.newLocation = new Point2D.Double(newLocation.getX(), newLocation.getY());
    }

    /** Moves the point to the given coordinates. */
    protected abstract void setLocation(double x, double y);

    /**
     * done is cleared before moving back, the reverse of redo, which moves first and sets done
     * last.
     */
    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;

        setLocation(oldLocation.getX(), oldLocation.getY());
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
        {
            throw new CannotRedoException();
        }

        setLocation(newLocation.getX(), newLocation.getY());

        done = true;
    }
}
