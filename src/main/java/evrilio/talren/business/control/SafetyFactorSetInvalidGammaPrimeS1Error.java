package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaPrimeS1.
 * Verifie si gammaPrimeS1 est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaPrimeS1Error extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaPrimeS1Error(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaPrimeS1 was not entered, and also when it is zero or negative.
		return controllable.isGammaPrimeS1Entered() && controllable.getGammaPrimeS1() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaPrimeSl_vide_ou_zero_erreur");
	}
}
