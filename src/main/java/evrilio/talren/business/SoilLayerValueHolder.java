package evrilio.talren.business;

/**
 * Objet portant des valeurs propres a une couche de sol.
 */
public interface SoilLayerValueHolder {

}
