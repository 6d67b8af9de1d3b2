/*
 * Enumerates the kinds of safety factor set, one neutral and three Eurocode kinds, and the
 * yield-design X factor each Eurocode kind implies.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

public enum SafetyFactorSetType
implements XMLExportableEnum<SafetyFactorSetType> {

    // - VALUES ------------------------------------------------------------------------------------

    NEUTRAL,

    EUROCODE_FUNDAMENTAL_COMMON,

    EUROCODE_FUNDAMENTAL_SENSIBLE,

    EUROCODE_SEISMIC;

    // - ACCESSORS ---------------------------------------------------------------------------------

    public boolean isEurocode() {
        // Every value except NEUTRAL counts as Eurocode, so any constant added later is Eurocode
        // unless this test changes.
        return this != NEUTRAL;
    }

    /**
     * Gets the standard X factor value for using yield design method given Eurocodes safety factors
     */
    public double getStandardXFWithYieldDesign() {
        if (this == EUROCODE_FUNDAMENTAL_COMMON) {
            return 1.1;
        }
        else if (this == EUROCODE_FUNDAMENTAL_SENSIBLE) {
            return 1.2;
        }
        else if (this == EUROCODE_SEISMIC) {
            return 1.0;
        }
        else {
            // NEUTRAL gets NaN, which carries through any arithmetic instead of producing a usable
            // number.
            return Double.NaN;
        }
    }

}
