package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaS1.
 * Verifie si gammaS1 est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaS1Error extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaS1Error(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaS1 was not entered, and also when it is zero or negative.
		return controllable.isGammaS1Entered() && controllable.getGammaS1() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaSl_vide_ou_zero_erreur");
	}
}
