/*
 * Warns when the project's water volumic weight is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

public class ProjectNullWaterVolumicWeightWarning extends AbstractCachedControl<Project> {
	public ProjectNullWaterVolumicWeightWarning(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// Only zero fails, so a negative weight passes this check, and the exact comparison lets a
		// tiny value such as 0.0001 pass.
		return controllable.getWaterVolumicWeight() != 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("poids_volumique_eau_zero_avertissement");
	}
}
