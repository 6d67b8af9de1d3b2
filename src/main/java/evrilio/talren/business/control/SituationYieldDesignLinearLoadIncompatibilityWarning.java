/*
 * Warns when a yield design situation enables a linear load with diffusion. Every compiled
 * SingleLinearLoad of the project is scanned. The check fails on the first one that the
 * situation's examinable enables and that has a positive spread angle or spread base width.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.gui.Launcher;

/**
 * Control - Situation yield design calculation and linear load (with diffusion) incompatibility
 */
public class SituationYieldDesignLinearLoadIncompatibilityWarning extends
		AbstractCachedControl<Situation>
{
	public SituationYieldDesignLinearLoadIncompatibilityWarning(Situation situation) {
		super(situation);
	}

	protected boolean isPassedImpl() {
		if ( Launcher.isLtMode() )
			return true;

		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN)
			return true;

		for (SingleLinearLoad ld : ProjectUtils.getProject().getCompiledLoads(
				SingleLinearLoad.class))
		{
			// Loads are matched to the examinable by signature. A disabled load, or one with both
			// spread values at zero or below, is ignored, so an empty load list passes.
			if (controllable.getExaminable().isLoadEnabled(ld.getSignature())
					&& (ld.getSpreadAngle() > 0 || ld.getSpreadBaseWidth() > 0))
				return false;
		}

		return true;
	}

	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	public String getMessage() {
		return Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_surcharge_lineaire_"
				+ "avec_diffusion_est_incompatible");
	}
}
