/*
 * Reports an error when the points of a stage's groundwater bottom are not in non-decreasing
 * abscissa order. The test runs only in GROUNDWATER mode when a bottom is defined. The ordering
 * logic is also exposed as a static method so callers can test any stage without building the
 * control.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

public class StageGroundwaterBottomPointNotIncreasingError extends AbstractCachedControl<Stage> {

    public StageGroundwaterBottomPointNotIncreasingError(Stage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        // A stage without a bottom has no points to order, so it passes.
        if (!controllable.isGroundwaterBottomDefined()) {
            return true;
        } else {
            return areGroundwaterBottomPointAbscissaeIncreasing();
        }
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("fond_nappe_points_abscisses_pas_croissantes_erreur");
    }

    /**
     * Retourne <code>true</code> si les abscisses des points du fond nappe de la phase sont croissantes.
     */
    public boolean areGroundwaterBottomPointAbscissaeIncreasing() {
        // Delegates to the static form with the stage this control wraps.
        return areGroundwaterBottomPointAbscissaeIncreasing(controllable);
    }

    /**
     * Retourne <code>true</code> si les abscisses des points du fond nappe de la phase sont croissantes.
     */
    public static boolean areGroundwaterBottomPointAbscissaeIncreasing(Stage stage) {
        // Starting at 1 compares each point with its predecessor. With zero or one point the loop
        // never runs and the result is true.
        for (int i=1; i<stage.getGroundwaterBottomPointCount(); i++) {
            // Only a strict decrease fails. Equal neighbours, as in x = 2, 2, 5, pass, while x =
            // 2, 5, 4 fails at the third point.
            if (stage.getGroundwaterBottomPoint(i-1).getX()>stage.getGroundwaterBottomPoint(i).getX()) {
                return false;
            }
        }
        return true;
    }
}
