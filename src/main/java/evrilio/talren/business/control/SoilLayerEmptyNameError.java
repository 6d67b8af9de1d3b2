/*
 * Reports an error when a soil layer's name is empty.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

/**
 * Control - Soil layer name empty
 */
public class SoilLayerEmptyNameError extends AbstractCachedControl<SoilLayer> {
	public SoilLayerEmptyNameError(SoilLayer soilLayer) {
		super(soilLayer);
	}

	@Override
	protected boolean isPassedImpl() {
		// Only a zero-length name fails, so a name of just spaces passes; a null name would throw
		// here.
		return !controllable.getName().isEmpty();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nom_couche_sol_vide_erreur");
	}
}
