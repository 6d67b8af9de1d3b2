package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.VirtualReinforcement;

/**
 * Controle pour un x superieur au xMax rentre dans le mur dans une famille de
 * renforcement.
 */
public class ReinforcementFamilyPointXOutsideXMaxError extends
		AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
	/**
	 * Initialise le controleur.
	 * 
	 * @param controlled par le controle.
	 */
	public ReinforcementFamilyPointXOutsideXMaxError(ReinforcementFamily<?, ?> controlled) {
		super(controlled);
	}

	@Override
	protected boolean isPassedImpl() {
		// The family is walked through a raw cast, and an empty family passes. The project limit
		// is read again for each reinforcement, so the current project bounds apply.
		for (SingleReinforcement reinforcement : (Iterable<SingleReinforcement>) (ReinforcementFamily) controllable) {
			// The test is strict, so a point exactly on the bound passes. With xMax 50, a point at
			// 50 is accepted and one at 50.1 fails.
			if (reinforcement.getPointX() > ProjectUtils.getProject().getXMax()) {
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
		return Resource.getLabel("x_renforcement_superieur_xmax_erreur");
	}
}
