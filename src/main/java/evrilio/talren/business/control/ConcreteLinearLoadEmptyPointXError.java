package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;

/**
 * Error while the X of the linear load's point has not been entered.
 */
public class ConcreteLinearLoadEmptyPointXError extends AbstractCachedControl<ConcreteLinearLoad> {
	public ConcreteLinearLoadEmptyPointXError(ConcreteLinearLoad controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Passes as soon as the X is marked entered, whatever its value.
		return controllable.isPointXEntered();
	}

	@Override
	public ControlGravity getGravity() {
		// As an ERROR, a failure makes ControlSet.isInError() true.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_surcharge_lineique_pas_saisi_erreur");
	}
}
