package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaAtir.
 * Verifie si gammaAtir est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaAtirError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaAtirError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaAtir was not entered, and also when it is zero or negative.
		return controllable.isGammaAtirEntered() && controllable.getGammaAtir() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaAtir_vide_ou_zero_erreur");
	}
}
