package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaPl.
 * Verifie si gammaPl est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaPlError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaPlError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaPl was not entered, and also when it is zero or negative.
		return controllable.isGammaPlEntered() && controllable.getGammaPl() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaPl_vide_ou_zero_erreur");
	}
}
