/*
 * Fails at ERROR gravity in yield design when the left output interval point lacks its X or Y
 * coordinate. Other calculation methods, and Launcher.isLtMode() being true, pass unconditionally.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if a component of the the left output interval point is empty in the yield design
 * calculation method
 */
public class SituationYieldDesignEmptyLeftOutputIntervalPointError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignEmptyLeftOutputIntervalPointError(Situation controllable) {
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
        // Both coordinates must be entered: X entered with Y empty still fails, and so does the
        // reverse.
        return controllable.isLeftOutputIntervalPointXEntered() && controllable.isLeftOutputIntervalPointYEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        // The same label is shown whichever coordinate is missing, X or Y.
        return Resource.getLabel("x_gauche_intervalle_sortie_pas_saisie_erreur");
    }
}
