/*
 * Fails at error level when the project's default calculation method is yield design and any
 * single distributed load in the family has a negative angle. Under every other method the control
 * passes without looking at the loads.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

public class DistributedLoadFamilyNegativeAngleError extends AbstractCachedControl<DistributedLoadFamily> {
    public DistributedLoadFamilyNegativeAngleError(DistributedLoadFamily controllable) {
        super(controllable);
    }
    @Override
    protected boolean isPassedImpl() {
        // Angles matter only under yield design, so any other method passes before the scan.
        if (ProjectUtils.getProject().getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN)
            return true;
        for (SingleDistributedLoad singleDistributedLoad : controllable) {
            // An angle of zero is valid, and the first negative angle ends the scan.
            if (singleDistributedLoad.getAngle() < 0d) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_angle_negatif_erreur");
    }
}
