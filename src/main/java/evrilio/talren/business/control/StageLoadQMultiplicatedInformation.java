/*
 * Emits an information notice when a stage applies a Q multiplicator different from exactly 1.0 to
 * one enabled load. The load is the second concerned object given to the constructor, and it is
 * cast back to LoadSignature wherever it is used.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.LoadSignature;

public class StageLoadQMultiplicatedInformation extends AbstractCachedControl<Stage>{

    public StageLoadQMultiplicatedInformation(Stage stage, LoadSignature load) {
        super(stage, load);
    }

    @Override
    protected boolean isPassedImpl() {
        if (!controllable.isQMultiplicatorEnabled()) {
            return true;
        }
        if (!controllable.isLoadEnabled((LoadSignature) secondConcernedObject)) {
            return true;
        }
        // The comparison is exact, so 1.0 passes while 0.9999 triggers the notice.
        return (controllable.getQMultiplicatorForLoad((LoadSignature) secondConcernedObject) == 1.0);
    }

    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    public String getMessage() {
        // The load's name is paired with the %c placeholder of the label.
        return Resource.getLabel("multiplicateur_modifie_pour_charge", new String[] {"%c", ((LoadSignature) secondConcernedObject).getName()});
    }

}
