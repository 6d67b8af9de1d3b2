/*
 * Checks one groundwater point against the project's XMax, using the GroundwaterHolder given as
 * the second concerned object. The comparison runs only when the hydraulic condition is
 * GROUNDWATER and the groundwater has at least two points. Otherwise the point passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterHolder;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;

/** Contrôle validant que tous les points de la nappe phréatique sont de coordonnée x inférieure à XMax */
public class GroundwaterPointXOutsideXMaxError extends AbstractCachedControl<GroundwaterPoint> {
    public GroundwaterPointXOutsideXMaxError(GroundwaterPoint controllable, GroundwaterHolder secondConcernedObject) {
        super(controllable, secondConcernedObject);
    }

    @Override
    protected boolean isPassedImpl() {
        // Under any other hydraulic condition the groundwater points are not checked.
        if(((GroundwaterHolder) secondConcernedObject).getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER)
            return true;
        // With zero or one point, nothing is compared and the control passes.
        if(((GroundwaterHolder) secondConcernedObject).getGroundwaterPointCount() < 2)
            return true;
        // The bound is inclusive: with XMax = 50, x = 50 passes.
        return controllable.getX() <= ProjectUtils.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_toit_nappe_phreatique_superieur_xmax_erreur");
    }
}
