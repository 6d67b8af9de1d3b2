/*
 * Reports an error when a stage's groundwater bottom does not start at the project's minimum
 * abscissa. The check applies only to stages in GROUNDWATER mode that define a bottom of at least
 * two points; every other case passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

public class StageFirstGroundwaterBottomPointNotOnXMinError extends AbstractCachedControl<Stage> {

    public StageFirstGroundwaterBottomPointNotOnXMinError(Stage stage) {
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
        // A bottom with zero or one point is not checked, which also keeps the index-0 read from
        // running on an empty list.
        if (controllable.getGroundwaterBottomPointCount()<2) {
            return true;
        }
        // The project's xMin is fetched on each evaluation, and the two abscissae are compared
        // through Tools.areApproximatelyEqual with a 0.001 tolerance.
        return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(0).getX(), ProjectUtils.getProject().getXMin(), 0.001);
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("fond_nappe_xmin_erreur");
    }

}
