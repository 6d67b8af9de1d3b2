/*
 * Reports an error when the application runs in LT mode and the project's default calculation
 * method is yield design.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Project;
import evrilio.talren.gui.Launcher;

public class ProjectYieldDesignNotAvailableInLtModeError extends AbstractCachedControl<Project> {
	public ProjectYieldDesignNotAvailableInLtModeError(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The mode is read from the launcher's static state on each check, so outside LT mode any
		// method passes, and in LT mode every method other than yield design passes.
		return !Launcher.isLtMode() || controllable.getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("calcul_rupture_lt_mode_erreur");
	}
}
