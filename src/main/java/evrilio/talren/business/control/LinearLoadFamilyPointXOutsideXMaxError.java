package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.LinearLoadFamily;
import evrilio.talren.business.soilaction.SingleLinearLoad;

/** Contrôle validant que toutes les coordonnées x des points des surcharges linéiques sont inférieures à la valeur XMax du projet. */
public class LinearLoadFamilyPointXOutsideXMaxError extends AbstractCachedControl<LinearLoadFamily> {
    /**
     * Error control on a linear load family: no load may have a point x beyond the project's XMax.
     */
    public LinearLoadFamilyPointXOutsideXMaxError(LinearLoadFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        for (SingleLinearLoad singleLinearLoad : controllable) {
            // Strict comparison: a load exactly at XMax passes. The first load beyond it fails the
            // control; an empty family passes.
            if (singleLinearLoad.getPointX() > ProjectUtils.getProject().getXMax())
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
        return Resource.getLabel("x_surcharge_linéique_superieur_xmax_erreur");
    }
}
