/*
 * Reports an error when a Situation's standard result manager counts more than 50000 potential
 * failure surfaces to compute.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class SituationTooManySurfaceError extends AbstractCachedControl<Situation> {
	public SituationTooManySurfaceError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// The limit is inclusive: 50000 passes and 50001 fails.
		return controllable.getStandardResultManager().getPotentialFailureSurfaceCount() <= 50000;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("trop_surface_a_calculer_erreur");
	}
}
