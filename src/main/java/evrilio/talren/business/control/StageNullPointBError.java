package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Error when the earth pressure wizard is used and its end point B is not chosen.
 */
public class StageNullPointBError extends AbstractCachedControl<Stage> {
	public StageNullPointBError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checked only while the earth pressure wizard is used for this stage.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		// Only a missing point fails; any chosen point passes, wherever it lies.
		return controllable.getPointB() != null;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("point_b_assistant_poussees_null_erreur");
	}
}
