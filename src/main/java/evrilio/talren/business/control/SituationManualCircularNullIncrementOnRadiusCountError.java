/*
 * Fails with error gravity when a situation using a manual circular failure surface has an
 * increment on radius count entered as zero. Yield design situations and every other surface type
 * pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check if the increment on radius count is not zero for manual circular
 * search.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationManualCircularNullIncrementOnRadiusCountError
        extends AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationManualCircularNullIncrementOnRadiusCountError(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design situations are exempt.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Unlike the circular checks that exempt only polygonal surfaces, this one applies to the
        // manual circular type alone.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
            return true;
        }
        // An unentered count passes here;
        // SituationManualCircularIncrementOnRadiusCountNotDefinedError reports that case, so the
        // two controls never both fail on the same count.
        if (!controllable.isIncrementOnRadiusCountEntered()) {
            return true;
        }
        // Only zero is rejected, so any nonzero count, negative ones included, passes.
        return controllable.getIncrementOnRadiusCount() != 0;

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
        return Resource.getLabel("nombre_increments_egal_zero_erreur");
    }

}
