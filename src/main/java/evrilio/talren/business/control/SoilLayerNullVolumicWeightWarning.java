/*
 * Warns about a soil layer whose volumic weight is zero. The test is an exact comparison with 0.0,
 * so any nonzero value, however small, passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

public class SoilLayerNullVolumicWeightWarning extends AbstractCachedControl<SoilLayer> {

    public SoilLayerNullVolumicWeightWarning(SoilLayer soilLayer) {
        super(soilLayer);
    }

    @Override
    protected boolean isPassedImpl() {
        return controllable.getVolumicWeight() != 0.0;
    }

    /**
     * A warning does not block, unlike the ERROR-gravity controls.
     */
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    public String getMessage() {
        return Resource.getLabel("poids_volumique_zero_avertissement");
    }

}
