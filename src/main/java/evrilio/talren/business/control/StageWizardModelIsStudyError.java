package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.variability.VariabilityManager;

/**
 * Error when the model situation of the earth pressure wizard (the first situation of the stage)
 * holds a variability study. A stage without situation passes (see StageWizardWithoutModelError).
 */
public class StageWizardModelIsStudyError extends AbstractCachedControl<Stage> {
	public StageWizardModelIsStudyError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checked only while the earth pressure wizard is used for this stage.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		// Only StudyType.NONE passes. An empty stage passes, leaving it to
		// StageWizardWithoutModelError, and the short circuit keeps getSituation(0) from being
		// called with no situation.
		return controllable.getSituationCount() == 0
				|| controllable.getSituation(0).getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("assistant_poussees_situation_modele_etude_erreur");
	}
}
