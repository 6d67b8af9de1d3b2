/*
 * Internal-point tensile property whose code is its ordinal, from 0 to 3.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;

/**
 * InternalPointTensile property in a Reinforcement Stress
 */
public enum IPTensileProperty implements CodedEnum {
    NO_CALCULATED_FORCE, 
    CALCULATION_ON_PRESCRIBED_EXTERNAL_PART,
    CALCULATION_ON_EXTERNAL_SIDE,
    CALCULATION_ON_INTERNAL_SIDE;
    
    public int getCode() {
        return this.ordinal();
    }

    /**
     * Reverses getCode by hard-coded cases that follow the declaration order. For example, 2 gives
     * CALCULATION_ON_EXTERNAL_SIDE, while 4 or any negative code falls back to
     * NO_CALCULATED_FORCE.
     */
    public static IPTensileProperty getIPTensilePropertyFromCode(int code) {
        switch (code) {
            case 1:
                return CALCULATION_ON_PRESCRIBED_EXTERNAL_PART;
            case 2:
                return CALCULATION_ON_EXTERNAL_SIDE;
            case 3:
                return CALCULATION_ON_INTERNAL_SIDE;
            default:
                return NO_CALCULATED_FORCE;
        }
    }
}
