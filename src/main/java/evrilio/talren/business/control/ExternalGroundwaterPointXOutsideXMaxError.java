/*
 * Checks one external groundwater point against the project's XMax. The GroundwaterHolder given as
 * the second concerned object decides whether the check applies. The point fails only when the
 * external groundwater is manually defined, the holder does not have exactly one such point, and
 * its x exceeds XMax.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterHolder;
import evrilio.talren.business.ProjectUtils;

/** Contrôle validant que tous les points de nappe phréatique extérieure sont de coordonnée x inférieure à XMax */
public class ExternalGroundwaterPointXOutsideXMaxError extends AbstractCachedControl<ExternalGroundwaterPoint> {
    public ExternalGroundwaterPointXOutsideXMaxError(ExternalGroundwaterPoint controllable, GroundwaterHolder secondConcernedObject) {
        super(controllable, secondConcernedObject);
    }

    @Override
    protected boolean isPassedImpl() {
        if(!((GroundwaterHolder) secondConcernedObject).isExternalGroundwaterManuallyDefined())
            return true;
        // A lone point is exempt, but counts of zero or two and more still reach the comparison.
        if(((GroundwaterHolder) secondConcernedObject).getExternalGroundwaterPointCount() == 1)
            return true;
        // The bound is inclusive: with XMax = 50, x = 50 passes and x = 50.01 fails.
        return controllable.getX() <= ProjectUtils.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_nappe_phreatique_exterieure_superieur_xmax_erreur");
    }
}
