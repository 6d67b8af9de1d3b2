package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Nature de la cohesion d'une couche de sol utilisee pour le calcul.
 */
public enum CohesionType implements XMLExportableEnum<CohesionType> {

    /** Cohesion effective (c prime). */
    EFFECTIVE {
        // Translated label for display only. XML stores the constant name, so renaming EFFECTIVE
        // or UNDRAINED breaks saved files.
        @Override
        public String toString() {
            return Resource.getLabel("cohesion_effective");
        }
    },
    /** Cohesion non drainee (cu). */
    UNDRAINED {
        @Override
        public String toString() {
            return Resource.getLabel("cohesion_non_drainee");
        }
    };
}
