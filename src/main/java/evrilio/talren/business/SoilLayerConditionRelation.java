package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Relation entre les conditions sur couches de sol d'une situation ; le code est celui du fichier de calcul moins un.
 */
public enum SoilLayerConditionRelation implements XMLExportableEnum<SoilLayerConditionRelation>, CodedEnum {

    /** Toutes les conditions doivent etre remplies. */
    AND {
        @Override
        public String toString() {
            return Resource.getLabel("relation_et");
        }
    },
    /** Une des conditions doit etre remplie. */
    OR {
        @Override
        public String toString() {
            return Resource.getLabel("relation_ou");
        }
    };
    /** {@inheritDoc} */
    public int getCode() {
        // The code is the ordinal: AND gives 0 and OR gives 1, so reordering or inserting
        // constants changes the code written to the calculation file.
        return ordinal();
    }

}
