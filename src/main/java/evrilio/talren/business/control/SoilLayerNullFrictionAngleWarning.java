/*
 * Warns when a soil layer with a linear intrinsic curve has a friction angle of exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer friction angle equal to zero
 */
public class SoilLayerNullFrictionAngleWarning extends AbstractCachedControl<SoilLayer>
{
	public SoilLayerNullFrictionAngleWarning(SoilLayer soilLayer) {
		super(soilLayer);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// Anisotropy and cohesion play no part here, so a zero angle still warns when cohesion is
		// nonzero, unlike the combined error check.
		if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.LINEAR)
			return true;
		
		return controllable.getFrictionAngle() != 0;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("angle_frottement_zero_avertissement");
	}
}
