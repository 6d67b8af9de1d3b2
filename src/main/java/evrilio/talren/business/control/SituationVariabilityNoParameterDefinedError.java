/*
 * Flags a situation whose variability study is active but holds no variable parameters, reporting
 * it at ERROR gravity with a localized message. isPassedImpl reads the situation's
 * VariabilityManager: a study type of NONE passes outright, and otherwise the parameter count
 * decides.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityManager;

/**
 * Error if no variable parameter is defined
 */
public class SituationVariabilityNoParameterDefinedError extends AbstractCachedControl<Situation> {

    public SituationVariabilityNoParameterDefinedError(Situation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE) {
            return true;
        }
        // A count of 0 fails, and any positive count passes.
        return controllable.getVariabilityManager().getVariableParameterCount() > 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("pas_de_parametres_variables");
    }
}
