/*
 * Reports an error when a stage's groundwater line does not begin at the project's minimum
 * abscissa. Only stages in GROUNDWATER mode with at least two groundwater points are checked.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageFirstGroundwaterPointNotOnXMinError extends AbstractCachedControl<Stage> {

    public StageFirstGroundwaterPointNotOnXMinError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        // Lines with zero or one point pass without reading point 0.
        if (controllable.getGroundwaterPointCount() < 2) {
            return true;
        }
        // The first point's x is compared with the current project's xMin through
        // Tools.areApproximatelyEqual, using a 0.001 tolerance.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterPoint(0).getX(), ProjectUtils.getProject().getXMin(), 0.001);
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("nappe_xmin_erreur");
    }

}
