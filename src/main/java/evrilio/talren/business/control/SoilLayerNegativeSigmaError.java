/*
 * Reports an error when a soil layer with a nonlinear intrinsic curve has every sigma value below
 * zero. The static allSigmaNegative counts negative sigmas and compares that count with the
 * layer's curve value count. The instance form applies it to the controlled layer.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer nonlinear intrinsic curve with all sigma values
 * negative
 */
public class SoilLayerNegativeSigmaError extends AbstractCachedControl<SoilLayer>
{
	public SoilLayerNegativeSigmaError(SoilLayer soilLayer) {
		super(soilLayer);
	}
	
	protected boolean isPassedImpl() {
		// Linear and any other non-nonlinear curve types pass without looking at the sigma values.
		if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.NONLINEAR)
			return true;
		
		return !allSigmaNegative();
	}
	
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	public String getMessage() {
		return Resource.getLabel("sigma_tous_negatives_erreur");
	}
	
	public boolean allSigmaNegative() {
		return allSigmaNegative(controllable);
	}
	
	public static boolean allSigmaNegative(SoilLayer soilLayer) {
		int valueNegative = 0;
		
		for (IntrinsicCurveValue value : soilLayer.getIntrinsicCurveValues()) {
			if (value.getSigma() < 0)
				valueNegative++;
		}
		
		// Sigmas -1, -2 and 0 give 2 of 3, so the result is false, because a zero sigma does not
		// count as negative. If there are no values and the count is 0, the result is true.
		return valueNegative == soilLayer.getIntrinsicCurveValueCount();
	}
}
