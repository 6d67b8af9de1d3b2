/*
 * Fails at ERROR gravity when, in yield design, the entered X of the left input interval point
 * exceeds the project's XMax. Launcher.isLtMode() being true, other calculation methods and an
 * empty X all pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the x-coordinate of the left input interval point is greater than XMax.
 */
public class SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError(Situation controllable) {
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
        // The bound is inclusive: with XMax 100, X = 100 passes and X = 101 fails.
        return controllable.getLeftInputIntervalPointX() <= ProjectUtils.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_gauche_intervalle_entree_superieur_xmax_erreur");
    }
}
