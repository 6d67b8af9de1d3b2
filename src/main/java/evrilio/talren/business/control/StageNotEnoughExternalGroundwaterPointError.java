package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/** Si le stade possède une nappe extérieure manuelle, l'erreur se déclenche si elle ne comporte qu'un seul point. */
public class StageNotEnoughExternalGroundwaterPointError extends AbstractCachedControl<Stage> {

	public StageNotEnoughExternalGroundwaterPointError(final Stage stage) {
		super(stage);
	}


	@Override
	protected boolean isPassedImpl() {
		if (!controllable.isExternalGroundwaterManuallyDefined())
			return true;  // rien à contrôler si la nappe n'est pas manuelle
		// Zero points means no manual groundwater has been entered yet and passes; exactly one
		// point cannot form a line.
		return controllable.getExternalGroundwaterPointCount() != 1;  // seuls zéro point ou au moins deux points sont acceptés
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("nappe_exterieure_au_moins_deux_points_erreur");
	}

}
