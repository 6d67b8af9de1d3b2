/*
 * Gives an ERROR-gravity control on a ConcreteReinforcement that passes only once the origin X is
 * entered; its message comes from the label resources.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteReinforcement;

/**
 * Error while the X of the reinforcement's origin has not been entered.
 */
public class ConcreteReinforcementEmptyPointXError extends AbstractCachedControl<ConcreteReinforcement> {
	public ConcreteReinforcementEmptyPointXError(ConcreteReinforcement controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Reads only the entry flag, so any entered value passes, zero included.
		return controllable.isPointXEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_renforcement_pas_saisi_erreur");
	}
}
