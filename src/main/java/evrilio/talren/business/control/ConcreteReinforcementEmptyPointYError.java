/*
 * Gives an ERROR-gravity control on a ConcreteReinforcement that passes only once the origin Y is
 * entered; its message comes from the label resources.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteReinforcement;

/**
 * Error while the Y of the reinforcement's origin has not been entered.
 */
public class ConcreteReinforcementEmptyPointYError extends AbstractCachedControl<ConcreteReinforcement> {
	public ConcreteReinforcementEmptyPointYError(ConcreteReinforcement controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Reads only the entry flag, so any entered value passes, zero included.
		return controllable.isPointYEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("y_renforcement_pas_saisi_erreur");
	}
}
