/*
 * Warns about a soil layer whose limit pressure is exactly zero when nails depend on it. They
 * depend on it when the layer forces its nail parameters, or when a nail passing through the layer
 * uses rule TNUL_CCAL or TCAL_CCAL. Nails using other rules never trigger the warning.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.SingleNail;

public class SoilLayerNullLimitPressureWarning extends AbstractSoilLayerNailParameterWarning {

    public SoilLayerNullLimitPressureWarning(SoilLayer soilLayer) {
        super(soilLayer);
    }

    @Override
    protected boolean isPassedImpl() {
        // With forced parameters, the layer's own value is required and the nails are not
        // inspected.
        if (controllable.isNailParametersForced()) {
            return controllable.getLimitPressure() != 0;
        }

        NailsPassingThroughResult result = analyzeNailsPassingThrough();

        if (result.hasNailsPassingThrough()) {
            for (SingleNail nail : result.getNailsPassingThrough()) {
                // The loop stops at the first matching nail. A pressure of 0 then fails even if
                // later nails use other rules.
                if (nail.getCalculationRule() == NailCalculationRule.TNUL_CCAL ||
                    nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL) {
                    return controllable.getLimitPressure() != 0;
                }
            }
            return true;
        } else {
            // A layer crossed by no nail always passes.
            return true;
        }
    }

    public String getMessage() {
        return Resource.getLabel("pression_limite_zero_avertissement");
    }

}
