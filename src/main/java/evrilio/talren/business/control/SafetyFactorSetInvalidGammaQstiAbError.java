package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaQstiAb.
 * Verifie si gammaQstiAb est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaQstiAbError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaQstiAbError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaQstiAb was not entered, and also when it is zero or negative.
		return controllable.isGammaQstiAbEntered() && controllable.getGammaQstiAb() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaQstiAb_vide_ou_zero_erreur");
	}
}
