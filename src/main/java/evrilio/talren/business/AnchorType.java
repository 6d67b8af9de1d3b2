package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de tirant retenu pour les réglages Eurocode du projet : une barre, dont la résistance
 * vient de fy et fu, ou des torons, dont la résistance vient de fp.
 */
public enum AnchorType implements XMLExportableEnum<AnchorType> {

    BAR("tirant_barre"),

    STRAND("tirant_torons");

    private final String labelKey;

    private AnchorType(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Translated label for display only. XML stores name(), so renaming a constant breaks reading
     * saved files.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
