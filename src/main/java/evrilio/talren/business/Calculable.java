package evrilio.talren.business;

/**
 * Objet que l'on calcule (situation).
 */
public interface Calculable {

}
