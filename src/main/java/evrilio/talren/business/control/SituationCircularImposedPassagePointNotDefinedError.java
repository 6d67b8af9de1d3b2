/*
 * Fails with error gravity when a situation searches circles through an imposed passage point but
 * that point's abscissa or ordinate has not been entered. Each guard clause passes a case the rule
 * does not cover, so only the final conjunction can fail.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check if passage point x or y has not been entered while it is set to be
 * imposed.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularImposedPassagePointNotDefinedError extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularImposedPassagePointNotDefinedError(
            final Situation situation) {

        // Passes the situation to the superclass constructor; isPassedImpl reads it back through
        // the inherited controllable field.
        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design situations are exempt, whatever their surface or search settings.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Every surface type other than polygonal goes on to the search type test.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        if (controllable.getCircularSearchType()
                != CircularSearchType.IMPOSED_PASSAGE_POINT) {
            return true;
        }
        // Both coordinates must be entered: with X entered and Y not, the conjunction is false and
        // the control fails.
        return controllable.isImposedPassagePointXEntered()
                && controllable.isImposedPassagePointYEntered();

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
                .getLabel("x_passage_impose_recherche_pas_saisi_erreur");
    }

}
