package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;

/**
 * Error while the Y of the distributed load's first point has not been entered.
 */
public class ConcreteDistributedLoadEmptyPoint1YError extends AbstractCachedControl<ConcreteDistributedLoad> {
	public ConcreteDistributedLoadEmptyPoint1YError(ConcreteDistributedLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checks only that the Y was entered; its value is not checked here.
		return controllable.isPoint1YEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// A failure is an ERROR, so the set holding this control is in error.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("y_gauche_surcharge_repartie_pas_saisi_erreur");
	}
}
