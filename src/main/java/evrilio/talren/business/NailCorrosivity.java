package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Corrosivité du sol pour les clous, retenue pour les réglages Eurocode du projet. Le programme
 * la conserve, l'enregistre et la relit ; aucun calcul ne l'utilise.
 */
public enum NailCorrosivity implements XMLExportableEnum<NailCorrosivity> {

    LOW("corrosivite_faible"),

    MEDIUM("corrosivite_moyenne"),

    HIGH("corrosivite_forte"),

    VERY_HIGH("corrosivite_tres_forte");

    private final String labelKey;

    private NailCorrosivity(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Translated label for display only. XML stores name(), so renaming LOW, MEDIUM, HIGH or
     * VERY_HIGH breaks saved files.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
