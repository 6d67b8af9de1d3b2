/*
 * Reports an error when a yield design situation's right input interval X is greater than the
 * project's XMax. LT mode, other calculation methods and an unentered X all pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Control - Situation yield design calculation right input interval point X
 * outside XMax
 */
public class SituationYieldDesignRightInputIntervalPointXOutsideXMaxError
		extends AbstractCachedControl<Situation>
{
	public SituationYieldDesignRightInputIntervalPointXOutsideXMaxError(
			Situation situation) {
		super(situation);
	}

	protected boolean isPassedImpl() {
		if (Launcher.isLtMode()) {
			return true;
		}

		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}

		if (!controllable.isRightInputIntervalPointXEntered()) {
			return true;
		}

		// The bound is inclusive: with XMax 50, X = 50 passes and X = 50.1 fails. XMax is read
		// from the current project on each call.
		return controllable.getRightInputIntervalPointX() <= ProjectUtils.getProject()
				.getXMax();
	}

	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	public String getMessage() {
		return Resource.getLabel("x_droite_intervalle_entree_superieur_xmax_erreur");
	}
}
