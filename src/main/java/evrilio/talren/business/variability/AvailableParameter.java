package evrilio.talren.business.variability;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Represents a parameter of a VariabilityProvider that can be studied by the VariabilityManager.
 *
 */
public class AvailableParameter extends AbstractParameter {
    /**
     * Constructor.
     *
     * @param variabilityProvider The VariabilityProvider containing the parameter.
     * @param descriptor The description of the parameter.
     */
    public AvailableParameter(VariabilityProvider variabilityProvider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {
        super(variabilityProvider, descriptor);
    }

    //  >------------------------------------------------------------------------------------------
    //  > Variable parameter related
    //  >------------------------------------------------------------------------------------------
    /**
     * Tests if the AvailableParameter is currently redirected in some VariableParameter of some
     * Situation.
     *
     * @return True if the AvailableParameter is currently redirected in some VariableParameter,
     *         false otherwise.
     */
    public boolean isVariableInSituations() {
        // Scans every situation of every stage of the current project; the cost grows with the
        // total number of variable parameters.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                for (VariableParameter variableParameter : situation.getVariabilityManager()
                        .getVariableParameters()) {

                    // Matches by identity of both provider and descriptor, the same key
                    // VariabilityManager uses for its lookups.
                    if (variableParameter.getVariabilityProvider() == variabilityProvider
                            && variableParameter.getDescriptor() == descriptor) {

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Searches an existing available parameter.<br>
     * Compares the searched parameter to those of the current Project.
     *
     * @param provider The provider of the searched parameter.
     * @param descriptor The descriptor of the searched parameter.
     * @return The searched parameter or null if none found.
     */
    public static AvailableParameter findAvailableParameter(VariabilityProviderPrototype provider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {

        // Only parameters of the current project are searched; a provider from another project
        // yields null.
        for (AvailableParameter availableParameter : ProjectUtils.getProject()
                .getAllAvailableParameters()) {

            if (availableParameter.getVariabilityProvider() == provider
                    && availableParameter.getDescriptor() == descriptor) {

                return availableParameter;
            }
        }

        return null;
    }

    /**
     * Builds a VariableParameter object redirected to this AvailableParameter.
     *
     * @return The created VariableParameter object.
     */
    public VariableParameter buildVariableParameter() {
        // The new parameter is not registered anywhere; the caller must add it to a
        // VariabilityManager.
        return new VariableParameter(this);
    }
}
