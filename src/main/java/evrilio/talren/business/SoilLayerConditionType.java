package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Types de condition imposee aux surfaces de rupture vis-a-vis d'une couche de sol.
 */
public enum SoilLayerConditionType implements XMLExportableEnum<SoilLayerConditionType> {

    /** Passage impose dans la couche. */
    IMPOSED_PASSAGE {
        // The label comes from the resources and follows the language; it is for display, not for
        // storing or comparing the condition.
        @Override
        public String toString() {
            return Resource.getLabel("passage_impose");
        }
    },
    /** Passage refuse dans la couche. */
    REFUSED_PASSAGE {
        @Override
        public String toString() {
            return Resource.getLabel("passage_refuse");
        }
    };
}
