/*
 * Reports an error when the project's X range is empty or reversed.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

public class ProjectXMaxInferiorToXMinError extends AbstractCachedControl<Project> {
	public ProjectXMaxInferiorToXMinError(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The comparison is strict: xMin 5 with xMax 5 fails, as does xMax 3 with xMin 5; the
		// point X-bound controls read these same two values.
		return controllable.getXMax() > controllable.getXMin();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("projet_xmax_doit_etre_superieur_a_xmin");
	}
}
