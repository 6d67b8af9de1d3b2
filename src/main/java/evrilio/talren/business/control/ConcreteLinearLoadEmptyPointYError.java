package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;

/**
 * Error while the Y of the linear load's point has not been entered.
 */
public class ConcreteLinearLoadEmptyPointYError extends AbstractCachedControl<ConcreteLinearLoad> {
	public ConcreteLinearLoadEmptyPointYError(ConcreteLinearLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Checks only that the Y was entered; its value is not checked here.
		return controllable.isPointYEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// A failure is an ERROR, so the holding set is in error.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("y_surcharge_lineique_pas_saisi_erreur");
	}
}
