/*
 * Base for controls on a Situation that also keep a VariableParameter; subclasses supply
 * isPassedImpl, whose result the inherited isPassed caches on first call.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariableParameter;

public abstract class AbstractSituationVariabilityError extends AbstractCachedControl<Situation> {
	
	protected final VariableParameter variableParameter;
	
	protected AbstractSituationVariabilityError(final Situation controllable, VariableParameter variableParameter) {
		// The one-argument super constructor leaves secondConcernedObject null, so the parameter
		// lives only in this field.
		super(controllable);
		this.variableParameter = variableParameter;
	}
	
}
