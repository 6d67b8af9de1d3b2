/*
 * Four calculation methods, each showing a localized label from Resource and carrying an integer
 * code from 1 to 4.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum CalculationMethod implements XMLExportableEnum<CalculationMethod>, CodedEnum {
    FELLENIUS {
        @Override
        public String toString() {
            return Resource.getLabel("fellenius");
        }

        @Override
        public int getCode() {
            return 1;
        }
    },
    BISHOP {
        @Override
        public String toString() {
            return Resource.getLabel("bishop");
        }

        @Override
        public int getCode() {
            return 2;
        }
    },
    PERTURBATIONS {
        @Override
        public String toString() {
            return Resource.getLabel("perturbations");
        }

        @Override
        public int getCode() {
            return 3;
        }
    },
    YIELD_DESIGN {
        @Override
        public String toString() {
            return Resource.getLabel("yield_design");
        }

        @Override
        public int getCode() {
            return 4;
        }
    };

    /**
     * Decodes the PRJ integer with the same numbers getCode returns, so
     * getCalculationMethodFromPRJ(m.getCode()) gives back m for every constant.
     */
    public static CalculationMethod getCalculationMethodFromPRJ(final int i) {
        switch(i) {
            case 1:
                return FELLENIUS;
            case 2:
                return BISHOP;
            case 3:
                return PERTURBATIONS;
            case 4:
                return YIELD_DESIGN;
        }
        // Any other code, such as 0 or 5, falls back to BISHOP instead of failing.
        return BISHOP;
    }
}
