package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Objet portant des jeux de coefficients de securite.
 */
public interface Safetyable extends Modifiable {

    SafetyFactorSet getSafetyFactorSet(int index);

    Sequence<SafetyFactorSet> getSafetyFactorSets();

    /**
     * Not taken from the indexed sets here; the interface does not tie it to any index of
     * getSafetyFactorSets().
     */
    SafetyFactorSet getDefaultSafetyFactorSet();

}
