/*
 * Reports an error when a stage's manually defined envelope segments are rejected by
 * ManualEnvelope.isValidEnvelope for the current project. Stages without a manual envelope pass;
 * the automatic case is checked by StageInvalidAutomaticEnvelopeError.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageInvalidManualEnvelopeError extends AbstractCachedControl<Stage> {

    public StageInvalidManualEnvelopeError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (!controllable.isEnvelopeManuallyDefined()) {
            return true;
        } else {
            // The check reads the segments from the stage and the project from ProjectUtils.
            return ManualEnvelope.isValidEnvelope(ProjectUtils.getProject(), controllable.getEnvelopeSegments());
        }
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("enveloppe_xmin_xmax_erreur");
    }

}
