/*
 * Warns about a soil layer whose horizontal module is exactly zero when that value is needed for
 * nails. It is needed when the layer forces its nail parameters, or when a nail crossing the layer
 * uses the TNUL_CCAL or TCAL_CCAL rule. The inherited analyzeNailsPassingThrough supplies the
 * crossing nails.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.SingleNail;

public class SoilLayerNullHorizontalModuleWarning extends AbstractSoilLayerNailParameterWarning {

    public SoilLayerNullHorizontalModuleWarning(SoilLayer soilLayer) {
        super(soilLayer);
    }

    @Override
    protected boolean isPassedImpl() {

        // Forced parameters skip the nail scan, so the module must be nonzero whatever rules the
        // nails use.
        if (controllable.isNailParametersForced()) {
            return controllable.getHorizontalModule() != 0;
        }

        NailsPassingThroughResult result = analyzeNailsPassingThrough();

        if (result.hasNailsPassingThrough()) {
            for (SingleNail nail : result.getNailsPassingThrough()) {
                // The first nail with a matching rule decides. For example, rules [other,
                // TCAL_CCAL] with a module of 0 fail on the second nail.
                if (nail.getCalculationRule() == NailCalculationRule.TNUL_CCAL ||
                    nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL) {
                    return controllable.getHorizontalModule() != 0;
                }
            }
            // No crossing nail uses a rule that reads the module, so a zero value does no harm.
            return true;
        }
        return true;
    }

    public String getMessage() {
        return Resource.getLabel("module_horizontal_zero_avertissement");
    }

}
