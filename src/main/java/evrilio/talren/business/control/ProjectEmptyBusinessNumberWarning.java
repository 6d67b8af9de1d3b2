/*
 * Warns when the project's business number is an empty string.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

public class ProjectEmptyBusinessNumberWarning extends AbstractCachedControl<Project> {
    public ProjectEmptyBusinessNumberWarning(Project concernedObject) {
        super(concernedObject);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only a string of length zero fails; a number made only of spaces counts as filled and
        // passes.
        return !controllable.getBusinessNumber().isEmpty();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("numero_affaire_vide_avertissement");
    }
}
