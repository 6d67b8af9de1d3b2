/*
 * Checks one variable parameter of a situation and fails at ERROR gravity when that parameter's
 * variation coefficient is zero, unless the situation's variability study type is NONE. The
 * situation and the parameter are both handed to the superclass constructor.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Error if a variable parameter has a null variation coefficient
 */
public class SituationVariabilityNullParameterVariationCoefficientError extends AbstractSituationVariabilityError {

    public SituationVariabilityNullParameterVariationCoefficientError(Situation controllable, VariableParameter variableParameter) {
        super(controllable, variableParameter);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE) {
            return true;
        }
        // Exact comparison: only a coefficient equal to zero fails, and any nonzero value passes,
        // including a negative one.
        return variableParameter.getVariationCoefficient() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        // Passes the %p token paired with the parameter's text so the label can name the offending
        // parameter.
        return Resource.getLabel("parametre_variable_coefficient_variation_nul", new String[]{"%p", variableParameter.toString()});
    }
}
