/*
 * Fails at ERROR gravity when a yield-design situation has a non-positive input interval division
 * count while its left and right input interval points differ. isPassedImpl passes early in
 * several cases: when Launcher.isLtMode() is true, when the method is not yield design, when the
 * count is not entered, or when any coordinate of either point is missing. Those gaps are reported
 * by the empty-field controls instead. It is the counterpart of the positive-count warning, which
 * covers equal points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the input interval division count is null but the two input interval points
 * are not equal.
 */
public class SituationYieldDesignInvalidNullInputIntervalDivisionCountError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignInvalidNullInputIntervalDivisionCountError(Situation controllable) {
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
        if (!controllable.isInputIntervalDivisionCountEntered()) {
            return true;
        }
        if (!controllable.isLeftInputIntervalPointXEntered() ||
                !controllable.isLeftInputIntervalPointYEntered()) {
            return true;
        }
        if (!controllable.isRightInputIntervalPointXEntered() ||
                !controllable.isRightInputIntervalPointYEntered()) {
            return true;
        }
        // Equal points make a zero count acceptable, so only distinct points go on to the count
        // test.
        if (PointUtils.equals(controllable.getLeftInputIntervalPoint(), controllable.getRightInputIntervalPoint())) {
            return true;
        }

        // Example: with points (0,0) and (10,0), a count of 0 fails and a count of 3 passes; a
        // negative count fails as well.
        return controllable.getInputIntervalDivisionCount() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_decoupage_intervalle_entree_nul_erreur");
    }

}
