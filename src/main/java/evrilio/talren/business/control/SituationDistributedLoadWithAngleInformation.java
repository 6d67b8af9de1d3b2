/*
 * Gives information when a situation whose own calculation method is not yield design sits in a
 * project whose default method is yield design and has an enabled distributed load with an angle
 * other than 90. It walks the project's compiled distributed loads and asks the situation's
 * examinable whether each load's signature is enabled.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/**
 * Check if presence of inclined distributed loads.
 * <p>
 * <b>Gravity information</b>
 */
public class SituationDistributedLoadWithAngleInformation extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationDistributedLoadWithAngleInformation(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // A situation already on yield design passes.
        if (controllable.getCalculationMethod()
                == CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Passes unless the project default is yield design, so only situations that differ from a
        // yield design default are checked.
        if (ProjectUtils.getProject().getDefaultCalculationMethod()
                != CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        for (SingleDistributedLoad singleDistributedLoad : ProjectUtils
                .getProject()
                .getCompiledLoads(SingleDistributedLoad.class)) {
            // Disabled loads are ignored, whatever their angle.
            if (controllable.getExaminable().isLoadEnabled(
                    singleDistributedLoad.getSignature())) {
                // Returns on the first offending load: with two enabled loads at 90 and 45, the
                // loop fails at the second.
                if (singleDistributedLoad.getAngle() != 90) {
                    return false;
                }
            }
        }
        // Reached when there are no enabled loads or all of them are at 90.
        return true;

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
        return Resource.getLabel("angle_charge_non_pris_en_compte");
    }

}
