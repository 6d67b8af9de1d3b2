package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaQsclEs.
 * Verifie si gammaQsclEs est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaQsclEsError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaQsclEsError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaQsclEs was not entered, and also when it is zero or negative.
		return controllable.isGammaQsclEsEntered() && controllable.getGammaQsclEs() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaQsclEs_vide_ou_zero_erreur");
	}
}
