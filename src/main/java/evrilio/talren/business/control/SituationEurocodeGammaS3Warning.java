package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

/**
 * Check if Gamma S3 factor is set to 1 and Xf is the standard one for yield
 * design when Eurocode is in service.
 * <p>
 * <b>Gravity warning</b>
 */
public class SituationEurocodeGammaS3Warning extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationEurocodeGammaS3Warning(final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // A situation without a safety factor set has nothing to check, so it passes.
        if (controllable.getSafetyFactorSet() == null) {
            return true;
        }
        // The control applies only to Eurocode factor sets.
        if (!controllable.getSafetyFactorSet().getSafetyFactorSetType()
                .isEurocode()) {
            return true;
        }
        // The control applies only to yield design, the reverse of most other situation controls.
        if (controllable.getCalculationMethod()
                != CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Both conditions must hold: GammaS3 equal to exactly 1 and Xf equal to the set type's
        // standard yield design value. The comparisons are exact, so any other value gives the
        // warning.
        return controllable.getSafetyFactorSet().getGammaS3() == 1
                && controllable
                        .getXf() == controllable.getSafetyFactorSet().getSafetyFactorSetType()
                        .getStandardXFWithYieldDesign();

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
        return Resource.getLabel("eurocode_gamma_s3_avertissement");
    }

}
