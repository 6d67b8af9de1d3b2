/*
 * Reports an error when a non-yield-design Situation with a polygonal failure surface has X
 * abscissae that decrease somewhere along its point list. The instance method delegates to a
 * static form, so the same test can run on any Situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationPolygonalSurfacePointNotIncreasingError extends AbstractCachedControl<Situation> {
	public SituationPolygonalSurfacePointNotIncreasingError(Situation controllable) {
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
		return arePolygonalSurfacePointAbscissaeIncreasing();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("polygonal_points_abscisses_pas_croissantes_avertissement");
	}

	public boolean arePolygonalSurfacePointAbscissaeIncreasing() {
		return arePolygonalSurfacePointAbscissaeIncreasing(controllable);
	}

	/**
	 * Compares each point with its predecessor, and equal abscissae are allowed: 0, 2, 2, 5 passes
	 * while 0, 3, 1 fails at index 2. Zero or one point passes because the loop never runs.
	 */
	public static boolean arePolygonalSurfacePointAbscissaeIncreasing(Situation situation) {
		for (int i = 1; i < situation.getPolygonalSurfacePointCount(); i++) {
			if (situation.getPolygonalSurfacePoint(i - 1).getX() >
				situation.getPolygonalSurfacePoint(i).getX()) {
				return false;
			}
		}
		return true;
	}
}
