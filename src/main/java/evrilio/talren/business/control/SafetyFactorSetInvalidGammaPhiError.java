package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaPhi.
 * Verifie si gammaPhi est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaPhiError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaPhiError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaPhi was not entered, and also when it is zero or negative.
		return controllable.isGammaPhiEntered() && controllable.getGammaPhi() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaPhi_vide_ou_zero_erreur");
	}
}
