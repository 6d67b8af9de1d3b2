package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check if the interval count is not too high for automatic circular search.
 * <p>
 * <b>Gravity warning</b>
 */
public class SituationAutomaticCircularIntervalCountTooHighWarning extends
        AbstractCachedControl<Situation> {

    /**
     * Maximum number of intervals.
     */
    private static final int INTERVAL_COUNT_MAX = 20;

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationAutomaticCircularIntervalCountTooHighWarning(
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
        // The limit is inclusive: 20 passes and 21 fails. This is only a warning, so the situation
        // can still be used.
        return controllable.getIntervalCount() <= INTERVAL_COUNT_MAX;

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
                .getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement");
    }

}
