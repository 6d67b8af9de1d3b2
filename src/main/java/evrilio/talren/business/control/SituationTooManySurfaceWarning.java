/*
 * Warns when the potential failure surface count of a Situation lies above 15000 and at most
 * 50000.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationTooManySurfaceWarning extends AbstractCachedControl<Situation> {
	public SituationTooManySurfaceWarning(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Counts of 15000 or fewer pass and 15001 through 50000 warn, while from 50001 this
		// warning passes and SituationTooManySurfaceError fails.
		int count = controllable.getStandardResultManager().getPotentialFailureSurfaceCount();
		// Above the error threshold the error control reports instead of this warning
		return !(count > 15000 && count <= 50000);
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("trop_surface_a_calculer_avertissement");
	}
}
