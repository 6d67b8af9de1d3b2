package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * Warns when the geometry holds more segments than the calculation handles well (the same limit as
 * for the points). Exactly SEGMENT_COUNT_MAX segments pass.
 */
public class ProjectTooMuchSegmentsWarning extends AbstractCachedControl<Project> {
	private static final int SEGMENT_COUNT_MAX = 300;

	public ProjectTooMuchSegmentsWarning(Project concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// 300 segments pass and 301 warn; as a WARNING it never puts the ControlSet in error.
		return controllable.getSegmentCount() <= SEGMENT_COUNT_MAX;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		// The placeholder and its value come as a pair, so the text shows the limit, 300.
		return Resource.getLabel("trop_de_segments_avertissement", new String[] {"%n", Integer.toString(SEGMENT_COUNT_MAX)});
	}
}
