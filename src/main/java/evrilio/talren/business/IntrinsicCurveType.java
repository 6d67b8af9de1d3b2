package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Types de courbe intrinseque d'une couche de sol.
 */
public enum IntrinsicCurveType implements XMLExportableEnum<IntrinsicCurveType> {

    /** Critere de Coulomb lineaire. */
    LINEAR {
        // Translated label for display only. XML stores the constant name, so renaming LINEAR or
        // NONLINEAR breaks saved files.
        @Override
        public String toString() {
            return Resource.getLabel("courbe_intrinseque_lineaire");
        }
    },
    /** Courbe intrinseque donnee point par point. */
    NONLINEAR {
        @Override
        public String toString() {
            return Resource.getLabel("courbe_intrinseque_non_lineaire");
        }
    };
}
