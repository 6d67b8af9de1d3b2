/*
 * Toggles whether one single reinforcement is enabled in a given stage, as an undoable step. The
 * constructor reads the current state once, keyed by the reinforcement's signature, and fixes the
 * new state as its opposite. Redo writes the new state and undo writes the old one, so repeated
 * undo/redo cycles always alternate between these two fixed values.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.SingleReinforcement;

/**
 * Undoable edit to change the activation state of a simple reinforcement
 * 
 * 
 */
public class ReinforcementActivationEdit extends IndependantTalrenEdit {

	private final SingleReinforcement reinforcement;
	private final String reinforcementName;
	private final Stage stage;
	/**
	 * Both states are fixed at construction. For example, if the reinforcement was enabled,
	 * oldState is true and newState false, so redo disables it and undo enables it again.
	 */
	private final boolean oldState;
	private final boolean newState;

	/**
	 * @param reinforcement
	 *            the edited reinforcement
	 * @param stage
	 *            the stage that holds the reinforcement
	 */
	public ReinforcementActivationEdit(SingleReinforcement reinforcement, Stage stage) {
		this.reinforcement = reinforcement;
		this.reinforcementName = reinforcement.getName();
		this.stage = stage;

		oldState = stage.isReinforcementEnabled(reinforcement.getSignature());
		newState = !oldState;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		stage.setReinforcementEnabled(reinforcement.getSignature(), oldState);
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}

		stage.setReinforcementEnabled(reinforcement.getSignature(), newState);
		done = true;
	}

	@Override
	public String getPresentationName() {
		// Since newState is fixed, the label reflects the direction of this edit: an activation
		// when the reinforcement started disabled, a deactivation otherwise.
		return Resource.getLabel(newState ? "activer_renforcement" : "desactiver_renforcement", new String[] { "%r",
				reinforcementName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel(newState ? "renforcement_active" : "renforcement_desactive");
	}

}
