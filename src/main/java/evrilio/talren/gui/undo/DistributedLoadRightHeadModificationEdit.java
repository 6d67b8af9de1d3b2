package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Moves the right head (point 2) of a real distributed load.
 */
public class DistributedLoadRightHeadModificationEdit extends IndependantTalrenEdit {

    private final RealDistributedLoad distributedLoad;
    private final String distributedLoadName;
    private final Point2D oldPoint2;
    private final Point2D newPoint2;
    /**
     * These flags record whether each coordinate was still unentered when the edit was built; only
     * those flags are toggled by undo and redo.
     */
    private final boolean enablingEditForX2;
    private final boolean enablingEditForY2;

    public DistributedLoadRightHeadModificationEdit(RealDistributedLoad distributedLoad, Point2D newPoint) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();
        this.oldPoint2 = new Point2D.Double(distributedLoad.getPoint2X(), distributedLoad.getPoint2Y());
        this.enablingEditForX2 = !distributedLoad.isPoint2XEntered();
        this.enablingEditForY2 = !distributedLoad.isPoint2YEntered();
        this.newPoint2 = new Point2D.Double(newPoint.getX(), newPoint.getY());
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        distributedLoad.setPoint2(oldPoint2);
        if (enablingEditForX2) {
            distributedLoad.setPoint2XEntered(false);
        }
        if (enablingEditForY2) {
            distributedLoad.setPoint2YEntered(false);
        }
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        distributedLoad.setPoint2(newPoint2);
        if (enablingEditForX2) {
            distributedLoad.setPoint2XEntered(true);
        }
        if (enablingEditForY2) {
            distributedLoad.setPoint2YEntered(true);
        }
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_charge_repartie", new String[]{"%c", distributedLoadName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("charge_repartie_modifiee");
    }

}
