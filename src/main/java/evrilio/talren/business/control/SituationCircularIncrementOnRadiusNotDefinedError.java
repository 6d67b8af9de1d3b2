/*
 * Fails with error gravity when a situation using a non-polygonal failure surface has no increment
 * on radius entered. Only the entered flag is tested, never the value itself.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check whether an increment on radius has been defined.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularIncrementOnRadiusNotDefinedError extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularIncrementOnRadiusNotDefinedError(
            final Situation situation) {

        // Passes the situation to the superclass constructor; the check reads it back through the
        // inherited controllable field.
        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design situations always pass.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Every surface type other than polygonal must have the increment entered, so both
        // circular kinds are covered.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        return controllable.isIncrementOnRadiusEntered();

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
        return Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur");
    }

}
