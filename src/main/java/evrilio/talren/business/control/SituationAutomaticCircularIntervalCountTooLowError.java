package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check if the interval count is not too low for automatic circular search.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationAutomaticCircularIntervalCountTooLowError extends
        AbstractCachedControl<Situation> {

    /**
     * Minimal number of intervals.
     */
    private static final int INTERVAL_COUNT_MIN = 2;

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationAutomaticCircularIntervalCountTooLowError(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design does not use the interval count, so the control passes whatever the value.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Only the automatic circular search uses intervals; every other surface type passes.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
            return true;
        }
        // The limit is inclusive: 2 passes and 1 fails. A zero or negative count also fails, with
        // error gravity.
        return controllable.getIntervalCount() >= INTERVAL_COUNT_MIN;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource
                .getLabel("nombre_decoupage_recherche_automatique_trop_petit_erreur");
    }

}
