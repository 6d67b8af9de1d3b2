/*
 * Fails at ERROR gravity when a yield-design situation has no input interval division count
 * entered. Launcher.isLtMode() being true, or any other calculation method, short-circuits to a
 * pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the input interval division count is empty in the yield design calculation
 * method.
 */
public class SituationYieldDesignEmptyInputIntervalDivisionCountError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignEmptyInputIntervalDivisionCountError(Situation controllable) {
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
        // Checks presence only; whether the entered count suits the interval points is left to the
        // null-count and positive-count division controls.
        return controllable.isInputIntervalDivisionCountEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_decoupage_intervalle_entree_pas_saisie_erreur");
    }
}
