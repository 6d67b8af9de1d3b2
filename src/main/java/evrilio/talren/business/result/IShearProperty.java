/*
 * Shear property of a reinforcement stress whose code is its ordinal, from 0 to 5.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;

/**
 * Shear Property for a reinforcement stress
 */
public enum IShearProperty implements CodedEnum {
    NOTHING,
    LONG_RIGID_INCLUSION,
    LONG_FLEXIBLE_INCLUSION,
    SHORT_RIGID_INCLUSION,
    SHORT_FLEXIBLE_INCLUSION,
    TR_BY_TWO_CRITERION;

    @Override
    public int getCode() {
        return this.ordinal();
    }

    /**
     * Cases 1 to 5 follow the declaration order, so for example 5 gives TR_BY_TWO_CRITERION and
     * its getCode is 5 again. Any other value, including 0, gives NOTHING. A new or reordered
     * constant needs a matching case here.
     */
    public static IShearProperty getIShearPropertyFromCode(int code) {
        switch (code) {
            case 1:
                return LONG_RIGID_INCLUSION;
            case 2:
                return LONG_FLEXIBLE_INCLUSION;
            case 3:
                return SHORT_RIGID_INCLUSION;
            case 4:
                return SHORT_FLEXIBLE_INCLUSION;
            case 5:
                return TR_BY_TWO_CRITERION;
            default:
                return NOTHING;
        }
    }
    
}
