/*
 * Reports an error when a soil layer with a linear intrinsic curve and no anisotropy has both
 * friction angle and cohesion equal to zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer friction angle and cohesion null
 */
public class SoilLayerNullFrictionAngleAndCohesionError
		extends AbstractCachedControl<SoilLayer>
{
	public SoilLayerNullFrictionAngleAndCohesionError(SoilLayer soilLayer) {
		super(soilLayer);
	}

	@Override
	protected boolean isPassedImpl() {
		// Other curve types and anisotropic layers pass. Otherwise one nonzero value is enough:
		// angle 0 with cohesion 5 passes, and both 0 fails. The comparison is exact, so any tiny
		// nonzero value passes.
		if (controllable.getIntrinsicCurveType() == IntrinsicCurveType.LINEAR
				&& !controllable.isAnisotropy())
			return controllable.getFrictionAngle() != 0
					|| controllable.getCohesion() != 0;
		else
			return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("angle_frottement_et_cohesion_zero_erreur");
	}
}
