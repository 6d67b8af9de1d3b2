package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/** Contrôle validant que toutes les coordonnées x des 2èmes points des surcharges réparties sont inférieures à la valeur XMax du projet. */
public class DistributedLoadFamilyPoint2XOutsideXMaxError extends AbstractCachedControl<DistributedLoadFamily> {
    /**
     * Error control on a distributed load family: no load may have a point 2 x beyond the
     * project's XMax.
     */
    public DistributedLoadFamilyPoint2XOutsideXMaxError(DistributedLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        for (SingleDistributedLoad singleLinearLoad : controllable) {
            // Strict comparison: a point 2 exactly at XMax passes. The first load beyond it fails
            // the control; an empty family passes.
            if (singleLinearLoad.getPoint2X() > ProjectUtils.getProject().getXMax())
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
        return Resource.getLabel("x_droite_surcharge_repartie_superieur_xmax_erreur");
    }
}
