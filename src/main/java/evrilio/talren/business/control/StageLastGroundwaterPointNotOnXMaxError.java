/*
 * Reports an error when a stage's groundwater line does not end at the project's maximum abscissa.
 * Only stages in GROUNDWATER mode with at least two points are checked; all others pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageLastGroundwaterPointNotOnXMaxError extends AbstractCachedControl<Stage> {

    public StageLastGroundwaterPointNotOnXMaxError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        // With zero points, count-1 would be -1, so short lines are excluded first.
        if (controllable.getGroundwaterPointCount()<2) {
            return true;
        }
        // The final point's x must match the project's xMax according to
        // Tools.areApproximatelyEqual with tolerance 0.001.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterPoint(controllable.getGroundwaterPointCount()-1).getX(),
                                           ProjectUtils.getProject().getXMax(), 0.001);
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }
    
    public String getMessage() {
        return Resource.getLabel("nappe_xmax_erreur");
    }

}
