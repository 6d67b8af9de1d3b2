package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Modes de choix de l'echelle d'impression du dessin.
 */
public enum ScaleChoiceType implements XMLExportableEnum<ScaleChoiceType> {

    /** Echelle ajustee a la page. */
    OPTIMIZED_SCALE {
        // toString gives the localized label shown to the user, so it changes with the language;
        // compare the constants, never this text.
        @Override
        public String toString() {
            return Resource.getLabel("echelle_optimisee");
        }
    },

    /** Echelle ajustee puis arrondie a l'echelle normalisee choisie la plus proche. */
    AUTOMATICALLY_KUTSCHED_SCALE {
        @Override
        public String toString() {
            return Resource.getLabel("echelle_normalisee_automatique");
        }
    },

    /** Echelle saisie par l'utilisateur. */
    MANUAL_SCALE {
        @Override
        public String toString() {
            return Resource.getLabel("echelle_manuelle");
        }
    };

}
