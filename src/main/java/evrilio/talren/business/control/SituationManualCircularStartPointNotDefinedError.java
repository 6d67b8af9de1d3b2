/*
 * Reports an error when a non-yield-design Situation with a manual circular failure surface lacks
 * either coordinate of its start point.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Situation;

public class SituationManualCircularStartPointNotDefinedError extends AbstractCachedControl<Situation> {
	public SituationManualCircularStartPointNotDefinedError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
			return true;
		}
		// Both coordinates must be entered: with X entered but Y not, the && yields false and the
		// error is raised.
		return controllable.isStartPointXEntered() && controllable.isStartPointYEntered();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("zone_recherche_pas_saisie_erreur");
	}
}
