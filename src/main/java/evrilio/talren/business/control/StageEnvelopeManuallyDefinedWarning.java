package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Warning while the stage's envelope is defined by hand and not computed from the geometry.
 */
public class StageEnvelopeManuallyDefinedWarning extends AbstractCachedControl<Stage> {
	public StageEnvelopeManuallyDefinedWarning(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// A hand-made envelope is allowed: failing only warns and never puts the ControlSet in
		// error.
		return !controllable.isEnvelopeManuallyDefined();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("enveloppe_definie_manuellement_avertissement");
	}
}
