package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;

/**
 * Error while the X of the distributed load's first point has not been entered.
 */
public class ConcreteDistributedLoadEmptyPoint1XError extends AbstractCachedControl<ConcreteDistributedLoad> {
	public ConcreteDistributedLoadEmptyPoint1XError(ConcreteDistributedLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Passes as soon as the X is marked entered, whatever its value.
		return controllable.isPoint1XEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// As an ERROR, a failure makes ControlSet.isInError() true for the set holding it.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_gauche_surcharge_repartie_pas_saisi_erreur");
	}
}
