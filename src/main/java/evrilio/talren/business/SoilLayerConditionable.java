package evrilio.talren.business;

/**
 * Objet portant des conditions sur couches de sol (situation).
 */
public interface SoilLayerConditionable extends Modifiable {

}
