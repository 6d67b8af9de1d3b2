package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * Error when the groundwater points are not in non-decreasing abscissa order; checked only under
 * GROUNDWATER hydraulics.
 */
public class StageGroundwaterPointNotIncreasingError extends AbstractCachedControl<Stage> {

    public StageGroundwaterPointNotIncreasingError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        return areGroundwaterPointAbscissaeIncreasing();
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("nappe_points_abscisses_pas_croissantes_erreur");
    }

    /**
     * Retourne <code>true</code> si les abscisses des points de la nappe de la phase sont croissantes.
     */
    public boolean areGroundwaterPointAbscissaeIncreasing() {
        return areGroundwaterPointAbscissaeIncreasing(controllable);
    }

    /**
     * Retourne <code>true</code> si les abscisses des points de la nappe de la phase sont croissantes.
     */
    public static boolean areGroundwaterPointAbscissaeIncreasing(Stage stage) {
        // Only a strict decrease fails; repeated abscissae pass, and fewer than two points always
        // pass. Example: 1, 2, 2 passes; 2, 1 fails.
        for (int i=1; i<stage.getGroundwaterPointCount(); i++) {
            if (stage.getGroundwaterPoint(i-1).getX()>stage.getGroundwaterPoint(i).getX()) {
                return false;
            }
        }
        return true;
    }
}
