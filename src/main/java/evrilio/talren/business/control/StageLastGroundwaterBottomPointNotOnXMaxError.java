/*
 * Reports an error when a stage's groundwater bottom does not end at the project's maximum
 * abscissa. This is the mirror of the xMin check. It applies only in GROUNDWATER mode with a
 * defined bottom of at least two points.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageLastGroundwaterBottomPointNotOnXMaxError extends AbstractCachedControl<Stage> {

    public StageLastGroundwaterBottomPointNotOnXMaxError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        if (!controllable.isGroundwaterBottomDefined()) {
            return true;
        }
        // Bottoms with zero or one point pass. This also keeps the count-1 index from going
        // negative on an empty list.
        if (controllable.getGroundwaterBottomPointCount()<2) {
            return true;
        }
        // The last point is the one at count-1. Its x is compared with the current project's xMax
        // within a 0.001 tolerance.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(controllable.getGroundwaterBottomPointCount()-1).getX(),
                                           ProjectUtils.getProject().getXMax(), 0.001);
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }
    
    public String getMessage() {
        return Resource.getLabel("fond_nappe_xmax_erreur");
    }

}
