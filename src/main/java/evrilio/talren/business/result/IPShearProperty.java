/*
 * Internal-point shear property whose stored code is its ordinal, from 0 to 5.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;

/**
 * InternalPointShear property in a Reinforcement Stress
 */
public enum IPShearProperty implements CodedEnum {
    NO_CALCULATED_FORCE, 
    CALCULATION_ON_PRESCRIBED_EXTERNAL_PART,
    CALCULATION_ON_EXTERNAL_SIDE,
    CALCULATION_ON_INTERNAL_SIDE,
    LONG_INCLUSION_ON_BOTH_SIDES,
    PRESCRIBED_SHEAR;
    
    public int getCode() {
        return this.ordinal();
    }

    /**
     * The switch mirrors the declaration order, so getCode and this method round-trip. For
     * example, code 3 gives CALCULATION_ON_INTERNAL_SIDE, whose getCode is 3. Any unknown code,
     * such as 6, -1 or 0, gives NO_CALCULATED_FORCE. Reordering the constants breaks codes that
     * are already stored.
     */
    public static IPShearProperty getIPShearPropertyFromCode(int code) {
        switch (code) {
            case 1:
                return CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
            case 2:
                return CALCULATION_ON_EXTERNAL_SIDE;
            case 3:
                return CALCULATION_ON_INTERNAL_SIDE;
            case 4:
                return LONG_INCLUSION_ON_BOTH_SIDES;
            case 5:
                return PRESCRIBED_SHEAR;
            default:
                return NO_CALCULATED_FORCE;
        }
    }
    
}
