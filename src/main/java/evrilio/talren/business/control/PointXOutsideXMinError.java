/*
 * Reports an error when a point lies left of the lower X bound of the project returned by
 * ProjectUtils.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;

public class PointXOutsideXMinError extends AbstractCachedControl<Point> {
	public PointXOutsideXMinError(Point concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The test is inclusive like the upper-bound check: with xMin 0, x 0 passes and x -0.1
		// fails; as an error, a failure added to an OptimizedControlSet throws
		// ErrorAddedException.
		return controllable.getX() >= ProjectUtils.getProject().getXMin();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_inferieur_xmin_erreur");
	}
}
