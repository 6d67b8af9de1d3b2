package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/**
 * Error when, for one load of the family, the first (left) point lies to the right of the second
 * one. Two points with the same X pass; an empty family passes.
 */
public class DistributedLoadFamilyReversedPointsError extends AbstractCachedControl<DistributedLoadFamily> {
    public DistributedLoadFamilyReversedPointsError(DistributedLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // One reversed load fails the whole family, and the loop stops there; the message does not
        // say which load.
        for (SingleDistributedLoad singleDistributedLoad : controllable) {
            // Strict comparison: 2.0 and 2.0 pass, 3.0 then 2.0 fails. A NaN makes the comparison
            // false, so it passes.
            if (singleDistributedLoad.getPoint1X() > singleDistributedLoad.getPoint2X())
                return false;
        }
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("points_surcharge_repartie_inverses_erreur");
    }
}
