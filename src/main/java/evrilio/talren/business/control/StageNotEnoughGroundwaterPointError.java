package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/** Si la condition hydraulique du stade est une nappe, l'alarme se déclenche s'il y a moins de deux points. */
public class StageNotEnoughGroundwaterPointError extends AbstractCachedControl<Stage> {
	

	public StageNotEnoughGroundwaterPointError(final Stage stage) {
		super(stage);
	}


	@Override
	protected boolean isPassedImpl() {
		// Only a groundwater hydraulic condition needs a groundwater line; every other type
		// passes.
		if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER)
			return true;  // rien à contrôler si la condition hydraulique n'est pas une nappe
		// Fewer than two points, including none, fails: a single point cannot form a line.
		return controllable.getGroundwaterPointCount() >= 2;
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("nappe_au_moins_deux_points_erreur");
	}
}
