/*
 * Fails with error gravity when circles must be tangent to the top of a soil layer but neither the
 * substratum nor a soil layer is assigned. Guards pass, in order, yield design situations,
 * polygonal surfaces, other search types and situations with the substratum assigned; only what is
 * left reaches the soil layer test.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

/**
 * Check if soil layer exists when circular search type is
 * CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationCircularTangentModeSoilLayerNotDefinedError extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationCircularTangentModeSoilLayerNotDefinedError(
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
        // Every surface type other than polygonal continues to the search type test.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        if (controllable.getCircularSearchType()
                != CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
            return true;
        }
        // An assigned substratum satisfies the rule on its own, so the soil layer is never
        // consulted then.
        if (controllable.isSubstratumAssigned()) {
            return true;
        }
        // Reaching here with a null soil layer is the only failing path.
        return controllable.getAssignedSoilLayer() != null;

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
                .getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur");
    }

}
