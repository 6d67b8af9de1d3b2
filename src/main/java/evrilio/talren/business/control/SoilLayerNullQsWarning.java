package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

/**
 * Passes when qs is non-zero, or when no nail parameters are forced and no nail crosses the layer.
 */
public class SoilLayerNullQsWarning extends AbstractSoilLayerNailParameterWarning {

    public SoilLayerNullQsWarning(SoilLayer soilLayer) {
        super(soilLayer);
    }

    @Override
    protected boolean isPassedImpl() {

        // With forced parameters qs is checked even when no nail crosses the layer.
        if (controllable.isNailParametersForced()) {
            return controllable.getQs()!=0;
        }

        NailsPassingThroughResult result = analyzeNailsPassingThrough();

        if (result.hasNailsPassingThrough()) {
            // contrairement aux cas du mod. horizontal et de la pression limite,
            // le défaut de qs s'applique quelle que soit la loi de calcul du clou
            return controllable.getQs()!=0;
        }
        return true;
    }

    public String getMessage() {
        return Resource.getLabel("qs_zero_avertissement");
    }

}
