/*
 * Gives a warning, not an error, for a situation whose yield design discretization exceeds the
 * maximum; SituationDiscretizationTooLowError checks the lower bound.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

/**
 * Warns when the yield design discretization is above DISCRETIZATION_MAX steps. Exactly 1000
 * passes.
 */
public class SituationDiscretizationTooHighWarning extends AbstractCachedControl<Situation> {
	private static final int DISCRETIZATION_MAX = 1000;

	public SituationDiscretizationTooHighWarning(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Discretization matters only for yield design, so any other method passes whatever its
		// value: 5000 steps passes there, but fails with yield design.
		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		return controllable.getDiscretization() <= DISCRETIZATION_MAX;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("discretisation_trop_grande_avertissement");
	}
}
