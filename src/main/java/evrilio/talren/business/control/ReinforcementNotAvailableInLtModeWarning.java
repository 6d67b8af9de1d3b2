package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.tree.ReinforcementNode;

/**
 * Controle pour les mode LT qui ne permette pas les renforcements.
 */
public class ReinforcementNotAvailableInLtModeWarning extends
		AbstractCachedControl<ReinforcementNode.ExternalizableReinforcementController> {
	/**
	 * Initialise le controleur.
	 * 
	 * @param parent arbre de renforcement.
	 */
	public ReinforcementNotAvailableInLtModeWarning(ReinforcementNode.ExternalizableReinforcementController parent) {
		super(parent);
	}

	@Override
	protected boolean isPassedImpl() {
		// Outside LT mode the control always passes, whatever reinforcements exist.
		if (!Launcher.isLtMode()) {
			return true;
		} else {
			// In LT mode it passes only when the project holds no concrete reinforcement. A single
			// concrete one raises the warning.
			return ProjectUtils.getProject().getConcreteReinforcementCount() == 0;
		}
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("renforcements_mode_lt_avertissement");
	}
}
