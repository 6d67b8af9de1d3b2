/*
 * Warns, only when Launcher reports LT mode, if the stage enables any of the project's concrete
 * reinforcements. Single reinforcements are looked up by their own signature, and compound ones
 * through the signature of each member. Outside LT mode, or when no reinforcement is enabled, the
 * control passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.Launcher;

public class StageReinforcementNotAvailableInLtModeWarning extends AbstractCachedControl<Stage> {
	
	public StageReinforcementNotAvailableInLtModeWarning(final Stage stage) {
		super(stage);
	}


	@Override
	protected boolean isPassedImpl() {
		if (!Launcher.isLtMode())  // sortie immédiate si la version n'est pas LT
			return true;
		for (final ConcreteReinforcement r : ProjectUtils.getProject().getConcreteReinforcements())
			if (r instanceof SingleReinforcement) {
				if (controllable.isReinforcementEnabled( ((SingleReinforcement)r).getSignature() ))
					return false;
			} else if (r instanceof CompoundReinforcement) {
				// A compound is not checked as a whole: each member's signature is looked up, and
				// one enabled member is enough to fail the control.
				for (final SingleReinforcement sr : (CompoundReinforcement<SingleReinforcement>)r)
					if (controllable.isReinforcementEnabled(sr.getSignature()))
						return false;
			}
		// Also reached when the project has no concrete reinforcements, or only ones of other
		// types.
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("renforcements_mode_lt_avertissement");
	}

}
