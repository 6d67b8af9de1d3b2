/*
 * Reports an error when a yield-design Situation exists while any soil layer of the current
 * project uses a non-linear intrinsic curve.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;

public class SituationNonLinearIntrinsicCurveTypeIncompatibilityError extends AbstractCachedControl<Situation> {
	public SituationNonLinearIntrinsicCurveTypeIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// This check applies to yield design alone; every other calculation method passes without
		// looking at the layers.
		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		// Scans the project's soil layers, not layers held by this situation, and fails on the
		// first non-linear one; an empty list passes.
		for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
			if (soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_courbe_non_lineaire_est_incompatible");
	}
}
