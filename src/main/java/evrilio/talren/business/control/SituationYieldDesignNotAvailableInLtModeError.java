/*
 * Reports an error when yield design is chosen while LT mode is on. Unlike the yield design
 * interval checks, which pass in LT mode, this check fails in it.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Control - Situation yield design calculation not available in LT
 */
public class SituationYieldDesignNotAvailableInLtModeError extends
		AbstractCachedControl<Situation>
{
	public SituationYieldDesignNotAvailableInLtModeError(Situation situation) {
		super(situation);
	}

	protected boolean isPassedImpl() {
		// Fails only when both hold, LT mode on and method YIELD_DESIGN; if either is false, the
		// check passes.
		return !Launcher.isLtMode()
				|| controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN;
	}

	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	public String getMessage() {
		return Resource.getLabel("calcul_rupture_lt_mode_erreur");
	}
}
