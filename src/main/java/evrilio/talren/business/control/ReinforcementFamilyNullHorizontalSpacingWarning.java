/*
 * Warns when any reinforcement in the family has a horizontal spacing of zero or less. The family
 * is traversed through the same raw-cast iteration as the other family controls, and the result is
 * reported with WARNING gravity and a label taken from Resource.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.VirtualReinforcement;

/**
 * Controle pour les espacements horizontaux nuls ou negatifs dans une famille de renforcement.
 */
public class ReinforcementFamilyNullHorizontalSpacingWarning extends AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
    /**
     * Initialise le controleur.
     * 
     * @param controlled par le controle.
     */
    public ReinforcementFamilyNullHorizontalSpacingWarning(ReinforcementFamily<?, ?> controlled) {
        super(controlled);
    }

    @Override
    protected boolean isPassedImpl() {
        for (SingleReinforcement reinforcement : (Iterable<SingleReinforcement>) (ReinforcementFamily) controllable) {
            // With <= 0, both zero and negative spacings fail. For example, spacing 0.0 or -1.5
            // returns false, while 0.01 passes.
            if (reinforcement.getHorizontalSpacing() <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        // Unlike the empty-name and x-limit family checks, which report ERROR, a bad spacing is
        // only a warning.
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("espacement_reinforcement_zero_avertissement");
    }
}
