/*
 * Reports an error when a yield-design Situation, outside the mode reported by Launcher.isLtMode,
 * leaves any enabled project polygon without an affected soil layer.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

public class SituationSubstratumInYieldDesignError extends AbstractCachedControl<Situation> {
	public SituationSubstratumInYieldDesignError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// This mode test runs first, so in that mode the control passes whatever the calculation
		// method.
		if (Launcher.isLtMode()) {
			return true;
		}
		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		return areAllPolygonsAffected();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("substratum_calcul_rupture_erreur");
	}

	/**
	 * Disabled polygons are ignored. The first enabled polygon with a null affected soil layer
	 * fails the check, and a project with no polygons passes.
	 */
	private boolean areAllPolygonsAffected() {
		for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			if (controllable.getExaminable().isPolygonEnabled(polygon)) {
				if (controllable.getExaminable().getAffectedSoilLayerForPolygon(polygon) == null) {
					return false;
				}
			}
		}
		return true;
	}
}
