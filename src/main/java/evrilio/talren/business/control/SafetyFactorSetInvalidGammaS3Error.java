package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle pour les ponderations invalides : gammaS3.
 * Verifie si gammaS3 est superieur a 0.
 */
public class SafetyFactorSetInvalidGammaS3Error extends AbstractCachedControl<SafetyFactorSet> {

	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetInvalidGammaS3Error(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This fails when gammaS3 was not entered, or when it is zero or negative. The Eurocode
		// gammaS3 warning skips exactly these cases, so they are not reported twice.
		return controllable.isGammaS3Entered() && controllable.getGammaS3() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("ponderation_gammaS3_vide_ou_zero_erreur");
	}
}
