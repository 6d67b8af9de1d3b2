/*
 * Reports an error when a soil layer that uses specific weights has a gammaTanPhi coefficient of
 * exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer <code>gammaTanPhi</code> coefficient equal to zero
 */
public class SoilLayerNullGammaTanPhiError extends AbstractCachedControl<SoilLayer>
{
	public SoilLayerNullGammaTanPhiError(SoilLayer soilLayer) {
		super(soilLayer);
	}
	
	@Override
	protected boolean isPassedImpl() {
		if (!controllable.isSpecificWeights()) // not useful
			return true;
		
		// An exact zero fails, while any other value, negative included, passes.
		return controllable.getGammaTanPhi() != 0;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("gamma_tanphi_zero_erreur");
	}
}
