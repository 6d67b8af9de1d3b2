/*
 * Warns when an Eurocode safety factor set, under a project whose default method is yield design,
 * has an entered positive gammaS3 that is not 1. Every other combination passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle entre le gammaS3 d'Eurocode et la methode de calcul YD.
 */
public class SafetyFactorSetEurocodeGammaS3Warning extends AbstractCachedControl<SafetyFactorSet> {
	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetEurocodeGammaS3Warning(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// Each guard passes early, so the warning applies only in the Eurocode, yield-design,
		// entered and positive case. A missing or non-positive gammaS3 is left to
		// SafetyFactorSetInvalidGammaS3Error.
		if (!controllable.getSafetyFactorSetType().isEurocode()) {
			return true;
		}
		if (ProjectUtils.getProject().getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (!controllable.isGammaS3Entered()) {
			return true;
		}
		if (controllable.getGammaS3() <= 0) {
			return true;
		}
		// This is an exact double comparison: 1.0 passes, while 1.2 or 0.8 fails.
		return controllable.getGammaS3() == 1;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("eurocode_gamma_s3_avertissement");
	}
}
