/*
 * Fails at ERROR gravity when, in yield design, the entered X of the left input interval point is
 * below the project's XMin. Launcher.isLtMode() being true, other calculation methods and an empty
 * X all pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the x-coordinate of the left input interval point is lower than XMin.
 */
public class SituationYieldDesignLeftInputIntervalPointXOutsideXMinError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignLeftInputIntervalPointXOutsideXMinError(Situation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (Launcher.isLtMode()) {
            return true;
        }
        if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // Only X is needed here, so a missing Y does not block the check.
        if (!controllable.isLeftInputIntervalPointXEntered()) {
            return true;
        }
        // The bound is inclusive: with XMin -20, X = -20 passes and X = -21 fails.
        return controllable.getLeftInputIntervalPointX() >= ProjectUtils.getProject().getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_gauche_intervalle_entree_inferieur_xmin_erreur");
    }
}
