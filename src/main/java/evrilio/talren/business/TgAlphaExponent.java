/*
 * Enumerates the two exponents that can apply to tg alpha; toString gives the digit to display,
 * and getCode returns the ordinal, so the declaration order fixes each stored code.
 */
package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.xml.XMLExportableEnum;

public enum TgAlphaExponent implements XMLExportableEnum<TgAlphaExponent>, CodedEnum {
    EXPONENT_1 {
        @Override
        public String toString() {
            return "1";
        }
    }, EXPONENT_2 {
        @Override
        public String toString() {
            return "2";
        }
    };

    @Override
    public int getCode() {
        return ordinal();
    }
}
