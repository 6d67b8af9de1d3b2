/*
 * Warns when a polygonal failure surface under a non-yield-design method uses hydraulic data given
 * along the failure surface yet no point carries a nonzero pore pressure. It counts zero-pressure
 * points from getPolygonalSurfacePoints and compares that count with
 * getPolygonalSurfacePointCount.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Check if interstitial pressures are defined for the case of a situation with
 * distributed pressure along the failure surface.
 * <p>
 * <b>Gravity warning</b>
 */
public class SituationInterstitialPressureNotDefinedWarning extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationInterstitialPressureNotDefinedWarning(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Only polygonal surfaces are checked; every other surface type passes.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // Only the along-failure-surface hydraulic condition is checked; other types pass.
        if (controllable.getExaminable().getHydraulicConditionType()
                != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
            return true;
        }
        int nullPorePressureCount = 0;
        for (PolygonalSurfacePoint polygonalSurfacePoint : controllable
                .getPolygonalSurfacePoints()) {
            // Exact comparison with zero, so any nonzero pressure, however small, counts as
            // defined.
            if (polygonalSurfacePoint.getPorePressure() == 0) {
                nullPorePressureCount++;
            }
        }
        // One nonzero pressure is enough: with 4 points of which 3 are zero, 3 < 4 passes, while 4
        // zero points fail; with no points and a point count of 0, 0 < 0 also fails.
        return nullPorePressureCount < controllable
                .getPolygonalSurfacePointCount();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource
                .getLabel("pressions_interstitielles_non_definies_avertissement");
    }

}
