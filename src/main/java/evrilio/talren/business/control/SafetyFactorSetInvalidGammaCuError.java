package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaCu.
 * Verifie si gammaCu est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaCuError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaCuError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaCu was not entered, and also when it is zero or negative.
		return controllable.isGammaCuEntered() && controllable.getGammaCu() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaCu_vide_ou_zero_erreur");
	}
}
