package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/** Si le stade définit le fond de la nappe, il faut avoir au moins deux points. */
public class StageNotEnoughGroundwaterBottomPointError extends AbstractCachedControl<Stage> {

	public StageNotEnoughGroundwaterBottomPointError(final Stage stage) {
		super(stage);
	}


	@Override
	protected boolean isPassedImpl() {
		// Both conditions must hold before the count matters: a groundwater condition and a bottom
		// that is defined; otherwise the control passes.
		if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER)
			return true;  // rien à contrôler si la condition hydraulique n'est pas une nappe
		if (!controllable.isGroundwaterBottomDefined())
			return true;  // pas de fond de nappe défini, rien à contrôler
		// Two points are the minimum needed to form a bottom line; zero or one fails.
		return controllable.getGroundwaterBottomPointCount() >= 2;
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("fond_nappe_au_moins_deux_points_erreur");
	}

}
