/*
 * Warns when the project's calculation title is the empty string.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

public class ProjectEmptyCalculationTitleWarning extends AbstractCachedControl<Project> {
	public ProjectEmptyCalculationTitleWarning(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// This mirrors the business-number warning: a title made of blanks passes because isEmpty
		// checks length only.
		return !controllable.getCalculationTitle().isEmpty();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("titre_calcul_vide_avertissement");
	}
}
