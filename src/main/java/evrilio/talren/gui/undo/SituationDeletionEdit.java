/*
 * Removes one situation from its parent stage as an undoable step. The constructor finds the
 * situation's position by identity. Redo deletes the result files of the situation at that
 * position and removes it from the stage. Undo puts the same situation object back at that
 * position. Undo does not recreate the deleted result files.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Undoable edit that handles a situation deletion.
 * 
 * 
 */
public class SituationDeletionEdit extends IndependantTalrenEdit {

	private final Situation situation;
	private final String situationName;
	private final int index;
	private final Stage parentStage;

	/**
	 * @param situation
	 *            the deleted situation
	 * @param parentStage
	 *            the parent stage of the situation
	 */
	public SituationDeletionEdit(Situation situation, Stage parentStage) {
		this.situation = situation;
		this.situationName = situation.getName();
		// The search uses identity, not equals, and has no break, so a situation present twice
		// gives its last position. If it is absent, the index stays -1.
		int index = -1;
		for (int i = 0; i < parentStage.getSituationCount(); i++) {
			if (situation == parentStage.getSituation(i)) {
				index = i;
			}
		}
		this.index = index;
		this.parentStage = parentStage;
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// The situation is looked up by index, not through the stored field, so this relies on the
		// stage still holding it at the recorded position.
		parentStage.getSituation(index).removeResultFiles();
		parentStage.removeSituation(index);
		done = true;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// Reinserting at the same index keeps the order of the remaining situations as it was
		// before the deletion.
		parentStage.addSituation(situation, index);
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_situation_2", new String[] { "%s", situationName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("situation_supprimee");
	}

}
