/*
 * Raises an information-level notice for a non-yield-design Situation with a polygonal failure
 * surface whose hydraulic data are given along that surface, when some but not all of its points
 * have zero pore pressure. It counts the zero pressures over the points and passes when none or
 * all of them are zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

public class SituationNullInterstitialPressureInformation extends AbstractCachedControl<Situation> {
	public SituationNullInterstitialPressureInformation(Situation controllable) {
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
		if (controllable.getExaminable().getHydraulicConditionType() !=
				HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
			return true;
		}
		int nullPorePressureCount = 0;
		for (PolygonalSurfacePoint polygonalSurfacePoint : controllable.getPolygonalSurfacePoints()) {
			// Exact equality with 0.0 is used, so even a tiny non-zero value counts as a set
			// pressure.
			if (polygonalSurfacePoint.getPorePressure() == 0.) {
				nullPorePressureCount++;
			}
		}
		// With 5 points, 5 zeros pass and 0 zeros pass, while 2 zeros fall through to the final
		// test and fail.
		if (nullPorePressureCount == controllable.getPolygonalSurfacePointCount()) {
			return true;
		}
		return nullPorePressureCount == 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("il_reste_pressions_interstitielles_nulles_info");
	}
}
