package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaQstiEs.
 * Verifie si gammaQstiEs est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaQstiEsError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaQstiEsError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaQstiEs was not entered, and also when it is zero or negative.
		return controllable.isGammaQstiEsEntered() && controllable.getGammaQstiEs() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaQstiEs_vide_ou_zero_erreur");
	}
}
