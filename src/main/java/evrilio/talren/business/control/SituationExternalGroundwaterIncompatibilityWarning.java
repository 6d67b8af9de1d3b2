/*
 * Warns when a situation with a polygonal failure surface, computed by a method other than
 * perturbations or yield design, involves external groundwater. After the guards, two tests can
 * fail the control, and the second applies whatever the hydraulic condition type.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;

/**
 * Check if there is no external groundwater definition while polygonal surface
 * is in use, as Fellenius & Bishop can't be used in that case.
 * <p>
 * <b>Gravity warning</b>
 */
public class SituationExternalGroundwaterIncompatibilityWarning extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationExternalGroundwaterIncompatibilityWarning(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Perturbations and yield design are both exempt, so only the remaining methods reach the
        // groundwater tests.
        if (controllable.getCalculationMethod()
                == CalculationMethod.PERTURBATIONS) {
            return true;
        }
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Only polygonal surfaces are checked; every other surface type passes.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // With a GROUNDWATER hydraulic condition, external groundwater that is not manually
        // defined fails at once.
        if (controllable.getExaminable().getHydraulicConditionType()
                == HydraulicConditionType.GROUNDWATER) {
            if (!controllable.getExaminable().isExternalGroundwaterManuallyDefined()) {
                return false;
            }
        }
        // Manually defined external groundwater fails if it has at least one point: a GROUNDWATER
        // condition defined manually with zero points passes, while three points fail.
        if (controllable.getExaminable().isExternalGroundwaterManuallyDefined()) {
            if (controllable.getExaminable().getExternalGroundwaterPointCount() > 0) {
                return false;
            }
        }
        // Reached only when the hydraulic condition is not GROUNDWATER and there is no manual
        // groundwater, or the manual one has no points.
        return true;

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
                .getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_nappe_exterieure");
    }

}
