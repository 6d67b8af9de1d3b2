package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.Situation;

/**
 * Undoable edit that handles a situation duplication or a stage addition in an
 * history stage.
 * 
 * 
 */
public class SituationDuplicationEdit extends AbstractSituationAdditionEdit {

	private final Situation duplicatedSituation;
	private final String duplicatedSituationName;

	/**
	 * @param situation
	 *            the duplicated situation
	 * @param index
	 *            the index of the duplicated situation in its parent stage
	 * @param parentExaminable
	 *            the parent examinable of the duplicated situation
	 * @param duplicatedSituation
	 *            the duplicate of the situation
	 */
	public SituationDuplicationEdit(Situation situation, int index, Examinable parentExaminable,
			Situation duplicatedSituation) {
		super(situation, index, parentExaminable);
		// Its name is read now, so the label stays fixed even if the duplicate is renamed later.
		this.duplicatedSituation = duplicatedSituation;
		duplicatedSituationName = duplicatedSituation.getName();
	}

	@Override
	public String getPresentationName() {
		// %s1 is the duplicate's name and %s2 is the source situation's name.
		return Resource.getLabel("dupliquer_situation_en", new String[] { "%s1", duplicatedSituationName, "%s2",
				situationName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("situation_dupliquee");
	}
}
