package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.soilaction.SingleLinearLoad;

/**
 * Check if there is no enabled linear load without spread (null spread angle
 * and spread base width) or with a moment, as Fellenius and Bishop can't be
 * applied for polygonal surface in that case.
 * <p>
 * <b>Gravity error</b>
 */
public class SituationLinearLoadIncompatibilityError extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationLinearLoadIncompatibilityError(final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Perturbations and yield design are exempt. Only the remaining methods on a polygonal
        // surface are checked.
        if (controllable.getCalculationMethod()
                == CalculationMethod.PERTURBATIONS) {
            return true;
        }
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Circular surfaces accept these loads.
        if (controllable.getFailureSurfaceType()
                != FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }
        // Only loads enabled for this situation's examinable are checked, matched by signature.
        for (SingleLinearLoad singleLinearLoad : ProjectUtils.getProject()
                .getCompiledLoads(SingleLinearLoad.class)) {
            if (controllable.getExaminable().isLoadEnabled(
                    singleLinearLoad.getSignature())) {
                // A load with no spread needs both the angle and the base width to be zero; either
                // one being non-zero gives a spread.
                if (singleLinearLoad.getSpreadAngle() == 0
                        && singleLinearLoad.getSpreadBaseWidth() == 0) {
                    return false;
                }
                // Any non-zero moment fails on its own, even when the load has a spread.
                if (singleLinearLoad.getM() != 0) {
                    return false;
                }
            }
        }
        return true;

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
                .getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_surcharges_sans_diffusion_et_moments");
    }

}
