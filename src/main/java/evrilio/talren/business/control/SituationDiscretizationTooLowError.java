package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

/**
 * The discretization is used only by the yield design. It needs at least two steps; zero or one is
 * an error.
 */
public class SituationDiscretizationTooLowError extends AbstractCachedControl<Situation> {
	private static final int DISCRETIZATION_MIN = 2;

	public SituationDiscretizationTooLowError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Other calculation methods do not use the discretization, so they always pass.
		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		// 2 passes; 1, 0 and negatives fail. This bound is an ERROR, while the upper one only
		// warns.
		return controllable.getDiscretization() >= DISCRETIZATION_MIN;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("discretisation_trop_petite_erreur");
	}
}
