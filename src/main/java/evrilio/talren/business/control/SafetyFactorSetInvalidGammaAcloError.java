package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaAclo.
 * Verifie si gammaAclo est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaAcloError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaAcloError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaAclo was not entered, and also when it is zero or negative.
		return controllable.isGammaAcloEntered() && controllable.getGammaAclo() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaAclo_vide_ou_zero_erreur");
	}
}
