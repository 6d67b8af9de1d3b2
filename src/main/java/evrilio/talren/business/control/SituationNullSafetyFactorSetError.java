/*
 * Reports an error when a Situation has no safety factor set, whatever its calculation method or
 * surface type.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationNullSafetyFactorSetError extends AbstractCachedControl<Situation> {
	public SituationNullSafetyFactorSetError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// A null reference is the single failing case; any non-null set passes.
		return controllable.getSafetyFactorSet() != null;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("situation_ponderation_null_erreur");
	}
}
