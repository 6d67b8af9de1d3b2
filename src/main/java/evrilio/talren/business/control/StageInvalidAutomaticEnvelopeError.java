/*
 * Reports an error when a stage relies on an automatic envelope that the project cannot provide.
 * Stages with a manually defined envelope pass here.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageInvalidAutomaticEnvelopeError extends AbstractCachedControl<Stage> {

    public StageInvalidAutomaticEnvelopeError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.isEnvelopeManuallyDefined()) {
            return true;
        } else {
            // A null result from getSlopeEnvelope for this stage is treated as a missing envelope.
            return ProjectUtils.getProject().getSlopeEnvelope(controllable) != null;
        }
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("enveloppe_inexistante_erreur");
    }

}
