/*
 * Fails at ERROR gravity when a yield-design situation has a non-positive output interval division
 * count while its left and right output interval points differ. isPassedImpl passes early in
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
 * Error if the output interval division count is null but the two output interval points
 * are not equal.
 */
public class SituationYieldDesignInvalidNullOutputIntervalDivisionCountError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignInvalidNullOutputIntervalDivisionCountError(Situation controllable) {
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
        if (!controllable.isOutputIntervalDivisionCountEntered()) {
            return true;
        }
        if (!controllable.isLeftOutputIntervalPointXEntered() ||
                !controllable.isLeftOutputIntervalPointYEntered()) {
            return true;
        }
        if (!controllable.isRightOutputIntervalPointXEntered() ||
                !controllable.isRightOutputIntervalPointYEntered()) {
            return true;
        }
        // Equal points make a zero count acceptable, so only distinct points go on to the count
        // test.
        if (PointUtils.equals(controllable.getLeftOutputIntervalPoint(), controllable.getRightOutputIntervalPoint())) {
            return true;
        }

        // Example: with points (0,0) and (10,0), a count of 0 fails and a count of 3 passes; a
        // negative count fails as well.
        return controllable.getOutputIntervalDivisionCount() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_decoupage_intervalle_sortie_nul_erreur");
    }

}
