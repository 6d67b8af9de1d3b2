package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.kernel.ExternalGroundwaterDeterminator;
import evrilio.talren.business.kernel.KernelCompilator;

/** Si la nappe extérieure du stade est déterminée automatiquement pour une condition hydraulique de type nappe, l'erreur se déclenche si elle n'est pas horizontale. */
public class StageNonHorizontalExternalGroundwaterError extends AbstractCachedControl<Stage> {

	public StageNonHorizontalExternalGroundwaterError(final Stage stage) {
		super(stage);
	}


	@Override
	protected boolean isPassedImpl() {
		// The control applies when the external groundwater is manual or the hydraulic condition
		// is a groundwater; otherwise it passes at once.
		if (!controllable.isExternalGroundwaterManuallyDefined() && controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER)
			return true;
		return isExternalGroundwaterHorizontal();
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("nappe_exterieure_non_horizontale_erreur");
	}


	/**
	 * Any failure, whether of compilation or of the determination, is read as horizontal, so this
	 * error never fires on a stage that cannot be compiled.
	 */
	private boolean isExternalGroundwaterHorizontal() {
		try {
			// The compilator is built before the manual check, so a compilation failure makes the
			// method return true even for a manual groundwater.
			final KernelCompilator compilator = new KernelCompilator(ProjectUtils.getProject(), controllable);  // exception possible
			if (controllable.isExternalGroundwaterManuallyDefined())  // seule la nappe extérieure automatique est contrôlée
				return true;
			try {
				return new ExternalGroundwaterDeterminator(compilator).isCorrect();
			} catch (Exception e) {
				// en cas d'échec de la détermination, pas d'erreur
			}
			return true;
		} catch (Exception e) {
			// compilation impossible : pas d'erreur
			return true;
		}
	}

}
