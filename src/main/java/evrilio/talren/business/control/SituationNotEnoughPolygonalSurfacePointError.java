/*
 * Reports an error when a non-yield-design Situation with a polygonal failure surface has fewer
 * than two surface points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationNotEnoughPolygonalSurfacePointError extends AbstractCachedControl<Situation> {
	public SituationNotEnoughPolygonalSurfacePointError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
			return true;
		}
		// Two points are the fewest that form a segment, so a count of 1 fails and 2 passes.
		return controllable.getPolygonalSurfacePointCount() >= 2;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("polygonal_pas_assez_points_erreur");
	}
}
