/*
 * Reports an error when a point lies to the right of the project's upper X bound.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;

public class PointXOutsideXMaxError extends AbstractCachedControl<Point> {
	public PointXOutsideXMaxError(Point concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// The bound is read from the current project on each check, not from the point, and the
		// test is inclusive, so x equal to xMax passes.
		return controllable.getX() <= ProjectUtils.getProject().getXMax();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_superieur_xmax_erreur");
	}
}
