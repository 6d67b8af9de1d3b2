package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check whether the increment on radius count has been entered for manual
 * circular search.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationManualCircularIncrementOnRadiusCountNotDefinedError
        extends AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationManualCircularIncrementOnRadiusCountNotDefinedError(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design does not use a circular search, so the control passes.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Only the manual circular search needs an increment count; automatic and polygonal
        // surfaces pass.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
            return true;
        }
        // Only whether a value was entered is checked. A zero value is reported by the null count
        // control.
        return controllable.isIncrementOnRadiusCountEntered();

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
        return Resource.getLabel("nombre_increment_pas_saisi_erreur");
    }

}
