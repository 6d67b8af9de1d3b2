/*
 * Maps a calculation's F value to an error case when it equals one of six reserved numbers. Each
 * constant has its own getFValue from 994 to 999, and its toString is the label that
 * Resource.getLabel returns for a key ending in that same number. getFError and getString let
 * callers check a raw double without knowing those numbers.
 */
package evrilio.talren.business.result;

import evrilio.common.Resource;

public enum FError {
    
    NO_CIRCLE_CALCULATED_AT_THIS_CENTER{
        @Override
        public double getFValue() {
            return 999;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_999");
        }
    },
    NULL_DRIVING_MOMENT{
        @Override
        public double getFValue() {
            return 998;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_998");
        }
    },
    NO_SOLUTION{
        @Override
        public double getFValue() {
            return 997;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_997");
        }
    },
    NEGATIVE_DRIVING_MOMENT{
        @Override
        public double getFValue() {
            return 996;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_996");
        }
    },
    NEGATIVE_DRIVING_MOMENT_WITH_REINFORCEMENTS{
        @Override
        public double getFValue() {
            return 995;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_995");
        }
    },
    F_TOO_HIGH{
        @Override
        public double getFValue() {
            return 994;
        }

        @Override
        public String toString() {
            return Resource.getLabel("legende_f_994");
        }
    };

    public abstract double getFValue();

    /**
     * Tests the constants with exact double equality in declaration order. For example, 997.0
     * returns NO_SOLUTION. 997.0001, 0 and NaN match no constant and give null, so a null result
     * means F is an ordinary value.
     */
    public static FError getFError(double f) {
        for (FError fError: values()) {
            if (fError.getFValue() == f) {
                return fError;
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty label when f is not reserved, so callers must check for
     * null before showing the text.
     */
    public static String getString(double f) {
        FError fError = getFError(f);
        if (fError == null) {
            return null;
        }
        return fError.toString();
    }

}
