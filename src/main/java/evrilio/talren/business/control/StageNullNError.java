package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Error when the earth pressure wizard is used with no sector (N is zero or less).
 */
public class StageNullNError extends AbstractCachedControl<Stage> {
	public StageNullNError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checked only while the earth pressure wizard is used for this stage.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		// Zero and negatives fail: 1 passes, 0 and -1 fail.
		return controllable.getN() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("n_assistant_poussees_null_erreur");
	}
}
