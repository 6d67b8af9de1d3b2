package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;

/**
 * Check if a situation with distributed pressure along the failure surface has
 * the right surface type (must be polygonal).
 * <p>
 * <b>Gravity information</b>
 */
public class SituationBadFailureSurfaceTypeChoosenInformation extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationBadFailureSurfaceTypeChoosenInformation(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Yield design has no failure surface choice, so the control does not apply.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // A polygonal surface is the expected type, so it passes whatever the hydraulic condition.
        if (controllable.getFailureSurfaceType()
                == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // A non-polygonal surface fails only when the hydraulic data is given along the failure
        // surface. The hydraulic type is read from the examinable, not from the situation itself.
        return controllable.getExaminable().getHydraulicConditionType()
                != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource
                .getLabel("phase_pression_le_long_mais_situation_mauvais_info");
    }

}
