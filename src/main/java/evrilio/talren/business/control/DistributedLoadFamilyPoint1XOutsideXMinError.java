package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/** Contrôle validant que toutes les coordonnées x des 1ers points des surcharges réparties sont sypérieures à la valeur XMin du projet. */
public class DistributedLoadFamilyPoint1XOutsideXMinError extends AbstractCachedControl<DistributedLoadFamily> {
    /**
     * Error control on a distributed load family: no load may have a point 1 x below the project's
     * XMin.
     */
    public DistributedLoadFamilyPoint1XOutsideXMinError(DistributedLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        for(SingleDistributedLoad singleLinearLoad : controllable) {
            // Strict comparison: a point 1 exactly at XMin passes. The first load below it fails
            // the control; an empty family passes.
            if(singleLinearLoad.getPoint1X() < ProjectUtils.getProject().getXMin())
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
        return Resource.getLabel("x_gauche_surcharge_repartie_inferieur_xmin_erreur");
    }
}
