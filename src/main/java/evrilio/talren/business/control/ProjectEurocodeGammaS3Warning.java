/*
 * Warns when the project's default safety factor set is a Eurocode set, the default method is
 * yield design and gamma S3 differs from 1.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Project;

public class ProjectEurocodeGammaS3Warning extends AbstractCachedControl<Project> {
	public ProjectEurocodeGammaS3Warning(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The null test comes first so the later calls never dereference a missing set; a Eurocode
		// set with yield design and gammaS3 1.1 fails, while gammaS3 of exactly 1 passes.
		return controllable.getDefaultSafetyFactorSet() == null
				|| !controllable.getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode()
				|| controllable.getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN
				|| controllable.getDefaultSafetyFactorSet().getGammaS3() == 1;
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
