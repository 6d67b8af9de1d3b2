/*
 * Reports an error when a soil layer that uses specific weights has a gammaC coefficient of
 * exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer <code>gammaC</code> coefficient equal to zero
 */
public class SoilLayerNullGammaCError extends AbstractCachedControl<SoilLayer>
{
	public SoilLayerNullGammaCError(SoilLayer soilLayer) {
		super(soilLayer);
	}
	
	@Override
	protected boolean isPassedImpl() {
		if (!controllable.isSpecificWeights()) // not useful
			return true;
		
		// An exact zero fails, while any other value, negative included, passes.
		return controllable.getGammaC() != 0;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("gamma_c_zero_erreur");
	}
}
