package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.LinearLoadFamily;
import evrilio.talren.business.soilaction.SingleLinearLoad;

/** Contrôle validant que toutes les coordonnées x des points des surcharges linéiques sont sypérieures à la valeur XMin du projet. */
public class LinearLoadFamilyPointXOutsideXMinError extends AbstractCachedControl<LinearLoadFamily> {
    /**
     * Error control on a linear load family: no load may have a point x below the project's XMin.
     */
    public LinearLoadFamilyPointXOutsideXMinError(LinearLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        for(SingleLinearLoad singleLinearLoad : controllable) {
            // Strict comparison: a load exactly at XMin passes. The first load below it fails the
            // control; an empty family passes.
            if(singleLinearLoad.getPointX() < ProjectUtils.getProject().getXMin())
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
        return Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur");
    }
}
