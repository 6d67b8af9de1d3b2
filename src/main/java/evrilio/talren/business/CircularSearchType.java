package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Types de recherche des cercles de rupture ; le code est celui du fichier de calcul (1 a 3).
 */
public enum CircularSearchType implements XMLExportableEnum<CircularSearchType>, CodedEnum {

    /** Cercles passant par un point impose. */
    IMPOSED_PASSAGE_POINT {
        @Override
        public String toString() {
            return Resource.getLabel("type_recherche_point_passage_impose");
        }
    },

    /** Cercles tangents au toit d'une couche de sol. */
    CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER {
        @Override
        public String toString() {
            return Resource.getLabel("type_recherche_cercles_tangents_couche");
        }
    },

    /** Premier cercle interceptant le talus. */
    FIRST_CIRCLE_INTERCEPTING_THE_SLOPE {
        @Override
        public String toString() {
            return Resource.getLabel("type_recherche_premier_cercle_interceptant_talus");
        }
    };

    /** {@inheritDoc} */
    public int getCode() {
        // Codes follow declaration order starting at 1. Reordering or inserting constants changes
        // the codes read from and written to calculation files.
        return ordinal() + 1;
    }

    /**
     * @param code code du type de recherche lu dans un fichier de donnees (valeur absolue)
     * @return le type de recherche de ce code, le point de passage impose par defaut
     */
    public static CircularSearchType getCircularSearchTypeFromPRJ(int code) {
        // Compares against getCode, so 2 gives CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER. Zero,
        // negatives and anything above 3 fall back to IMPOSED_PASSAGE_POINT.
        for (CircularSearchType circularSearchType : values()) {
            if (circularSearchType.getCode() == code) {
                return circularSearchType;
            }
        }
        return IMPOSED_PASSAGE_POINT;
    }

}
