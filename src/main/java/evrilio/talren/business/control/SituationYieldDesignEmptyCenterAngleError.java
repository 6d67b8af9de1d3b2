/*
 * Fails at ERROR gravity when a yield-design situation using the single-spiral scan type has no
 * center angle entered. isPassedImpl runs three guards in order: Launcher.isLtMode(), then the
 * calculation method, then the scan type. Any guard that does not apply returns true before the
 * entered flag is read.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the center angle is empty and the spiral scan type is retained
 */
public class SituationYieldDesignEmptyCenterAngleError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignEmptyCenterAngleError(Situation controllable) {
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
        // Every scan type other than SINGLE_SPIRAL passes without needing a center angle.
        if (controllable.getScanType() != ScanType.SINGLE_SPIRAL) {
            return true;
        }
        // Only the entered flag is checked here, not the angle's value.
        return controllable.isCenterAngleEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("angle_au_centre_pas_saisie_erreur");
    }
}
