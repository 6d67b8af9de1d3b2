/*
 * Swaps the earth pressure load family attached to a stage between the one read at construction
 * and a new one; undo and redo each write one of the two stored references back.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.DistributedLoadFamily;

/**
 * Links a stage to the distributed load family built by the earth pressure wizard. A null family
 * detaches the former one.
 */
public class EarthPressureEdit extends IndependantTalrenEdit {

    /**
     * Read from the stage in the constructor, so the edit must be built before the stage is
     * changed; if the stage had no family then (null), undo sets it back to null.
     */
    private final DistributedLoadFamily oldDistributedLoadFamily;
    private final DistributedLoadFamily newDistributedLoadFamily;
    private final Stage stage;

    public EarthPressureEdit(DistributedLoadFamily distributedLoadFamily, Stage stage) {
        this.oldDistributedLoadFamily = stage.getEarthPressureDistributedLoadFamily();
        this.newDistributedLoadFamily = distributedLoadFamily;
        this.stage = stage;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setEarthPressureDistributedLoadFamily(oldDistributedLoadFamily);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setEarthPressureDistributedLoadFamily(newDistributedLoadFamily);
        done = true;
    }

    public String getPresentationName() {
        // The label takes no placeholder and does not name the stage.
        return Resource.getLabel("modifier_poussee_butee");
    }

    public String getDoneMessage() {
        return Resource.getLabel("poussee_butee_modifiee");
    }

}
