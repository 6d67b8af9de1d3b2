/*
 * Reports an error when the project defines no safety factor set at all.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

public class ProjectNoSafetyFactorSetDefinedError extends AbstractCachedControl<Project> {
	public ProjectNoSafetyFactorSetDefinedError(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The check passes once the count is one or more; because its gravity is ERROR, a failing
		// instance added to an OptimizedControlSet throws ErrorAddedException after it is added.
		return controllable.getSafetyFactorSetCount() > 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("projet_doit_comporter_jeu_coefficients");
	}
}
