/*
 * Emits an information notice when a stage uses hydraulic data given along the failure surface but
 * none of its situations uses a polygonal failure surface. Stages with any other hydraulic
 * condition type always pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public class StageHydraulicConditionTypeNotAGoodChoiceInformation extends AbstractCachedControl<Stage> {

    public StageHydraulicConditionTypeNotAGoodChoiceInformation(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
            return true;
        } else {
            return isGivenHydraulicDataAGoodChoice();
        }
    }

    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    public String getMessage() {
        return Resource.getLabel("pression_interstitielle_inutile_information");
    }

    private boolean isGivenHydraulicDataAGoodChoice() {
        // A single polygonal situation is enough to pass. A stage with no situations reaches the
        // final false and gets the notice.
        for (Situation situation : controllable.getSituations()) {
            if (situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                return true;
            }
        }
        return false;
    }

}
