package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.Situation;

/**
 * Undoable edit for adding a brand new situation to a stage or a stage to an
 * history stage.
 * 
 * 
 */
public class SituationAdditionEdit extends AbstractSituationAdditionEdit {

	/**
	 * @param situation
	 *            the added situation
	 * @param index
	 *            the added situation index in its parent stage
	 * @param parentExaminable
	 *            the stage that holds the situation
	 */
	public SituationAdditionEdit(Situation situation, int index, Examinable parentExaminable) {
		// The parent's constructor keeps the situation, its index and its parent; only the labels
		// are set in this class.
		super(situation, index, parentExaminable);
	}

	@Override
	public String getPresentationName() {
		// The situationName field comes from the parent class and is filled in there.
		return Resource.getLabel("ajouter_situation", new String[] { "%s", situationName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("situation_creee");
	}

}
