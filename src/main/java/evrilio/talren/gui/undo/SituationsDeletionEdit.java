/*
 * Deletes all situations of a stage as one undoable step. Redo deletes the result files of each
 * situation in the given sequence, removes the stage's situations and sets the current situation
 * to null. Undo appends each situation back to the stage in sequence order. The current situation
 * is not set back by undo.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Undoable edit that handles the deletion of all situations of a stage.
 * 
 * 
 */
public class SituationsDeletionEdit extends IndependantTalrenEdit {

	private final Sequence<Situation> situations;
	private final Stage parentStage;

	/**
	 * @param situations
	 *            the deleted situations
	 * @param parentStage
	 *            the parent stage of the situations
	 */
	public SituationsDeletionEdit(Sequence<Situation> situations, Stage parentStage) {
		this.situations = situations;
		this.parentStage = parentStage;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		for (Situation situation : situations) {
			// Each situation is added at the current count, which appends it, so the stage ends up
			// in the order of the stored sequence.
			parentStage.addSituation(situation, parentStage.getSituationCount());
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// Result files are deleted for each stored situation before the stage drops them.
		for (Situation situation : situations) {
			situation.removeResultFiles();
		}
		parentStage.removeSituations();
		parentStage.setCurrentSituation(null);
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_situations");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("situations_supprimees");
	}

}
