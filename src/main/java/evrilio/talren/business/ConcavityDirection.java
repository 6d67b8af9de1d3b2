package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Sens de concavite des spirales logarithmiques.
 */
public enum ConcavityDirection implements XMLExportableEnum<ConcavityDirection> {

    /** Concavite vers le haut. */
    CONCAVITY_UPWARD {
        // Translated label for display only. XML stores the constant name, so renaming a constant
        // breaks saved files.
        @Override
        public String toString() {
            return Resource.getLabel("concavite_vers_le_haut");
        }
    },
    /** Concavite vers le bas. */
    CONCAVITY_DOWNWARD {
        @Override
        public String toString() {
            return Resource.getLabel("concavite_vers_le_bas");
        }
    };
}
