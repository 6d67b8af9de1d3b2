/*
 * Records turning a load on or off in one stage so that the switch can be undone and redone. The
 * load is looked up in the stage through its signature. The new state is the opposite of the state
 * read at construction. That state also picks the wording of both labels, so "activate" or
 * "deactivate" describes what redo does.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.SingleLoad;

public class LoadActivationEdit extends IndependantTalrenEdit {

    private final SingleLoad load;
    private final String loadName;
    /**
     * The enabled state belongs to this stage, so the same load may have a different state in
     * other stages.
     */
    private final Stage stage;
    private final boolean oldState;
    private final boolean newState;

    public LoadActivationEdit(SingleLoad load, Stage stage) {
        this.load = load;
        this.loadName = load.getName();
        this.stage = stage;
        // Read once here; if the load was enabled, newState is false, redo disables it and undo
        // enables it again.
        this.oldState = stage.isLoadEnabled(load.getSignature());
        this.newState = !oldState;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setLoadEnabled(load.getSignature(), oldState);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setLoadEnabled(load.getSignature(), newState);
        done = true;
    }

    public String getPresentationName() {
        // The label is chosen from newState, which is fixed at construction, so it does not change
        // as the edit is undone and redone.
        return Resource.getLabel(newState ? "activer_charge" : "desactiver_charge", new String[]{"%c", loadName});
    }

    public String getDoneMessage() {
        return Resource.getLabel(newState ? "charge_activee" : "charge_desactivee");
    }

}
