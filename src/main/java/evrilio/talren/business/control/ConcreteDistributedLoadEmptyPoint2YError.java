package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;

/**
 * Error while the Y of the distributed load's second point has not been entered.
 */
public class ConcreteDistributedLoadEmptyPoint2YError extends AbstractCachedControl<ConcreteDistributedLoad> {
	public ConcreteDistributedLoadEmptyPoint2YError(ConcreteDistributedLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checks only that the Y of the second point was entered, not its value.
		return controllable.isPoint2YEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// A failure is an ERROR, so ControlSet.isInError() becomes true.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("y_droite_surcharge_repartie_pas_saisi_erreur");
	}
}
