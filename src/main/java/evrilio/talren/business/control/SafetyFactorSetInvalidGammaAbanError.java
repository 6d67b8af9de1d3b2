package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaAban.
 * Verifie si gammaAban est superieur a 0 et si la quantite a
 * été entrée.
 */
public class SafetyFactorSetInvalidGammaAbanError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaAbanError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// Both conditions are required. A value that was never entered fails even if the stored
		// number is positive, and an entered 0 also fails.
		return controllable.isGammaAbanEntered() && controllable.getGammaAban() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaAban_vide_ou_zero_erreur");
	}
}
