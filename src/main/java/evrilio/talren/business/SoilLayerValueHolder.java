package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Objet portant des valeurs propres a une couche de sol (anisotropie, courbe intrinseque).
 */
public interface SoilLayerValueHolder extends Modifiable, Nameable {

    boolean isAnisotropy();

    Sequence<AnisotropyValue> getAnisotropyValues();

    /**
     * Indexes run in the same order as getAnisotropyValues(), up to getAnisotropyValueCount().
     */
    AnisotropyValue getAnisotropyValue(int index);

    int getAnisotropyValueCount();

}
