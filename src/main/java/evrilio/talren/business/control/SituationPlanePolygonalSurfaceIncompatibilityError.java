/*
 * Reports an error when a Situation computed with the perturbations method uses a polygonal
 * failure surface made of exactly two points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationPlanePolygonalSurfaceIncompatibilityError extends AbstractCachedControl<Situation> {
	public SituationPlanePolygonalSurfaceIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() != CalculationMethod.PERTURBATIONS) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
			return true;
		}
		// Two points give one straight segment, which is rejected here: a count of 2 fails, while
		// 3 passes and so does 1, which this control leaves to
		// SituationNotEnoughPolygonalSurfacePointError.
		return controllable.getPolygonalSurfacePointCount() != 2;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_des_surface_quelconques_tout_a_fait_planes_incompatible_avec_perturbation");
	}
}
