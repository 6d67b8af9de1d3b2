/*
 * Tensile property of a reinforcement stress whose code is its ordinal, from 0 to 2.
 */
package evrilio.talren.business.result;

import evrilio.common.CodedEnum;

/**
 * Tensile Property for a Reinforcement Stress
 */
public enum ITensileProperty implements CodedEnum {
    NOTHING,
    STEEL,
    SOIL_NAIL_INTERACTION;

    @Override
    public int getCode() {
        return this.ordinal();
    }

    /**
     * Code 1 gives STEEL and 2 gives SOIL_NAIL_INTERACTION. Any other int, including 0, 3 or a
     * negative, gives NOTHING.
     */
    public static ITensileProperty getITensilePropertyFromCode(int code) {
        switch (code) {
            case 1:
                return STEEL;
            case 2:
                return SOIL_NAIL_INTERACTION;
            default:
                return NOTHING;
        }
    }

}
