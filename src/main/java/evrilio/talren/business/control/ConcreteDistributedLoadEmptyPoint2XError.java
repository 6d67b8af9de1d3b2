package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;

/**
 * Error while the X of the distributed load's second point has not been entered.
 */
public class ConcreteDistributedLoadEmptyPoint2XError extends AbstractCachedControl<ConcreteDistributedLoad> {
	public ConcreteDistributedLoadEmptyPoint2XError(ConcreteDistributedLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Passes as soon as the X of the second point is marked entered, whatever its value.
		return controllable.isPoint2XEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// As an ERROR, a failure puts the holding ControlSet in error.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_droite_surcharge_repartie_pas_saisi_erreur");
	}
}
