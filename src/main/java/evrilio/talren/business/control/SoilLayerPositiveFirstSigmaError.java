/*
 * Reports an error for a soil layer with a nonlinear intrinsic curve whose first point has a sigma
 * that is not strictly negative. Layers with any other curve type always pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.SoilLayer;

public class SoilLayerPositiveFirstSigmaError extends AbstractCachedControl<SoilLayer> {

    public SoilLayerPositiveFirstSigmaError(SoilLayer soilLayer) {
        super(soilLayer);
    }

    @Override
    protected boolean isPassedImpl() {
        if (controllable.getIntrinsicCurveType() != IntrinsicCurveType.NONLINEAR) {
            return true;
        }
        // Only index 0 is read. The comparison is strict, so a first sigma of exactly 0.0 fails,
        // as does 0.5.
        return controllable.getIntrinsicCurveValue(0).getSigma() < 0.0;
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        return Resource.getLabel("sigma_superieur_zero_erreur");
    }

}
