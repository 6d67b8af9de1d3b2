package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.VirtualReinforcement;

/**
 * Controle pour un x inferieur au xMin rentre dans le mur dans une famille de
 * renforcement.
 */
public class ReinforcementFamilyPointXOutsideXMinError extends
		AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
	/**
	 * Initialise le controleur.
	 * 
	 * @param controlled par le controle.
	 */
	public ReinforcementFamilyPointXOutsideXMinError(ReinforcementFamily<?, ?> controlled) {
		super(controlled);
	}

	@Override
	protected boolean isPassedImpl() {
		// This mirrors the xMax control, using the same raw-cast walk. An empty family passes, and
		// the limit comes from the current project.
		for (SingleReinforcement reinforcement : (Iterable<SingleReinforcement>) (ReinforcementFamily) controllable) {
			// The test is strict, so a point exactly on the bound passes. With xMin 0, a point at
			// 0 is accepted and one at -0.1 fails.
			if (reinforcement.getPointX() < ProjectUtils.getProject().getXMin()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("x_renforcement_inferieur_xmin_erreur");
	}
}
