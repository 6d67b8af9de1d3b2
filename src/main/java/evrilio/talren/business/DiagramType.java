package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Formes de diagramme des poussees calculees par l'assistant de poussees.
 */
public enum DiagramType implements XMLExportableEnum<DiagramType> {

    /** Diagramme trapezoidal continu. */
    TRAPEZOIDAL_CONTINUOUS {
        // Translated label for display only. XML stores the constant name, so renaming either
        // constant breaks reading saved files.
        @Override
        public String toString() {
            return Resource.getLabel("diagramme_trapezoidal_continu");
        }
    },
    /** Diagramme rectangulaire discontinu. */
    RECTANGULAR_DISCONTINUOUS {
        @Override
        public String toString() {
            return Resource.getLabel("diagramme_rectangulaire_discontinu");
        }
    };
}
