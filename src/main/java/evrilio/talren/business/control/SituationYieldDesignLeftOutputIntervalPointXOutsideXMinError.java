/*
 * Reports an error when a yield design situation's left output interval X is less than the
 * project's XMin. LT mode, other calculation methods and an unentered X all pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Control - Situation yield design calculation left output interval point X
 * outside XMin
 */
public class SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError extends
		AbstractCachedControl<Situation>
{
	public SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError(
			Situation situation) {
		super(situation);
	}

	protected boolean isPassedImpl() {
		if ( Launcher.isLtMode() )
			return true;

		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN)
			return true;

		if ( !controllable.isLeftOutputIntervalPointXEntered() )
			return true;

		// The bound is inclusive: with XMin 0, X = 0 passes and X = -0.5 fails. XMin is read from
		// the current project on each call.
		return controllable.getLeftOutputIntervalPointX() >= ProjectUtils.getProject().getXMin();
	}

	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	public String getMessage() {
		return Resource.getLabel("x_gauche_intervalle_sortie_inferieur_xmin_erreur");
	}
}
