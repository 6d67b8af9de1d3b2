package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaQsba.
 * Verifie si gammaQsba est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaQsbaError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaQsbaError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaQsba was not entered, and also when it is zero or negative.
		return controllable.isGammaQsbaEntered() && controllable.getGammaQsba() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaQsba_vide_ou_zero_erreur");
	}
}
