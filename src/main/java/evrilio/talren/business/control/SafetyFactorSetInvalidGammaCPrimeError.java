package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaCPrime.
 * Verifie si gammaCPrime est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaCPrimeError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaCPrimeError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaCPrime was not entered, and also when it is zero or negative.
		return controllable.isGammaCPrimeEntered() && controllable.getGammaCPrime() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaCPrime_vide_ou_zero_erreur");
	}
}
