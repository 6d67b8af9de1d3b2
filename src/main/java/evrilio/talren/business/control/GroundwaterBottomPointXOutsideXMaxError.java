/*
 * Checks one groundwater bottom point against the project's XMax, using the GroundwaterHolder
 * given as the second concerned object. The comparison runs only when the hydraulic condition is
 * GROUNDWATER, a bottom is defined and it has at least two points. In every other case the point
 * passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterHolder;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;

/** Contrôle validant que tous les points de fond de nappe phréatique sont de coordonnée x inférieure à XMax */
public class GroundwaterBottomPointXOutsideXMaxError extends AbstractCachedControl<GroundwaterBottomPoint> {
    public GroundwaterBottomPointXOutsideXMaxError(GroundwaterBottomPoint controllable, GroundwaterHolder secondConcernedObject) {
        super(controllable, secondConcernedObject);
    }

    @Override
    protected boolean isPassedImpl() {
        // Under any other hydraulic condition the groundwater bottom is not in play, so the
        // control passes.
        if(((GroundwaterHolder) secondConcernedObject).getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER)
            return true;
        if(!((GroundwaterHolder) secondConcernedObject).isGroundwaterBottomDefined())
            return true;
        // With zero or one bottom point, no x comparison is made.
        if(((GroundwaterHolder) secondConcernedObject).getGroundwaterBottomPointCount() < 2)
            return true;
        // The bound is inclusive: x equal to XMax passes.
        return controllable.getX() <= ProjectUtils.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_fond_nappe_phreatique_superieur_xmax_erreur");
    }
}
