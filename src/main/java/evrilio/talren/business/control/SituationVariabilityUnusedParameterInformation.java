/*
 * Reports, at INFORMATION gravity only, a situation that has variable parameters defined while its
 * variability study type is NONE. It is the mirror of the no-parameter error: that control fires
 * when a study exists without parameters, and this one fires when parameters exist without a
 * study.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityManager;

/**
 * Information if variable parameters are defined while no variability study is selected
 */
public class SituationVariabilityUnusedParameterInformation extends AbstractCachedControl<Situation> {

    public SituationVariabilityUnusedParameterInformation(Situation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Any selected study type means the parameters are in use, so the check passes.
        if (controllable.getVariabilityManager().getStudyType() != VariabilityManager.StudyType.NONE) {
            return true;
        }
        // With no study, passing requires zero parameters, and one or more triggers the message.
        return controllable.getVariabilityManager().getVariableParameterCount() == 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("des_parametres_variables_sont_definis_pour_rien");
    }
}
