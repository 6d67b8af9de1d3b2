package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Error when a manually defined external groundwater line has abscissae that go back on
 * themselves; an automatic line is never checked.
 */
public class StageExternalGroundwaterPointNotIncreasingError extends AbstractCachedControl<Stage> {

    public StageExternalGroundwaterPointNotIncreasingError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (!controllable.isExternalGroundwaterManuallyDefined()) {
            return true;
        } else {
            return areExternalGroundwaterPointAbscissaeIncreasing();
        }
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("nappe_exterieure_points_abscisses_pas_croissantes_erreur");
    }

    /**
     * Retourne <code>true</code> si les abscisses des points de la nappe exterieure de la phase sont croissantes.
     */
    public boolean areExternalGroundwaterPointAbscissaeIncreasing() {
        return areExternalGroundwaterPointAbscissaeIncreasing(controllable);
    }

    /**
     * Retourne <code>true</code> si les abscisses des points de la nappe exterieure de la phase sont croissantes.
     */
    public static boolean areExternalGroundwaterPointAbscissaeIncreasing(Stage stage) {
        // Equal consecutive abscissae are allowed (only a strict decrease fails), so vertical
        // steps pass; zero or one point always passes. Example: x = 0, 5, 5, 8 passes; 0, 5, 4
        // fails.
        for (int i=1; i<stage.getExternalGroundwaterPointCount(); i++) {
            if (stage.getExternalGroundwaterPoint(i-1).getX()>stage.getExternalGroundwaterPoint(i).getX()) {
                return false;
            }
        }
        return true;
    }
}
