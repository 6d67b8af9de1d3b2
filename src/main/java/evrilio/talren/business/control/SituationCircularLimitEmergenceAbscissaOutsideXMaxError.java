/*
 * Fails with error gravity when an entered limit emergence abscissa lies to the right of the
 * project's maximum abscissa. Guards pass yield design situations, polygonal surfaces and
 * unentered abscissas, so only the final comparison can fail, using the bound of the current
 * project obtained through ProjectUtils.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

/**
 * Check if the given emergence abscissa is outside the maximum abscissa for
 * circular search.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularLimitEmergenceAbscissaOutsideXMaxError
        extends AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularLimitEmergenceAbscissaOutsideXMaxError(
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
        // Any surface type other than polygonal continues to the abscissa test.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // A missing abscissa passes here; SituationCircularLimitEmergenceAbscissaNotDefinedError
        // reports it.
        if (!controllable.isLimitEmergenceAbscissaEntered()) {
            return true;
        }
        // The bound is inclusive: with XMax 80, an abscissa of 80 passes and 81 fails.
        return controllable.getLimitEmergenceAbscissa() <= ProjectUtils
                .getProject().getXMax();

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
                .getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur");
    }

}
