package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaMin.
 * Verifie si gammaMin est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaMinError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaMinError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaMin was not entered, and also when it is zero or negative.
		return controllable.isGammaMinEntered() && controllable.getGammaMin() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaMin_vide_ou_zero_erreur");
	}
}
