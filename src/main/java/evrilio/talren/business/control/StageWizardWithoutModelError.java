package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Error when the earth pressure wizard is used on a stage with no situation: the wizard copies the
 * first situation of the stage (the model) for each of its calculations.
 */
public class StageWizardWithoutModelError extends AbstractCachedControl<Stage> {
	public StageWizardWithoutModelError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checked only while the earth pressure wizard is used for this stage.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		// The two other model checks pass on an empty stage, so this is the only control reporting
		// a missing model situation.
		return controllable.getSituationCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("assistant_poussees_sans_situation_modele_erreur");
	}
}
