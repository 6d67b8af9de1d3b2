package evrilio.talren.business.soilaction;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumeration of the different rules to take into account into a TN/TI anchor to calculate its qmax.
 *
 */
public enum AnchorCalculationRule
implements XMLExportableEnum<AnchorCalculationRule>, CodedEnum {

    /**
     * The anchor is cut into small pieces and the qmax of each piece is computed taking into account the pieces position (grouted part or ungrouted part).
     */
    LENGTH_GROUT_PRORATA {
        public String toString() {
            return Resource.getLabel("length_grout_prorata");
        }
    },
    /**
     * If the anchor is totally grouted, the qmax used is the grouted one. else, the qmax used is the ungrouted one.
     */
    ALL_OR_NOTHING {
        public String toString() {
            return Resource.getLabel("all_or_nothing");
        }
    };

    /**
     * The code is the ordinal, so reordering the constants changes the codes of existing values.
     */
    public int getCode() {
        return ordinal();
    }

    /** to import anchors from calc engine */
    public static AnchorCalculationRule getAnchorCalculationRuleFromPRJ(int value) {
        // Only 1 maps to LENGTH_GROUT_PRORATA; any other value, 0 and unknown ones included, gives
        // ALL_OR_NOTHING.
        return value == 1 ? AnchorCalculationRule.LENGTH_GROUT_PRORATA :
            AnchorCalculationRule.ALL_OR_NOTHING;
    }
}
