/*
 * Enumerates the angle scans offered for calculation, each with a label looked up from resources
 * and the number of calculation cycles it runs. The numeric code of each scan is its declaration
 * position.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum ScanType
implements XMLExportableEnum<ScanType>, CodedEnum {

    // - VALUES ------------------------------------------------------------------------------------

    /** Scans by steps of 10 degrees - 19 values */
    BY_STEPS_OF_10_DEGREES {

        @Override
        public String toString() {
            return Resource.getLabel("pas_de_10");
        }

        public int getCalculationCycleCount() {
            // The counts fit a 180-degree span with both ends included: 180 / 10 + 1 = 19.
            return 19;
        }
    },

    /** Scans by steps of 7.5 degrees - 25 values */
    BY_STEPS_OF_7_5_DEGREES {

        @Override
        public String toString() {
            return Resource.getLabel("pas_de_7_5");
        }

        public int getCalculationCycleCount() {
            // 180 / 7.5 + 1 = 25 cycles, counting both ends.
            return 25;
        }

    },

    /** Scans by steps of 5 degrees - 37 values */
    BY_STEPS_OF_5_DEGREES {

        @Override
        public String toString() {
            return Resource.getLabel("pas_de_5");
        }

        public int getCalculationCycleCount() {
            // 180 / 5 + 1 = 37 cycles.
            return 37;
        }

    },

    /** Scans by steps of 2.5 degrees - 73 values */
    BY_STEPS_OF_2_5_DEGREES {

        @Override
        public String toString() {
            return Resource.getLabel("pas_de_2_5");
        }

        public int getCalculationCycleCount() {
            // 180 / 2.5 + 1 = 73 cycles.
            return 73;
        }

    },

    /** One single spiral - 1 value */
    SINGLE_SPIRAL {

        @Override
        public String toString() {
            return Resource.getLabel("spiral_unique");
        }

        public int getCalculationCycleCount() {
            // A single spiral runs exactly one cycle.
            return 1;
        }

    };

    // - FOR CODED ENUMERATED TYPES ----------------------------------------------------------------

    @Override
    public int getCode() {
        // Codes follow declaration order, so inserting or reordering constants shifts the code of
        // later ones and breaks the meaning of codes already stored.
        return ordinal();
    }

    // - ACCESSORS ---------------------------------------------------------------------------------

    public abstract int getCalculationCycleCount();

}
