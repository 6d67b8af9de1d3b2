/*
 * Fails with error gravity when a situation using a non-polygonal failure surface has no limit
 * emergence abscissa entered. Only the entered flag is tested, never the value itself.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check whether a limit emergence abscissa has been defined.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularLimitEmergenceAbscissaNotDefinedError
        extends AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularLimitEmergenceAbscissaNotDefinedError(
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
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // SituationCircularLimitEmergenceAbscissaOutsideXMaxError skips an unentered abscissa, so
        // this control is the one that reports it.
        return controllable.isLimitEmergenceAbscissaEntered();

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
                .getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur");
    }

}
