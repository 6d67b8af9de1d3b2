package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Stage;

/**
 * Error when the model situation of the earth pressure wizard (the first situation of the stage)
 * does not use the yield design, whose output interval the wizard sets. A stage without situation
 * passes (see StageWizardWithoutModelError).
 */
public class StageWizardModelIsNotYieldDesignError extends AbstractCachedControl<Stage> {
	public StageWizardModelIsNotYieldDesignError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checked only while the earth pressure wizard is used for this stage.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		// An empty stage passes so that only StageWizardWithoutModelError reports it; the short
		// circuit also keeps getSituation(0) from being called with no situation. Later situations
		// are not checked.
		return controllable.getSituationCount() == 0
				|| controllable.getSituation(0).getCalculationMethod() == CalculationMethod.YIELD_DESIGN;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("assistant_poussees_situation_modele_pas_calcul_a_la_rupture_erreur");
	}
}
