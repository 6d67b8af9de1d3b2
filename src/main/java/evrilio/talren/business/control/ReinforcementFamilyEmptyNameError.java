/*
 * Fails when any reinforcement in the family has an empty name. isPassedImpl walks the family's
 * reinforcements, and a failure is reported with ERROR gravity and a label looked up through
 * Resource.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.VirtualReinforcement;

/**
 * Controle pour les nom vide dans une famille de renforcement.
 */
public class ReinforcementFamilyEmptyNameError extends
		AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
	/**
	 * Initialise le controleur.
	 * 
	 * @param controlled par le controle.
	 */
	public ReinforcementFamilyEmptyNameError(ReinforcementFamily<?, ?> controlled) {
		super(controlled);
	}

	@Override
	protected boolean isPassedImpl() {
		// The raw cast lets the wildcard-typed family be iterated as SingleReinforcement items. A
		// family with no reinforcements passes.
		for (SingleReinforcement reinforcement : (Iterable<SingleReinforcement>) (ReinforcementFamily) controllable) {
			// The first empty name ends the loop with a failure, so later entries are not checked.
			if (reinforcement.getName().isEmpty()) {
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
		return Resource.getLabel("nom_renforcement_vide_erreur");
	}
}
