/*
 * Undoable move of one or both ends of a real distributed load. Each Head captures its end's
 * current point and entered flags when it is built, so the edit must be created before the load is
 * changed. redo applies each new point in order and marks as entered only the coordinates that
 * were not entered before. undo restores the old points and clears only those same flags. The
 * load's name is read once, so the label keeps the name the load had when the edit was made.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Moves one or both heads of a real distributed load.
 */
abstract class AbstractDistributedLoadMoveEdit extends IndependantTalrenEdit
{
    /**
     * Read at construction, so renaming the load later does not change the presentation name.
     */
    private final String distributedLoadName;
    /**
     * The varargs array is kept as given; each element handles one end independently.
     */
    private final Head[] heads;
    private final String presentationLabel;
    private final String doneLabel;

    /**
     * The heads must already be built, since each one reads its old point from the load when it is
     * constructed.
     */
    protected AbstractDistributedLoadMoveEdit(RealDistributedLoad distributedLoad, String presentationLabel, String doneLabel, Head... heads)
    {
        this.distributedLoadName = distributedLoad.getName();
        this.heads = heads;
        this.presentationLabel = presentationLabel;
        this.doneLabel = doneLabel;
    }

    /**
     * done is cleared before the heads are reset, the reverse of redo, which applies the heads
     * first and sets done last.
     */
    @Override
    public void undo() throws CannotUndoException
    {
        if (!canUndo())
        {
            throw new CannotUndoException();
        }
        done = false;
        for (Head head : heads)
        {
            head.set(head.oldPoint, false);
        }
    }

    /**
     * Every head is marked entered=true, but set only touches the coordinates whose enabling flag
     * is on.
     */
    @Override
    public void redo() throws CannotRedoException
    {
        if (!canRedo())
        {
            throw new CannotRedoException();
        }
        for (Head head : heads)
        {
            head.set(head.newPoint, true);
        }
        done = true;
    }

    /**
     * Passes the load name paired with the "%c" placeholder of the label.
     */
    @Override
    public String getPresentationName()
    {
        return Resource.getLabel(presentationLabel, new String[]{"%c", distributedLoadName});
    }

    @Override
    public String getDoneMessage()
    {
        return Resource.getLabel(doneLabel);
    }

    /**
     * The move of one head of the load, point 1 or point 2.
     */
    protected static class Head
    {
        /**
         * Edited through its setters on each undo or redo.
         */
        private final RealDistributedLoad distributedLoad;
        /**
         * Chooses between the point 1 and point 2 getters and setters.
         */
        private final boolean point1;
        private final Point2D oldPoint;
        private final Point2D newPoint;
        /**
         * True when X was not entered at construction; only then does set toggle the X entered
         * flag. For example, if X was entered and Y was not, redo marks Y entered and leaves X
         * alone, and undo marks only Y as not entered again.
         */
        private final boolean enablingEditForX;
        private final boolean enablingEditForY;

        /**
         * The old point and the enabling flags are snapshotted from the load now, not when the
         * edit is undone.
         */
        protected Head(RealDistributedLoad distributedLoad, boolean point1, double newX, double newY)
        {
            this.distributedLoad = distributedLoad;
            this.point1 = point1;
            if (point1)
            {
                this.oldPoint = new Point2D.Double(distributedLoad.getPoint1X(), distributedLoad.getPoint1Y());
                this.enablingEditForX = !distributedLoad.isPoint1XEntered();
                this.enablingEditForY = !distributedLoad.isPoint1YEntered();
            }
            else
            {
                this.oldPoint = new Point2D.Double(distributedLoad.getPoint2X(), distributedLoad.getPoint2Y());
                this.enablingEditForX = !distributedLoad.isPoint2XEntered();
                this.enablingEditForY = !distributedLoad.isPoint2YEntered();
            }
            this.newPoint = new Point2D.Double(newX, newY);
        }

        /**
         * Always moves the whole point, but changes an entered flag only for a coordinate that the
         * edit itself turned from not entered to entered.
         */
        private void set(Point2D point, boolean entered)
        {
            if (point1)
            {
                distributedLoad.setPoint1(point);
                if (enablingEditForX)
                {
                    distributedLoad.setPoint1XEntered(entered);
                }
                if (enablingEditForY)
                {
                    distributedLoad.setPoint1YEntered(entered);
                }
            }
            else
            {
                distributedLoad.setPoint2(point);
                if (enablingEditForX)
                {
                    distributedLoad.setPoint2XEntered(entered);
                }
                if (enablingEditForY)
                {
                    distributedLoad.setPoint2YEntered(entered);
                }
            }
        }
    }
}
