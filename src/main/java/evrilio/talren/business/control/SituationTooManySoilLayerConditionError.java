/*
 * Reports an error when a Situation holds more than two soil layer conditions.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationTooManySoilLayerConditionError extends AbstractCachedControl<Situation> {
	public SituationTooManySoilLayerConditionError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// The limit is inclusive: 2 conditions pass and 3 fail.
		return controllable.getSoilLayerConditionCount() <= 2;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("version_actuelle_supporte_deux_conditions");
	}
}
