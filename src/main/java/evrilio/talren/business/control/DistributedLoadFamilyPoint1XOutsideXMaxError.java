package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/** Contrôle validant que toutes les coordonnées x des 1ers points des surcharges réparties sont inférieures à la valeur XMax du projet. */
public class DistributedLoadFamilyPoint1XOutsideXMaxError extends AbstractCachedControl<DistributedLoadFamily> {
    /**
     * Error control on a distributed load family: no load may have a point 1 x beyond the
     * project's XMax.
     */
    public DistributedLoadFamilyPoint1XOutsideXMaxError(DistributedLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // XMax is read again for each load, so the bound used is the project's current one at
        // evaluation time.
        for (SingleDistributedLoad singleLinearLoad : controllable) {
            // Strict comparison: a point 1 exactly at XMax passes. An empty family passes.
            if (singleLinearLoad.getPoint1X() > ProjectUtils.getProject().getXMax())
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
        return Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur");
    }
}
