package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * Warns when the geometry holds more points than the calculation handles well (the same limit as
 * the DXF import). Exactly POINT_COUNT_MAX points pass.
 */
public class ProjectTooMuchPointsWarning extends AbstractCachedControl<Project> {
	private static final int POINT_COUNT_MAX = 300;

	public ProjectTooMuchPointsWarning(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// 300 points pass and 301 warn; being a WARNING, it never makes ControlSet.isInError()
		// true.
		return controllable.getPointCount() <= POINT_COUNT_MAX;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		// The pair gives the placeholder and its value, so the limit, 300, appears in the text.
		return Resource.getLabel("trop_de_points_avertissement", new String[] {"%n", Integer.toString(POINT_COUNT_MAX)});
	}
}
