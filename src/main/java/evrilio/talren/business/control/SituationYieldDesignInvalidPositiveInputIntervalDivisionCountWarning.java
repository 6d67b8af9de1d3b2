/*
 * Warns at WARNING gravity when a yield-design situation has equal left and right input interval
 * points but a division count other than zero. Like the null-count error, it passes early when
 * Launcher.isLtMode() is true, for other calculation methods, and when the count or any point
 * coordinate is not entered. The two controls then split on point equality, so at most one of them
 * can fail for a given situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Warning if the input interval division count is positive but the two input interval
 * points are equal.
 */
public class SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning extends AbstractCachedControl<Situation> {

    public SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning(Situation controllable) {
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
        // Distinct points are the null-count error's case, so they pass here.
        if (!PointUtils.equals(controllable.getLeftInputIntervalPoint(), controllable.getRightInputIntervalPoint())) {
            return true;
        }

        // Example: with both points at (5,2), a count of 4 warns and a count of 0 passes; a
        // negative count also warns, since only exactly 0 passes.
        return controllable.getInputIntervalDivisionCount() == 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nombre_decoupage_intervalle_entree_positif_avertissement");
    }

}
