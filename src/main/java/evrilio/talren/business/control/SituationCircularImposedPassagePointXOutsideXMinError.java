/*
 * Fails with error gravity when an entered imposed passage point abscissa lies to the left of the
 * project's minimum abscissa. The guards pass every situation the rule does not cover, so only the
 * final comparison can fail, and that comparison takes its bound from the current project through
 * ProjectUtils rather than from the situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

/**
 * Check if the given passage point x is outside the minimum abscissa for
 * manual circular search.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularImposedPassagePointXOutsideXMinError extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularImposedPassagePointXOutsideXMinError(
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
        // Polygonal surfaces skip the check; every other surface type continues.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        if (controllable.getCircularSearchType()
                != CircularSearchType.IMPOSED_PASSAGE_POINT) {
            return true;
        }
        // A missing abscissa passes here; SituationCircularImposedPassagePointNotDefinedError
        // reports that case instead.
        if (!controllable.isImposedPassagePointXEntered()) {
            return true;
        }
        // The bound is inclusive: with XMin -10, an X of -10 passes and -10.5 fails.
        return controllable.getImposedPassagePointX() >= ProjectUtils
                .getProject().getXMin();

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
                .getLabel("x_passage_impose_recherche_man_cir_inferieur_xmin_erreur");
    }

}
