package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaBu.
 * Verifie si gammaBu est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaBuError extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaBuError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaBu was not entered, and also when it is zero or negative.
		return controllable.isGammaBuEntered() && controllable.getGammaBu() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaBu_vide_ou_zero_erreur");
	}
}
