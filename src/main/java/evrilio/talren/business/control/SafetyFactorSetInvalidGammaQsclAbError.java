package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaQsclAb.
 * Verifie si gammaQsclAb est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaQsclAbError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaQsclAbError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaQsclAb was not entered, and also when it is zero or negative.
		return controllable.isGammaQsclAbEntered() && controllable.getGammaQsclAb() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaQsclAb_vide_ou_zero_erreur");
	}
}
